package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.activity.InterimPublishVoteAct;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.RmsgMyCreateListAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** J35, J40: publishing a short post or a vote from the relation feed, and my published ones. */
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

    @Test
    public void publishesAVoteFromTheMainMenu() {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Poller");
        MainActivity main = loginToMain(mobile, "abc12345");
        View feed = tab(main, 1);
        ((ViewGroup) feed.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.vote_frame).performClick();
        InterimPublishVoteAct vote = startNext(InterimPublishVoteAct.class);
        View publish = ((Topbar) vote.findViewById(R.id.topbar)).getButtonLayout(4);

        publish.performClick();
        assertEquals("请填写投票主题!", ShadowToast.getTextOfLatestToast());
        ((EditText) vote.findViewById(R.id.subject)).setText("Where to meet?");
        RecyclerView options = vote.findViewById(R.id.optionRecyclerView);
        options.measure(0, 0);
        options.layout(0, 0, 480, 800);
        typeInto(options.getChildAt(0).findViewById(R.id.option), "Park");
        publish.performClick();
        assertEquals("投票选项至少需要填写2条!", ShadowToast.getTextOfLatestToast());
        typeInto(options.getChildAt(1).findViewById(R.id.option), "Library");
        ArrayList<View> week = new ArrayList<>();
        vote.findViewById(R.id.cus_label).findViewsWithText(week, "一周", View.FIND_VIEWS_WITH_TEXT);
        week.get(0).performClick();
        publish.performClick();

        assertTrue(waitUntil(() -> !backend.rmsgsOf(aid).isEmpty()));
        Map<String, Object> posted = backend.rmsgsOf(aid).get(0);
        assertEquals("Where to meet?", posted.get("title"));
        assertEquals(Arrays.asList("Park", "Library"), posted.get("voteContentList"));
    }

    /** Taps the field, then types into it. */
    private static void typeInto(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
    }
}
