/*
 * Drives whole-screen Robolectric scenarios of the chat app: each test registers accounts on the
 * backend fixture, logs in with loginToMain, and walks the real activities by clicking views. It
 * then checks both what the screens show and what the backend recorded. Activities the app starts
 * are taken up with startNext or ImTest.startNextLink, or built from the started intent with
 * Robolectric.buildActivity, so the steps must run in the order a user would take them. Effects
 * that finish later are checked through waitUntil with a lambda. RecyclerViews and grids are
 * measured and laid out by hand before their children are clicked. The Geocoding shadow and
 * clickText are shared helpers used by several tests.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.ismpbc.activity.EditIMFastReplyAct;
import com.calnonia.ismpbc.activity.EditHomeNameAct;
import com.calnonia.ismpbc.activity.SelectFriendToCreateTalkGroupAct;
import com.calnonia.ismpbc.activity.TalkGroupAllMembersAct;
import com.calnonia.ismpbc.activity.TalkGroupIMConverDetailsActivity;
import com.calnonia.ismpbc.activity.TalkGroupIMSettingAct;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.activity.FaceToFaceCreateGroupAct;
import com.calnonia.ismpbc.activity.FeedBackIMConverDetailActivity;
import com.calnonia.ismpbc.activity.GroupAddFriendActivity;
import com.calnonia.ismpbc.activity.GroupRecordSearchNewAct;
import com.calnonia.ismpbc.activity.GroupSingleIMConverDetailsActivity;
import com.calnonia.ismpbc.activity.IMModifyBgAct;
import com.calnonia.ismpbc.activity.IMSelectChatBackgroundAct;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.OnlineMsgSettingAct;
import com.calnonia.ismpbc.activity.SelectContactsForTransmitCreateNewTalkAct;
import com.calnonia.ismpbc.activity.SelectTransmitTargetAct;
import com.calnonia.ismpbc.activity.SettingMsgAct;
import com.calnonia.ismpbc.activity.SettingNewAct;
import com.calnonia.ismpbc.util.OnlineMsgNotifier;
import com.calnonia.ismpbc.activity.SingleIMSettingAct;
import com.calnonia.core.model.FaceObject;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.IMCustomFaceAct;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.util.ChatBackgroundManager;
import com.calnonia.util.CustomFaceLoader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.config.MsgNotifySettings;
import settings.CacheKeys;
import settings.ChatSettings;

/** Chat customisation, forwarding and search, feedback, ... */
public class ImMoreTest extends AppTestBase {

    /**
     * Bob becomes Alice's friend before login, and a first message must reach ImTest.imStatus 1
     * before settings are opened, so the chat already exists when muting and pinning act on it.
     */
    @Test
    public void theChatSettingsMuteAndPinTheChatAndSetItsBackground() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        backend.makeFriends(a, b);
        loginToMain(ma, "abc12345");
        GroupSingleIMConverDetailsActivity chat = ImTest.openChat(b, "Bob");
        ImTest.type(chat, "hello");
        assertTrue(waitUntil(() -> ImTest.imStatus("hello") == 1));

        clickText(chat.getWindow().getDecorView(), "设置");
        SingleIMSettingAct settings = startNext(SingleIMSettingAct.class);
        assertTrue("contact shown", waitUntil(() -> ImTest.shows(settings.findViewById(R.id.details_name), "Bob")));
        // Both rows must have a non-zero height and be shown; a row that is hidden or never laid
        // out fails here with its height in the message.
        for (int id : new int[]{R.id.group_disturb_frame, R.id.group_send_top_frame}) { // 消息免打扰, 置顶
            View row = settings.findViewById(id);
            assertTrue("height " + row.getHeight(), row.getHeight() > 0 && row.isShown());
        }
        ((CusSettingBar) settings.findViewById(R.id.group_disturb_frame)).getCheckBox().performClick();
        // Muting must reach both the backend and the per-account ChatSettings string under the
        // cloud disturb key; for b = 42 that string must contain SINGLE_CHAT_42. The default ""
        // makes a missing key fail the check instead of throwing.
        assertTrue("muted", waitUntil(() -> backend.muted(a, b) && ChatSettings.getInstance(settings, a)
                .getString(CacheKeys.getCloudDisturbKey(), "").contains("SINGLE_CHAT_" + b)));
        ((CusSettingBar) settings.findViewById(R.id.group_send_top_frame)).getCheckBox().performClick();
        // The conversation row is looked up by account and peer ids, which are turned into strings
        // for the selection arguments; try-with-resources closes the cursor even when an assertion
        // fails.
        try (Cursor c = settings.getContentResolver().query(ImConversationUri.getConversationUri(settings), null,
                "accountid = ? and rids = ?", new String[]{a + "", b + ""}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("pinned", 1, c.getInt(c.getColumnIndexOrThrow("type")));
        }

        settings.findViewById(R.id.group_set_background_frame).performClick();
        IMSelectChatBackgroundAct select = startNext(IMSelectChatBackgroundAct.class);
        select.findViewById(R.id.select_background_img).performClick();
        IMModifyBgAct modify = startNext(IMModifyBgAct.class);
        RecyclerView grid = modify.findViewById(R.id.recyclerView_publish);
        // A RecyclerView only creates child views during layout, so without measure and layout
        // getChildAt(2) would return null. measure(0, 0) passes UNSPECIFIED specs, and layout then
        // gives the grid a 1080 by 1920 box.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(2).performClick();
        // Picking the third child (index 2) must store "2" for Bob both in ChatBackgroundManager
        // and on the backend, and the picker must close itself.
        assertTrue(waitUntil(() -> "2".equals(ChatBackgroundManager.getInstance().getSavedBackground(b, 0))));
        assertEquals("2", backend.chatBackground(a, b));
        assertTrue(modify.isFinishing());
    }

