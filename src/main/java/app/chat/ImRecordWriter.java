package app.chat;

import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;

import app.account.BaseApplication;

/** Writes a message that came back from the server, or was made locally, into the IM store. */
public class ImRecordWriter {

    private static ImRecordWriter instance;

    public static synchronized ImRecordWriter getInstance() {
        if (instance == null) {
            instance = new ImRecordWriter();
        }
        return instance;
    }

    public void saveImRecord(IM im) {
        if (im == null) {
            return;
        }
        ImDbHelper.saveIm(BaseApplication.getInstance(), im);
    }
}
