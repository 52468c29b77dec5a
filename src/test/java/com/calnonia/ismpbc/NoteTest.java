package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.RmsgMyCreateListAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J35: publishing a short post from the relation feed and finding it among my published ones. */
public class NoteTest extends AppTestBase {

    private static View tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(index).performClick();
        assertTrue(waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tab_" + index).getView() != null));
        return main.getSupportFragmentManager().findFragmentByTag("tab_" + index).getView();
    }

    /** Whether a text view under the root shows the text. */
    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void publishesAShortPostAndListsItAmongMine() {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Writer");
        MainActivity main = loginToMain(mobile, "abc12345");
        View feed = tab(main, 1);

        // An empty text is refused.
        feed.findViewById(R.id.fab1).performClick();
        EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("   ");
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());

        feed.findViewById(R.id.fab1).performClick();
        dialog = (EditDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("Morning walk by the lake");
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(waitUntil(() -> !backend.rmsgsOf(aid).isEmpty()));
        assertEquals("Morning walk by the lake", backend.rmsgsOf(aid).get(0).get("content"));
        advance(1500);

        View me = tab(main, 3);
        me.findViewById(R.id.my_more_fragment).findViewById(R.id.my_publish_frame).performClick();
        RmsgMyCreateListAct mine = startNext(RmsgMyCreateListAct.class);
        assertTrue(waitUntil(() -> shows(mine.getWindow().getDecorView(), "Morning walk by the lake")));
    }
}
