/*
 * Speaks text through a single, lazily created TextToSpeech. The engine starts asynchronously, so
 * the first call's text is kept in pending and spoken from onInit once it succeeds. Later calls go
 * straight to speak, and QUEUE_ADD lets each phrase finish before the next.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import android.speech.tts.TextToSpeech;

import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;

import java.util.Locale;

/**
 * 语音播报，用系统的TextToSpeech
 */
public class TTSUtils {

    private static TextToSpeech tts;
    private static String pending;

    public static synchronized void play(final String text) {
        if (tts == null) {
            pending = text;
            tts = new TextToSpeech(DriverApp.getInstance(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        tts.setLanguage(Locale.CHINA);
                        tts.speak(pending, TextToSpeech.QUEUE_ADD, null, null);
                    }
                }
            });
        } else {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        }
    }
}
