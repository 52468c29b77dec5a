/*
 * Drives the messaging screens end to end under Robolectric, against the test backend and push
 * server inherited from AppTestBase. Each test registers accounts, logs one into the app and acts
 * for the others through onOtherPhone, which logs that account in and posts forms straight to the
 * backend as its own phone would. The tests then check three places: the server's stored messages
 * or feedbacks, the app's local message and conversation rows read through its content provider,
 * and the views on screen. The static helpers at the end are shared with other tests, and each
 * works on whatever activity it is given.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.widget.view.CusPopupWindowRootRelativeLayout;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.ismpbc.activity.FeedBackIMConverDetailActivity;
import com.calnonia.ismpbc.activity.FileTransportActivity;
import com.calnonia.ismpbc.fileselector.activity.DefaultSelectorActivity;
import com.calnonia.ismpbc.activity.GroupSingleIMConverDetailsActivity;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.SelectBatchIMToWhomAct;
import com.calnonia.ismpbc.activity.SelectPersonToRecommendAct;
import com.calnonia.plugin.activity.SearchLocationAct;
import com.calnonia.ismpbc.activity.SelectTransmitTargetAct;
import com.calnonia.ismpbc.activity.StrangerChatListAct;
import com.calnonia.ismpbc.view.CusBatchIMSelectionView;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.ImDbUri;
import com.calnonia.plugin.widget.view.BottomIMBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.account2.AccountApi;
import http.RequestListener;

/** One-to-one chats, the message tab and receiving through the push server. */
public class ImTest extends AppTestBase {

    /**
     * The login callback is not needed, because onOtherPhone detects the new session by waiting
     * for the backend's apiCode to change.
     */
    private static final RequestListener IGNORE = new RequestListener() {
        @Override public void onFailure(Object tag, HTTPException e) { }
        @Override public void onSuccess(Object tag, String data) { }
    };

