/*
 * Receives the AVChat SDK's state callbacks through a single process-wide instance and passes them
 * on to four lists of registered observers: connection, member, network and force-close. init
 * registers this object with AVChatManager and destroy unregisters it. Both first reset the broken
 * flag and empty the connection, member and network lists, so observers of those kinds must
 * register after init. Network-type changes are also pushed to BDFWhiteBoard. A failed channel
 * join or a server disconnect becomes an ExitType for the force-close observers, and a departing
 * user's permission entry is dropped through RoomMemberManager.
 */
package com.torritix.beethoven.whiteboard.media;

import android.util.Log;

import com.torritix.bdf.whiteboard.BDFWhiteBoard;
import com.torritix.beethoven.whiteboard.WhiteBoardProfile;
import com.torritix.beethoven.whiteboard.media.observers.AVChatConnObserver;
import com.torritix.beethoven.whiteboard.media.observers.AVChatForceCloseObserver;
import com.torritix.beethoven.whiteboard.media.observers.AVChatMemberObserver;
import com.torritix.beethoven.whiteboard.media.observers.AVChatNetObserver;
import com.torritix.beethoven.whiteboard.room.RoomMemberManager;
import com.torritix.beethoven.whiteboard.shell.constant.ExitType;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *  实现AVChat方法回调。
 *
 */
public class AVChatStateManager implements AVChatStateObserver{

	private static final String TAG = AVChatStateManager.class.getSimpleName();
	/**
	 * Set by the latest connection-type callback and true only when netType is exactly 70; init
	 * and destroy reset it to false.
	 */
	private boolean isBroken;
	/**
	 * Join-failure codes that have a specific exit reason; it is refilled on each init or destroy,
	 * where putting the same keys again just overwrites them, and any code not present falls back
	 * to NET_ERROR.
	 */
	private Map<Integer, ExitType> errorMap = new HashMap<>();
	private List<AVChatConnObserver> connObservers = new ArrayList<>();
	private List<AVChatMemberObserver> memberObservers = new ArrayList<>();
	private List<AVChatNetObserver> netObservers = new ArrayList<>();
	private List<AVChatForceCloseObserver> closeObservers = new ArrayList<>();

	/**
	 * Holder idiom: the instance is created the first time getInstance touches this class, and JVM
	 * class initialisation ensures only one is built.
	 */
	static class InstanceHolder {
		final static AVChatStateManager instance = new AVChatStateManager();
	}

	public static AVChatStateManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * A null observer is ignored, a second registration of the same observer is skipped by the
	 * equals-based contains check, and unregistering an absent observer does nothing; the other
	 * three register methods follow the same rules.
	 */
	public void registerAVChatConnObserver(AVChatConnObserver observer, boolean register) {
		if(observer != null) {
			if(register) {
				if(!connObservers.contains(observer))
					connObservers.add(observer);
			}else {
				connObservers.remove(observer);
			}
		}
	}

	public void registerAVChatMemberObserver(AVChatMemberObserver observer, boolean register) {
		if(observer != null) {
			if(register) {
				if(!memberObservers.contains(observer))
					memberObservers.add(observer);
			}else {
				memberObservers.remove(observer);
			}
		}
	}

	public void registerAVNetObserver(AVChatNetObserver observer, boolean register) {
		if(observer != null) {
			if(register) {
				if(!netObservers.contains(observer))
					netObservers.add(observer);
			}else {
				netObservers.remove(observer);
			}
		}
	}

	public void registerForceCloseObserver(AVChatForceCloseObserver observer, boolean register) {
		if(observer != null) {
			if(register) {
				if(!closeObservers.contains(observer))
					closeObservers.add(observer);
			}else {
				closeObservers.remove(observer);
			}
		}
	}

	public void init() {
		observeAVChatState(true);
	}

	public void destroy() {
		observeAVChatState(false);
	}

	/**
	 * Runs for both init and destroy, so every call clears the listed observer lists whichever
	 * direction it registers.
	 */
	private void observeAVChatState(boolean register) {
		isBroken = false;
		connObservers.clear();
		memberObservers.clear();
		netObservers.clear();

		errorMap.put(101, ExitType.PEER_NO_RESPONSE);
		errorMap.put(417, ExitType.INVALIDE_CHANNELID);
		AVChatManager.getInstance().observeAVChatState(this, register);
	}

	@Override
	public void onTakeSnapshotResult(String s, boolean b, String s1) {

	}

