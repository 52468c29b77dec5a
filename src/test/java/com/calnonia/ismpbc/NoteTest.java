/*
 * Robolectric tests that drive the app's screens end to end against the in-test backend, for
 * posts, votes, clubs, notes to homes and subscription accounts, and moments. Each test registers
 * accounts on backend, logs in with loginToMain, then taps real views. It checks the validation
 * toasts and the records backend stored. A child screen is taken with startNext, or is built with
 * Robolectric.buildActivity from the very intent its parent launched for a result; its result
 * intent is then handed back through receiveResult, so the parent runs its normal onActivityResult
 * path. The private helpers at the end search view trees depth-first for lists, rows and texts,
 * and the tests share these helpers.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.activity.ChannelCategoryListAct;
import com.calnonia.ismpbc.activity.CreateCustomizedChannelAct;
import com.calnonia.ismpbc.activity.InterimPublishVoteAct;
import com.calnonia.ismpbc.activity.GroupSingleIMConverDetailsActivity;
import com.calnonia.ismpbc.activity.StrangerChatListAct;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.OrganizePublishMomentAct;
import com.calnonia.ismpbc.activity.SubscribeAccountNoteListAct;
import com.calnonia.ismpbc.activity.SubscribeAccountRmsgListAct;
import com.calnonia.ismpbc.activity.note.activity.BasePublishNotetAct;
import note.publish.LocationFragment;
import note.publish.VoiceFragment;
import com.calnonia.ismpbc.activity.note.activity.NotePublishVoiceAct;
import com.calnonia.ismpbc.activity.note.activity.SubscribeAccountMemberListAct;
import com.calnonia.ismpbc.activity.SubscribeAccountSettingDetailAct;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusIMSubscribeCardView;
import com.calnonia.ismpbc.activity.NoteSessionDetailsAct;
import com.calnonia.ismpbc.activity.QuanAssistantListFragmentActivity;
import com.calnonia.ismpbc.activity.RmsgChannelListActivity;
import com.calnonia.ismpbc.activity.RewardHelpRmsgListAct;
import com.calnonia.ismpbc.activity.RmsgChannelSettingDetailAct;
import com.calnonia.ismpbc.activity.RmsgDescriptionAct;
import com.calnonia.ismpbc.activity.RmsgMyCreateListAct;
import com.calnonia.ismpbc.activity.RmsgMyJoinListAct;
import com.calnonia.ismpbc.adapter.ChannelAdapter;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.widget.view.BottomIMBar;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A short post and my published ones, a club from the feed drawer, a vote. */
public class NoteTest extends AppTestBase {

    /**
     * Signs in as a new writer, publishes from the feed tab's fab1 dialog, then finds the post in
     * the Me tab's own-posts list.
     */
    @Test
    public void publishesAShortPostAndListsItAmongMine() {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Writer");
        MainActivity main = loginToMain(mobile, "abc12345");
        View feed = openTab(main, 1);

        // An empty text is refused.
        feed.findViewById(R.id.fab1).performClick();
        // The cast holds only if the fab's click showed an EditDialog as the latest dialog; any
        // other dialog type fails here with a ClassCastException.
        EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
        // Three spaces and no letters: the refusal asserted next shows that whitespace-only input
        // counts as empty, not just a zero-length string.
        dialog.getEditText().setText("   ");
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());

        // The dialog is fetched again instead of reused, so this step works whether or not the
        // refused dialog stayed open.
        feed.findViewById(R.id.fab1).performClick();
        dialog = (EditDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("Morning walk by the lake");
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        // The account is brand new, so once its post list is non-empty, get(0) is the post just
        // sent.
        assertTrue(waitUntil(() -> !backend.rmsgsOf(aid).isEmpty()));
        assertEquals("Morning walk by the lake", backend.rmsgsOf(aid).get(0).get("content"));
        // Lets 1500 ms of scheduled time pass before switching tabs, so work the publish queued
        // has run.
        advance(1500);

        View me = openTab(main, 3);
        // The own-posts row sits inside my_more_fragment; the lookup goes through that fragment's
        // view to reach it.
        me.findViewById(R.id.my_more_fragment).findViewById(R.id.my_publish_frame).performClick();
        RmsgMyCreateListAct mine = startNext(RmsgMyCreateListAct.class);
        // listed reads the adapters' data anywhere under the decor view, so the check passes
        // whether or not the row has been drawn.
        assertTrue(waitUntil(() -> listed(mine.getWindow().getDecorView()).contains("Morning walk by the lake")));
    }

