package message;

import app.config.ServerUrls;

/**
 * Sends chat messages and names the file-server upload urls.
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
}
