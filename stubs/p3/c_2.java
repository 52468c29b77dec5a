// Stand-in for the OPPO/HeyTap push SDK's message service base class (repackaged and minified in
// this project as p3.c_2; SDK not served). No push service delivers messages here.
package p3;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.message.OppoCommandMessage;
import app.message.OppoDataMessage;
import app.message.SptDataMessage;
import listener.MessageHandler;

public class c_2 extends Service implements MessageHandler {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void processMessage(Context context, OppoDataMessage message) {
    }

    @Override
    public void processMessage(Context context, OppoCommandMessage message) {
    }

    @Override
    public void processMessage(Context context, SptDataMessage message) {
    }
}
