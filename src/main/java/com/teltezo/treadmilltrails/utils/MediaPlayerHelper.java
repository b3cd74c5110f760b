/*
 * Mutes or unmutes the music audio stream, keeping the AudioManager it fetched in a shared static
 * field. mute is static, while unmute needs an instance.
 */
package com.teltezo.treadmilltrails.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class MediaPlayerHelper {
    public static AudioManager audioManager;

    @SuppressLint("WrongConstant")
    public static void mute(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // From API 23 the stream is muted through adjustStreamVolume with no flags, so no volume
        // UI is shown; older versions use setStreamMute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    @SuppressLint("WrongConstant")
    public void unmute(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }
}
