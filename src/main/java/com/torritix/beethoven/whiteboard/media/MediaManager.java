/*
 * Runs the audio and video side of a whiteboard session through the AVChatManager singleton,
 * either as a one-to-one call (call, accept, hang up by chat id) or as a group lesson room
 * (create, join, leave by course id). init stores the activity and session info, builds three
 * hidden toggle switches, applies the static parameters, registers observers and then start picks
 * the path. preLink configures capture and quality before each call, join or accept, and buildConn
 * reveals the controls and sets the microphone once a channel is up. SDK ack and hang-up events
 * arrive in onEvent, while START and END session commands arrive in onActionIncoming. init must
 * run before any other method, since they all read the stored session info, activity or switches.
 */
package com.torritix.beethoven.whiteboard.media;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.torritix.beethoven.R;
import com.torritix.beethoven.avchat.AVChatSoundPlayer;
import com.torritix.beethoven.avchat.widgets.ToggleState;
import com.torritix.beethoven.avchat.widgets.ToggleView;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.whiteboard.WhiteBoardProfile;
import com.torritix.beethoven.whiteboard.activity.WhiteBoardActivity;
import com.torritix.beethoven.whiteboard.business.BusinessService;
import com.torritix.beethoven.whiteboard.message.MessageManager;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;
import com.torritix.beethoven.whiteboard.message.model.BDFGroupMessage;
import com.torritix.beethoven.whiteboard.message.observers.RoomActionObserver;
import com.torritix.beethoven.whiteboard.room.RoomManager;
import com.torritix.beethoven.whiteboard.room.RoomMemberManager;
import com.torritix.beethoven.whiteboard.shell.constant.ExitType;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.torritix.beethoven.whiteboard.shell.ui.SceneManager;
import com.torritix.beethoven.whiteboard.shell.ui.WindowManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.vcloud.video.effect.vcloud.advanced.gpuimage.Rotation;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A single shared instance, created lazily by InstanceHolder; it observes SDK events, room
 * commands and clicks, and passes clicks on to WindowManager.
 */
public class MediaManager extends WindowManager implements Observer, RoomActionObserver {
	public static final String TAG = MediaManager.class.getSimpleName();

	//options:
	private AVChatParameters staticOptionalConfig;
	/**
	 * Applied in preLink before each link; its video quality entry is rewritten there on every
	 * call.
	 */
	private AVChatParameters avChatOptionalConfig;

	private WhiteBoardActivity activity;

	/**
	 * Created once in init and cleared in destroy, so the next init builds a fresh capturer.
	 */
	private AVChatCameraCapturer mVideoCapturer;
	private ToggleView audioSwitcher, videoSwitchBtn, cameraSwitchBtn;
	private WBSessionInfo sessionInfo;
	boolean isFront = true;//前置摄像头，用于判断切换摄像头是否,默认为true

	/**
	 * Set only when pauseVideo really muted the video, so resumeVideo does not turn on video the
	 * user had switched off.
	 */
	private boolean needRestoreLocalVideo = false;

	public static MediaManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Because the instance is shared, both parameter sets are built only once per process.
	 */
	private MediaManager() {
		initAvchatParam();
	}

	private void initAvchatParam() {
		staticOptionalConfig = new AVChatParameters();
		// 视频通话如果希望使用听筒，可以修改为false
		staticOptionalConfig.setBoolean(AVChatParameters.KEY_AUDIO_CALL_PROXIMITY, false);
		// 视频通话如果希望使用后置摄像头，可以修改为false
		staticOptionalConfig.setBoolean(AVChatParameters.KEY_VIDEO_DEFAULT_FRONT_CAMERA, true);
		// 视频通话如果希望关闭DTX省流功能，可以修改为false
		staticOptionalConfig.setBoolean(AVChatParameters.KEY_AUDIO_DTX_ENABLE, true);

		// 视频通话默认预览界面旋转角度
		staticOptionalConfig.setInteger(AVChatParameters.KEY_DEVICE_DEFAULT_ROTATION, Rotation.NORMAL.asInt());
		// 视频通话本地采集的视频旋转角度
		staticOptionalConfig.setInteger(AVChatParameters.KEY_DEVICE_ROTATION_FIXED_OFFSET, Rotation.NORMAL.asInt());

		// 回声消除模式
		staticOptionalConfig.setString(AVChatParameters.KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER,
				"audio_effect_mode_platform_builtin_priority");
		// 降噪模式
		staticOptionalConfig.setString(AVChatParameters.KEY_AUDIO_EFFECT_NOISE_SUPPRESSOR,
				"audio_effect_mode_platform_builtin_priority");

		// 多人通话模式下的角色设置
		staticOptionalConfig.setInteger(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);

		avChatOptionalConfig = new AVChatParameters();
		//- 希望SDK内部根据横竖屏自动旋转视频画面请设置为true，如果希望自己来处理旋转问题请设置为false
		avChatOptionalConfig.setBoolean(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING, true);
		avChatOptionalConfig.setBoolean(AVChatParameters.KEY_VIDEO_FPS_REPORTED, true);
		// Starting value only; preLink replaces it with 1 for group lessons or 4 for private
		// calls.
		avChatOptionalConfig.setInteger(AVChatParameters.KEY_VIDEO_QUALITY, 4);
	}

