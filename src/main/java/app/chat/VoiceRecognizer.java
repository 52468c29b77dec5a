/*
 * Wraps a shared iFlytek SpeechRecognizer for live dictation through one process-wide instance.
 * startRecognition sets the recognizer to 8000 Hz, stores the caller's callback and starts
 * listening with a fresh RecognitionResultListener, while writeAudio pushes caller-supplied bytes
 * into it. The listener parses each JSON result, appends the words to its running text and passes
 * both the running text and the new piece to the callback, along with end-of-speech and error
 * notices.
 */
package app.chat;

import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import com.calnonia.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceRecognizer {
    private static VoiceRecognizer instance = new VoiceRecognizer();

    private SpeechRecognizer recognizer;
    private RecognitionCallback callback;

    private VoiceRecognizer() {
    }

    /**
     * Only onError must be implemented; onTextUpdate and onSpeechEnd by default forward to
     * onResult and onFinish, so an implementer overrides either the long or the short form of
     * each.
     */
    public interface RecognitionCallback {
        default void onTextUpdate(String accumulatedText, String newText, boolean isLast) {
            onResult(accumulatedText, newText, isLast);
        }
        void onError(String error);
        default void onSpeechEnd() {
            onFinish();
        }
        /** The text so far (and the latest piece); the short form of onTextUpdate. */
        default void onResult(String text, String extra, boolean isLast) {
        }
        /** The short form of onSpeechEnd. */
        default void onFinish() {
        }
    }

    public static VoiceRecognizer getInstance(){
        return instance;
    }

    public void writeAudio(byte[] data){
        // Bytes are dropped silently until startRecognition has stored a recognizer.
        if(data != null && recognizer != null){
            recognizer.writeAudio(data, 0, data.length);
        }
    }

    public boolean startRecognition(SpeechRecognizer recognizer, RecognitionCallback callback) {
        // The busy check applies only when a callback is given, since the rejection is reported
        // through it.
        if (recognizer.isListening() && callback != null) {
            callback.onError("当前有正在转换的文字，请完成后重试");
            return false;
        }

        this.recognizer = recognizer;
        recognizer.setParameter("sample_rate", "8000");
        recognizer.setParameter("audio_source","-1");
        this.callback = callback;
        RecognitionResultListener listener = new RecognitionResultListener();
        int res = recognizer.startListening(listener);

        if (res != 0) {
            // A null error bypasses the ignored error code in the listener, so the callback still
            // receives its generic error message.
            listener.onError(null);
            ToastUtil.error("转文字", "初始化失败 -- " + res);
            return false;
        }

        return true;
    }

    class RecognitionResultListener implements RecognizerListener {
        
        /**
         * Starts empty for each session because startRecognition creates a new listener on every
         * call.
         */
        private String accumulatedText = "";

        private String extractText(RecognizerResult results) {
            return parseWords(results.getResultString());
        }

        /**
         * Joins the first candidate word of every ws entry:
         * {"ws":[{"cw":[{"w":"ab"}]},{"cw":[{"w":"c"}]}]} gives "abc". On malformed JSON the
         * exception is printed and whatever was appended before it is returned, possibly an empty
         * string.
         */
        public String parseWords(String json) {
            StringBuffer ret = new StringBuffer();
            try {
                JSONTokener tokener = new JSONTokener(json);
                JSONObject joResult = new JSONObject(tokener);

                JSONArray words = joResult.getJSONArray("ws");
                for (int i = 0; i < words.length(); i++) {
                    JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                    JSONObject obj = items.getJSONObject(0);
                    ret.append(obj.getString("w"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret.toString();
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            if (callback != null) {
                callback.onSpeechEnd();
            }
        }

        @Override
        public void onResult(RecognizerResult resultString, boolean isLast) {
            ToastUtil.debug("语音识别", resultString.getResultString());
            String text = extractText(resultString);
            accumulatedText += text;

            if (callback != null) {
                callback.onTextUpdate(accumulatedText, text, isLast);
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Errors with code 10118 are swallowed without notifying the callback.
            if(error!=null && error.getErrorCode()==10118){
                return;
            }
            if (callback != null) {
                callback.onError("语音输入出错");
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    }

    /**
     * Stops the recognizer passed in, which need not be the one stored by startRecognition.
     */
    public void stopRecognition(SpeechRecognizer recognizer){
        recognizer.stopListening();
    }
}
