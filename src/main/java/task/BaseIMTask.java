package task;

import com.calnonia.core.http.HTTPException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import http.RequestListener;

/**
 * Sending one chat item, step by step on the send thread (one at a time, in order): onPrepare,
 * saveToDb, onSent (the item is shown as going out), the file upload when needsUpload, then
 * sendToNet with the uploaded path; the server's answer goes to onSendResult, and onFinish closes.
 * A failed request is answered as {"ok":false,"msg":...}. Steps have two spellings (needsUpload /
 * needUpload, uploadFiles / uploadFile, sendToNet / sendMessage, onSent / onStartSend,
 * onFinish / onComplete); a task overrides either.
 */
public abstract class BaseIMTask<T> {

    private static final ExecutorService SEND_THREAD = Executors.newSingleThreadExecutor();

    /** The item being sent; message is the same item under the other name tasks use. */
    protected T im;
    protected T message;

    private final T original;

    public BaseIMTask(T data) {
        this.im = data;
        this.message = data;
        this.original = data;
    }

    public void onPrepare() {
    }

    public void saveToDb() {
    }

    public boolean needsUpload() {
        return needUpload();
    }

    public boolean needUpload() {
        return false;
    }

    /** The uploaded file's server path, "" when the upload failed. */
    public String uploadFiles() {
        return uploadFile();
    }

    public String uploadFile() {
        return "";
    }

    /** Posts the item; false when nothing was posted (then no answer will come). */
    public boolean sendToNet(String uploadPath, RequestListener listener) {
        return sendMessage(uploadPath, listener);
    }

    public boolean sendMessage(String uploadPath, RequestListener listener) {
        return false;
    }

    public void onSendResult(String json) {
    }

    public void onSent() {
        onStartSend();
    }

    public void onStartSend() {
    }

    public void onFinish() {
        onComplete();
    }

    public void onComplete() {
    }

    public void onPause() {
    }

    public void onCancel() {
    }

    public void execute() {
        SEND_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                runSteps();
            }
        });
    }

    public void send() {
        execute();
    }

    private void runSteps() {
        // A task that replaced the item under one of its names (a display copy) sends that one
        // under both.
        if (im != original) {
            message = im;
        } else if (message != original) {
            im = message;
        }
        try {
            onPrepare();
            saveToDb();
            onSent();
            String uploadPath = needsUpload() ? uploadFiles() : "";
            boolean posted = sendToNet(uploadPath == null ? "" : uploadPath, new RequestListener() {
                @Override
                public void onSuccess(Object tag, String data) {
                    onSendResult(data);
                    onFinish();
                }

                @Override
                public void onFailure(Object tag, HTTPException e) {
                    String msg = e == null || e.getMessage() == null ? "" : e.getMessage().replace("\"", "'");
                    onSendResult("{\"ok\":false,\"msg\":\"" + msg + "\"}");
                    onFinish();
                }
            });
            if (!posted) {
                onFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onCancel();
        }
    }
}