	@Override
	public void onConnectionTypeChanged(int netType) {
		// Integer division by ten gives the state that is passed on; for example netType 31 gives
		// 3, and netType 70 gives 7, which is then replaced by -1.
		int netState = netType / 10;
		if(7 == netState) {
			netState = -1;				// 网络连接断开状态
		}
		BDFWhiteBoard.netStateChange(netState);
		// Only exactly 70 counts as broken; 71 also becomes -1 above but leaves isBroken false.
		isBroken = netType == 70;
		for(AVChatNetObserver observer : netObservers) {
			observer.onConnectionTypeChanged(isBroken);
		}
	}

	@Override
	public void onAVRecordingCompletion(String s, String s1) {

	}

	@Override
	public void onAudioRecordingCompletion(String s) {

	}

	@Override
	public void onLowStorageSpaceWarning(long l) {

	}

	@Override
	public void onFirstVideoFrameAvailable(String s) {

	}

	@Override
	public void onVideoFpsReported(String s, int i) {

	}

	@Override
	public void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed) {
		if(code == 200) {
			LogUtil.i(TAG, "加入频道成功");
		}else {
			LogUtil.i(TAG, "加入频道失败：" + code);
			for(AVChatForceCloseObserver observer : closeObservers) {
				// Each failure code is looked up in errorMap, so 101 gives PEER_NO_RESPONSE, 417
				// gives INVALIDE_CHANNELID, and an unmapped code such as 500 gives NET_ERROR.
				observer.onForceClose(errorMap.get(code) == null ? ExitType.NET_ERROR : errorMap.get(code));
			}
		}
	}

	@Override
	public void onLeaveChannel() {

	}

	@Override
	public void onUserJoined(String account) {
		Log.i("MediaUser", "onUserJoined: account=" + account);
		for(AVChatMemberObserver observer : memberObservers) {
			observer.onJoined(account);
		}
	}

	@Override
	public void onUserLeave(String account, int event) {
		Log.i("MediaUser", "onUserLeave: account=" + account);
		// The permission entry is removed after member observers run, so they can still take the
		// member off the stage.
		for(AVChatMemberObserver observer : memberObservers) {
			observer.onLeave(account, event);
		}
		RoomMemberManager.getInstance().removePermissionMember(account);
	}

	@Override
	public void onProtocolIncompatible(int i) {

	}

	@Override
	public void onDisconnectServer() {
		// Every registered force-close observer receives NET_ERROR, and nothing here tries to
		// reconnect.
		for(AVChatForceCloseObserver observer : closeObservers) {
			observer.onForceClose(ExitType.NET_ERROR);
		}
	}

	@Override
	public void onNetworkQuality(String account, int code, AVChatNetworkStats networkStats) {
		if(!isBroken && 3 == code && account != NimUIKit.getAccount()) {
		}
		// The quality code is logged as a text label for every account, whatever the condition
		// above evaluates to.
		LogUtil.i(TAG, "网络连接信号变更: " + account + "|" + getAVChatNetworkQuality(code));
	}

	@Override
	public void onCallEstablished() {
		LogUtil.i(TAG, "音视频连接成功");
		// The teaching flag is set before the connection observers run, so any buildConn
		// implementation already sees it as true.
		WhiteBoardProfile.getInstance().setTeaching(true);

		for (AVChatConnObserver observer : connObservers) {
			observer.buildConn();
		}
	}

	@Override
	public void onDeviceEvent(int i, String s) {

	}

	@Override
	public void onFirstVideoFrameRendered(String s) {

	}

	@Override
	public void onVideoFrameResolutionChanged(String s, int i, int i1, int i2) {

	}

	@Override
	public boolean onVideoFrameFilter(AVChatVideoFrame avChatVideoFrame, boolean maybeDualInput) {
		return false;
	}

	@Override
	public boolean onAudioFrameFilter(AVChatAudioFrame avChatAudioFrame) {
		return false;
	}

	@Override
	public void onAudioDeviceChanged(int i) {

	}

	@Override
	public void onReportSpeaker(Map<String, Integer> map, int i) {

	}

	@Override
	public void onSessionStats(AVChatSessionStats avChatSessionStats) {

	}

	@Override
	public void onLiveEvent(int i) {

	}

	@Override
	public void onAudioMixingEvent(int i) {

	}

	/**
	 * Turns a quality code into a log label: codes 0 to 3 run from best to worst, and any other
	 * code gives an empty string.
	 */
	private String getAVChatNetworkQuality(int netQuality) {
		String result = "";
		switch (netQuality) {
			case 0:
				result = "极好";
				break;
			case 1:
				result = "好";
				break;
			case 2:
				result = "不好";
				break;
			case 3:
				result = "差";
				break;
			default:
				break;
		}
		return result;
	}
}
