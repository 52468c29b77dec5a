/*
 * Receives SMS broadcasts and joins the bodies of all message parts into one string for the
 * listener, so a multi-part message arrives as a single text. Other actions, a null listener, or
 * parts with no body text produce no callback.
 */
package app.account2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/** Hears incoming text messages (for reading a verification code) and hands over their text. */
public class SmsReceiver extends BroadcastReceiver {

    public interface OnSmsListener {
        void onSms(String smsBody);
    }

    private final OnSmsListener listener;

    /**
     * The context is not kept; only the listener is stored.
     */
    public SmsReceiver(Context context, OnSmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        // Parts are appended in the order the intent gives them, and null parts or bodies are
        // skipped.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        if (body.length() > 0) {
            listener.onSms(body.toString());
        }
    }
}
