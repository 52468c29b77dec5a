package com.calnonia.ismpbc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.ismpbc.activity.BestImDetailsForFaceChatAct;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.NewFansListAct;
import com.calnonia.ismpbc.activity.PersonInfoActivity;
import com.calnonia.ismpbc.activity.WatchRoomActiveListAct;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home posts: a person's posts and essence sets in homes, listed from the person's page (动态),
 * liked and commented there; a set opens its detail, where a video is collected.
 */
public class HomePostsTest extends AppTestBase {

    private static final String PWD = "abc12345";

    /** Lets the answers still on their way and the frames the screens asked for land in this test. */
    @After
    public void settle() {
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
        advance(100);
    }

    /** The person page of someone who asked to be a fan, from the contacts tab's 新的粉丝, then its 动态. */
    private static WatchRoomActiveListAct activesOf(MainActivity main, String name) {
        View contacts = openTab(main, 2);
        contacts.findViewById(R.id.new_fans).performClick();
        NewFansListAct fans = startNext(NewFansListAct.class);
        View list = fans.getWindow().getDecorView();
        assertTrue("fan listed", waitUntil(() -> {
            layout(list);
            return findText(list, name) != null;
        }));
        View row = findText(list, name);
        while (row.getId() != R.id.content_parent) {
            row = (View) row.getParent();
        }
        row.performClick();
        PersonInfoActivity page = startNext(PersonInfoActivity.class);
        page.findViewById(R.id.ll_activite).performClick();
        return startNext(WatchRoomActiveListAct.class);
    }

    @Test
    public void aFriendsHomePostIsListedOnTheirPageLikedAndCommented() throws Exception {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, PWD, "Reader");
        long friend = backend.registerAccount(newMobile(), PWD, "Walker");
        backend.makeFriends(me, friend);
        long home = backend.createHome(friend, "Hill walkers", 0);
        backend.addHomeMember(home, me);
        long post = backend.addHomePost(friend, home, "ridge at dawn",
                "[{\"type\":2,\"filePath\":\"/upload/ridge.mp4\",\"fileImagePath\":\"/upload/ridge.jpg\"}]");
        backend.requestFans(friend, me, "walk with us");
        MainActivity main = loginToMain(mobile, PWD);

        WatchRoomActiveListAct actives = activesOf(main, "Walker");
        // the list of the screen's fragment (the comment board over the window has one too)
        RecyclerView list = actives.findViewById(R.id.fragment).findViewById(R.id.recyclerView);
        assertTrue("the post listed with its home", waitUntil(() -> {
            layout(list);
            return texts(list).contains("Hill walkers的客厅") && texts(list).contains("Walker");
        }));
        // the post's row carries the message that holds it in the home's chat, not 数据异常
        assertFalse(texts(list).contains("数据异常"));
        // laid out in the window, the list takes the room under its bars and the post's row has a height
        layout(actives.getWindow().getDecorView());
        View homeName = findText(list, "Hill walkers的客厅");
        View row = list.getLayoutManager().findContainingItemView(homeName);
        assertTrue("list height " + list.getHeight(), list.getHeight() > 0 && list.isShown());
        assertTrue("row height " + row.getHeight(), row.getHeight() > 0 && homeName.getHeight() > 0 && homeName.isShown());

        list.findViewById(R.id.praise_frame).performClick();
        assertTrue("like kept", waitUntil(() -> backend.likesOf(post).contains(me)));
        assertTrue("like counted", waitUntil(() -> {
            layout(list);
            return "1".equals(((TextView) list.findViewById(R.id.num)).getText().toString());
        }));

