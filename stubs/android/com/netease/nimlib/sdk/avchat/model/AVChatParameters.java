/* Stand-in for the NetEase IM SDK's AVChatParameters: typed engine settings handed to
 * AVChatManager.setParameters (kept as state; the stand-in has no media engine). */
package com.netease.nimlib.sdk.avchat.model;

import java.util.HashMap;
import java.util.Map;

public class AVChatParameters {

    /** A setting's name with the type of its value. */
    public static final class Key<T> {
        private final String name;

        private Key(String name) {
            this.name = name;
        }
    }

    public static final Key<Boolean> KEY_AUDIO_CALL_PROXIMITY = new Key<Boolean>("audio_call_proximity");
    public static final Key<Boolean> KEY_VIDEO_DEFAULT_FRONT_CAMERA = new Key<Boolean>("video_default_front_camera");
    public static final Key<Boolean> KEY_AUDIO_DTX_ENABLE = new Key<Boolean>("audio_dtx_enable");
    public static final Key<Integer> KEY_DEVICE_DEFAULT_ROTATION = new Key<Integer>("device_default_rotation");
    public static final Key<Integer> KEY_DEVICE_ROTATION_FIXED_OFFSET = new Key<Integer>("device_rotation_fixed_offset");
    public static final Key<String> KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER = new Key<String>("audio_effect_acoustic_echo_canceler");
    public static final Key<String> KEY_AUDIO_EFFECT_NOISE_SUPPRESSOR = new Key<String>("audio_effect_noise_suppressor");
    public static final Key<Integer> KEY_SESSION_MULTI_MODE_USER_ROLE = new Key<Integer>("session_multi_mode_user_role");
    public static final Key<Boolean> KEY_VIDEO_ROTATE_IN_RENDING = new Key<Boolean>("video_rotate_in_rending");
    public static final Key<Boolean> KEY_VIDEO_FPS_REPORTED = new Key<Boolean>("video_fps_reported");
    public static final Key<Integer> KEY_VIDEO_QUALITY = new Key<Integer>("video_quality");

    private final Map<String, Object> values = new HashMap<String, Object>();

    public void setBoolean(Key<Boolean> key, boolean value) {
        values.put(key.name, value);
    }

    public void setInteger(Key<Integer> key, int value) {
        values.put(key.name, value);
    }

    public void setString(Key<String> key, String value) {
        values.put(key.name, value);
    }

    /** Copies every setting of other into this one (AVChatManager merges what it is given). */
    public void setAll(AVChatParameters other) {
        values.putAll(other.values);
    }
}
