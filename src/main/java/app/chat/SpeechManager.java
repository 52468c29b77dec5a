package app.chat;

import android.content.Context;

import app.account.BaseApplication;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * Holds the one speech recognizer of the app (iFlytek), made on first use and set up for
 * Mandarin dictation.
 */
public class SpeechManager {

    private static SpeechManager instance;
    private SpeechRecognizer recognizer;
    private Context context;

    public static synchronized SpeechManager getInstance() {
        if (instance == null) {
            instance = new SpeechManager();
        }
        return instance;
    }

    /** Makes the recognizer with the application context. */
    public void init2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createRecognizer(this.context, null);
            if (recognizer != null) {
                recognizer.setParameter(SpeechConstant.DOMAIN, "iat");
                recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
                recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
            }
        }
    }

    /** The recognizer, made with the application's context on first use when init2 has not run. */
    public SpeechRecognizer getRecognizer() {
        if (recognizer == null) {
            init2(context != null ? context : BaseApplication.getInstance());
        }
        return recognizer;
    }
}
