/*
 * Plays call prompt tones through one shared ToneGenerator on the voice-call stream; play always
 * stops and releases any tone still sounding before starting the next, and both methods lock the
 * instance so they never interleave.
 */
package com.torritix.beethoven.avchat;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 音视频呼叫提示音：来电铃声、呼叫等待音、对方忙、对方拒绝。
 * 用系统提示音发声，铃声和等待音一直响到 stop()。
 */
public class AVChatSoundPlayer {

    public enum RingerTypeEnum {
        RING,
        CONNECTING,
        PEER_BUSY,
        PEER_REJECT
    }

    private static AVChatSoundPlayer instance;

    private ToneGenerator toneGenerator;

    public static synchronized AVChatSoundPlayer instance() {
        if (instance == null) {
            instance = new AVChatSoundPlayer();
        }
        return instance;
    }

    public synchronized void play(RingerTypeEnum type) {
        stop();
        int tone;
        // -1 makes ToneGenerator play until stopped; RING and CONNECTING keep it, while the other
        // two stop after 3000 ms.
        int duration = -1;
        switch (type) {
            case RING:
                tone = ToneGenerator.TONE_SUP_RINGTONE;
                break;
            case CONNECTING:
                tone = ToneGenerator.TONE_SUP_DIAL;
                break;
            case PEER_BUSY:
                tone = ToneGenerator.TONE_SUP_BUSY;
                duration = 3000;
                break;
            // PEER_REJECT lands here.
            default:
                tone = ToneGenerator.TONE_SUP_CONGESTION;
                duration = 3000;
                break;
        }
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(tone, duration);
        } catch (RuntimeException e) {
            // 无法取得音频设备时不响
            toneGenerator = null;
        }
    }

    public synchronized void stop() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            // release frees the generator's native resources; nulling the field makes a second
            // stop do nothing.
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