	public void init(WhiteBoardActivity activity) {
		this.activity = activity;
		// The session info is kept for the life of the instance and read by almost every method.
		sessionInfo = activity.getSessionInfo();

		audioSwitcher = new ToggleView(activity.findViewById(R.id.audio_switch), ToggleState.OFF, this);
		videoSwitchBtn = new ToggleView(activity.findViewById(R.id.video_switch), ToggleState.OFF, this);
		cameraSwitchBtn = new ToggleView(activity.findViewById(R.id.camera_switch), ToggleState.OFF, this);

		audioSwitcher.setVisibility(View.GONE);
		videoSwitchBtn.setVisibility(View.GONE);
		cameraSwitchBtn.setVisibility(View.GONE);

		// An existing capturer is reused across repeated init calls unless destroy has cleared it.
		if (mVideoCapturer == null) {
			mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
		}

		AVChatStateManager.getInstance().init();

		AVChatManager.getInstance().enableRtc();
		AVChatManager.getInstance().setParameters(staticOptionalConfig);

		registerObservers(true);
		// Observers are registered before start, so ack or hang-up events from the call start can
		// be handled.
		start();
	}

	/**
	 * In a private call the caller plays CONNECTING and dials with the extra text, while the
	 * callee plays RING and waits for accept; a group lesson joins the room straight away.
	 */
	public void start() {
		AVChatManager.getInstance().enableRtc();

		if (!sessionInfo.isGroupLesson()) {//非群聊
			playRing(sessionInfo.isCalled() ? AVChatSoundPlayer.RingerTypeEnum.RING : AVChatSoundPlayer.RingerTypeEnum.CONNECTING);
			if (!sessionInfo.isCalled())
				call(sessionInfo.getExtra());
		} else
			joinRoom();
	}

	public void destroy() {
		// The capturer is cleared first, then the link is torn down while sessionInfo is still
		// set, since hangup and unregistering both read it.
		mVideoCapturer = null;
		hangup();
		registerObservers(false);
		AVChatStateManager.getInstance().destroy();
	}

	private void registerObservers(boolean register) {
		MessageManager.getInstance().registerRoomActionObserver(this, register);

		// Hang-up and callee-ack notifications matter only for private calls; unregistering runs
		// the same check, so for one session the pair matches.
		if (sessionInfo != null && !sessionInfo.isGroupLesson()) {
			AVChatManager.getInstance().observeHangUpNotification(this, register);
			AVChatManager.getInstance().observeCalleeAckNotification(this, register);
		}
	}

	/** 建立音视频通道 **/
	public void buildConn() {
		// Reached after a room join, an accepted call or a CALLEE_ACK_AGREE event.
		audioSwitcher.setVisibility(View.VISIBLE);

		if (sessionInfo.needVideo()) {
			videoSwitchBtn.setVisibility(View.VISIBLE);
			cameraSwitchBtn.setVisibility(View.VISIBLE);

			AVChatManager.getInstance().startVideoPreview();
		}

		// In group lessons all switches start disabled until onStage(true) enables them.
		if (sessionInfo.isGroupLesson()) {
			audioSwitcher.disable(false);
			videoSwitchBtn.disable(false);
			cameraSwitchBtn.disable(false);
		}

		BusinessService.sendLog(String.valueOf(sessionInfo.getChatId()), sessionInfo.getCourseId());

		AVChatManager.getInstance().setSpeaker(true);
		// For example a student in a group lesson joins muted, while a teacher, or anyone in a
		// private call, keeps the mic open.
		AVChatManager.getInstance().muteLocalAudio(sessionInfo.isGroupLesson() && AppType.isStudent);//群聊学生闭麦，私聊不闭麦

		// Any ring still playing is stopped once the channel is up.
		stopPlayer();
	}