        list.findViewById(R.id.comment_frame).performClick();
        FaceChatListCommentBoardView board = firstOf(actives.getWindow().getDecorView(), FaceChatListCommentBoardView.class);
        // the board asks for the post's comments a quarter second after it opens; that answer lands
        // before anything is sent here, as it does before a user has typed a comment
        advance(300);
        finishCalls();
        View bar = board.findViewById(R.id.bottombar);
        ((EditText) bar.findViewById(R.id.input_edit)).setText("see you up there");
        bar.findViewById(R.id.btn_send).performClick();
        assertTrue("comment kept", waitUntil(() -> backend.comments().stream()
                .anyMatch(c -> "see you up there".equals(c.get("content")) && c.get("appId").equals(post))));
        // the row counts it, as the board tells the list
        assertTrue("comment counted", waitUntil(() -> {
            layout(list);
            return "1".equals(((TextView) list.findViewById(R.id.comment_num)).getText().toString());
        }));

        // two more comments, then the first is deleted from its menu: only that one leaves the board
        for (String text : new String[]{"bring water", "start at six"}) {
            ((EditText) bar.findViewById(R.id.input_edit)).setText(text);
            bar.findViewById(R.id.btn_send).performClick();
            assertTrue(text, waitUntil(() -> {
                layout(board);
                return texts(board).contains(text);
            }));
        }
        // the oldest comment is last on the board
        RecyclerView comments = firstOf(board, RecyclerView.class);
        comments.scrollToPosition(comments.getAdapter().getItemCount() - 1);
        layout(board);
        View mine = findText(board, "see you up there");
        while (mine.getId() != R.id.content_root) {
            mine = (View) mine.getParent();
        }
        mine.performClick();
        pickMenu(1);
        assertTrue("deleted", waitUntil(() -> backend.comments().stream().noneMatch(c -> "see you up there".equals(c.get("content")))));
        assertTrue("the others stay", waitUntil(() -> {
            layout(board);
            return !texts(board).contains("see you up there") && texts(board).contains("bring water") && texts(board).contains("start at six");
        }));
    }

    @Test
    public void aFriendsEssenceSetOpensItsDetail() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, PWD, "Viewer");
        long friend = backend.registerAccount(newMobile(), PWD, "Editor");
        backend.makeFriends(me, friend);
        long home = backend.createHome(friend, "Film club", 0);
        long clip = backend.addHomePost(friend, home, "opening scene",
                "[{\"type\":2,\"filePath\":\"/upload/scene.mp4\",\"fileImagePath\":\"/upload/scene.jpg\"}]");
        backend.createBestIm(friend, home, String.valueOf(clip), "best of the week");
        backend.requestFans(friend, me, "");
        MainActivity main = loginToMain(mobile, PWD);

        WatchRoomActiveListAct actives = activesOf(main, "Editor");
        RecyclerView list = actives.findViewById(R.id.fragment).findViewById(R.id.recyclerView);
        assertTrue("the set listed", waitUntil(() -> {
            layout(list);
            View set = list.findViewById(R.id.video_feed_set);
            return set != null && set.getVisibility() == View.VISIBLE && set.hasOnClickListeners();
        }));
        list.findViewById(R.id.video_feed_set).performClick();
        BestImDetailsForFaceChatAct detail = startNext(BestImDetailsForFaceChatAct.class);
        RecyclerView page = detail.findViewById(R.id.recyclerView);
        assertTrue("detail shows the set and its video", waitUntil(() -> {
            layout(page);
            return texts(page).contains("best of the week") && texts(page).contains("opening scene");
        }));
        // the video is collected from its row
        page.findViewById(R.id.collect_frame).performClick();
        assertTrue("collected", waitUntil(() -> String.valueOf(backend.collectsOf(me)).contains("scene.mp4")));
        // and shared by 短信 from its row's menu, once the server names its file
        page.findViewById(R.id.multi_menu_frame).performClick();

        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layout(menu);
        View item = findText(menu, "短信");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // the share waits for the server's answer about the video's file, then opens the SMS
        assertTrue("sms opened", waitUntil(() -> {
            Intent sms = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return sms != null && Intent.ACTION_SENDTO.equals(sms.getAction())
                    && String.valueOf(sms.getStringExtra("sms_body")).contains(clip + "&homeId=" + home);
        }));
    }
}
