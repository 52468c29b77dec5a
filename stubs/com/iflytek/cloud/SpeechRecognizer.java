// Stand-in for the iFlytek speech SDK's SpeechRecognizer (SDK not served). There is no speech
// service here: it keeps its parameters, and startListening answers an error code without
// listening, which callers report as a failed recognition.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** The code the SDK gives when its speech engine is not available. */
    public static final int ERROR_ENGINE_NOT_AVAILABLE = 21001;

    private final Map<String, String> parameters = new HashMap<>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(ERROR_ENGINE_NOT_AVAILABLE);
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
        return ERROR_ENGINE_NOT_AVAILABLE;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        return ERROR_ENGINE_NOT_AVAILABLE;
    }

    public boolean isListening() {
        return false;
    }

    public void stopListening() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