	/** 创建房间 **/
	public void createRoom() {
		DialogMaker.showProgressDialog(activity, null);
		AVChatManager.getInstance().createRoom(sessionInfo.getCourseId(), sessionInfo.getAccount(), new AVChatCallback<AVChatChannelInfo>() {
			@Override
			public void onSuccess(AVChatChannelInfo data) {
				// Other members handle START in onActionIncoming and join when not teaching.
				MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessageContainSelf(SessionCommand.START));
			}

			@Override
			public void onFailed(int code) {
				LogUtil.e(TAG, "创建房间失败：" + code);
				DialogMaker.dismissProgressDialog();

				// On code 417 this joins the existing room; any other code closes the session
				// after a 1000 ms delay.
				if (code == 417)
					joinRoom();
				else
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							activity.closeSession(ExitType.CONNECT_FAIL);
						}
					}, 1000);
			}

			@Override
			public void onException(Throwable exception) {
				DialogMaker.dismissProgressDialog();
				stopPlayer();
			}
		});
	}

	/** 进入房间 **/
	public void joinRoom() {
		if (sessionInfo != null) {
			DialogMaker.showProgressDialog(activity, null);
			// Capture and quality are set up before joining, so video is ready when the join
			// succeeds.
			preLink();

			AVChatManager.getInstance().joinRoom2(sessionInfo.getCourseId(), sessionInfo.getChatType(), new AVChatCallback<AVChatData>() {
				@Override
				public void onSuccess(AVChatData data) {
					DialogMaker.dismissProgressDialog();
					// The room's chat id is the course id read as a long; for example "1024" gives
					// 1024, and a non-numeric id throws NumberFormatException.
					sessionInfo.setChatId(Long.parseLong(sessionInfo.getCourseId()));

					RoomManager.getInstance().enterRoom();
					buildConn();
				}

				@Override
				public void onFailed(int code) {
					LogUtil.e(TAG, "进入房间失败：" + code);
					DialogMaker.dismissProgressDialog();

					if (code == 404) {//房间不存在：课程未开始，显示等待幕布
						sessionInfo.setStarted(false);
						SceneManager.getInstance().showGroupCurtain();
						// The room is still entered behind the curtain, so a later START command
						// can call joinRoom again.
						RoomManager.getInstance().enterRoom();
					} else
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								activity.closeSession(ExitType.CONNECT_FAIL);
							}
						}, 1000);
				}

				@Override
				public void onException(Throwable exception) {
					DialogMaker.dismissProgressDialog();
					stopPlayer();
					exception.printStackTrace();
				}
			});
		}
	}

	/** 呼叫 **/
	public void call(final String extraMsg) {
		// 发起会话
		DialogMaker.showProgressDialog(activity, null);

		AVChatNotifyOption notifyOption = new AVChatNotifyOption();// 音视频会话可选配置
		// 填写扩展信息
		notifyOption.extendMessage = extraMsg;

		preLink();

		// The chat id saved on success is the one hangUp2 later uses to end this call.
		AVChatManager.getInstance().call2(sessionInfo.getTarget(), sessionInfo.getChatType(), notifyOption, new AVChatCallback<AVChatData>() {
			@Override
			public void onSuccess(AVChatData data) {
				DialogMaker.dismissProgressDialog();
				sessionInfo.setChatId(data.getChatId());

			}

			@Override
			public void onFailed(int code) {
				DialogMaker.dismissProgressDialog();
				stopPlayer();

				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						activity.closeSession(ExitType.CALL_FAIL);
					}
				}, 1000);
			}

			@Override
			public void onException(Throwable exception) {
				DialogMaker.dismissProgressDialog();
				stopPlayer();
				// Unlike onFailed, an exception closes the session at once, with no delay.
				activity.closeSession(ExitType.CALL_FAIL);
			}
		});
	}

	/** 接受音视频 **/
	public void accept() {
		// Uses the chat id already held in sessionInfo for the incoming call.
		preLink();

		AVChatManager.getInstance().accept2(sessionInfo.getChatId(), new AVChatCallback<Void>() {
			@Override
			public void onSuccess(Void data) {
				buildConn();
			}

			@Override
			public void onFailed(int code) {
				activity.closeSession(ExitType.CONNECT_FAIL);
			}

			@Override
			public void onException(Throwable exception) {
				exception.printStackTrace();
				activity.closeSession(ExitType.CONNECT_FAIL);
			}
		});
	}

	/** 离开/结束 **/
	public void hangup() {
		// The ring stops even when there is no session; the rest of the teardown runs only when
		// sessionInfo is set.
		stopPlayer();

		if (sessionInfo != null) {
			AVChatCallback<Void> callback = new AVChatCallback<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					LogUtil.e(TAG, (sessionInfo.isGroupLesson() ? "退出房间" : "结束会话") + "成功");
				}

				@Override
				public void onFailed(int code) {
					LogUtil.e(TAG, (sessionInfo.isGroupLesson() ? "退出房间" : "结束会话") + "失败：" + code);
				}

				@Override
				public void onException(Throwable exception) {
					exception.printStackTrace();
				}
			};

			// Group lessons leave by course id and private calls hang up by chat id; both only log
			// the result.
			if (sessionInfo.isGroupLesson())
				AVChatManager.getInstance().leaveRoom2(sessionInfo.getCourseId(), callback);
			else
				AVChatManager.getInstance().hangUp2(sessionInfo.getChatId(), callback);

			if (sessionInfo.getChatType() == AVChatType.VIDEO) {
				AVChatManager.getInstance().stopVideoPreview();
				AVChatManager.getInstance().disableVideo();
			}

			// RTC is disabled last, after the leave or hang-up request and the video shutdown have
			// been issued.
			AVChatManager.getInstance().disableRtc();
		}
	}

	@Override
	public void onEvent(Object o) {
		// Only AVChatCommonEvent is handled; other event objects are ignored.
		if (o instanceof AVChatCommonEvent) {
			AVChatCommonEvent ackInfo = (AVChatCommonEvent) o;

			// The session is closed first and the busy or reject tone is played after it.
			if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY) {
				activity.closeSession(ExitType.PEER_BUSY);
				playRing(AVChatSoundPlayer.RingerTypeEnum.PEER_BUSY);
			} else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT) {
				activity.closeSession(ExitType.SYNC_REJECT);
				playRing(AVChatSoundPlayer.RingerTypeEnum.PEER_REJECT);
			} else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE)
				buildConn();
			else if (ackInfo.getEvent() == AVChatEventType.PEER_HANG_UP)
				activity.closeSession(WhiteBoardProfile.getInstance().isTeaching() ? ExitType.SYNC_HANGUP : ExitType.SYNC_CANCEL);
		}
	}

	/**
	 * The capturer is attached on every link, and video is enabled and previewed only for VIDEO
	 * chat type.
	 */
	private void preLink() {
		AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);

		// 群聊使用低画质，私聊使用高画质
		avChatOptionalConfig.setInteger(AVChatParameters.KEY_VIDEO_QUALITY, sessionInfo.isGroupLesson() ? 1 : 4);
		AVChatManager.getInstance().setParameters(avChatOptionalConfig);
		if (sessionInfo.getChatType() == AVChatType.VIDEO) {
			AVChatManager.getInstance().enableVideo();
			AVChatManager.getInstance().startVideoPreview();
		}
	}

	public void playRing(AVChatSoundPlayer.RingerTypeEnum ringerType) {
		AVChatSoundPlayer.instance().play(ringerType);
	}

	private void stopPlayer() {
		AVChatSoundPlayer.instance().stop();
	}

	public void onMute(String targetUid, boolean mute) {
		// The mute is applied only when the session target is not this account, this account has
		// permission, and the target uid is empty (everyone) or this account.
		if (!sessionInfo.getTarget().equals(NimUIKit.getAccount()) && RoomMemberManager.getInstance().hasPermission(NimUIKit.getAccount()) && (TextUtils.isEmpty(targetUid) || targetUid.equals(NimUIKit.getAccount()))) {//只处理针对自己或全体的禁音
			toggleMike(mute);
			//两个开关联动
			if (mute)
				audioSwitcher.disable(false);//禁音时不允许自己再打开麦克风
			else
				audioSwitcher.enable();
		}
	}

	/**
	 * With no argument the current mute state is flipped; for example if the mic is muted,
	 * toggleMike() unmutes it. With an argument, the first value is used as is.
	 */
	private void toggleMike(boolean... off) {
		//muteLocalAudio：true 为禁音，false 为开启麦克风；不传参数时切换当前状态
		boolean muteAudio = !AVChatManager.getInstance().isLocalAudioMuted();
		if (off != null && off.length > 0)
			muteAudio = off[0];
		AVChatManager.getInstance().muteLocalAudio(muteAudio);

		// The new mic state is reported to RoomManager so the room view can show it.
		RoomManager.getInstance().toggleMike(NimUIKit.getAccount(), muteAudio);
	}

	public void toggleSpeaker() {
		AVChatManager.getInstance().setSpeaker(!AVChatManager.getInstance().speakerEnabled());
	}

	/**
	 * standUp true leaves the audience role, turns video and mic on and enables the switches;
	 * false does the opposite.
	 */
	public void onStage(boolean standUp) {
		// Leaving the stage turns on audience role, mutes the camera and mutes the mic; standing
		// up does the reverse.
		AVChatManager.getInstance().enableAudienceRole(!standUp);
		switchLocalVideo(!standUp);
		toggleMike(!standUp);

		if (standUp) {
			audioSwitcher.enable();
			videoSwitchBtn.enable();
			cameraSwitchBtn.enable();
		} else {
			audioSwitcher.disable(false);
			videoSwitchBtn.disable(false);
			cameraSwitchBtn.disable(false);
		}
	}

	/** 渲染视频 */
	public void renderVideo(String uid, IVideoRender render) {
		Log.i("MediaUser", "renderVideo: account=" + uid + "，render=" + render);
		try {
			Log.i(TAG, "开始渲染" + uid + "的视频画面");

			// The local render is used only when uid equals this account; any exception is printed
			// and swallowed.
			if (NimUIKit.getAccount().equals(uid))
				AVChatManager.getInstance().setupLocalVideoRender(render, false, 1);
			else
				AVChatManager.getInstance().setupRemoteVideoRender(uid, render, false, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//暂停本地视频，并记录以便之后恢复
	public void pauseVideo() {
		// Nothing happens if the video is already muted, which keeps needRestoreLocalVideo false.
		if (!AVChatManager.getInstance().isLocalVideoMuted()) {
			AVChatManager.getInstance().muteLocalVideo(true);
			AVChatManager.getInstance().stopVideoPreview();
			needRestoreLocalVideo = true;
		}
	}

	public void resumeVideo() {
		if (needRestoreLocalVideo) {
			// The preview is restarted before unmuting, the reverse of the order in pauseVideo.
			AVChatManager.getInstance().startVideoPreview();
			AVChatManager.getInstance().muteLocalVideo(false);
			needRestoreLocalVideo = false;
		}
	}

	/** 切换摄像头 */
	public void switchCamera() {
		// Does nothing in sessions without video; isFront only tracks how many switches were made.
		if (sessionInfo.needVideo()) {
			isFront = !isFront;
			mVideoCapturer.switchCamera();
		}
	}

	/** 切换本地视频 **/
	public void switchLocalVideo(boolean... off) {
		// Same toggle rule as toggleMike: no argument flips the current state, an argument sets
		// it, and the result goes to RoomManager.
		if (sessionInfo.needVideo()) {
			boolean muteVideo = !AVChatManager.getInstance().isLocalVideoMuted();
			if (off != null && off.length > 0)
				muteVideo = off[0];

			AVChatManager.getInstance().muteLocalVideo(muteVideo);

			RoomManager.getInstance().switchVideo(NimUIKit.getAccount(), muteVideo);
		}
	}

	/** 是否关闭本地视频 */
	public boolean isLocalVideoMute() {
		return AVChatManager.getInstance().isLocalVideoMuted();
	}


	@Override
	public void onClick(View v) {
		// Each matching view id triggers one action, and super.onClick runs for every click,
		// matched or not.
		if (v.getId() == R.id.audio_switch)
			toggleMike();
		else if (v.getId() == R.id.avchat_audio_speaker)
			toggleSpeaker();
		else if (v.getId() == R.id.video_switch)
			switchLocalVideo();
		else if (v.getId() == R.id.camera_switch)
			switchCamera();

		super.onClick(v);
	}

	@Override
	public boolean onActionIncoming(String account, SessionCommand command, String content) {
		Log.i("MediaUser", "onActionIncoming-m: account=" + account + ", command=" + command + ", data=" + content);
		boolean result = false;

		if (command == SessionCommand.START) {
			if (!WhiteBoardProfile.getInstance().isTeaching())
				joinRoom();

			result = true;
		} else if (command == SessionCommand.END) {
			activity.closeSession(ExitType.END);
			result = true;
		}

		return result;
	}

	/**
	 * The JVM creates the instance once, when getInstance first loads this holder class.
	 */
	private static class InstanceHolder {
		public final static MediaManager instance = new MediaManager();
	}
}
