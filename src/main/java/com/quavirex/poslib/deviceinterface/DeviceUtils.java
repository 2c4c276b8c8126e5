/*
 * Plays a short tone on the music audio stream without blocking the caller.
 */
package com.quavirex.poslib.deviceinterface;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

public class DeviceUtils {
    public static void beep() {
        // A volume of 100 is the top of ToneGenerator's 0 to 100 range, and the tone lasts 200 ms.
        beep(100, 200);
    }

    public static void beep(int volume, int duration) {
        beep(volume, duration, 74);
    }

    public static void beep(int volume, int duration, int toneType) {
        // A new generator is made for each beep, so overlapping calls do not share one.
        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
        toneG.startTone(toneType, duration);
        // startTone returns at once; the generator is released when the tone has played.
        new Handler(Looper.getMainLooper()).postDelayed(toneG::release, duration);
    }
}
