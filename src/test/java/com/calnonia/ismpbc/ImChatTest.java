/*
 * Robolectric tests that drive the app's chat screens and settings. Each test first sets up
 * accounts, friendships and groups through the backend field it inherits, logs in with
 * loginToMain, then clicks through the screens. Other people's actions are sent as server calls
 * through ImTest.onOtherPhone. Results are checked by polling with waitUntil until the backend's
 * stored messages, the push session or the views show the expected state. The click and find
 * helpers locate views by their exact shown text.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.view.CusVoiceSeekBarView;
import com.calnonia.ismpbc.activity.GroupSingleIMConverDetailsActivity;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.OnlineMsgSettingAct;
import com.calnonia.ismpbc.activity.SettingNewAct;
import com.calnonia.ismpbc.util.OnlineMsgNotifier;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.ismpbc.activity.SelectFriendToCreateTalkGroupAct;
import com.calnonia.ismpbc.activity.SubscribeGroupIMConverDetailsAct;
import com.calnonia.ismpbc.activity.SubscribeGroupSettingDetailAct;
import com.calnonia.ismpbc.activity.TalkGroupIMConverDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.voice.VoiceRecorder;

/** Group chats (create a group chat, talk in it) and the online-message setting. */
public class ImChatTest extends AppTestBase {

