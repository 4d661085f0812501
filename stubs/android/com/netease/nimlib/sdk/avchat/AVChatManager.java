/* Stand-in for the NetEase IM SDK's AVChatManager: audio/video calls and multi-party rooms without
 * media. Rooms go to the stub server's /im/av/rooms (create/join/leave; members from the IM
 * session's avJoin/avLeave/avControl events); a one-to-one call is answered by the stand-in on the
 * callee's behalf. State events go to the AVChatStateObserver observers on the main looper. */
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.stub.AvCallData;
import com.netease.nimlib.sdk.stub.Im;
import com.netease.nimlib.sdk.stub.ImObservers;
import com.netease.nimlib.sdk.stub.ImSession;
import com.netease.nrtc.video.render.IVideoRender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class AVChatManager {

    private static AVChatManager instance;

    public static synchronized AVChatManager getInstance() {
        if (instance == null) {
            instance = new AVChatManager();
        }
        return instance;
    }

    private static final AtomicLong chatIds = new AtomicLong(System.currentTimeMillis());

    private final List<AVChatStateObserver> stateObservers = new CopyOnWriteArrayList<AVChatStateObserver>();
    private final ImObservers<AVChatCommonEvent> hangUpObservers = new ImObservers<AVChatCommonEvent>();
    private final ImObservers<AVChatCalleeAckEvent> calleeAckObservers = new ImObservers<AVChatCalleeAckEvent>();
    private final ImObservers<AVChatControlEvent> controlObservers = new ImObservers<AVChatControlEvent>();

    // engine state (main looper)
    private final AVChatParameters parameters = new AVChatParameters();
    private boolean rtcEnabled;
    private boolean videoEnabled;
    private boolean previewing;
    private boolean speakerOn;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean audienceRole;
    private AVChatCameraCapturer capturer;
    private IVideoRender localRender;
    private final Map<String, IVideoRender> remoteRenders = new HashMap<String, IVideoRender>();

    // session state (main looper)
    /** The multi-party room being joined or joined, else null. */
    private String room;
    private boolean joined;
    /** The other members of the room (or the callee), in joining order. */
    private final Set<String> peers = new LinkedHashSet<String>();
    private boolean established;
    /** The one-to-one call in progress, else 0. */
    private long callId;

    private AVChatManager() {
        ImSession.get().addEventListener("avJoin", new ImSession.EventListener() {
            @Override
            public void onEvent(final JSONObject event) {
                Im.post(new Runnable() {
                    @Override
                    public void run() {
                        onPeerJoined(event.optString("room"), event.optString("account"));
                    }
                });
            }
        });
        ImSession.get().addEventListener("avLeave", new ImSession.EventListener() {
            @Override
            public void onEvent(final JSONObject event) {
                Im.post(new Runnable() {
                    @Override
                    public void run() {
                        onPeerLeft(event.optString("room"), event.optString("account"));
                    }
                });
            }
        });
        ImSession.get().addEventListener("avControl", new ImSession.EventListener() {
            @Override
            public void onEvent(final JSONObject event) {
                Im.post(new Runnable() {
                    @Override
                    public void run() {
                        if (event.optString("room").equals(room)) {
                            controlObservers.notifyNow(new AVChatControlEvent(event.optString("account"),
                                    (byte) event.optInt("command")));
                        }
                    }
                });
            }
        });
    }

    // ---------------------------------------------------------------- engine

    public void enableRtc() {
        rtcEnabled = true;
    }

    /** Releases the engine: video, renderers and the media switches go back to their start state. */
    public void disableRtc() {
        rtcEnabled = false;
        videoEnabled = false;
        previewing = false;
        capturer = null;
        localRender = null;
        remoteRenders.clear();
        speakerOn = false;
        localAudioMuted = false;
        localVideoMuted = false;
        audienceRole = false;
    }

    public void setParameters(AVChatParameters params) {
        parameters.setAll(params);
    }

    public void setupVideoCapturer(AVChatCameraCapturer videoCapturer) {
        capturer = videoCapturer;
    }

    public void enableVideo() {
        videoEnabled = true;
    }

    public void disableVideo() {
        videoEnabled = false;
    }

    /**
     * Only a flag is set; no camera is opened and no picture reaches the local render, unlike the
     * SDK, whose preview starts capture.
     */
    public void startVideoPreview() {
        previewing = true;
    }

    public void stopVideoPreview() {
        previewing = false;
    }

    /**
     * Only the switch is recorded; no audio route changes, unlike the SDK, which moves playback to
     * or from the loudspeaker.
     */
    public void setSpeaker(boolean on) {
        speakerOn = on;
    }

    public boolean speakerEnabled() {
        return speakerOn;
    }

    /**
     * Only the flag is kept for isLocalAudioMuted; with no media there is no sound to stop, unlike
     * the SDK, which stops sending the local audio.
     */
    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public void enableAudienceRole(boolean audience) {
        audienceRole = audience;
    }

    /**
     * The mirror and scalingType arguments are ignored and nothing is drawn here; the render is
     * only stored, whereas the SDK's engine draws the local camera picture into it, mirrored and
     * scaled as asked.
     */
    public void setupLocalVideoRender(IVideoRender render, boolean mirror, int scalingType) {
        localRender = render;
    }

    /**
     * Here too mirror and scalingType are ignored and no picture arrives; the render is only kept
     * per account, and a null render drops that account's entry.
     */
    public void setupRemoteVideoRender(String account, IVideoRender render, boolean mirror, int scalingType) {
        if (render == null) {
            remoteRenders.remove(account);
        } else {
            remoteRenders.put(account, render);
        }
    }

    // ---------------------------------------------------------------- observers

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        if (register) {
            if (!stateObservers.contains(observer)) {
                stateObservers.add(observer);
            }
        } else {
            stateObservers.remove(observer);
        }
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        hangUpObservers.register(observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        calleeAckObservers.register(observer, register);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        controlObservers.register(observer, register);
    }

    // ---------------------------------------------------------------- multi-party rooms

    /** POST av/rooms/<name>; fails with 417 when the room exists. */
    public void createRoom(final String roomName, String extra, final AVChatCallback<AVChatChannelInfo> callback) {
        request("av/rooms/" + Im.enc(roomName), body("account", account(), "extra", extra), callback, new Answer() {
            @Override
            void onAnswer(JSONObject answer) {
                callback.onSuccess(new AVChatChannelInfo(answer.optString("name", roomName), answer.optLong("channelId")));
            }
        });
    }

    /**
     * POST av/rooms/<name>/join (404 when not created); then onJoinedChannel(200), onUserJoined for
     * the members already in, and onCallEstablished once a second party is in.
     */
    public void joinRoom2(final String roomName, final AVChatType type, final AVChatCallback<AVChatData> callback) {
        final String me = account();
        final long start = System.currentTimeMillis();
        room = roomName;
        joined = false;
        peers.clear();
        established = false;
        request("av/rooms/" + Im.enc(roomName) + "/join", body("account", me), callback, new Answer() {
            @Override
            void onAnswer(JSONObject answer) {
                callback.onSuccess(new AvCallData(answer.optLong("channelId"), me, type, System.currentTimeMillis(), null));
                if (!roomName.equals(room)) {
                    return;
                }
                joined = true;
                JSONArray members = answer.optJSONArray("members");
                for (int i = 0; members != null && i < members.length(); i++) {
                    if (!members.optString(i).equals(me)) {
                        peers.add(members.optString(i));
                    }
                }
                for (AVChatStateObserver observer : stateObservers) {
                    observer.onJoinedChannel(200, null, null, (int) (System.currentTimeMillis() - start));
                }
                for (String peer : new ArrayList<String>(peers)) {
                    for (AVChatStateObserver observer : stateObservers) {
                        observer.onUserJoined(peer);
                    }
                }
                if (!peers.isEmpty()) {
                    establish();
                }
            }

            @Override
            void onError() {
                if (roomName.equals(room)) {
                    room = null;
                    peers.clear();
                }
            }
        });
    }

    /** POST av/rooms/<name>/leave; then onLeaveChannel. */
    public void leaveRoom2(String roomName, final AVChatCallback<Void> callback) {
        if (roomName.equals(room)) {
            room = null;
            joined = false;
            peers.clear();
            established = false;
        }
        request("av/rooms/" + Im.enc(roomName) + "/leave", body("account", account()), callback, new Answer() {
            @Override
            void onAnswer(JSONObject answer) {
                callback.onSuccess(null);
                for (AVChatStateObserver observer : stateObservers) {
                    observer.onLeaveChannel();
                }
            }
        });
    }

    private void onPeerJoined(String roomName, String account) {
        if (!roomName.equals(room) || account.equals(account()) || !peers.add(account) || !joined) {
            return;
        }
        for (AVChatStateObserver observer : stateObservers) {
            observer.onUserJoined(account);
        }
        if (!established) {
            establish();
        }
    }

    private void onPeerLeft(String roomName, String account) {
        if (!roomName.equals(room) || !peers.remove(account) || !joined) {
            return;
        }
        for (AVChatStateObserver observer : stateObservers) {
            observer.onUserLeave(account, 0);
        }
    }

    // ---------------------------------------------------------------- one-to-one calls

    /**
     * Calls account; the stand-in answers for the callee: onSuccess(data), CALLEE_ACK_AGREE to the
     * callee-ack observers, then onJoinedChannel(200), onUserJoined(account), onCallEstablished.
     */
    public void call2(final String account, final AVChatType type, AVChatNotifyOption option,
                      final AVChatCallback<AVChatData> callback) {
        final long chatId = chatIds.incrementAndGet();
        final long start = System.currentTimeMillis();
        final AVChatData data = new AvCallData(chatId, account, type, start, option == null ? null : option.extendMessage);
        callId = chatId;
        peers.clear();
        established = false;
        Im.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
                if (callId != chatId) {
                    return;
                }
                calleeAckObservers.notifyNow(new AVChatCalleeAckEvent(AVChatEventType.CALLEE_ACK_AGREE));
                if (callId != chatId) {
                    return;
                }
                peers.add(account);
                for (AVChatStateObserver observer : stateObservers) {
                    observer.onJoinedChannel(200, null, null, (int) (System.currentTimeMillis() - start));
                }
                for (AVChatStateObserver observer : stateObservers) {
                    observer.onUserJoined(account);
                }
                establish();
            }
        });
    }

    /** Answers the incoming call chatId: onSuccess, then onJoinedChannel(200) and onCallEstablished. */
    public void accept2(final long chatId, final AVChatCallback<Void> callback) {
        final long start = System.currentTimeMillis();
        callId = chatId;
        peers.clear();
        established = false;
        Im.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null);
                if (callId != chatId) {
                    return;
                }
                for (AVChatStateObserver observer : stateObservers) {
                    observer.onJoinedChannel(200, null, null, (int) (System.currentTimeMillis() - start));
                }
                establish();
            }
        });
    }

    /** Ends the call chatId; fails with 404 when it is not the call in progress. */
    public void hangUp2(long chatId, final AVChatCallback<Void> callback) {
        final boolean current = chatId != 0 && chatId == callId;
        if (current) {
            callId = 0;
            peers.clear();
            established = false;
        }
        Im.post(new Runnable() {
            @Override
            public void run() {
                if (current) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed(404);
                }
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private void establish() {
        established = true;
        for (AVChatStateObserver observer : stateObservers) {
            observer.onCallEstablished();
        }
    }

    private static String account() {
        return ImSession.get().account();
    }

    /** What to do with the server's answer, on the main looper. */
    private abstract static class Answer {
        abstract void onAnswer(JSONObject answer);

        void onError() {
        }
    }

    /** POSTs body to path in the background; the answer, or the failure to callback, on the main looper. */
    private static void request(final String path, final JSONObject body, final AVChatCallback<?> callback,
                                final Answer answer) {
        Im.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject result = Im.post(path, body);
                    Im.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.onAnswer(result);
                        }
                    });
                } catch (final Im.Failure e) {
                    Im.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.onError();
                            callback.onFailed(e.code);
                        }
                    });
                } catch (final Exception e) {
                    Im.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.onError();
                            callback.onException(e);
                        }
                    });
                }
            }
        });
    }

    private static JSONObject body(String... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put(keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
