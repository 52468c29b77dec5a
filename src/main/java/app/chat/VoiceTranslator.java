/*
 * Transcribes stored voice messages one at a time on a single background thread. enqueue adds a
 * message to pendingQueue and starts it directly only when it is the sole entry; each task
 * converts the message's .amr file to a WAV beside it and runs the shared SpeechRecognizer on that
 * file. TranslateListener gathers the text, stores partial text in the message and, on the last
 * result or an error, reports through dealTranslateResult and calls advanceQueue, which removes
 * the message and starts the new head. queueLock guards pendingQueue, and the recognizer's monitor
 * orders cancelAll against starting a recognition.
 */
package app.chat;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.calnonia.core.model.VoiceMessage;
import com.calnonia.util.ImageUrlUtil;

import app.audio.AudioConverter;
import app.config.ServerUrls;
import app.task2.NamedThreadFactory;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VoiceTranslator {
    private static VoiceTranslator instance = new VoiceTranslator();
    /**
     * Created lazily by enqueue; the executor is single-threaded, so tasks never run side by side.
     */
    private NamedThreadFactory threadFactory;
    private ExecutorService executor;

    //处理语音消息翻译的对象
    private ArrayList<VoiceMessage> pendingQueue = new ArrayList<>();
    /**
     * Replaced by every accepted enqueue; translateNext does nothing while it is null.
     */
    private SpeechRecognizer recognizer;
    private ReentrantLock queueLock = new ReentrantLock();//入列出列同步
    /**
     * Reset to false when a task starts and set by cancelAll; read inside synchronized(recognizer)
     * just before listening begins.
     */
    private boolean cancelled = false;

    // 拼接上传接口地址，结果未被使用
    static {
        new StringBuilder().append(ServerUrls.BASE_URL).append("message/uploadAudioWithText.jsp");
    }

    private VoiceTranslator(){

    }


    //处理已经翻译完一个消息列表中的下一条
    private void translateNext(){
        if(recognizer == null){
            return;
        }
        if(pendingQueue.isEmpty()){
            return;
        }
        try {
            // Only the head is started, because the finished item was removed before this call; a
            // failure here is printed and leaves the queue unchanged.
            startTranslation(pendingQueue.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除队列中对应的消息对象
    private void removeFromQueue(VoiceMessage item){
        queueLock.lock();
        // Removes every matching entry; stepping i back rechecks the element that shifts into slot
        // i, so [A, A, B] with both A matching becomes [B].
        for (int i = 0; i < pendingQueue.size(); i++){
            if(pendingQueue.get(i).checkSameModel(item)){
                pendingQueue.remove(i);
                i--;
            }
        }
        queueLock.unlock();
    }

    // Removes the item and starts the next one as a single step under queueLock.
    private void advanceQueue(VoiceMessage item){
        // Without holding the lock across both steps, an enqueue that finds the queue empty after
        // removal would start its item while translateNext also starts that same new head.
        queueLock.lock();
        try {
            removeFromQueue(item);
            translateNext();
        } finally {
            queueLock.unlock();
        }
    }

    //开始处理语音消息列表中的对应消息对象
    private void startTranslation(final VoiceMessage item){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A cancel issued before this task began running is cleared here, so only a
                    // cancel arriving while the task runs can stop it.
                    cancelled = false;
                    String url = item.getLocalVoiceFilePath();
                    ToastUtil.log("正在翻译的路径 - "+url);
                    if(ImageUrlUtil.isLocalPath(url) == false){
                        ToastUtil.error("TEST", "语音转文字失败，非本地路径 url " + url);
                        advanceQueue(item);
                        return;
                    }
                    TranslateListener listener = new TranslateListener(item);
                    AudioConverter converter = new AudioConverter();
                    File audioFile = new File(url);
                    // Writes the WAV next to the source, e.g. /v/a.amr becomes /v/a_translate.wav,
                    // and the next line derives that same path for the recognizer.
                    converter.convert(new FileInputStream(url), audioFile.getParent(), audioFile.getName().replace(".amr", "_translate.wav"));

                    url = url.replace(".amr", "_translate.wav");
                    recognizer.setParameter("asr_source_path", url);
                    recognizer.setParameter("sample_rate", "8000");
                    int res;
                    synchronized (recognizer) {
                        // Shares the recognizer monitor with cancelAll: a cancel either lands
                        // before this check and the item is dropped without starting the next, or
                        // after startListening and cancelAll stops the recognition.
                        if (cancelled) {
                            removeFromQueue(item);
                            return;
                        }
                        res = recognizer.startListening(listener);
                    }

                    if (res != 0) {
                        // onError(null) routes a failed start through notifyResult, marking the
                        // item failed and advancing the queue.
                        listener.onError(null);
                        ToastUtil.error("转文字", "初始化失败 -- " + res);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    // Conversion or file errors also advance the queue, so one bad message cannot
                    // stall the rest.
                    advanceQueue(item);
                }
            }
        });
    }


    public static VoiceTranslator getInstance(){
        return instance;
    }


    //取消语音消息的翻译
    public void cancelAll(){

        // The lock is held across clearing and flagging so no advanceQueue can start an item in
        // between.
        queueLock.lock();
        pendingQueue.clear();
        if(recognizer != null) {
            synchronized (recognizer) {
                cancelled = true;
                if (recognizer != null && recognizer.isListening()) {
                    recognizer.stopListening();
                }
            }
        }
        queueLock.unlock();
    }


    /**
     * 获取列表中相同消息对象的临时翻译文字
     */
    public String getTranslatedText(VoiceMessage item){

        // Returns the queued message's partial text, which TranslateListener updates as results
        // arrive, or an empty string when nothing matches; the lock is released by hand on each
        // return path.
        queueLock.lock();
        for (int i = 0; i < pendingQueue.size(); i++){
            VoiceMessage _item = pendingQueue.get(i);

            if(_item.checkSameModel(item)){
                queueLock.unlock();
                return _item.getTempVoiceTranslateText();
            }
        }
        queueLock.unlock();

        return "";
    }


    public boolean isQueued(VoiceMessage item){

        // Also called from enqueue while queueLock is already held, which works because the lock
        // is reentrant.
        queueLock.lock();
        for (int i = 0; i < pendingQueue.size(); i++){
            if(pendingQueue.get(i).checkSameModel(item)){
                queueLock.unlock();
                return true;
            }
        }
        queueLock.unlock();

        return false;
    }


    /**
     * 把需要转文字的消息对象添加到 线程池处理
     */
    public boolean enqueue(VoiceMessage item, SpeechRecognizer recognizer){
        if(item.canTranslate() == false){
            return false;
        }

        queueLock.lock();
        try {
            if(isQueued(item)){
                return false;
            }

            this.recognizer = recognizer;

            pendingQueue.add(item);

            // With another entry present, a chain is already running and will reach this item
            // through advanceQueue.
            if(pendingQueue.size() > 1){
                return true;
            }
        } finally {
            queueLock.unlock();
        }

        if(threadFactory == null) {
            threadFactory = new NamedThreadFactory.ThreadFactoryBuilder().setNamePattern("voice-translating-qpool-%d").setDaemon(true).build();
        }
        if(executor == null){
            executor = Executors.newSingleThreadExecutor(threadFactory);
        }

        startTranslation(item);

        return true;
    }


    /**
     * One listener per message; resultText accumulates every result piece for that message.
     */
    static class TranslateListener implements RecognizerListener {
        private String resultText = "";
        private VoiceMessage item;

        TranslateListener(VoiceMessage item){
            this.item = item;
        }


        private void notifyResult(VoiceMessage item, boolean isSuccess, String result){

            item.dealTranslateResult( isSuccess, result);
            getInstance().advanceQueue(item);
            ToastUtil.debug("TEST", "语音转文字成功，转成的文字 -- "+result);

        }


        private String extractText(RecognizerResult results){
            return parseWords(results.getResultString());
        }


        /**
         * Same parsing as the live recognizer's: the first candidate word of every ws entry is
         * appended.
         */
        public String parseWords(String json) {
            StringBuffer ret = new StringBuffer();
            try {
                JSONTokener tokener = new JSONTokener(json);
                JSONObject joResult = new JSONObject(tokener);

                JSONArray words = joResult.getJSONArray("ws");
                for (int i = 0; i < words.length(); i++) {
                    // 转写结果词，默认使用第一个结果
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
        public void onResult(RecognizerResult resultString, boolean islast) {
            Log.d("语音识别", resultString.getResultString());
            String text = extractText(resultString);
            resultText += text;
            // The listener's item is the same object held in pendingQueue, so getTranslatedText
            // sees this partial text.
            item.setTempVoiceTranslateText(resultText);
            if (islast) {
                notifyResult(item, true, resultText);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onError(SpeechError error) {
            // Every error, including the null passed after a failed start, reports failure and
            // advances the queue.
            notifyResult(item, false, null);
        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onBeginOfSpeech() {

        }
    }
}
