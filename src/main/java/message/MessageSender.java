package message;

import android.content.Context;

import app.config.ServerUrls;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMSendTask;
import com.calnonia.plugin.im.ImFeedbackHandler;
import task.BaseIMTask;

/**
 * Sends chat messages (saved locally, media uploaded, posted to the server; see BaseIMTask) and
 * names the file-server upload urls.
 */
public class MessageSender {

    /** Upload of chat and post media; callers add apiCode, uploadType, originalFlag, uploadModule. */
    public static final String uploadUrl = ServerUrls.baseUrlSlash + "file/upload";
    public static final String UPLOAD_URL = uploadUrl;
    public static final String UPLOAD_FILE_URL = uploadUrl;

    private static MessageSender instance;

    public static synchronized MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    /**
     * The task that sends im. source says where the message comes from (6 forward, 7 feedback,
     * 9 chat input); feedback goes to the feedback endpoint, the others through the same chat send.
     */
    public BaseIMTask<IM> createTask(Context context, int source, IM im) {
        return source == 7 ? new ImFeedbackHandler(context, im) : new IMSendTask(context, im);
    }

    public BaseIMTask<IM> prepare(Context context, int source, IM im) {
        return createTask(context, source, im);
    }

    public void send(Context context, int source, IM im) {
        createTask(context, source, im).execute();
    }

    public void sendMessage(Context context, int source, IM im) {
        send(context, source, im);
    }
}
