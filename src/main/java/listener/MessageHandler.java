/*
 * Handles incoming messages by class; the compile-time type of the message argument picks which
 * processMessage overload runs.
 */
package listener;

import android.content.Context;

import app.message.OppoCommandMessage;
import app.message.OppoDataMessage;
import app.message.SptDataMessage;

public interface MessageHandler {

	void processMessage(Context context, OppoDataMessage message);
	void processMessage(Context context, OppoCommandMessage message);
	void processMessage(Context context, SptDataMessage message);
}
