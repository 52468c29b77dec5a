// Stand-in for the iFlytek speech SDK's SpeechRecognizer (SDK not served). There is no speech
// engine here, so nothing is ever understood: a recognition runs as the SDK's does (it reads a file
// when audio_source is -2, else the audio given to writeAudio) and ends, at the file's end or on
// stopListening, through the listener on the main thread with a last result that holds no words.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** The code the SDK gives when its speech engine is not available. */
    public static final int ERROR_ENGINE_NOT_AVAILABLE = 21001;

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public int startListening(RecognizerListener listener) {
        listening = listener;
        if ("-2".equals(parameters.get("audio_source"))) {
            // a file is read to its end at once
            stopListening();
        }
        return 0;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        return listening != null ? 0 : ERROR_ENGINE_NOT_AVAILABLE;
    }

    public boolean isListening() {
        return listening != null;
    }

    /** Ends the speech: the last result comes, with no words heard. */
    public void stopListening() {
        final RecognizerListener ended = listening;
        listening = null;
        if (ended == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ended.onEndOfSpeech();
                ended.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}"), true);
            }
        });
    }

    public void cancel() {
        listening = null;
    }

    public boolean destroy() {
        listening = null;
        return true;
    }
}