    /**
     * Alice starts a group chat from the message tab with Bob and Carol, writes in it, and the
     * server's member list holds all three.
     */
    @Test
    public void aGroupChatIsCreatedFromTheMessageTabWithThePickedFriends() throws Exception {
        // Three phone numbers, one for each account registered below.
        String ma = newMobile();
        String mb = newMobile();
        String mc = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(mb, "abc12345", "Bob");
        long c = backend.registerAccount(mc, "abc12345", "Carol");
        // Only friends are offered in the picker, so Bob and Carol must be Alice's friends.
        backend.makeFriends(a, b);
        backend.makeFriends(a, c);
        MainActivity main = loginToMain(ma, "abc12345");

        // the message tab's "+" opens the create menu; "发起群聊" opens the friend picker
        ViewGroup buttons = main.findViewById(R.id.right_button_frame);
        buttons.getChildAt(0).performClick();
        // The popup shown last is the create menu; it is null if the button opened nothing.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        click(menu.getContentView(), "发起群聊");
        SelectFriendToCreateTalkGroupAct pick = startNext(SelectFriendToCreateTalkGroupAct.class);
        // The picker's list fills after its data arrives, so the test waits for Carol before
        // clicking either name.
        assertTrue(waitUntil(() -> find(pick.getWindow().getDecorView(), "Carol") != null));
        click(pick.getWindow().getDecorView(), "Bob");
        click(pick.getWindow().getDecorView(), "Carol");
        Topbar bar = pick.findViewById(R.id.topbar);
        // The top bar's button at index 4 submits the two picks, which leads to the new group's
        // chat screen.
        bar.getButtonLayout(4).performClick();

        TalkGroupIMConverDetailsActivity chat = ImTest.startNextLink(TalkGroupIMConverDetailsActivity.class);
        ImTest.type(chat, "hello all");
        // A one-to-one message is sent with homeId 0 (see the other tests), so a positive homeId
        // shows this message went to the group.
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> "hello all".equals(m.get("content"))
                && ((Long) m.get("homeId")) > 0)));
        // the group holds the picked friends, who get its messages
        long homeId = backend.messages().stream().filter(m -> "hello all".equals(m.get("content")))
                .mapToLong(m -> (Long) m.get("homeId")).findFirst().getAsLong();
        // The member list is fetched in Bob's session; quoting each name matches whole JSON string
        // values, not parts of other text.
        String members = ImTest.onOtherPhone(mb, b, "home/getMembers", "homeId=" + homeId).toString();
        assertTrue(members, members.contains("\"Carol\"") && members.contains("\"Bob\"") && members.contains("\"Alice\""));
        // the page's notices have loaded into the group it draws, which stays set
        finishCalls();
        // finishCalls lets the pending calls land before the chat's private currentDesc field is
        // read through reflection.
        assertNotNull(ReflectionHelpers.getField(chat, "currentDesc"));
    }

    /**
     * Bob creates a group with Alice from his phone and writes in it. The message lists on Alice's
     * message tab, opens the group chat, and her reply is stored under that group.
     */
    @Test
    public void aGroupMessageReachesTheMembersAndOpensTheGroupChat() throws Exception {
        String ma = newMobile();
        String mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(mb, "abc12345", "Bob");
        backend.makeFriends(a, b);
        MainActivity main = loginToMain(ma, "abc12345");
        // Bob's message reaches Alice's screen over the push session, so the test waits until her
        // account is connected.
        assertTrue("push session", waitUntil(() -> push.connectedAccounts().contains(a)));

        // Bob makes a group with Alice on his phone and writes in it
        long homeId = ImTest.onOtherPhone(mb, b, "home/createHome", "aidList=" + a).getJSONObject("data").getLong("id");
        // Form encoding turns + into a space, so the stored and shown text is "hi group".
        ImTest.onOtherPhone(mb, b, "message/sendIm", "homeId=" + homeId + "&receiverAccountId=0&fileType=0&content=hi+group");

        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // rowOf can be null while the first row is still binding, so it is checked before shows.
        assertTrue("listed", waitUntil(() -> rows.getChildCount() > 0 && ImTest.rowOf(rows.getChildAt(0)) != null
                && ImTest.shows(rows.getChildAt(0), "hi group")));
        ImTest.rowOf(rows.getChildAt(0)).performClick();
        TalkGroupIMConverDetailsActivity chat = ImTest.startNextLink(TalkGroupIMConverDetailsActivity.class);
        assertTrue(waitUntil(() -> ImTest.listed(chat, "hi group")));
        ImTest.type(chat, "hi bob");
        // sAid is checked so the match is Alice's reply, not some other message in the same group.
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> "hi bob".equals(m.get("content"))
                && ((Long) m.get("homeId")) == homeId && ((Long) m.get("sAid")) == a)));
    }

    /**
     * Switching off receipt of online messages is saved on the server and in the local notifier,
     * while sending stays enabled.
     */
    @Test
    public void onlineMessagesAreSwitchedOffInTheSettings() {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        loginToMain(ma, "abc12345");
        // The settings screen is built directly instead of being reached through the app's menus.
        SettingNewAct settings = Robolectric.buildActivity(SettingNewAct.class).setup().get();
        settings.findViewById(R.id.online_msg).performClick();
        OnlineMsgSettingAct online = startNext(OnlineMsgSettingAct.class);
        CusSettingBar receive = online.findViewById(R.id.receive_online_msg);
        // Receiving starts switched on, so the click below turns it off.
        assertTrue(receive.getCheckBoxState());
        receive.getCheckBox().performClick();
        // The server flag must read 1 and the notifier must report receiving off; both are polled
        // because the save is asynchronous.
        assertTrue(waitUntil(() -> backend.onlineMsgFlag(a, "disShowOnlineMsgFlag") == 1
                && !OnlineMsgNotifier.getInstance().isReceiveOnlineMsgEnabled()));
        assertTrue("sending stays on", OnlineMsgNotifier.getInstance().isSendOnlineMsgEnabled());
    }

    /**
     * A group Bob makes with createAldeRio opens on Alice's side as a subscription group chat, and
     * its top bar's button at index 4 opens that group's settings.
     */
    @Test
    public void aSubscriptionGroupChatsTopRightButtonOpensTheGroupsSettings() throws Exception {
        String ma = newMobile();
        String mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(mb, "abc12345", "Bob");
        MainActivity main = loginToMain(ma, "abc12345");
        assertTrue("push session", waitUntil(() -> push.connectedAccounts().contains(a)));
        long homeId = ImTest.onOtherPhone(mb, b, "home/createAldeRio", "name=Readers&aidList=" + a + "&type=9")
                .getJSONObject("data").getLong("id");
        ImTest.onOtherPhone(mb, b, "message/sendIm", "homeId=" + homeId + "&receiverAccountId=0&fileType=0&content=hi+readers");
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        assertTrue("listed", waitUntil(() -> rows.getChildCount() > 0 && ImTest.rowOf(rows.getChildAt(0)) != null
                && ImTest.shows(rows.getChildAt(0), "hi readers")));
        ImTest.rowOf(rows.getChildAt(0)).performClick();
        SubscribeGroupIMConverDetailsAct chat = ImTest.startNextLink(SubscribeGroupIMConverDetailsAct.class);
        assertTrue(waitUntil(() -> ImTest.listed(chat, "hi readers")));

        ((Topbar) chat.findViewById(R.id.topbar)).getButtonLayout(4).performClick();
        SubscribeGroupSettingDetailAct settings = startNext(SubscribeGroupSettingDetailAct.class);
        // The settings page shows the group's name, "Readers", once its data has loaded.
        assertTrue(waitUntil(() -> find(settings.getWindow().getDecorView(), "Readers") != null));
    }

    /**
     * A two-second hold in the bar's voice mode sends a recording to Bob, and a tap on its bubble
     * starts playback.
     */
    @Test
    public void aVoiceMessageRecordedOnTheChatBarIsSentAndPlaysFromItsRow() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(newMobile(), "abc12345", "Bob");
        backend.makeFriends(a, b);
        loginToMain(ma, "abc12345");
        // Recording and media access are granted up front, so no permission prompt blocks the
        // hold.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GroupSingleIMConverDetailsActivity chat = ImTest.openChat(b, "Bob");

        // the bar's voice mode: a press held two seconds records, and the recording goes to Bob as a voice message
        BottomIMBar bar = chat.findViewById(R.id.bottom_bar);
        bar.findViewById(R.id.return_to_text).performClick();
        // Gives the bar time to switch into voice mode before the press starts.
        advance(200);
        // The stored fileTime is only required to be at least 1000, which leaves room for a
        // recorded length shorter than the hold.
        MediaTest.holdVoiceButton(bar.getVoice_input(), 2000);
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> ((Long) m.get("sAid")) == a
                && ((Long) m.get("rAid")) == b && Integer.valueOf(3).equals(m.get("fileType"))
                && ((Number) m.get("fileTime")).longValue() >= 1000 && String.valueOf(m.get("filePath")).startsWith("/upload/"))));

        // a tap on its row plays it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        RecyclerView list = chat.findViewById(R.id.springView).findViewById(R.id.im_list);
        assertTrue(waitUntil(() -> {
            layout(list);
            // The voice seek bar appears only in a voice message's row, so its presence means the
            // sent recording is listed.
            return firstOf(list, CusVoiceSeekBarView.class) != null;
        }));
        ((View) firstOf(list, CusVoiceSeekBarView.class).getParent()).performClick(); // its bubble
        assertTrue("playing", waitUntil(() -> {
            // The player is read through two private fields; the VoiceRecorder and its MediaPlayer
            // may be null until a tap has started playback.
            VoiceRecorder player = ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "voicePlayer"), "audioPlayer");
            return player != null && player.getMediaPlayer() != null && player.getMediaPlayer().isPlaying();
        }));
    }

    /**
     * With Alice's chat with Bob open, a message Bob sends lists in that chat and leaves no unread
     * count.
     */
    @Test
    public void aMessagePushedWhileItsChatIsOpenIsListedThereAndRead() throws Exception {
        String ma = newMobile();
        String mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Alice");
        long b = backend.registerAccount(mb, "abc12345", "Bob");
        backend.makeFriends(a, b);
        loginToMain(ma, "abc12345");
        assertTrue("push session", waitUntil(() -> push.connectedAccounts().contains(a)));
        GroupSingleIMConverDetailsActivity chat = ImTest.openChat(b, "Bob");
        ImTest.type(chat, "are you there");
        // Waits until Alice's own message has status 1 in the store before Bob answers.
        assertTrue(waitUntil(() -> ImTest.imStatus("are you there") == 1));

        // Bob answers from his phone while Alice's chat with him is open: it shows there and is read
        ImTest.onOtherPhone(mb, b, "message/sendIm", "receiverAccountId=" + a + "&homeId=0&fileType=0&content=here+I+am");
        assertTrue("listed", waitUntil(() -> ImTest.listed(chat, "here I am")));
        // A status other than -9 means Bob's message was stored locally.
        assertTrue("stored", ImTest.imStatus("here I am") != -9);
        // The open chat marks Bob's incoming message read, so his unread count falls to zero.
        assertTrue("read", waitUntil(() -> ImTest.unreadOf(b) == 0));
    }

    /** Clicks the view showing this text (or its nearest clickable parent). */
    static void click(View root, String text) {
        // Fails with the text as its message when no shown view carries that text.
        View v = find(root, text);
        assertNotNull(text, v);
        // Climbs to the first clickable ancestor; if none is clickable it stops at the top view
        // and clicks that.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given string and is shown, or null when none matches.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