    /**
     * A friend's post is made on backend before login, so the feed loads it on first show.
     * Commenting on it must then list it among the posts this account joined.
     */
    @Test
    public void listsAPostCommentedOnAmongJoined() throws Exception {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Helper");
        long friend = backend.registerAccount(newMobile(), "abc12345", "Mover");
        backend.makeFriends(aid, friend);
        backend.postRmsg(friend, "Need hands to carry boxes");
        MainActivity main = loginToMain(mobile, "abc12345");
        View feed = openTab(main, 1);
        // Each poll lays the feed out again, so rows bound after the data arrive have views whose
        // texts can be read.
        assertTrue(waitUntil(() -> {
            layout(feed);
            return texts(feed).contains("Need hands to carry boxes");
        }));
        // findViewById returns the first comment_frame in the feed; the friend's post is the only
        // one, so it is that post's.
        feed.findViewById(R.id.comment_frame).performClick();
        // The tap opens the detail screen through a queued step, so the test waits for a started
        // activity before startNext takes it.
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        RmsgDescriptionAct detail = startNext(RmsgDescriptionAct.class);
        EditText input = detail.findViewById(R.id.et_attitude);
        input.setText("On my way");
        // The send goes through the field's editor action with IME_ACTION_SEND, the way a
        // keyboard's send key fires it; there is no separate send button tap.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // rmsgComments holds comments from every account, so the match is on the content text
        // alone.
        assertTrue(waitUntil(() -> backend.rmsgComments().stream().anyMatch(c -> "On my way".equals(c.get("content")))));

        View me = openTab(main, 3);
        me.findViewById(R.id.my_more_fragment).findViewById(R.id.my_participate_frame).performClick();
        RmsgMyJoinListAct joined = startNext(RmsgMyJoinListAct.class);
        assertTrue(waitUntil(() -> listed(joined.getWindow().getDecorView()).contains("Need hands to carry boxes")));
    }

    /**
     * Opens the vote screen from the feed's top-right menu. It then hits each validation the
     * publish button makes, in order, before a valid vote reaches backend.
     */
    @Test
    public void publishesAVoteFromTheMainMenu() {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Poller");
        MainActivity main = loginToMain(mobile, "abc12345");
        View feed = openTab(main, 1);
        ((ViewGroup) feed.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.vote_frame).performClick();
        InterimPublishVoteAct vote = startNext(InterimPublishVoteAct.class);
        // Button layout 4 of the topbar is the publish action; it is kept and tapped again after
        // each step.
        View publish = ((Topbar) vote.findViewById(R.id.topbar)).getButtonLayout(4);

        publish.performClick();
        assertEquals("请填写投票主题!", ShadowToast.getTextOfLatestToast());
        ((EditText) vote.findViewById(R.id.subject)).setText("Where to meet?");
        RecyclerView options = vote.findViewById(R.id.optionRecyclerView);
        // The option list gets no size from a real window here; a zero measure and a 480 by 800
        // layout make it create its rows, without which getChildAt(0) would be null.
        options.measure(0, 0);
        options.layout(0, 0, 480, 800);
        // One option filled: the subject check now passes, and the two-option minimum is what
        // fails next.
        typeInto(options.getChildAt(0).findViewById(R.id.option), "Park");
        publish.performClick();
        assertEquals("投票选项至少需要填写2条!", ShadowToast.getTextOfLatestToast());
        typeInto(options.getChildAt(1).findViewById(R.id.option), "Library");
        ArrayList<View> week = new ArrayList<>();
        // Views in cus_label are searched by their shown text; the first match is tapped to pick
        // that duration before the final publish.
        vote.findViewById(R.id.cus_label).findViewsWithText(week, "一周", View.FIND_VIEWS_WITH_TEXT);
        week.get(0).performClick();
        publish.performClick();

        assertTrue(waitUntil(() -> !backend.rmsgsOf(aid).isEmpty()));
        Map<String, Object> posted = backend.rmsgsOf(aid).get(0);
        assertEquals("Where to meet?", posted.get("title"));
        // Options must reach the server in the order their rows were filled, Park first.
        assertEquals(Arrays.asList("Park", "Library"), posted.get("voteContentList"));
    }