    /**
     * Only one account is needed, since the sound and online-message settings belong to the
     * logged-in user rather than to a chat.
     */
    @Test
    public void theMessageSoundAndOnlineMessagesAreSetFromTheMeTab() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        MainActivity main = loginToMain(ma, "abc12345");
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        // The tab bar's child at index 3 is clicked and the clock is advanced 100 ms before
        // ll_setting is looked up and clicked on the main activity.
        advance(100);
        main.findViewById(R.id.ll_setting).performClick();
        SettingNewAct hub = startNext(SettingNewAct.class);

        hub.findViewById(R.id.new_nsg_notification).performClick();
        SettingMsgAct sound = startNext(SettingMsgAct.class);
        ListView voices = sound.findViewById(R.id.recyclerView_publish);
        // Clicking list position 1 (id 1) must select the voice shown as 狗 locally and store
        // dog.mp3 as the account's msgSound on the backend.
        voices.performItemClick(null, 1, 1);
        assertTrue(waitUntil(() -> "狗".equals(MsgNotifySettings.getMsgVoice(sound))));
        assertEquals("dog.mp3", backend.accountConfig(a, "msgSound"));

        hub.findViewById(R.id.online_msg).performClick();
        OnlineMsgSettingAct online = startNext(OnlineMsgSettingAct.class);
        // Receiving online messages must be enabled before the toggle, so the later check proves
        // the click turned it off instead of finding it already off.
        assertTrue(OnlineMsgNotifier.getInstance().isReceiveOnlineMsgEnabled());
        ((CusSettingBar) online.findViewById(R.id.receive_online_msg)).getCheckBox().performClick();
        assertTrue(waitUntil(() -> !OnlineMsgNotifier.getInstance().isReceiveOnlineMsgEnabled()));
    }

    /**
     * Two messages are sent so that a search for "apple" can be shown to match only one of them;
     * both must reach status 1 first.
     */
    @Test
    public void theChatHistoryIsSearchedFromTheChatSettings() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        backend.makeFriends(a, b);
        loginToMain(ma, "abc12345");
        GroupSingleIMConverDetailsActivity chat = ImTest.openChat(b, "Bob");
        ImTest.type(chat, "apple pie tonight");
        ImTest.type(chat, "banana");
        assertTrue(waitUntil(() -> ImTest.imStatus("banana") == 1 && ImTest.imStatus("apple pie tonight") == 1));

        clickText(chat.getWindow().getDecorView(), "设置");
        SingleIMSettingAct settings = startNext(SingleIMSettingAct.class);
        settings.findViewById(R.id.group_search_history_frame).performClick();
        GroupRecordSearchNewAct search = ImTest.startNextLink(GroupRecordSearchNewAct.class);
        ListView found = search.findViewById(R.id.list);
        ((EditText) search.findViewById(R.id.editText_Search)).setText("apple");
        // Typing into the search field should be enough to run the search; the adapter may still
        // be null at first, which is why the null check comes before getCount.
        assertTrue(waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1));
        // The row is built straight from the adapter instead of read from the ListView's children,
        // because an unlaid-out ListView has none. It is measured with an exact width of 1080 and
        // an unspecified height so its text is in place.
        View row = found.getAdapter().getView(0, null, found);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        assertTrue(ImTest.shows(row, "apple pie tonight"));
        // the result opens the chat at that message
        found.performItemClick(row, 0, 0);
        advance(300);
        // The chat opened from a result must carry a positive msgId extra; 0 is the default
        // returned when the extra is missing.
        assertTrue(ImTest.startNextLink(GroupSingleIMConverDetailsActivity.class).getIntent().getLongExtra("msgId", 0) > 0);

        // a keyword no message holds empties the list
        ((EditText) search.findViewById(R.id.editText_Search)).setText("cherry");
        // The search activity and its list stay alive, so the same adapter must drop to zero rows
        // for a word no message holds.
        assertTrue(waitUntil(() -> found.getAdapter().getCount() == 0));
    }

    /**
     * The push session must be connected before the team writes, otherwise the welcome text could
     * arrive with no listener and the conversation row would never appear.
     */
    @Test
    public void theServiceTeamsChatFromTheMessageTabSendsFeedback() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        MainActivity main = loginToMain(ma, "abc12345");
        assertTrue("push session", waitUntil(() -> push.connectedAccounts().contains(a)));
        backend.teamWrites(a, "欢迎使用");
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        assertTrue("listed", waitUntil(() -> rows.getChildCount() > 0 && ImTest.rowOf(rows.getChildAt(0)) != null
                && ImTest.shows(rows.getChildAt(0), "欢迎使用")));

        ImTest.rowOf(rows.getChildAt(0)).performClick();
        FeedBackIMConverDetailActivity chat = ImTest.startNextLink(FeedBackIMConverDetailActivity.class);
        ImTest.type(chat, "the list loads slowly");
        assertTrue(waitUntil(() -> ImTest.imStatus("the list loads slowly") == 1));
        // The text must be stored as feedback tied to Alice's account id, and the next check makes
        // sure it was not also stored as an ordinary chat message.
        assertTrue(backend.feedbacks().stream().anyMatch(f -> "the list loads slowly".equals(f.get("content"))
                && ((Long) f.get("aid")) == a));
        assertTrue("not sent as a chat message", backend.messages().stream()
                .noneMatch(m -> "the list loads slowly".equals(m.get("content"))));
    }

    /**
     * No location permission is granted here, so the face-to-face screen must ask for it after the
     * four digits are typed.
     */
    @Test
    public void aFaceToFaceCodeWithoutLocationBringsTheKeypadBack() throws Exception {
        String ma = newMobile();
        backend.registerAccount(ma, "abc12345", "Alice");
        MainActivity main = loginToMain(ma, "abc12345");
        ((ViewGroup) main.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        // The first child of right_button_frame opens a popup window; clickText searches its
        // content view for the 添加朋友 entry and fails the test if nothing there handles the click.
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "添加朋友"));
        GroupAddFriendActivity add = startNext(GroupAddFriendActivity.class);
        add.findViewById(R.id.face_to_face_create_group_frame).performClick();
        FaceToFaceCreateGroupAct face = startNext(FaceToFaceCreateGroupAct.class);
        RecyclerView keys = face.findViewById(R.id.input_view);
        keys.measure(0, 0);
        keys.layout(0, 0, 1080, 1920);
        // Children 0 to 3 of the keypad are clicked in order; the check that follows needs the
        // fourth digit box, num_4, to show "4".
        for (int i = 0; i < 4; i++) {
            keys.getChildAt(i).performClick();
        }
        assertEquals("4", ((TextView) face.findViewById(R.id.num_4)).getText().toString());

        // the code waits for the location, which the user refuses
        ShadowActivity.PermissionsRequest asked = shadowOf(face).getLastRequestedPermission();
        // Every requested permission is answered with PERMISSION_DENIED through an array the same
        // length as the request, as onRequestPermissionsResult expects.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        face.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // The refusal shows a dialog; choosing 不再询问 on it must lead to a second dialog saying the
        // location is unavailable.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不再询问"));
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ImTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "无法获取到当前位置信息")));
        // After the failure the keypad must be visible again and the first digit box gone, which
        // is how the test tells that the screen returned to code entry.
        assertEquals(View.VISIBLE, keys.getVisibility());
        assertEquals(View.GONE, face.findViewById(R.id.num_1).getVisibility());
    }

    /**
     * The quick reply text is saved by the top bar's right area (index 4) and must be read back
     * from shared preferences file SP_FAST_REPLY under KEY_FAST_REPLY, with "" as the default so a
     * missing value fails.
     */
    @Test
    public void theQuickReplyIsSetFromTheChatsPanel() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        backend.makeFriends(a, b);
        loginToMain(ma, "abc12345");
        GroupSingleIMConverDetailsActivity chat = ImTest.openChat(b, "Bob");
        ImTest.panelItem(chat, "快捷回复");
        EditIMFastReplyAct edit = startNext(EditIMFastReplyAct.class);
        ((EditText) edit.findViewById(R.id.edit_text)).setText("On my way");
        ((com.calnonia.core.widget.view.Topbar) edit.findViewById(android.R.id.content).findViewById(R.id.topbar)).getRightArea(4).performClick();
        assertEquals("On my way", com.calnonia.util.SharedPrefUtils.getStringPrefOrDefault(edit, "SP_FAST_REPLY", "KEY_FAST_REPLY", ""));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void dictationInTheChatListensAndEndsWithNoWords() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        backend.makeFriends(a, b);
        loginToMain(ma, "abc12345");
        // Both permissions are granted before the chat opens, so starting dictation does not stop
        // at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GroupSingleIMConverDetailsActivity chat = ImTest.openChat(b, "Bob");
        ImTest.panelItem(chat, "语音输入");
        View hold = chat.findViewById(R.id.voice_input_for_realtime);
        // The press starts at time 0 and the release comes at event time 500, matching the 500 ms
        // the clock is advanced, so the recognizer is held for half a second.
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue("listening", app.chat.SpeechManager.getInstance().getRecognizer().isListening());
        advance(500);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 500, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // nothing was understood: the board comes back with no text to send
        assertTrue(waitUntil(() -> !app.chat.SpeechManager.getInstance().getRecognizer().isListening()
                && chat.findViewById(R.id.hide_voice_input).getVisibility() == View.VISIBLE));
        assertEquals("", ((TextView) chat.findViewById(R.id.voice_input_text)).getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.audio_input_btn_frame).getVisibility());
    }

    @Test
    public void aPictureAddedOnTheStickerManagerIsKeptShownOnTheFaceBoardAndSent() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        backend.makeFriends(a, b);
        loginToMain(ma, "abc12345");
        // The chat is built through a controller that is kept, so that it can be paused and
        // resumed later to make the face board read the new sticker.
        org.robolectric.android.controller.ActivityController<GroupSingleIMConverDetailsActivity> chat = Robolectric.buildActivity(
                GroupSingleIMConverDetailsActivity.class, ChatNavigator.buildSingleChatIntent(RuntimeEnvironment.getApplication(), b, "Bob")).setup();
        IMCustomFaceAct faces = openStickerManager(chat.get());
        GridView grid = faces.findViewById(R.id.gridView);

        // the add cell opens the album, which hands back a picture
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(faces).getNextStartedActivityForResult();
        assertEquals(PictureConfig.CHOOSE_REQUEST, pick.requestCode);
        // A real 20 by 20 PNG file is written under the app's external files dir so that the
        // picked path points to an existing image; the quality 100 has no effect for PNG, which is
        // lossless.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // The picker's answer is fed back with the LocalMedia list packed by
        // PictureSelector.putIntentResult, using the same intent the manager started.
        shadowOf(faces).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // The grid must grow from 1 to 2 items: position 0 is the add cell and position 1 the new
        // sticker, whose path must equal the first path the backend keeps under tag 1 and must
        // start with /upload/.
        assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 2));
        String kept = backend.faces(a, 1).get(0);
        assertTrue(kept.startsWith("/upload/"));
        assertEquals(kept, ((FaceObject) grid.getAdapter().getItem(1)).getFilePath());

        // back in the chat, the board's custom page has it
        chat.pause().resume();
        // pause().resume() on the chat controller runs before the pager is read, and the pager and
        // board are laid out by hand so the board's child exists to be clicked.
        ViewGroup pager = chat.get().findViewById(R.id.vp_contains);
        layout(pager);
        RecyclerView board = firstOf(pager, RecyclerView.class);
        assertEquals(1, board.getAdapter().getItemCount());

        // tapping it sends Bob a face message of the kept picture
        layout(board);
        board.getChildAt(0).performClick();
        // The sent message must run from Alice to Bob, carry fileType 2 and point at the same
        // uploaded path the sticker manager shows.
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> ((Long) m.get("sAid")) == a
                && ((Long) m.get("rAid")) == b && (Integer) m.get("fileType") == 2 && kept.equals(m.get("filePath")))));
    }

    @Test
    public void tickedStickersAreDeletedOnTheStickerManager() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        backend.makeFriends(a, b);
        // Two stickers are added under Alice's account on the backend before she logs in, so the
        // manager must list them next to its add cell, three items in all.
        ImTest.onOtherPhone(ma, a, "message/addUserDefinedFace", "tag=1&picjar=/upload/one.gif");
        ImTest.onOtherPhone(ma, a, "message/addUserDefinedFace", "tag=1&picjar=/upload/two.gif");
        loginToMain(ma, "abc12345");
        GroupSingleIMConverDetailsActivity chat = ImTest.openChat(b, "Bob");
        IMCustomFaceAct faces = openStickerManager(chat);
        GridView grid = faces.findViewById(R.id.gridView);
        assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 3));

        // "整理" shows the ticks; the first sticker is ticked and deleted
        ((com.calnonia.core.widget.view.Topbar) faces.findViewById(R.id.topbar)).getRightArea(4).performClick();
        layout(grid);
        ((CheckBox) grid.getChildAt(1).findViewById(R.id.checkBox)).performClick();
        faces.findViewById(R.id.tv_del).performClick();
        // After deleting, the grid must hold the add cell and one sticker, and both the backend
        // list and the locally loaded faces must contain only /upload/two.gif.
        assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 2));
        assertEquals(Collections.singletonList("/upload/two.gif"), backend.faces(a, 1));
        assertEquals("/upload/two.gif", CustomFaceLoader.load(faces).get(0).get(0).getFilePath());
    }

    @Test
    public void aMessageIsForwardedToANewChatWithAFriendPickedOnTheForwardScreen() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        long c = backend.registerAccount(newMobile(), "abc12345", "Carol");
        backend.makeFriends(a, b);
        backend.makeFriends(a, c);
        loginToMain(ma, "abc12345");
        GroupSingleIMConverDetailsActivity chat = ImTest.openChat(b, "Bob");
        ImTest.type(chat, "see this");
        // The message must be listed on screen as well as sent, because the long press needs its
        // row to exist.
        assertTrue(waitUntil(() -> ImTest.imStatus("see this") == 1 && ImTest.listed(chat, "see this")));
        ((View) findText(chat.findViewById(R.id.springView), "see this").getParent()).performLongClick();
        ImChatTest.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "转发");
        // The forward screen is built from the intent the chat started for a result; the friend
        // picker is built from the forward screen's own started intent in the same way.
        SelectTransmitTargetAct targets = Robolectric.buildActivity(SelectTransmitTargetAct.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();

        // "创建新的聊天" lists the friends; Carol is picked and the new chat made with her
        ImChatTest.click(targets.getWindow().getDecorView(), "创建新的聊天");
        ShadowActivity.IntentForResult open = shadowOf(targets).getNextStartedActivityForResult();
        SelectContactsForTransmitCreateNewTalkAct picker = Robolectric.buildActivity(
                SelectContactsForTransmitCreateNewTalkAct.class, open.intent).setup().get();
        assertTrue(waitUntil(() -> ImChatTest.find(picker.getWindow().getDecorView(), "Carol") != null));
        ImChatTest.click(picker.getWindow().getDecorView(), "Carol");
        ((com.calnonia.core.widget.view.Topbar) picker.findViewById(R.id.topbar)).getRightArea(4).performClick();
        assertTrue(waitUntil(picker::isFinishing));
        // The picker's result intent is handed back to the forward screen by hand. A confirm
        // dialog then appears, and its OK button must send the message.
        shadowOf(targets).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        // The message is accepted only if it was sent by Alice into a home whose members include
        // Carol, which shows a new chat was made with her rather than the text being sent to Bob.
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> "see this".equals(m.get("content"))
                && ((Long) m.get("sAid")) == a && backend.membersOfHome(((Number) m.get("homeId")).longValue()).contains(c))));
    }

    @Test
    public void aPostIsForwardedFromItsDetailToAFriend() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        long c = backend.registerAccount(newMobile(), "abc12345", "Carol");
        backend.makeFriends(a, b);
        backend.makeFriends(a, c);
        // The post is made by Carol before Alice logs in, so Alice's tab at index 1 can list it as
        // soon as it loads.
        long post = backend.postRmsg(c, "moving sale on saturday");
        MainActivity main = loginToMain(ma, "abc12345");
        GroupSingleIMConverDetailsActivity chat = ImTest.openChat(b, "Bob");
        ImTest.type(chat, "hi");
        assertTrue(waitUntil(() -> ImTest.imStatus("hi") == 1 && ImTest.listed(chat, "hi")));

        // the post's detail menu, "星云好友", the recent chat with Bob
        View tab = openTab(main, 1);
        // Layout runs inside the lambda so that each check sees views the list has just bound.
        assertTrue(waitUntil(() -> {
            layout(tab);
            return texts(tab).contains("moving sale on saturday");
        }));
        tab.findViewById(R.id.comment_frame).performClick();
        // The click on comment_frame is only accepted once a started activity is queued, and
        // startNext is not reached until that happens.
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        com.calnonia.ismpbc.activity.RmsgDescriptionAct detail = startNext(com.calnonia.ismpbc.activity.RmsgDescriptionAct.class);
        detail.findViewById(R.id.topbar).findViewById(R.id.right).performClick();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layout(menu);
        ImChatTest.click(menu, "星云好友");
        SelectTransmitTargetAct targets = startNext(SelectTransmitTargetAct.class);
        assertTrue(waitUntil(() -> {
            layout(targets.getWindow().getDecorView());
            return ImChatTest.find(targets.getWindow().getDecorView(), "Bob") != null;
        }));
        ImChatTest.click(targets.getWindow().getDecorView(), "Bob");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        // The forwarded post must reach Bob as a message with fileType 33 whose content is the
        // post id as a decimal string; for post id 17 the content is "17".
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> ((Long) m.get("sAid")) == a
                && ((Long) m.get("rAid")) == b && (Integer) m.get("fileType") == 33 && String.valueOf(post).equals(m.get("content")))));

        // Alice's chat draws the post in her row
        GroupSingleIMConverDetailsActivity mine = ImTest.openChat(b, "Bob");
        assertTrue(waitUntil(() -> ImTest.listed(mine, "moving sale on saturday")));
    }

    @Test
    public void aCollectedPostIsSentFromTheChatsPanel() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        long c = backend.registerAccount(newMobile(), "abc12345", "Carol");
        backend.makeFriends(a, b);
        backend.makeFriends(a, c);
        long post = backend.postRmsg(c, "bikes for sale");
        loginToMain(ma, "abc12345");
        // The post is collected for Alice directly through the API after login, and finishCalls
        // runs before the chat is opened.
        com.calnonia.imcache.helper.AldeRioApi.collectRmsg(post, null);
        finishCalls();
        GroupSingleIMConverDetailsActivity chat = ImTest.openChat(b, "Bob");

        // "收藏" lists Alice's collections; tapping the post asks to send it to Bob, with its preview
        ImTest.panelItem(chat, "收藏");
        ShadowActivity.IntentForResult open = shadowOf(chat).getNextStartedActivityForResult();
        com.calnonia.ismpbc.activity.RmsgMyCollectListAct list = Robolectric.buildActivity(
                com.calnonia.ismpbc.activity.RmsgMyCollectListAct.class, open.intent).setup().get();
        View rows = list.findViewById(android.R.id.content);
        assertTrue(waitUntil(() -> {
            layout(rows);
            return texts(rows).contains("bikes for sale");
        }));
        // Tapping the cover finishes the list with a result intent, which is handed back to the
        // chat so the send dialog can show the recipient and the post preview.
        rows.findViewById(R.id.click_cover).performClick();
        assertTrue(waitUntil(list::isFinishing));
        shadowOf(chat).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ImTest.shows(ask, "发送给Bob") && ImTest.shows(ask, "bikes for sale"));
        ask.findViewById(R.id.btn_dialog_ok).performClick();
        // Only Bob as receiver, fileType 33 and the post id as content are checked here; the next
        // line also needs the chat to list the post's text.
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> ((Long) m.get("rAid")) == b
                && (Integer) m.get("fileType") == 33 && String.valueOf(post).equals(m.get("content")))));
        assertTrue(waitUntil(() -> ImTest.listed(chat, "bikes for sale")));
    }

    /** The chat's face board, its custom page and "整理", which opens the sticker manager. */
    static IMCustomFaceAct openStickerManager(android.app.Activity chat) {
        // The face button and the custom tab must be clicked first, because the 整理 label only
        // appears on the custom page. Queued activities are cleared just before the click so that
        // startNextLink returns the sticker manager and not an intent left from an earlier step.
        chat.findViewById(R.id.im_button_face).performClick();
        chat.findViewById(R.id.rb_custom).performClick();
        TextView arrange = chat.findViewById(R.id.tv_function);
        assertEquals("整理", arrange.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        arrange.performClick();
        return ImTest.startNextLink(IMCustomFaceAct.class);
    }

    /** The system geocoder of a phone that names its position. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class Geocoding {
        /**
         * One shared Address is returned for every lookup; a test sets its first address line
         * before the code asks the geocoder, and the value stays in this static object for later
         * tests in the same class loader.
         */
        static final android.location.Address named = new android.location.Address(java.util.Locale.CHINA);

        @org.robolectric.annotation.Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets code that checks Geocoder.isPresent go on to
            // call getFromLocation.
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            // Latitude, longitude and max are ignored: every call returns a one-element list with
            // the same Address, even when max is 0.
            return java.util.Collections.singletonList(named);
        }
    }

    /**
     * The Geocoding shadow is installed only for this test through its Config annotation.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = Geocoding.class)
    public void twoPeopleNearbyTypingTheSameFaceToFaceCodeEndInOneGroupChat() throws Exception {
        String ma = newMobile(), mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(mb, "abc12345", "Bob");
        MainActivity main = loginToMain(ma, "abc12345");
        // the process's location singleton is new, as the app's start makes it (not an earlier test's)
        java.lang.reflect.Field locator = app.location2.BaiduLocator.class.getDeclaredField("instance");
        locator.setAccessible(true);
        locator.set(null, null);
        // Bob, a few metres away, typed 2580 first
        ImTest.onOtherPhone(mb, b, "home/joinFaceToFaceGroup", "inputCode=2580&value=31.2305&value2=121.4738");
        // the phone's position and what the system geocoder calls it
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        // The location is simulated through the shadow LocationManager before the screen asks for
        // it, and the geocoder's line is set so that a lookup returns a named place.
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        Geocoding.named.setAddressLine(0, "上海市黄浦区南京东路1号");

        ((ViewGroup) main.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        assertTrue(clickText(shadowOf(app).getLatestPopupWindow().getContentView(), "添加朋友"));
        startNext(GroupAddFriendActivity.class).findViewById(R.id.face_to_face_create_group_frame).performClick();
        FaceToFaceCreateGroupAct face = startNext(FaceToFaceCreateGroupAct.class);
        RecyclerView keys = face.findViewById(R.id.input_view);
        layout(keys);
        // Keys at child indices 1, 4, 7 and 10 are clicked; the test needs them to enter the same
        // code Bob already sent, 2580, so the backend puts both people in one group.
        for (int key : new int[]{1, 4, 7, 10}) {
            keys.getChildAt(key).performClick();
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(face).getLastRequestedPermission();
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so no fill is needed. The
        // permissions are also granted on the shadow application so that later permission checks
        // agree with the callback.
        int[] granted = new int[asked.requestedPermissions.length];
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        face.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // Queued activities are cleared so that startNextLink after enter_chat returns the group
        // chat and not an older intent.
        shadowOf(app).clearNextStartedActivities();
        RecyclerView people = face.findViewById(R.id.person_list_recycler_view);
        assertTrue("both listed", waitUntil(() -> {
            layout(people);
            return ImTest.shows(people, "Alice") && ImTest.shows(people, "Bob");
        }));
        face.findViewById(R.id.enter_chat).performClick();
        com.calnonia.ismpbc.activity.TalkGroupIMConverDetailsActivity chat = ImTest.startNextLink(com.calnonia.ismpbc.activity.TalkGroupIMConverDetailsActivity.class);
        ImTest.type(chat, "we met");
        // The message must come from Alice into a home that has Bob as a member, which shows that
        // both people ended in the same group chat.
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> "we met".equals(m.get("content"))
                && ((Long) m.get("sAid")) == a && backend.membersOfHome(((Number) m.get("homeId")).longValue()).contains(b))));
    }

    /** Clicks the first view under root showing this text. */
    static boolean clickText(View root, String text) {
        // Any TextView subclass, such as Button, EditText or CheckBox, can match, and only an
        // exact match of the whole text counts.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            // The click's own result is returned; when performClick returns false, the caller's
            // loop goes on and tries the remaining siblings.
            return root.performClick();
        }
        if (root instanceof android.view.ViewGroup) {
            // The search is depth-first in child order, so when several views show the same text
            // the earliest one in the tree is tried first.
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // The method also returns false when root is neither a TextView nor a ViewGroup, or is
        // null, since instanceof fails on null.
        return false;
    }

    @Test
    public void aReceivedFileIsDownloadedAndOpenedFromItsRow() throws Exception {
        String ma = newMobile();
        String mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(mb, "abc12345", "Bob");
        backend.makeFriends(a, b);
        MainActivity main = loginToMain(ma, "abc12345");
        // As in the feedback test, Alice's push session must be up before Bob sends, so the
        // message can reach her while she is online.
        assertTrue("push session", waitUntil(() -> push.connectedAccounts().contains(a)));
        // Bob's phone uploads the file and sends it to Alice
        ImTest.onOtherPhone(mb, b, "relation/getFriendList", "");
        // The upload goes straight to the backend's file/upload endpoint with Bob's apiCode. The
        // body is the 9 UTF-8 bytes of "the notes", which matches the fileSize=9 sent with the
        // message.
        java.net.HttpURLConnection up = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl()
                + "file/upload?apiCode=" + backend.apiCodeOf(b)).openConnection();
        up.setDoOutput(true);
        up.setRequestProperty("Content-Type", "application/octet-stream");
        up.getOutputStream().write("the notes".getBytes("UTF-8"));
        // The JSON reply's filePath is sent unencoded in the form body of the following sendIm
        // call.
        String path = new org.json.JSONObject(new String(up.getInputStream().readAllBytes(), "UTF-8")).getString("filePath");
        ImTest.onOtherPhone(mb, b, "message/sendIm", "receiverAccountId=" + a + "&fileType=9&content=notes.txt&fileSize=9&filePath=" + path);

        // the message tab's row names Bob; his chat shows the file by its name
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        assertTrue("listed", waitUntil(() -> rows.getChildCount() > 0 && ImTest.rowOf(rows.getChildAt(0)) != null
                && ImTest.shows(rows.getChildAt(0), "Bob")));
        ImTest.rowOf(rows.getChildAt(0)).performClick();
        GroupSingleIMConverDetailsActivity chat = ImTest.startNextLink(GroupSingleIMConverDetailsActivity.class);
        assertTrue(waitUntil(() -> ImTest.listed(chat, "notes.txt")));
        ImChatTest.click(chat.findViewById(R.id.springView), "notes.txt");

        // the tapped row downloads the file, then hands it to a viewer
        Robolectric.buildActivity(com.calnonia.ismpbc.activity.FileDownloadActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        android.content.Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        File local = new File(view.getData().getPath());
        // The viewer intent must be ACTION_VIEW on a local file named notes.txt whose bytes equal
        // what Bob uploaded, which shows the download wrote the full content.
        assertEquals("notes.txt", local.getName());
        assertEquals("the notes", new String(java.nio.file.Files.readAllBytes(local.toPath()), "UTF-8"));
    }

    @Test
    public void aMessageRecalledWhileTheReceiverWasOfflineShowsItsRecallNotice() throws Exception {
        String ma = newMobile();
        String mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(mb, "abc12345", "Bob");
        backend.makeFriends(a, b);
        // Bob sends and takes it back while Alice is offline: her push queue holds the message and its recall
        long chatId = ImTest.onOtherPhone(mb, b, "message/sendIm", "receiverAccountId=" + a + "&homeId=0&fileType=0&content=lunch+at+noon")
                .getJSONObject("data").getLong("chatId");
        ImTest.onOtherPhone(mb, b, "message/revocationIm", "chatId=" + chatId);
        MainActivity main = loginToMain(ma, "abc12345");
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        assertTrue("listed", waitUntil(() -> rows.getChildCount() > 0 && ImTest.rowOf(rows.getChildAt(0)) != null
                && ImTest.shows(rows.getChildAt(0), "Bob")));
        ImTest.rowOf(rows.getChildAt(0)).performClick();
        GroupSingleIMConverDetailsActivity chat = ImTest.startNextLink(GroupSingleIMConverDetailsActivity.class);
        assertTrue(waitUntil(() -> ImTest.listed(chat, "\u201cBob\u201d撤回了一条消息") && !ImTest.listed(chat, "lunch at noon")));
    }

    @Test
    public void theGroupChatsTopRightButtonOpensItsSettingsWhichRenameAndInvite() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        long c = backend.registerAccount(newMobile(), "abc12345", "Carol");
        backend.makeFriends(a, b);
        backend.makeFriends(a, c);
        MainActivity main = loginToMain(ma, "abc12345");
        // Alice makes a group with Bob from the message tab's "发起群聊"
        ((ViewGroup) main.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        ImChatTest.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "发起群聊");
        SelectFriendToCreateTalkGroupAct pick = startNext(SelectFriendToCreateTalkGroupAct.class);
        assertTrue(waitUntil(() -> ImChatTest.find(pick.getWindow().getDecorView(), "Bob") != null));
        ImChatTest.click(pick.getWindow().getDecorView(), "Bob");
        ((Topbar) pick.findViewById(R.id.topbar)).getButtonLayout(4).performClick();
        TalkGroupIMConverDetailsActivity chat = ImTest.startNextLink(TalkGroupIMConverDetailsActivity.class);
        long homeId = chat.getIntent().getLongExtra("imGroupId", 0);

        // its top bar's right button opens the group's settings, with their rows
        Topbar bar = chat.findViewById(R.id.topbar);
        // (the bar gets its listener once the chat has loaded its room)
        assertTrue(waitUntil(() -> {
            bar.getButtonLayout(4).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }));
        TalkGroupIMSettingAct settings = startNext(TalkGroupIMSettingAct.class);
        View page = settings.getWindow().getDecorView();
        // 删除并退出 is waited for first, which shows the page has loaded its rows; 全部成员, 群聊名称 and 群二维码
        // are then checked at once.
        assertTrue(waitUntil(() -> ImChatTest.find(page, "删除并退出") != null));
        for (String row : new String[]{"全部成员", "群聊名称", "群二维码"}) {
            assertTrue(row, ImChatTest.find(page, row) != null);
        }
        for (int id : new int[]{R.id.group_disturb_frame, R.id.group_send_top_frame}) { // 消息免打扰, 置顶
            View row = settings.findViewById(id);
            assertTrue("height " + row.getHeight(), row.getHeight() > 0 && row.isShown());
        }

        // the name is changed on the server
        ImChatTest.click(page, "群聊名称");
        EditHomeNameAct rename = startNext(EditHomeNameAct.class);
        // The name is typed into the first EditText in the rename screen's tree and saved with the
        // top bar's right area at index 4; the backend's name field must then read "Book club".
        firstOf(rename.getWindow().getDecorView(), EditText.class).setText("Book club");
        ((Topbar) rename.findViewById(R.id.topbar)).getRightArea(4).performClick();
        assertTrue(waitUntil(() -> "Book club".equals(backend.homeField(homeId, "name"))));

        // all members → 邀请 → Carol joins the group on the server
        ImChatTest.click(page, "全部成员");
        TalkGroupAllMembersAct members = startNext(TalkGroupAllMembersAct.class);
        assertTrue(waitUntil(() -> ImChatTest.find(members.getWindow().getDecorView(), "Bob") != null));
        ((Topbar) members.findViewById(R.id.topbar)).getRightArea(4).performClick();
        // The members screen's top bar opens a menu, and entry 0 of that menu is picked with
        // pickMenu.
        pickMenu(0);
        SelectFriendToCreateTalkGroupAct invite = startNext(SelectFriendToCreateTalkGroupAct.class);
        assertTrue(waitUntil(() -> ImChatTest.find(invite.getWindow().getDecorView(), "Carol") != null));
        ImChatTest.click(invite.getWindow().getDecorView(), "Carol");
        ((Topbar) invite.findViewById(R.id.topbar)).getRightArea(4).performClick();
        // Carol only needs to appear among the home's members on the backend; nothing on the
        // invite screen is checked after confirming.
        assertTrue(waitUntil(() -> backend.membersOfHome(homeId).contains(c)));
    }
}
