package message;

import android.content.Context;
import android.text.TextUtils;

import app.config.ServerUrls;
import app.account.BaseApplication;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMForDisplay;
import com.calnonia.plugin.im.IMSendTask;
import com.calnonia.plugin.im.ImFeedbackHandler;
import com.calnonia.plugin.im.ImUploadHandler;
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
     * 9 chat input): feedback goes to the feedback endpoint, a message with batch recipients to
     * the batch send, the others through the chat send.
     */
    public BaseIMTask<IM> createTask(Context context, int source, IM im) {
        if (source == 7) {
            return new ImFeedbackHandler(context, im);
        }
        if (!TextUtils.isEmpty(im.getBatchIMSendToIds())) {
            return new ImUploadHandler(context, im);
        }
        return new IMSendTask(context, im);
    }

    public BaseIMTask<IM> prepare(Context context, int source, IM im) {
        return createTask(context, source, im);
    }

    public void send(Context context, int source, IM im) {
        if (source == 6) {
            // a forward shows in its chat at once, as a message sent from the chat page does
            IMForDisplay item = im instanceof IMForDisplay ? (IMForDisplay) im
                    : (IMForDisplay) BaseApplication.getInstance().resolveObject(im);
            createTask(context, source, item).execute();
            BaseApplication.getInstance().onObjectChanged(item);
            return;
        }
        createTask(context, source, im).execute();
    }

    public void sendMessage(Context context, int source, IM im) {
        send(context, source, im);
    }
}