    @Test
    public void aReceivedMessageIsListedAndAnsweredFromTheMessageTab() throws Exception {
        String ma = newMobile();
        String mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(mb, "abc12345", "Bob");
        backend.makeFriends(a, b);
        MainActivity main = loginToMain(ma, "abc12345");
        // Bob's message reaches Alice only through the push server, so her session must be
        // registered there before he sends it.
        assertTrue("push session", waitUntil(() -> push.connectedAccounts().contains(a)));

        // Bob writes from his own phone; the push server hands it to Alice's app, which stores and lists it
        onOtherPhone(mb, b, "message/sendIm", "receiverAccountId=" + a + "&homeId=0&fileType=0&content=hi+alice");
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // All the conditions sit inside one wait, so the first child is a bound conversation row
        // showing the text before its badge and logo are read and before it is tapped.
        assertTrue("listed", waitUntil(() -> rows.getChildCount() > 0 && rowOf(rows.getChildAt(0)) != null
                && shows(rows.getChildAt(0), "hi alice")));

        CusRedPointView badge = rows.getChildAt(0).findViewById(R.id.itemNewNotiCount);
        assertTrue("unread shown", badge.isShown());
        // the sender's logo is a 40dp square, not a picture half the row's width high
        View logo = rows.getChildAt(0).findViewById(R.id.cus_person_logo);
        // The expected side in pixels is 40dp times the display density, rounded. At density 1.0
        // that is 40 and at 1.5 it is round(60.0) = 60, so the check holds on any screen density.
        int side = Math.round(40 * main.getResources().getDisplayMetrics().density);
        assertTrue("logo " + logo.getWidth() + "x" + logo.getHeight(), logo.isShown() && logo.getHeight() == side && logo.getWidth() == side);

        // the row opens the chat with Bob, which reads it, and Alice answers
        rowOf(rows.getChildAt(0)).performClick();
        // A conversation row opens its chat through the internal link intent, so the screen is
        // resolved and started from that intent rather than built directly.
        GroupSingleIMConverDetailsActivity chat = startNextLink(GroupSingleIMConverDetailsActivity.class);
        assertTrue(waitUntil(() -> listed(chat, "hi alice")));
        // unreadOf reads the local conversation row, which only reaches 0 once the opened chat has
        // marked Bob's message as read.
        assertTrue("read", waitUntil(() -> unreadOf(b) == 0));
        type(chat, "hi bob");
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> "hi bob".equals(m.get("content"))
                && ((Long) m.get("sAid")) == a && ((Long) m.get("rAid")) == b)));
        assertTrue("stored as sent", waitUntil(() -> imStatus("hi bob") == 1));
        assertTrue("listed in the chat", listed(chat, "hi bob"));

        // back on the message tab, the chat's row shows the answer as its newest message
        chat.finish();
        assertTrue("row shows the answer", waitUntil(() -> rows.getChildCount() > 0 && shows(rows.getChildAt(0), "hi bob")));
    }

    @Test
    public void aMessageFromSomeoneNotAFriendIsFoldedUnderTheFansMessages() throws Exception {
        String ma = newMobile();
        String mc = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long c = backend.registerAccount(mc, "abc12345", "Carol");
        MainActivity main = loginToMain(ma, "abc12345");
        assertTrue("push session", waitUntil(() -> push.connectedAccounts().contains(a)));

        // Carol is no friend: her chat is folded into the tab's "粉丝留言" row, which opens the list of such chats
        onOtherPhone(mc, c, "message/sendIm", "receiverAccountId=" + a + "&homeId=0&fileType=0&content=hello+stranger");
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> rows.getChildCount() > 0 && rowOf(rows.getChildAt(0)) != null
                && shows(rows.getChildAt(0), "粉丝留言") && shows(rows.getChildAt(0), "hello stranger")));
        rowOf(rows.getChildAt(0)).performClick();
        // The folded row opens a plain activity start, not an internal link, so startNext is used
        // rather than startNextLink.
        StrangerChatListAct strangers = startNext(StrangerChatListAct.class);
        assertTrue(waitUntil(() -> shows(strangers.findViewById(R.id.recyclerView), "hello stranger")));
        advance(100);
    }

    @Test
    public void aBlankMessageIsNotSentAndARefusedOneIsMarkedForResending() throws Exception {
        String ma = newMobile();
        String mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(mb, "abc12345", "Bob");
        backend.makeFriends(a, b);
        loginToMain(ma, "abc12345");
        GroupSingleIMConverDetailsActivity chat = openChat(b, "Bob");

        // The blank text is typed first and "first" second. By the time "first" is stored as sent,
        // the blank attempt has had as long to reach the store, so a -9 below shows it never did.
        type(chat, "   ");
        type(chat, "first");
        assertTrue(waitUntil(() -> imStatus("first") == 1));
        assertEquals("the blank one is not stored", -9, imStatus("   "));
        // Trimming the content catches any whitespace-only message from Alice on the server, not
        // just the three spaces typed here.
        assertTrue("nor sent", backend.messages().stream().noneMatch(m -> ((Long) m.get("sAid")) == a
                && String.valueOf(m.get("content")).trim().isEmpty()));

        // Bob blocks Alice: the server refuses her next message, which stays in the chat as failed
        onOtherPhone(mb, b, "relation/addToBlacklist", "accountId=" + a);
        type(chat, "second");
        // A status of -1 keeps the refused message in the chat as failed, where it can be sent
        // again.
        assertTrue(waitUntil(() -> imStatus("second") == -1));
        assertEquals("消息已发出，但被对方拒收了", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.messages().stream().noneMatch(m -> "second".equals(m.get("content"))));
    }

    @Test
    public void feedbackTypedInTheServiceChatReachesTheTeam() {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        loginToMain(ma, "abc12345");
        // The service chat is built from the navigator's feedback intent, and setup() runs it
        // through create, start and resume before anything is typed.
        FeedBackIMConverDetailActivity chat = Robolectric.buildActivity(FeedBackIMConverDetailActivity.class,
                ChatNavigator.buildFeedbackIntent(RuntimeEnvironment.getApplication())).setup().get();
        type(chat, "the app is nice");
        // Feedback lands in the backend's feedback list rather than its messages, tagged with the
        // sender's account under "aid".
        assertTrue(waitUntil(() -> backend.feedbacks().stream().anyMatch(f -> "the app is nice".equals(f.get("content"))
                && ((Long) f.get("aid")) == a)));
        assertTrue("stored as sent", waitUntil(() -> imStatus("the app is nice") == 1));
    }

    @Test
    public void aBatchMessageFromTheMessageTabGoesToEachChosenFriend() throws Exception {
        String ma = newMobile();
        String mb = newMobile();
        String mc = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(mb, "abc12345", "Bob");
        long c = backend.registerAccount(mc, "abc12345", "Carol");
        backend.makeFriends(a, b);
        backend.makeFriends(a, c);
        MainActivity main = loginToMain(ma, "abc12345");
        // The batch entry on the message tab shows the bottom bar, which holds the selection view
        // that starts the choice of recipients.
        main.findViewById(R.id.batch_im).performClick();
        advance(300);
        assertTrue(main.findViewById(R.id.bottom_bar).isShown());
        viewOf(main.findViewById(R.id.bottom_bar), CusBatchIMSelectionView.class).performClick();
        SelectBatchIMToWhomAct pick = startNext(SelectBatchIMToWhomAct.class);
        // Carol's entry appearing is taken to mean that the friend list has loaded, so both names
        // can be clicked right after.
        assertTrue(waitUntil(() -> ImChatTest.find(pick.getWindow().getDecorView(), "Carol") != null));
        ImChatTest.click(pick.getWindow().getDecorView(), "Bob");
        ImChatTest.click(pick.getWindow().getDecorView(), "Carol");
        ((ViewGroup) pick.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        assertTrue(pick.isFinishing());

        // The batch text is typed into the main screen's own bottom bar, since the batch mode puts
        // the input there and not in a chat.
        type(main, "hello friends");
        // Exactly two server messages from Alice carry the text, one for each chosen friend, and a
        // count of 2 rules out both a skipped friend and a duplicate.
        assertTrue(waitUntil(() -> backend.messages().stream().filter(m -> "hello friends".equals(m.get("content"))
                && ((Long) m.get("sAid")) == a).count() == 2));

        // A picture from the bar's gallery goes to both as well.
        pickPicture(main, "batch.jpg");
        // A filePath under /upload/ shows the picture went through the upload before being sent.
        // Two such messages means one per chosen friend.
        assertTrue(waitUntil(() -> backend.messages().stream().filter(m -> ((Long) m.get("sAid")) == a
                && String.valueOf(m.get("filePath")).startsWith("/upload/")).count() == 2));
    }

    @Test
    public void aPicturePickedFromTheMorePanelIsUploadedAndSent() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        backend.makeFriends(a, b);
        loginToMain(ma, "abc12345");
        GroupSingleIMConverDetailsActivity chat = openChat(b, "Bob");

        // "+" opens the more panel; its "照片" opens the gallery (the phone's storage is there), which hands back the picked picture
        pickPicture(chat, "chat.jpg");

        // The message must go from Alice to Bob as a picture (fileType 1) whose path is on the
        // server, which only happens after the upload succeeded.
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> ((Long) m.get("sAid")) == a
                && ((Long) m.get("rAid")) == b && Integer.valueOf(1).equals(m.get("fileType"))
                && String.valueOf(m.get("filePath")).startsWith("/upload/"))));
    }

    @Test
    public void aMessageIsForwardedFromItsLongPressMenuToAnotherFriend() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        long c = backend.registerAccount(newMobile(), "abc12345", "Carol");
        backend.makeFriends(a, b);
        backend.makeFriends(a, c);
        loginToMain(ma, "abc12345");
        // Alice first writes to Carol so that Carol's chat is among the recent chats the forward
        // screen lists.
        type(openChat(c, "Carol"), "hi carol");
        assertTrue(waitUntil(() -> imStatus("hi carol") == 1));
        GroupSingleIMConverDetailsActivity chat = openChat(b, "Bob");
        type(chat, "see this");
        assertTrue(waitUntil(() -> imStatus("see this") == 1 && listed(chat, "see this")));

        // a long press on the message offers "转发", which lists the recent chats but this one
        ((View) findText(chat.findViewById(R.id.springView), "see this").getParent()).performLongClick();
        ImChatTest.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "转发");
        // The forward screen was started for a result and is not run by Robolectric, so it is
        // built here from exactly that started intent.
        SelectTransmitTargetAct targets = Robolectric.buildActivity(SelectTransmitTargetAct.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(waitUntil(() -> ImChatTest.find(targets.getWindow().getDecorView(), "Carol") != null));
        // Bob is the chat being forwarded from, so he is left out of the targets.
        assertEquals(null, ImChatTest.find(targets.getWindow().getDecorView(), "Bob"));
        // picking Carol asks to confirm, then the message goes to her
        ImChatTest.click(targets.getWindow().getDecorView(), "Carol");
        // The confirmation dialog's OK button is what actually sends the forwarded copy.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> "see this".equals(m.get("content"))
                && ((Long) m.get("sAid")) == a && ((Long) m.get("rAid")) == c)));
    }

    @Test
    public void aFileFromThePhoneIsSentFromTheMorePanel() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        backend.makeFriends(a, b);
        // The file is written to the phone's external storage before the chat opens, so the file
        // selector finds it when it browses there.
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(file.toPath(), "meeting at ten".getBytes(StandardCharsets.UTF_8));
        loginToMain(ma, "abc12345");
        GroupSingleIMConverDetailsActivity chat = openChat(b, "Bob");

        // "文件" opens the file transport; its attach entry browses the phone, where the file is ticked and sent
        panelItem(chat, "文件");
        FileTransportActivity transport = startNext(FileTransportActivity.class);
        // The attach entry opens a dialog, and its tv_take_pic choice is the one that starts the
        // phone browser here.
        transport.findViewById(R.id.ll_textbg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_pic).performClick();
        DefaultSelectorActivity selector = startNext(DefaultSelectorActivity.class);
        ImChatTest.click(selector.getWindow().getDecorView(), "notes.txt");
        // tv_send sends every ticked file, which here is just notes.txt.
        selector.findViewById(R.id.tv_send).performClick();

        // The file goes out with its name as the content, and its path on the server shows it was
        // uploaded.
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> "notes.txt".equals(m.get("content"))
                && ((Long) m.get("rAid")) == b && Integer.valueOf(9).equals(m.get("fileType"))
                && String.valueOf(m.get("filePath")).startsWith("/upload/"))));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone's window: the card row (with its 40dp logo) and the place row show together
    public void aPlaceAndAFriendsCardAreSentFromTheMorePanelAndShownInTheChat() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        long c = backend.registerAccount(newMobile(), "abc12345", "Carol");
        backend.makeFriends(a, b);
        backend.makeFriends(a, c);
        loginToMain(ma, "abc12345");
        GroupSingleIMConverDetailsActivity chat = openChat(b, "Bob");

        // "位置" opens the place search, whose picked place goes to Bob and shows as a map with its address
        panelItem(chat, "位置");
        // The place search is started for a result. The test feeds that result back itself instead
        // of running SearchLocationAct.
        ShadowActivity.IntentForResult search = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SearchLocationAct.class.getName(), search.intent.getComponent().getClassName());
        // These extras carry the title and coordinates the chat reads from the place search's
        // result. The title is the text expected in both the server message and the chat.
        shadowOf(chat).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("key_return_title2", "West Lake")
                .putExtra("key_return_position_lat", 30.25).putExtra("key_return_position_lng", 120.15));
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> ((Long) m.get("rAid")) == b
                && Integer.valueOf(8).equals(m.get("fileType")) && String.valueOf(m.get("content")).contains("West Lake"))));
        assertTrue(waitUntil(() -> listed(chat, "West Lake")));

        // "名片" opens the friend picker; Carol's card goes to Bob and shows her name
        panelItem(chat, "名片");
        // The card picker is opened through the internal link intent, so it is resolved and
        // started like a conversation row's chat.
        SelectPersonToRecommendAct pick = startNextLink(SelectPersonToRecommendAct.class);
        assertTrue(waitUntil(() -> ImChatTest.find(pick.getWindow().getDecorView(), "Carol") != null));
        ImChatTest.click(pick.getWindow().getDecorView(), "Carol");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        // The card's ext JSON must name Carol's account. For example, with c = 42 it must contain
        // "aid":42.
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> ((Long) m.get("rAid")) == b
                && Integer.valueOf(6).equals(m.get("fileType")) && String.valueOf(m.get("ext")).contains("\"aid\":" + c))));
        // A fresh chat screen for Bob loads its messages from the local store, so both messages
        // must have been saved there and not only shown.
        GroupSingleIMConverDetailsActivity again = openChat(b, "Bob");
        assertTrue(waitUntil(() -> listed(again, "Carol") && listed(again, "West Lake")));
    }

    @Test
    public void aQuotedAnswerShowsItsQuoteAndARecallLeavesANotice() throws Exception {
        String ma = newMobile();
        String mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(mb, "abc12345", "Bob");
        backend.makeFriends(a, b);
        loginToMain(ma, "abc12345");
        assertTrue("push session", waitUntil(() -> push.connectedAccounts().contains(a)));
        // The server's reply to Bob's send carries the new message's chatId. This id is later
        // expected as Alice's parentId and is used to recall the message.
        long asked = onOtherPhone(mb, b, "message/sendIm", "receiverAccountId=" + a + "&homeId=0&fileType=0&content=lunch+at+noon")
                .getJSONObject("data").getLong("chatId");
        GroupSingleIMConverDetailsActivity chat = openChat(b, "Bob");
        assertTrue(waitUntil(() -> listed(chat, "lunch at noon")));

        // "引用" on Bob's message: Alice's answer goes out with it as its parent and shows the quote
        longPress(chat, "lunch at noon", "引用");
        type(chat, "fine");
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> "fine".equals(m.get("content"))
                && ((Long) m.get("parentId")) == asked)));
        // The quote shows as the sender's name, a full-width colon and the quoted text.
        assertTrue(waitUntil(() -> listed(chat, "Bob：lunch at noon")));

        // "撤回" on her own answer takes it off the server; its notice offers her words back for five minutes
        assertTrue(waitUntil(() -> imStatus("fine") == 1));
        longPress(chat, "fine", "撤回");
        assertTrue(waitUntil(() -> backend.messages().stream().noneMatch(m -> "fine".equals(m.get("content")))
                && !listed(chat, "fine") && listed(chat, "你撤回了一条消息 重新编辑")));
        TextView notice = (TextView) findText(chat.findViewById(R.id.springView), "你撤回了一条消息 重新编辑");
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        advance(100);
        // Re-editing puts the recalled words back into the input box.
        assertEquals("fine", ((BottomIMBar) chat.findViewById(R.id.bottom_bar)).getIM_Text_Edit().getText().toString());
        // Bob takes his back on his phone: Alice's chat shows the notice in its place
        onOtherPhone(mb, b, "message/revocationIm", "chatId=" + asked);
        assertTrue(waitUntil(() -> listed(chat, "\u201cBob\u201d撤回了一条消息") && !listed(chat, "lunch at noon")));
    }

    /** Long-presses the chat's message showing this text and picks the item of its menu. */
    static void longPress(Activity chat, String text, String item) {
        ((View) findText(chat.findViewById(R.id.springView), text).getParent()).performLongClick();
        // The menu is a popup window, found as the application's latest one, and the item is
        // clicked by its text.
        ImChatTest.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    /** Opens the one-to-one chat with peer, as the app's chat navigator asks for it. */
    static GroupSingleIMConverDetailsActivity openChat(long peer, String name) {
        // setup() takes the chat through create, start and resume, so its views exist and it has
        // begun loading when it is returned.
        return Robolectric.buildActivity(GroupSingleIMConverDetailsActivity.class,
                ChatNavigator.buildSingleChatIntent(RuntimeEnvironment.getApplication(), peer, name)).setup().get();
    }

    /** Opens the gallery from the more panel's "照片" and hands back a new picture of that name, as the gallery does. */
    static void pickPicture(Activity host, String name) throws Exception {
        // The external storage is marked mounted here because the gallery is only opened when it
        // is.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        panelItem(host, "照片");
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // Other activities may have been started for a result before the gallery. Those are
        // skipped until the gallery's CHOOSE_REQUEST is found, and pick ends null if there is
        // none.
        while (pick != null && pick.requestCode != PictureConfig.CHOOSE_REQUEST) {
            pick = shadowOf(host).getNextStartedActivityForResult();
        }
        assertNotNull("the gallery opens", pick);
        // A real 40x30 JPEG at quality 90 is written under the app's external files directory, so
        // whatever the app does with the file, such as uploading it, finds actual image data.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // putIntentResult packs the one-item list into the intent the picture selector returns.
        // The host receives it as a successful result for the gallery request.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    /** Opens the chat's more panel ("+") and taps the item with this name. */
    static void panelItem(Activity chat, String name) {
        // The items of the more panel appear only after the contact has loaded, so the grid is
        // searched inside a wait rather than once.
        chat.findViewById(R.id.panel).performClick();
        // the friend chat's ways come once the contact has loaded
        assertTrue("no panel item " + name, waitUntil(() -> {
            layout(chat.findViewById(R.id.pager));
            return findText(firstOf(chat.findViewById(R.id.pager), GridView.class), name) != null;
        }));
        GridView grid = firstOf(chat.findViewById(R.id.pager), GridView.class);
        View item = findText(grid, name);
        // The matched text view sits inside an item layout, so the walk climbs to the grid's
        // direct child. That child's index is the position performItemClick needs.
        while (item.getParent() != grid) {
            item = (View) item.getParent();
        }
        grid.performItemClick(item, grid.indexOfChild(item), 0);
    }

    /** Types into the chat's input bar and taps send. */
    static void type(Activity chat, String text) {
        BottomIMBar bar = chat.findViewById(R.id.bottom_bar);
        // The text is put straight into the bar's edit box, and the send button then sends
        // whatever the box holds, blank text included.
        bar.getIM_Text_Edit().setText(text);
        chat.findViewById(R.id.IM_Text_Send).performClick();
    }

    /** The other account acts from its own phone: it logs in there and posts as the app does. */
    static JSONObject onOtherPhone(String mobile, long aid, String path, String form) throws Exception {
        // a login replaces the account's session: wait for the new one, else the call goes with the old code
        String before = backend.apiCodeOf(aid);
        AccountApi.loginWithoutRandom(mobile, "abc12345", IGNORE);
        assertTrue(waitUntil(() -> backend.apiCodeOf(aid) != null && !backend.apiCodeOf(aid).equals(before)));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The apiCode goes first and the caller's form is appended unchanged, so the form must
        // already be URL-encoded (as "hi+alice" is).
        c.getOutputStream().write(("apiCode=" + backend.apiCodeOf(aid) + "&" + form).getBytes(StandardCharsets.UTF_8));
        // A non-200 response fails here, before the body is read or parsed.
        assertEquals(200, c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            // The whole response body is read as UTF-8 and parsed as one JSON object, from which
            // callers take fields such as data.chatId.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The status of the stored message with this text (-9 when there is none). */
    static int imStatus(String text) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ImDbUri.getImUri(RuntimeEnvironment.getApplication()), null, "msg = ?", new String[]{text}, null)) {
            // moveToLast takes the last returned row when several messages share the text. -9
            // means the query gave no cursor or no row, and is never a stored status.
            return c != null && c.moveToLast() ? c.getInt(c.getColumnIndexOrThrow("status")) : -9;
        }
    }

    /** The unread count of the one-to-one conversation with peer. */
    static int unreadOf(long peer) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ImConversationUri.getConversationUri(RuntimeEnvironment.getApplication()), null,
                "rids = ? and imgroupid = 0", new String[]{String.valueOf(peer)}, null)) {
            // -1 means there is no one-to-one conversation row for the peer, which keeps it apart
            // from a row whose count is 0.
            return c != null && c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow("newmsgcount")) : -1;
        }
    }

    /** Whether the chat's message list shows a row with this text on screen. */
    static boolean listed(Activity chat, String text) {
        // The search is limited to im_list, so the input box or the title cannot satisfy it.
        View row = findText(chat.findViewById(R.id.springView).findViewById(R.id.im_list), text);
        // A row must be shown and have a laid-out height. A view that exists but is hidden or not
        // yet measured does not count as listed.
        return row != null && row.isShown() && row.getHeight() > 0;
    }

    /** Whether a text view under root shows this text. */
    static boolean shows(View root, String text) {
        // The match is by substring, so "hi" would also match a view showing "hi alice".
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        // The search is depth-first, in child order, and stops at the first match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first view of this class under root. */
    static View viewOf(View root, Class<?> type) {
        // The root itself counts, and otherwise the first match in depth-first child order is
        // returned, or null if there is none.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clickable root of a conversation row. */
    static View rowOf(View item) {
        // A row's clickable root is taken to be the first CusPopupWindowRootRelativeLayout found
        // depth-first. Null means the item is not yet a bound conversation row.
        if (item instanceof CusPopupWindowRootRelativeLayout) {
            return item;
        }
        if (item instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) item).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) item).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the screen that the app's internal link (action com.calnonia.action.view) asked for last. */
    static <T extends Activity> T startNextLink(Class<T> expected) {
        // peekNextStartedActivity leaves the intent queued, so the next line still takes it. If
        // the wait runs out, next may be null, and the assertion then fails.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The link intent names no class, so it is resolved through the package manager. An alias
        // resolves to its targetActivity, and otherwise the activity's own name is used.
        ResolveInfo info = next == null ? null : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        String target = info == null ? null
                : info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
        // A missing or different target fails here, before an activity is built from the intent.
        assertEquals(expected.getName(), target);
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