    @Test
    public void createsAClubFromTheFeedDrawer() throws Exception {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Founder");
        MainActivity main = loginToMain(mobile, "abc12345");
        // Camera and storage permissions are granted up front, so the picture choice below goes
        // straight to the picker instead of a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RmsgChannelListActivity list = openClubs(main);
        View clubsPage = list.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        ((ViewGroup) clubsPage.findViewById(R.id.topbar).findViewById(R.id.right_button_frame)).getChildAt(1).performClick();
        CreateCustomizedChannelAct create = startNext(CreateCustomizedChannelAct.class);
        View submit = ((Topbar) create.findViewById(R.id.topbar)).getButtonLayout(4);

        // Everything is empty, and the avatar is the first thing checked, so its toast is the one
        // shown.
        submit.performClick();
        assertEquals("请选择俱乐部的头像!", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.choice_pic).performClick();
        ListView pickFrom = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        // Item 0 of the chooser dialog launches the picture picker for a result; the view and id
        // arguments are unused here, so null and 0 are passed.
        pickFrom.performItemClick(null, 0, 0);
        // The gallery hands back a picture of this machine.
        File picture = File.createTempFile("club", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        // A tiny file starting with 0x89 and the letters PNG is enough for the upload; its content
        // is never decoded in this test.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        // getNextStartedActivityForResult takes the picker launch off the queue. receiveResult
        // then answers it with a PictureSelector result that holds the one LocalMedia.
        Intent picked = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(picked, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media))));

        ((EditText) create.findViewById(R.id.name)).setText("Night hikers");
        ((EditText) create.findViewById(R.id.content)).setText("Walks after dark");
        // The avatar, name and description are now set, so the missing category is the next
        // refusal.
        submit.performClick();
        assertEquals("请先选择分类!", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.ll_classific).performClick();
        Intent askKind = shadowOf(create).getNextStartedActivityForResult().intent;
        // The category screen is built from the exact intent the create screen sent, so it sees
        // the same extras. Its result intent, after a row tap, is handed back as that request's
        // answer.
        ChannelCategoryListAct kinds = Robolectric.buildActivity(ChannelCategoryListAct.class, askKind).setup().get();
        RecyclerView kindRows = kinds.findViewById(R.id.recyclerView);
        // Like the vote options, the category list needs an explicit measure and layout here
        // before its rows exist.
        kindRows.measure(0, 0);
        kindRows.layout(0, 0, 480, 800);
        // Child 1 is the second category row; the club's type asserted below is the one this row
        // carries.
        kindRows.getChildAt(1).findViewById(R.id.ll_root).performClick();
        shadowOf(create).receiveResult(askKind, Activity.RESULT_OK, shadowOf(kinds).getResultIntent());
        create.findViewById(R.id.ll_readed).performClick();
        submit.performClick();

        // aid is boxed to a Long for equals, so the match needs backend to store the club's aid as
        // a Long as well.
        assertTrue(waitUntil(() -> backend.channels().stream().anyMatch(c -> c.get("aid").equals(aid))));
        Map<String, Object> club = backend.channels().stream().filter(c -> c.get("aid").equals(aid)).findFirst().get();
        assertEquals("Night hikers", club.get("name"));
        assertEquals(2, club.get("type"));
        // The logo is a server path under /upload/, which shows the picked file was uploaded
        // before the club was created.
        assertTrue(club.get("logo").toString().startsWith("/upload/"));

        // The screen closes once the club is made.
        assertTrue(waitUntil(() -> {
            // Each poll moves the clock 500 ms, so a delayed finish after creation gets to run.
            advance(500);
            return create.isFinishing();
        }));
    }

    @Test
    public void followsAClubFromTheClubList() {
        // Another account owns the club, so the new account sees it only as one to follow.
        // Following shows the joined label and records the follow; leaving from the settings
        // clears it.
        long owner = backend.registerAccount(newMobile(), "abc12345", "Oarsman");
        long club = backend.addChannel(owner, "River rowers");
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Rower");
        MainActivity main = loginToMain(mobile, "abc12345");
        // The club page's header names the club's kind from the kinds the app fetches after login.
        assertTrue(waitUntil(() -> com.calnonia.ismpbc.application.GroupApplication.getInstance2().getChannelTypeList() != null));
        RmsgChannelListActivity list = openClubs(main);
        View clubsPage = list.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        // As the window lays them out, the banner's official kinds and the club list's rows have a height.
        assertTrue("kinds and clubs listed", waitUntil(() -> {
            // Each poll lets 20 ms pass and looks again for the kind label and for a refresh
            // layout whose list has rows.
            advance(20);
            CusCanRefreshLayout clubsList = firstOf(clubsPage, CusCanRefreshLayout.class);
            return findText(clubsPage, "生活") != null && clubsList != null && clubsList.getRecyclerView().getChildCount() > 0;
        }));
        View kind = findText(clubsPage, "生活");
        View firstRow = firstOf(clubsPage, CusCanRefreshLayout.class).getRecyclerView().getChildAt(0);
        // The message carries both heights, so a failure shows which view stayed flat.
        assertTrue("kind " + kind.getHeight() + ", row " + firstRow.getHeight(),
                kind.getHeight() > 0 && kind.isShown() && firstRow.getHeight() > 0 && firstRow.isShown());
        // The club shows among the ones everyone watches; its row opens the club's page.
        assertTrue(waitUntil(() -> findText(clubRows(clubsPage), "River rowers") != null));
        View row = findText(clubRows(clubsPage), "River rowers");
        // Climbs from the matched text to the view that is a direct child of the RecyclerView, so
        // the row's own channel_root can be found in it.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // The page shows the list's copy of the club, then the server's: the tap waits for the server's, as a reader does.
        Object listed = EntityCacheController.switchAccountCache().getModelByKey("channel_" + club);
        row.findViewById(R.id.channel_root).performClick();
        RewardHelpRmsgListAct page = startNext(RewardHelpRmsgListAct.class);
        assertTrue(waitUntil(() -> EntityCacheController.switchAccountCache().getModelByKey("channel_" + club) != listed
                && findText(page.findViewById(R.id.join_button), "+加入") != null));
        page.findViewById(R.id.join_button).performClick();
        assertTrue(waitUntil(() -> findText(page.findViewById(R.id.join_button), "已加入") != null));
        // Exactly one followed club, this one; an extra or missing follow fails the set equality.
        assertEquals(java.util.Collections.singleton(club), backend.followedChannelsOf(aid));

        // The club list reloads the clubs followed, and lists it under the ones joined.
        assertTrue(waitUntil(() -> findText(clubRows(clubsPage), "加入的") != null));

        // The club's settings leave it again.
        View pageView = page.findViewById(android.R.id.content);
        ((ViewGroup) pageView.findViewById(R.id.topbar).findViewById(R.id.right_button_frame)).getChildAt(1).performClick();
        RmsgChannelSettingDetailAct settings = startNext(RmsgChannelSettingDetailAct.class);
        // The settings load the club before the leave row acts, so the wait is for the club's name
        // to show.
        assertTrue(waitUntil(() -> findText(settings.findViewById(android.R.id.content), "River rowers") != null));
        settings.findViewById(R.id.ll_cancel_follow).performClick();
        assertTrue(waitUntil(() -> backend.followedChannelsOf(aid).isEmpty()));
    }

    /** A channel of the app's own, opened as a note's channel name opens it, is titled with its name. */
    @Test
    public void aChannelPageIsTitledWithTheChannelsName() {
        // The page is asserted at once after startNext, with no wait, so the title must already be
        // in place by then. 9998 is the channel id opened here.
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Seeker");
        MainActivity main = loginToMain(mobile, "abc12345");
        WidgetUtil.openChannel(main, 9998L);
        RewardHelpRmsgListAct page = startNext(RewardHelpRmsgListAct.class);
        assertTrue(findText(page.findViewById(R.id.topbar), "求助悬赏") != null);
    }

    @Test
    public void pinsAClubAndUnpinsItAgainInItsSettings() throws Exception {
        // The join is done from the settings screen this time. The pin is set and then cleared
        // while the page stays open, and backend must end with no pin.
        long owner = backend.registerAccount(newMobile(), "abc12345", "Skipper");
        long club = backend.addChannel(owner, "Harbour sailors");
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Sailor");
        MainActivity main = loginToMain(mobile, "abc12345");
        RmsgChannelListActivity list = openClubs(main);
        View clubsPage = list.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        assertTrue(waitUntil(() -> findText(clubRows(clubsPage), "Harbour sailors") != null));
        View row = findText(clubRows(clubsPage), "Harbour sailors");
        // As above, the row is the ancestor whose parent is the RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.channel_root).performClick();
        RewardHelpRmsgListAct page = startNext(RewardHelpRmsgListAct.class);
        View pageView = page.findViewById(android.R.id.content);
        ((ViewGroup) pageView.findViewById(R.id.topbar).findViewById(R.id.right_button_frame)).getChildAt(1).performClick();
        RmsgChannelSettingDetailAct settings = startNext(RmsgChannelSettingDetailAct.class);

        // The settings join the club, which shows its pin switch.
        assertTrue(waitUntil(() -> findText(settings.findViewById(R.id.ll_cancel_follow), "加入") != null));
        settings.findViewById(R.id.ll_cancel_follow).performClick();
        CusSettingBar pin = settings.findViewById(R.id.stickyOnTop);
        // The pin switch is shown only once the club is joined, and the row's label has switched
        // to the leave wording by then.
        assertTrue(waitUntil(() -> pin.isShown() && findText(settings.findViewById(R.id.ll_cancel_follow), "退出") != null));
        assertEquals(java.util.Collections.singleton(club), backend.followedChannelsOf(aid));

        // Pinned, then unpinned again without leaving the page: the server keeps no pin.
        pin.getCheckBox().performClick();
        assertTrue("pinned", waitUntil(() -> backend.pinnedChannel(aid, club)));
        // The first pin's response is handled before the second tap, so the unchecked state
        // asserted next is not overwritten by that late answer.
        finishCalls(); // the answer lands in the page
        pin.getCheckBox().performClick();
        // The box unchecks on the tap itself, before any reply; the server side is checked by the
        // wait that follows.
        assertFalse(pin.getCheckBox().isChecked());
        assertTrue("still pinned on the server", waitUntil(() -> !backend.pinnedChannel(aid, club)));
    }

    @Test
    public void answersANoteOfAHomeInItsSession() {
        long office = backend.registerAccount(newMobile(), "abc12345", "Harbour office");
        long home = backend.createHome(office, "Harbour news", 0);
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Sailor");
        backend.addHomeMember(home, aid);
        MainActivity main = loginToMain(mobile, "abc12345");
        // The note is published only once the account's push session is up, so it arrives live
        // instead of being missed.
        assertTrue("push session", waitUntil(() -> push.connectedAccounts().contains(aid)));
        backend.publishNote(office, home, aid, "Storm warning tonight");

        // The note's notice is listed among the message tab's notifications; its row opens the talk.
        View messages = openTab(main, 0);
        messages.findViewById(R.id.im_notification_frame).performClick();
        QuanAssistantListFragmentActivity notices = startNext(QuanAssistantListFragmentActivity.class);
        View noticeList = notices.findViewById(android.R.id.content);
        // The notice list is laid out on each poll, so rows bound after the push have readable
        // text.
        assertTrue(waitUntil(() -> {
            layout(noticeList);
            return findText(noticeList, "Storm warning tonight") != null;
        }));
        View row = findText(noticeList, "Storm warning tonight");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // Within the notice row, the tap goes to its root view, which opens the session.
        row.findViewById(R.id.root).performClick();
        NoteSessionDetailsAct session = startNext(NoteSessionDetailsAct.class);
        // (the talk's list is laid out alone: its page gives it no height of its own here)
        View talk = ((CusCanRefreshLayout) session.findViewById(R.id.cus_can_refresh_layout)).getRecyclerView();
        assertTrue(waitUntil(() -> {
            layout(talk);
            return findText(talk, "Storm warning tonight") != null;
        }));

        // An answer typed below goes to the home and joins the talk.
        BottomIMBar bar = session.findViewById(R.id.bottom);
        bar.getIM_Text_Edit().setText("Staying ashore");
        session.findViewById(R.id.IM_Text_Send).performClick();
        // Two notes: the office's first, then the answer, so get(1) is the answer.
        assertTrue(waitUntil(() -> backend.notesOf(home, aid).size() == 2));
        Map<String, Object> answer = backend.notesOf(home, aid).get(1);
        assertEquals("Staying ashore", answer.get("content"));
        // aid is boxed to a Long for equals, so the stored senderAid must be a Long too.
        assertEquals(aid, answer.get("senderAid"));
        assertTrue(waitUntil(() -> {
            // Each poll lets 500 ms pass and lays the talk out again until the answer's row
            // appears.
            advance(500);
            layout(talk);
            return findText(talk, "Staying ashore") != null;
        }));
    }

    @Test
    public void subscribesToAnAccountSharedInAChat() throws Exception {
        // The card of a subscription account is shared into a chat, and the account's page opens
        // from it. Subscribing, writing a note and cancelling are each checked on backend.
        String officeMobile = newMobile();
        long office = backend.registerAccount(officeMobile, "abc12345", "Harbour office");
        long account = backend.addSubscribeAccount(office, "Harbour news", "Weather and tides");
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Sailor");
        MainActivity main = loginToMain(mobile, "abc12345");
        SubscribeAccountRmsgListAct page = openSharedAccount(main, aid, officeMobile, office, account, "Harbour news");
        // The account's page: its header subscribes.
        View pageView = page.findViewById(android.R.id.content);
        // The header's subscribe label appears only after the page loads the account, so it is
        // waited for and then tapped.
        assertTrue(waitUntil(() -> findText(pageView, "个人订阅") != null));
        findText(pageView, "个人订阅").performClick();
        assertTrue(waitUntil(() -> "已订阅".equals(ShadowToast.getTextOfLatestToast())));
        // Subscribers are read back with membersOfHome on the account's id.
        assertTrue(backend.membersOfHome(account).contains(aid));

        // Its note button opens the subscriber's talk with the account, where a note is written.
        page.findViewById(R.id.floating_btn).performClick();
        NoteSessionDetailsAct talk = startNext(NoteSessionDetailsAct.class);
        BottomIMBar bar = talk.findViewById(R.id.bottom);
        bar.getIM_Text_Edit().setText("When does the ferry leave?");
        talk.findViewById(R.id.IM_Text_Send).performClick();
        assertTrue(waitUntil(() -> backend.notesOf(account, aid).size() == 1));
        assertEquals("When does the ferry leave?", backend.notesOf(account, aid).get(0).get("content"));
        // The talk is closed, so the next startNext takes the settings screen started from the
        // page below.
        talk.finish();

        // Its settings show the account and cancel the subscription.
        ((ViewGroup) pageView.findViewById(R.id.topbar).findViewById(R.id.right_button_frame)).getChildAt(1).performClick();
        SubscribeAccountSettingDetailAct settings = startNext(SubscribeAccountSettingDetailAct.class);
        TextView name = settings.findViewById(R.id.orgName);
        // contentEquals compares the TextView's CharSequence without needing it to be a String.
        assertTrue(waitUntil(() -> "Harbour news".contentEquals(name.getText())));
        settings.findViewById(R.id.rc_cancel_follow).performClick();
        // The settings close after cancelling, and the toast asserted next is the cancel toast.
        assertTrue(waitUntil(settings::isFinishing));
        assertEquals("已取消订阅", ShadowToast.getTextOfLatestToast());
        assertFalse(backend.membersOfHome(account).contains(aid));
    }

    @Test
    public void publishesANoteToSubscribersOfItsAccount() throws Exception {
        String mobile = newMobile();
        long office = backend.registerAccount(mobile, "abc12345", "Ferry office");
        long account = backend.addSubscribeAccount(office, "Ferry times", "Crossings");
        String riderMobile = newMobile();
        long rider = backend.registerAccount(riderMobile, "abc12345", "Rider");
        backend.addHomeMember(account, rider);
        MainActivity main = loginToMain(mobile, "abc12345");
        // A subscriber shares the account back to its office, whose page opens from the card.
        SubscribeAccountRmsgListAct page = openSharedAccount(main, office, riderMobile, rider, account, "Ferry times");
        // The floating button gets its click listener only after the page has loaded, so the tap
        // waits for that.
        assertTrue(waitUntil(() -> page.findViewById(R.id.floating_btn).hasOnClickListeners()));
        page.findViewById(R.id.floating_btn).performClick();
        // The started intent is checked by class name, then the talks screen is built from it. Its
        // controller is kept, so pause and resume can make it reload later.
        Intent openTalks = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubscribeAccountNoteListAct.class.getName(), openTalks.getComponent().getClassName());
        ActivityController<SubscribeAccountNoteListAct> talksScreen = Robolectric.buildActivity(SubscribeAccountNoteListAct.class, openTalks).setup();
        SubscribeAccountNoteListAct talks = talksScreen.get();
        ((ViewGroup) talks.findViewById(android.R.id.content).findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        BasePublishNotetAct publish = startNext(BasePublishNotetAct.class);
        View send = ((Topbar) publish.findViewById(android.R.id.content).findViewById(R.id.topbar)).getButtonLayout(4);

        // The content is checked before the members, so an empty form gives the content toast
        // first.
        send.performClick();
        assertEquals("请填写内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.above_content)).setText("No crossings tomorrow");
        send.performClick();
        assertEquals("请选择群成员！", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.layout_group_member).performClick();
        // The member picker is built from the publish screen's own request intent. Its result,
        // after picking the rider and confirming with topbar button 4, is fed back to that
        // request.
        Intent askMembers = shadowOf(publish).getNextStartedActivityForResult().intent;
        SubscribeAccountMemberListAct pick = Robolectric.buildActivity(SubscribeAccountMemberListAct.class, askMembers).setup().get();
        assertTrue(waitUntil(() -> ImChatTest.find(pick.getWindow().getDecorView(), "Rider") != null));
        ImChatTest.click(pick.getWindow().getDecorView(), "Rider");
        ((Topbar) pick.findViewById(R.id.topbar)).getButtonLayout(4).performClick();
        shadowOf(publish).receiveResult(askMembers, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        send.performClick();

        assertTrue(waitUntil(() -> backend.notesOf(account, rider).size() == 1));
        assertEquals("No crossings tomorrow", backend.notesOf(account, rider).get(0).get("content"));
        // Back on the account's talks, the rider's talk is listed.
        talksScreen.pause().resume();
        assertTrue(waitUntil(() -> {
            layout(talks.findViewById(android.R.id.content));
            return findText(talks.findViewById(android.R.id.content), "No crossings tomorrow") != null;
        }));

        // A place is sent the same way: the location panel asks the place picker for it.
        ((ViewGroup) talks.findViewById(android.R.id.content).findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        BasePublishNotetAct again = startNext(BasePublishNotetAct.class);
        // The location toggle puts a LocationFragment under the tag TAG_ABOVE_FRAGMENT, and that
        // fragment launches the place picker for a result.
        again.findViewById(R.id.iv_toggle_location).performClick();
        assertTrue(waitUntil(() -> again.getSupportFragmentManager().findFragmentByTag("TAG_ABOVE_FRAGMENT") instanceof LocationFragment));
        Intent askPlace = shadowOf(again).getNextStartedActivityForResult().intent;
        // The reply carries the title and position under the keys the location fragment reads;
        // 39.92 and 116.41 are the latitude and longitude passed.
        shadowOf(again).receiveResult(askPlace, Activity.RESULT_OK, new Intent().putExtra("key_return_title2", "Pier 3")
                .putExtra("key_return_position_lat", 39.92).putExtra("key_return_position_lng", 116.41));
        again.findViewById(R.id.layout_group_member).performClick();
        Intent askAgain = shadowOf(again).getNextStartedActivityForResult().intent;
        SubscribeAccountMemberListAct pickAgain = Robolectric.buildActivity(SubscribeAccountMemberListAct.class, askAgain).setup().get();
        assertTrue(waitUntil(() -> ImChatTest.find(pickAgain.getWindow().getDecorView(), "Rider") != null));
        ImChatTest.click(pickAgain.getWindow().getDecorView(), "Rider");
        ((Topbar) pickAgain.findViewById(R.id.topbar)).getButtonLayout(4).performClick();
        shadowOf(again).receiveResult(askAgain, Activity.RESULT_OK, shadowOf(pickAgain).getResultIntent());
        ((Topbar) again.findViewById(android.R.id.content).findViewById(R.id.topbar)).getButtonLayout(4).performClick();
        assertTrue(waitUntil(() -> backend.notesOf(account, rider).size() == 2));
        // The stored content is the place title behind a fixed prefix, and filePath carries the
        // coordinates, so the longitude 116.41 is found in it.
        assertEquals("[位置]Pier 3", backend.notesOf(account, rider).get(1).get("content"));
        assertTrue(backend.notesOf(account, rider).get(1).get("filePath").toString().contains("116.41"));

        // A voice note: the voice panel opens the recorder, whose clip is uploaded and sent.
        new MediaTest().deviceAudio();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ((ViewGroup) talks.findViewById(android.R.id.content).findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        BasePublishNotetAct voice = startNext(BasePublishNotetAct.class);
        voice.findViewById(R.id.iv_toggle_voice).performClick();
        // The voice toggle puts a VoiceFragment under the same tag, and it launches the recorder
        // screen for a result.
        assertTrue(waitUntil(() -> voice.getSupportFragmentManager().findFragmentByTag("TAG_ABOVE_FRAGMENT") instanceof VoiceFragment));
        Intent askVoice = shadowOf(voice).getNextStartedActivityForResult().intent;
        NotePublishVoiceAct recorder = Robolectric.buildActivity(NotePublishVoiceAct.class, askVoice).setup().get();
        // The record button is held for 2000 ms. The recorder then finishes with its result, which
        // is handed back to the publish screen.
        MediaTest.holdVoiceButton(recorder.findViewById(R.id.voice_input), 2000);
        assertTrue(waitUntil(recorder::isFinishing));
        shadowOf(voice).receiveResult(askVoice, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        voice.findViewById(R.id.layout_group_member).performClick();
        Intent askVoiceMembers = shadowOf(voice).getNextStartedActivityForResult().intent;
        SubscribeAccountMemberListAct pickVoice = Robolectric.buildActivity(SubscribeAccountMemberListAct.class, askVoiceMembers).setup().get();
        assertTrue(waitUntil(() -> ImChatTest.find(pickVoice.getWindow().getDecorView(), "Rider") != null));
        ImChatTest.click(pickVoice.getWindow().getDecorView(), "Rider");
        ((Topbar) pickVoice.findViewById(R.id.topbar)).getButtonLayout(4).performClick();
        shadowOf(voice).receiveResult(askVoiceMembers, Activity.RESULT_OK, shadowOf(pickVoice).getResultIntent());
        ((Topbar) voice.findViewById(android.R.id.content).findViewById(R.id.topbar)).getButtonLayout(4).performClick();
        assertTrue(waitUntil(() -> backend.notesOf(account, rider).size() == 3));
        Map<String, Object> voiceNote = backend.notesOf(account, rider).get(2);
        // The third note is the voice clip; its fileType and uploaded path are checked.
        assertEquals(3, voiceNote.get("fileType"));
        assertTrue(voiceNote.get("filePath").toString().startsWith("/upload/"));

        // The talk shows it as a voice note; in the talk, its row fetches the clip and plays it.
        talksScreen.pause().resume();
        View talksView = talks.findViewById(android.R.id.content);
        assertTrue(waitUntil(() -> {
            layout(talksView);
            return findText(talksView, "[语音]") != null;
        }));
        View talkRow = findText(talksView, "[语音]");
        // The voice talk's row is the ancestor of its label that is a direct RecyclerView child,
        // and its root opens the session.
        while (!(talkRow.getParent() instanceof RecyclerView)) {
            talkRow = (View) talkRow.getParent();
        }
        talkRow.findViewById(R.id.root).performClick();
        NoteSessionDetailsAct session = startNext(NoteSessionDetailsAct.class);
        RecyclerView talk = ((CusCanRefreshLayout) session.findViewById(R.id.cus_can_refresh_layout)).getRecyclerView();
        // Every media source reports a 2000 ms duration and a 0 ms preparation delay, so the
        // fetched clip can be prepared and played in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        assertTrue(waitUntil(() -> {
            layout(talk);
            return voiceRow(talk) != null;
        }));
        // Tapping the voice row's click_frame starts playback, and the visible seek bar is taken
        // as the sign that it plays.
        voiceRow(talk).findViewById(R.id.click_frame).performClick();
        assertTrue(waitUntil(() -> {
            layout(talk);
            return voiceRow(talk).findViewById(R.id.voice_seek_bar).getVisibility() == View.VISIBLE;
        }));
    }

    @Test
    public void publishesAMomentInItsAccount() throws Exception {
        String mobile = newMobile();
        long office = backend.registerAccount(mobile, "abc12345", "Ferry office");
        long account = backend.addSubscribeAccount(office, "Ferry news", "Crossings");
        String riderMobile = newMobile();
        long rider = backend.registerAccount(riderMobile, "abc12345", "Rider");
        MainActivity main = loginToMain(mobile, "abc12345");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SubscribeAccountRmsgListAct page = openSharedAccount(main, office, riderMobile, rider, account, "Ferry news");
        View pageView = page.findViewById(android.R.id.content);
        // The account's creator publishes into it from its page.
        assertTrue(waitUntil(() -> ((ViewGroup) pageView.findViewById(R.id.topbar).findViewById(R.id.right_button_frame))
                .getChildCount() == 3));
        ((ViewGroup) pageView.findViewById(R.id.topbar).findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        OrganizePublishMomentAct moment = startNext(OrganizePublishMomentAct.class);
        View send = ((Topbar) moment.findViewById(android.R.id.content).findViewById(R.id.topbar)).getButtonLayout(4);

        send.performClick();
        // An empty moment is refused before any picture check.
        assertEquals("此刻你想说些什么!", ShadowToast.getTextOfLatestToast());
        ((EditText) moment.findViewById(R.id.et_content)).setText("New timetable from Monday");
        RecyclerView pictures = moment.findViewById(R.id.rv_img);
        // The picture grid is laid out, so its first cell exists; that cell's img_root opens the
        // chooser.
        layout(pictures);
        pictures.getChildAt(0).findViewById(R.id.img_root).performClick();
        ListView pickFrom = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        pickFrom.performItemClick(null, 0, 0);
        File picture = File.createTempFile("timetable", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        // The mime type is set on this media, unlike the club's picture.
        media.setMimeType("image/png");
        Intent picked = shadowOf(moment).getNextStartedActivityForResult().intent;
        shadowOf(moment).receiveResult(picked, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media))));
        send.performClick();

        assertTrue(waitUntil(() -> backend.postsOf(office).stream().anyMatch(p -> "New timetable from Monday".equals(p.get("content")))));
        // get(0) is the moment just made, since this new office has no other post; organizationId
        // ties it to the account.
        Map<String, Object> post = backend.postsOf(office).get(0);
        assertEquals(account, post.get("organizationId"));
        assertTrue(post.get("mediaList").toString().contains("/upload/"));
    }

    /**
     * Another account shares a subscription account's card in a chat with aid, as the account's
     * share button sends it; aid opens the chat from the message tab and the card opens the page.
     */
    private static SubscribeAccountRmsgListAct openSharedAccount(MainActivity main, long aid, String sharerMobile, long sharer,
                                                               long account, String name) throws Exception {
        // Calls still pending from login finish before the friendship is made, so the start's
        // friend list is the one without the sharer.
        finishCalls(); // the start's friend list lands before the two become friends
        backend.makeFriends(aid, sharer);
        assertTrue("push session", waitUntil(() -> push.connectedAccounts().contains(aid)));
        // For example, account 12 named Ferry news gives {"homeCard":{"id":12,"name":"Ferry
        // news","privacy":8,"logo":""}}. The name goes in without escaping.
        String card = "{\"homeCard\":{\"id\":" + account + ",\"name\":\"" + name + "\",\"privacy\":8,\"logo\":\"\"}}";
        // The card goes out from the sharer's phone as message/sendIm with fileType 35. The
        // content is the account id, and the ext JSON is URL-encoded because it travels in a form
        // body.
        ImTest.onOtherPhone(sharerMobile, sharer, "message/sendIm", "receiverAccountId=" + aid + "&homeId=0&fileType=35&content="
                + account + "&ext=" + java.net.URLEncoder.encode(card, "UTF-8"));
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // The message tab's list must have a first row with a chat row in it before that row is
        // tapped.
        assertTrue(waitUntil(() -> rows.getChildCount() > 0 && ImTest.rowOf(rows.getChildAt(0)) != null));
        // the app met the sharer as no friend yet: the chat is under the tab's fans' messages
        ImTest.rowOf(rows.getChildAt(0)).performClick();
        StrangerChatListAct fans = startNext(StrangerChatListAct.class);
        RecyclerView fanRows = fans.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> fanRows.getChildCount() > 0 && ImTest.rowOf(fanRows.getChildAt(0)) != null));
        ImTest.rowOf(fanRows.getChildAt(0)).performClick();
        // The chat is opened with ImTest's startNextLink, not startNext.
        GroupSingleIMConverDetailsActivity chat = ImTest.startNextLink(GroupSingleIMConverDetailsActivity.class);
        View chatList = chat.findViewById(R.id.springView).findViewById(R.id.im_list);
        assertTrue(waitUntil(() -> {
            layout(chatList);
            // The chat list is laid out on each poll until a subscribe card view is bound in it;
            // the first one is tapped.
            return firstOf(chatList, CusIMSubscribeCardView.class) != null;
        }));
        firstOf(chatList, CusIMSubscribeCardView.class).performClick();
        return startNext(SubscribeAccountRmsgListAct.class);
    }

    /** Opens the club list as the feed tab does: its menu button opens the drawer, whose clubs row opens the list. */
    private static RmsgChannelListActivity openClubs(MainActivity main) {
        // The drawer row is found by the clubs label, and the list it opens is taken with
        // startNext.
        openDrawerRow(main, "俱乐部");
        return startNext(RmsgChannelListActivity.class);
    }

    /** The club list's rows, laid out (its pager sits in a list row that has no height of its own here). */
    private static View clubRows(View root) {
        // Depth-first: the first RecyclerView whose adapter is a ChannelAdapter is laid out and
        // returned. Null is returned when no such list exists under root, so callers wait on
        // findText against a null root only while loading.
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof ChannelAdapter) {
            layout(root);
            return root;
        }
        if (root instanceof ViewGroup) {
            // Children are tried in index order, and the first match found in any subtree ends the
            // search.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clubRows(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the posts the post lists under the root hold. */
    private static List<String> listed(View root) {
        // Every CommonRmsgAdapter found is read, and children are still searched after a match.
        // Texts from several lists are concatenated in depth-first order, and an empty list means
        // none was found.
        List<String> texts = new ArrayList<>();
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof CommonRmsgAdapter) {
            // The adapter's data is read instead of its rows, so posts not yet laid out are
            // included.
            for (Rmsg m : ((CommonRmsgAdapter) ((RecyclerView) root).getAdapter()).getData()) {
                texts.add(m.getContent());
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(listed(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row of the talk that shows a voice note. */
    private static View voiceRow(RecyclerView talk) {
        // Only rows currently attached to the list are checked. The first whose voice_frame exists
        // and is VISIBLE is returned, else null.
        for (int i = 0; i < talk.getChildCount(); i++) {
            View voice = talk.getChildAt(i).findViewById(R.id.voice_frame);
            if (voice != null && voice.getVisibility() == View.VISIBLE) {
                return talk.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the field, then types into it. */
    private static void typeInto(EditText field, String text) {
        // The field takes focus before its text is set, as a user's tap would give it.
        field.requestFocus();
        field.setText(text);
    }
}
