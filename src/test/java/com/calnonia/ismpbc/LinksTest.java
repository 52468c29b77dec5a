package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.QuanAssistantListFragmentActivity;
import com.calnonia.ismpbc.controller.QuanAssistantController;

import org.json.JSONObject;
import org.junit.Test;

import app.ipc.ReceiveMessageCallback;

/** Issue #16: notification lists (J59), search (J49), deep links (J58) and sharing (J47). */
public class LinksTest extends AppTestBase {

    /** A notification as the push service hands it over: command 61000 carrying messageType 1. */
    private static void push(JSONObject im) throws Exception {
        JSONObject message = new JSONObject().put("messageType", 1).put("im", im);
        new ReceiveMessageCallback(org.robolectric.RuntimeEnvironment.getApplication())
                .onMessage("{\"commandId\":61000}", new JSONObject().put("code", 0).put("message", message.toString()).toString());
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** J59: a home notice pushed to the account shows a red point and a row in the notification list. */
    @Test
    public void pushedNoticeListsInTheAssistant() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Notified");
        MainActivity main = loginToMain(mobile, "abc12345");
        push(new JSONObject().put("type", 220001).put("notificationId", 77).put("createTime", System.currentTimeMillis())
                .put("content", "Ann joined the home"));
        QuanAssistantController assistant = QuanAssistantController.getInstance();
        assertTrue(waitUntil(() -> assistant.getUnreadCount(QuanAssistantController.sameHomeTypes) == 1));

        main.findViewById(R.id.im_notification_frame).performClick();
        QuanAssistantListFragmentActivity list = startNext(QuanAssistantListFragmentActivity.class);
        assertTrue(waitUntil(() -> findText(list.getWindow().getDecorView(), "Ann joined the home") != null));
    }
}
