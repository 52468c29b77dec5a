/*
 * Robolectric tests drive the app's circle ("home"), watch-room and topic-room screens against the
 * test `backend`. Each test seeds accounts, homes and rooms in the backend, logs in, and follows
 * the activities that clicks start; it then checks both what the screens show and what the backend
 * stored. Started screens are taken with startNext. Where a result must come back, the test
 * instead reads the started intent from the application shadow, builds that activity from it, and
 * hands its result to the caller with receiveResult, because the two activities are built
 * separately. Loads that finish later are awaited through waitUntil conditions, and rowWithText
 * with holds finds list rows by their text.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.activity.AllHotWatchRoomListAct;
import com.calnonia.ismpbc.activity.ArticleCircleEditInfoAct;
import com.calnonia.ismpbc.activity.ArticleCircleInfoAct;
import com.calnonia.ismpbc.activity.ConfirmJoinHomeAct;
import com.calnonia.ismpbc.activity.CreateCircleAct;
import com.calnonia.ismpbc.activity.CreateWatchRoomAct;
import com.calnonia.ismpbc.activity.GroupAddAdminAct;
import com.calnonia.ismpbc.activity.GroupIntroduceEditAndPublishAct;
import com.calnonia.ismpbc.activity.GroupManagementTeamAct;
import com.calnonia.ismpbc.activity.GroupManagerSettingAct;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.PublicEditAct;
import com.calnonia.ismpbc.activity.SearchGlobalHomeAct;
import com.calnonia.ismpbc.activity.SearchWatchRoomAct;
import com.calnonia.ismpbc.activity.SelectContactForCreateWatchRoomAct;
import com.calnonia.ismpbc.activity.TalkGroupIMConverDetailsActivity;
import com.calnonia.ismpbc.activity.TopicRoomListAct;
import com.calnonia.ismpbc.activity.WatchRoomAct;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.view.CusBestImSetForFaceChatView;
import com.calnonia.ismpbc.view.CusSmallIconView;
import com.calnonia.ismpbc.view.CusWatchRoomView;
import com.calnonia.plugin.qrcode.QrCodeScanner;
import com.calnonia.plugin.qrcode.QrcodeConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Circles ("homes"), watch rooms, topic rooms. */
public class CircleTest extends AppTestBase {

    /**
     * One password for every account these tests register, so each loginToMain call matches its
     * registration.
     */
    private static final String PWD = "abc12345";

    /** What the scanner hands over for a home's invitation code. */
    private static ConfirmJoinHomeAct scanHomeCode(MainActivity main, long homeId) {
        // Builds the text a scanned home code would carry: the group base URL, then "?homeId=" and
        // the id; for home 42 the text ends in "?homeId=42".
        String code = QrcodeConfig.BASE_GROUP_URL + "?homeId=" + homeId;
        // Passes the text to the application's scan handler as a QR-code zxing Result with no raw
        // bytes or result points; the trailing 0 and false are passed as they stand.
        GroupApplication.getInstance2().onScanResult(main, new Result(code, null, null, BarcodeFormat.QR_CODE), 0, false);
        // The handler is expected to have started ConfirmJoinHomeAct, which startNext picks up as
        // the next activity.
        ConfirmJoinHomeAct act = startNext(ConfirmJoinHomeAct.class);
        // The home's details arrive after the screen opens. Waiting for content_frame to turn
        // visible lets callers read home_name or press join on a filled screen.
        assertTrue("home shown", waitUntil(() -> act.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE));
        return act;
    }

    /**
     * Two homes of one owner, one priced 0 and one priced 30. The guest's join succeeds on the
     * free one and is refused on the priced one, because nothing has been paid.
     */
    @Test
    public void joinsAHomeFromItsCodeButNotAPricedOneUnpaid() {
        long owner = backend.registerAccount(newMobile(), PWD, "Owner");
        long free = backend.createHome(owner, "Open home", 0);
        long priced = backend.createHome(owner, "Paid home", 30);
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, PWD, "Guest");
        MainActivity main = loginToMain(mobile, PWD);

        ConfirmJoinHomeAct act = scanHomeCode(main, free);
        assertEquals("Open home", ((TextView) act.findViewById(R.id.home_name)).getText().toString());
        act.findViewById(R.id.join).performClick();
        assertTrue("joined", waitUntil(() -> backend.membersOfHome(free).contains(aid)));

        act = scanHomeCode(main, priced);
        act.findViewById(R.id.join).performClick();
        // String.valueOf turns the null that getTextOfLatestToast gives before any toast into
        // "null", so contains() can be called on every poll.
        assertTrue("refused unpaid", waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("尚未支付")));
        // This is checked once the refusal toast has shown, so a late join would also fail the
        // test.
        assertFalse(backend.membersOfHome(priced).contains(aid));
    }

    /**
     * Host and guest are made friends first so the guest appears in the contact picker; the room
     * is expected to store both as members.
     */
    @Test
    public void createsAWatchRoomThatTheRoomListShows() {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, PWD, "Host");
        long guest = backend.registerAccount(newMobile(), PWD, "Guest");
        backend.makeFriends(aid, guest);
        loginToMain(mobile, PWD);
        WatchRoomAct rooms = Robolectric.buildActivity(WatchRoomAct.class).setup().get();
        ViewGroup buttons = rooms.findViewById(R.id.right_button_frame);
        // The top bar's buttons are added after the screen loads; the test waits for two and uses
        // the first, which opens the popup menu.
        assertTrue(waitUntil(() -> buttons.getChildCount() == 2));
        buttons.getChildAt(0).performClick();
        // The menu is a popup window rather than a dialog, so it is reached through the
        // application shadow's latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.create_watch_room_frame).performClick();
        CreateWatchRoomAct create = startNext(CreateWatchRoomAct.class);
        ((EditText) create.findViewById(R.id.name_edit)).setText("Film night");
        ((EditText) create.findViewById(R.id.desc_edit)).setText("Old films");
        // A friend is invited as a guest.
        create.findViewById(R.id.select_friend_frame).performClick();
        // The picker's intent is taken directly instead of through startNext because the same
        // intent must be handed back to receiveResult on the create screen.
        Intent pickIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelectContactForCreateWatchRoomAct pick = Robolectric.buildActivity(SelectContactForCreateWatchRoomAct.class,
                pickIntent).setup().get();
        RecyclerView friends = pick.findViewById(R.id.recyclerView);
        assertTrue("friends offered", waitUntil(() -> rowWithText(friends, R.id.name, "Guest") != null));
        rowWithText(friends, R.id.name, "Guest").performClick();
        ((Topbar) pick.findViewById(R.id.topbar)).getRightArea(4).performClick();
        // The picker's result code and intent are delivered to the create screen by hand, since
        // the picker was built on its own.
        shadowOf(create).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        ((Topbar) create.findViewById(R.id.topbar)).getRightArea(4).performClick();
        // The backend should hold exactly one home with the new name; more than one would mean the
        // submit ran twice.
        assertTrue("room stored", waitUntil(() -> backend.homesNamed("Film night").size() == 1));
        // The member order checked is host first, then the invited guest.
        assertEquals(Arrays.asList(aid, guest), backend.membersOfHome(backend.homesNamed("Film night").get(0)));

        RecyclerView list = rooms.findViewById(R.id.recyclerView);
        // The list on the first rooms screen is checked for at least one row; its adapter may
        // still be null while it loads.
        assertTrue("listed", waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
    }

    @Test
    public void findsAWatchRoomAndEntersIt() {
        long owner = backend.registerAccount(newMobile(), PWD, "Owner");
        long room = backend.createWatchRoom(owner, "Jazz room");
        loggedIn("Visitor");
        WatchRoomAct rooms = Robolectric.buildActivity(WatchRoomAct.class).setup().get();
        ViewGroup buttons = rooms.findViewById(R.id.right_button_frame);
        buttons.getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.find_watch_room_frame).performClick();
        AllHotWatchRoomListAct hot = startNext(AllHotWatchRoomListAct.class);
        RecyclerView list = hot.findViewById(R.id.recyclerView);
        assertTrue("room found", waitUntil(() -> list.getAdapter().getItemCount() > 0));
        // Measuring, then laying the list out 1080 wide and 10000 tall, gives every row a view
        // holder, so the loop can read each row's name.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        // at stays -1 when no row is named "Jazz room"; if several match, the last index wins.
        int at = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if ("Jazz room".equals(((TextView) row.itemView.findViewById(R.id.name)).getText().toString())) {
                at = i;
            }
        }
        assertTrue("listed by name", at >= 0);
        list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.content_frame).performClick();
        // peekNextStartedActivity reads the next started intent without taking it off the queue,
        // so each poll sees the same intent. Entry counts as done when its imGroupId equals the
        // room id.
        assertTrue("entered", waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getLongExtra("imGroupId", 0) == room;
        }));
    }

    @Test
    public void aRoomsEssenceSetIsShownInItsChat() {
        long owner = backend.registerAccount(newMobile(), PWD, "Owner");
        long room = backend.createWatchRoom(owner, "Film room");
        // The post's JSON attachment has type 2 with a file path and an image path, and the
        // essence set built next points to this post by its id as a string.
        long clip = backend.addHomePost(owner, room, "opening scene",
                "[{\"type\":2,\"filePath\":\"/upload/scene.mp4\",\"fileImagePath\":\"/upload/scene.jpg\"}]");
        // the set is told in the room's chat, as a message of its maker
        backend.createBestIm(owner, room, String.valueOf(clip), "best of the week");
        // The viewer logs in and is then added as a member, so on entering the room they see its
        // chat.
        long aid = loggedIn("Viewer");
        backend.addHomeMember(room, aid);
        WatchRoomAct rooms = Robolectric.buildActivity(WatchRoomAct.class).setup().get();
        ((ViewGroup) rooms.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.find_watch_room_frame).performClick();
        RecyclerView hot = startNext(AllHotWatchRoomListAct.class).findViewById(R.id.recyclerView);
        assertTrue("room found", waitUntil(() -> rowWithText(hot, R.id.name, "Film room") != null));
        rowWithText(hot, R.id.name, "Film room").findViewById(R.id.content_frame).performClick();
        // Entering from the hot list is expected to open the group chat. The check after this line
        // ties the chat to this room through its imGroupId extra.
        TalkGroupIMConverDetailsActivity chat = ImTest.startNextLink(TalkGroupIMConverDetailsActivity.class);
        assertEquals(room, chat.getIntent().getLongExtra("imGroupId", 0));
        // its row is the other side's video-set card
        assertTrue("set shown", waitUntil(() -> {
            // On each poll the chat's im_list is laid out again, so rows bound since the last poll
            // get sizes before the set card is looked up.
            View list = chat.findViewById(R.id.springView).findViewById(R.id.im_list);
            layout(list);
            View set = list.findViewById(R.id.video_feed_set);
            // The card must be the set widget, shown, with a nonzero height, and must show the
            // set's title text.
            return set instanceof CusBestImSetForFaceChatView && set.isShown() && set.getHeight() > 0
                    && ImTest.shows(set, "best of the week");
        }));
    }

    @Test
    public void entersATopicRoomOfAHome() {
        long owner = backend.registerAccount(newMobile(), PWD, "Owner");
        // The watch room stands in as the home that owns the topic room added next.
        long home = backend.createWatchRoom(owner, "Debates");
        long topic = backend.addTopicRoom(home, "Best film of the year");
        long aid = loggedIn("Talker");
        backend.addHomeMember(home, aid);
        // The room list's entry loads the home and opens its room; nothing opens the topic list
        // itself, so the test starts it with the home's id.
        WatchRoomAct rooms = Robolectric.buildActivity(WatchRoomAct.class).setup().get();
        ((ViewGroup) rooms.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.find_watch_room_frame).performClick();
        RecyclerView hot = startNext(AllHotWatchRoomListAct.class).findViewById(R.id.recyclerView);
        assertTrue("room found", waitUntil(() -> rowWithText(hot, R.id.name, "Debates") != null));
        rowWithText(hot, R.id.name, "Debates").findViewById(R.id.content_frame).performClick();
        assertTrue("room entered", waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getLongExtra("imGroupId", 0) == home;
        }));
        // The topic list is started directly with the home's id in the homeId extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicRoomListAct.class).putExtra("homeId", home);
        TopicRoomListAct act = Robolectric.buildActivity(TopicRoomListAct.class, intent).setup().get();
        RecyclerView list = act.findViewById(R.id.recyclerView);
        // Exactly one topic was added to this home, so the list must hold one row.
        assertTrue("topics listed", waitUntil(() -> list.getAdapter().getItemCount() == 1));
        list.measure(0, 0);
        // The list is laid out so row 0 has a view holder whose name and root views can be used.
        list.layout(0, 0, 1080, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Best film of the year", ((TextView) row.findViewById(R.id.topic_room_name)).getText().toString());
        // Tapping the row joins the topic room. The screen then finishes, the backend records the
        // membership, and the result intent carries the topic's id as topicId.
        row.findViewById(R.id.root).performClick();
        assertTrue("joined", waitUntil(act::isFinishing));
        assertTrue(backend.inTopicRoom(topic, aid));
        assertEquals(topic, shadowOf(act).getResultIntent().getLongExtra("topicId", 0));
    }

    /** The row of a list whose text view holds the text, after laying the list out. */
    private static View rowWithText(RecyclerView list, int textId, String text) {
        // The list is laid out 10000 tall before the search, so the rows asked for here are given
        // view holders. Because the method returns null when nothing matches, it can serve as a
        // waitUntil condition.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // A holder can still be null for a position with no laid-out row; such a row leaves t
            // null and is skipped.
            View t = row == null ? null : row.itemView.findViewById(textId);
            // && binds before ||. A row matches when its textId view is a TextView containing the
            // text, or when it has a textId view of any kind and some TextView anywhere in the row
            // contains the text. For example, a name inside a custom name-and-degree widget is
            // caught by holds.
            if (t instanceof TextView && ((TextView) t).getText().toString().contains(text)
                    || row != null && t != null && holds(row.itemView, text)) {
                return row.itemView;
            }
        }
        return null;
    }

    /** Whether a text view inside the view shows the text (a name may sit in a name-and-degree widget). */
    private static boolean holds(View view, String text) {
        // Any TextView subclass, such as a Button or an EditText, counts here. The match is a
        // substring, so "Guest" is found in "Guest Lv2".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        // A depth-first walk over the children that stops at the first match; a view that is
        // neither a TextView nor a ViewGroup gives false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The creator promotes a member to admin through the picker and then removes them. In these
     * steps the screen's count is one more than the backend's admin list: (1) with none, (2) with
     * the helper.
     */
    @Test
    public void theCreatorAddsAndRemovesAnAdmin() {
        String mobile = newMobile();
        long owner = backend.registerAccount(mobile, PWD, "Chief");
        long home = backend.createHome(owner, "Club", 0);
        long helper = backend.registerAccount(newMobile(), PWD, "Helper");
        backend.addHomeMember(home, helper);
        loginToMain(mobile, PWD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupManagementTeamAct.class).putExtra("homeId", home);
        GroupManagementTeamAct team = Robolectric.buildActivity(GroupManagementTeamAct.class, intent).setup().get();
        TextView count = team.findViewById(R.id.adminNum);
        // The count text starts at (1) before any admin has been added.
        assertTrue(waitUntil(() -> count.getText().toString().equals("当前管理员(1)")));

        team.findViewById(R.id.addAdmin).performClick();
        // The picker's intent is kept so its result can be fed back to the team screen with
        // receiveResult.
        Intent pickIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GroupAddAdminAct pick = Robolectric.buildActivity(GroupAddAdminAct.class, pickIntent).setup().get();
        RecyclerView people = pick.findViewById(R.id.recyclerView);
        assertTrue("members offered", waitUntil(() -> rowWithText(people, R.id.name, "Helper") != null));
        rowWithText(people, R.id.name, "Helper").performClick();
        ((Topbar) pick.findViewById(R.id.topbar)).getRightArea(4).performClick();
        // Confirming in the picker finishes it right away, before anything is stored; the add
        // happens once the team screen gets the result.
        assertTrue(pick.isFinishing());
        shadowOf(team).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertTrue("admin added", waitUntil(() -> backend.adminsOfHome(home).contains(helper)));
        assertTrue(waitUntil(() -> count.getText().toString().equals("当前管理员(2)")));

        RecyclerView admins = team.findViewById(R.id.recyclerView);
        // The admin's row is found by its mgrName text containing the given label, and that row's
        // removeAdmin button is pressed.
        rowWithText(admins, R.id.mgrName, "管理员").findViewById(R.id.removeAdmin).performClick();
        assertTrue("admin removed", waitUntil(() -> backend.adminsOfHome(home).isEmpty()));
        assertTrue(waitUntil(() -> count.getText().toString().equals("当前管理员(1)")));
    }

    @Test
    public void theHostRewritesTheRoomIntroduction() {
        String mobile = newMobile();
        long host = backend.registerAccount(mobile, PWD, "Host");
        long room = backend.createWatchRoom(host, "Poetry");
        loginToMain(mobile, PWD);
        // The description is first set through the API, so the edit screen has a stored text to
        // load; no callback is passed.
        AldeRioApi.updateGroupDes(room, "Poems", null);
        assertTrue(waitUntil(() -> "Poems".equals(backend.homeField(room, "des"))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupIntroduceEditAndPublishAct.class)
                .putExtra("homeId", room);
        GroupIntroduceEditAndPublishAct edit = Robolectric.buildActivity(GroupIntroduceEditAndPublishAct.class, intent)
                .setup().get();
        EditText text = edit.findViewById(R.id.et_content);
        // The field is filled asynchronously, so the test waits for the stored text before
        // overwriting it.
        assertTrue("loaded", waitUntil(() -> "Poems".equals(text.getText().toString())));
        text.setText("Poems read aloud on Fridays");
        ((Topbar) edit.findViewById(R.id.topbar)).getRightArea(Topbar.POSITION_RIGHT).performClick();
        assertTrue("saved", waitUntil(() -> "Poems read aloud on Fridays".equals(backend.homeField(room, "des"))));
        assertTrue(waitUntil(edit::isFinishing));
        // After the save the screen finishes, and the last toast must be exactly this text.
        assertEquals("已修改", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A home priced 30 gets approval turned on from the manager settings, and the price must stay
     * 30.
     */
    @Test
    public void theCreatorTurnsOnApprovalAndThePriceStays() {
        String mobile = newMobile();
        long owner = backend.registerAccount(mobile, PWD, "Keeper");
        long home = backend.createHome(owner, "Guild", 30);
        MainActivity main = loginToMain(mobile, PWD);
        // Entering the home (here from its code) loads it into the app's group cache.
        scanHomeCode(main, home).findViewById(R.id.join).performClick();
        assertTrue("entered", waitUntil(() -> AldeRioController.getInstance().findInfo(home) != null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupManagerSettingAct.class)
                .putExtra("homeId", home).putExtra("privacy", 6);
        GroupManagerSettingAct settings = Robolectric.buildActivity(GroupManagerSettingAct.class, intent).setup().get();
        CusSettingBar approval = settings.findViewById(R.id.invite_confirm_frame);
        // The approval box opens checked. Clicking it is expected to store approvalFlag 1.
        assertTrue(approval.getCheckBox().isChecked());
        approval.getCheckBox().performClick();
        // homeField returns an object, so the flag is compared against the Integer 1, and the
        // price below against the Long 30.
        assertTrue("approval on", waitUntil(() -> Integer.valueOf(1).equals(backend.homeField(home, "approvalFlag"))));
        assertEquals(30L, backend.homeField(home, "price"));
    }

    @Test
    public void searchesAWatchRoomByNameAndFollowsIt() {
        long owner = backend.registerAccount(newMobile(), PWD, "Owner");
        long room = backend.createWatchRoom(owner, "Chess corner");
        long aid = loggedIn("Player");
        WatchRoomAct rooms = Robolectric.buildActivity(WatchRoomAct.class).setup().get();
        ((ViewGroup) rooms.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_watch_room_frame).performClick();
        SearchGlobalHomeAct global = startNext(SearchGlobalHomeAct.class);
        global.findViewById(R.id.tv_watch_room).performClick();
        SearchWatchRoomAct search = startNext(SearchWatchRoomAct.class);
        ((EditText) search.findViewById(R.id.EditText_Search)).setText("Chess");
        // The clock is moved 600 ms after typing, so whatever the search screen schedules after
        // input has run before the results are checked.
        advance(600);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // Only the room named "Chess corner" matches "Chess", so the list must hold exactly one
        // row.
        assertTrue("found", waitUntil(() -> list.getAdapter().getItemCount() == 1));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        // The list is laid out first, so row 0 has a holder whose custom room view exposes the
        // follow button.
        CusWatchRoomView row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cus_watch_room);
        row.getCusFollowStateButton().performClick();
        // The follow button opens a dialog; its tv_attention entry is what sends the follow.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_attention).performClick();
        assertTrue("followed", waitUntil(() -> backend.followersOfHome(room).contains(aid)));
        assertTrue(waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void createsACircle() {
        long aid = loggedIn("Owner");
        CreateCircleAct act = Robolectric.buildActivity(CreateCircleAct.class).setup().get();
        ((EditText) act.findViewById(R.id.et_circle_name)).setText("Hikers 38");
        ((EditText) act.findViewById(R.id.et_circle_intro)).setText("weekends");
        Topbar topbar = act.findViewById(R.id.topbar);
        ((ViewGroup) topbar.getContainer(4)).getChildAt(0).findViewById(R.id.submit_button_text).performClick();
        assertTrue("home stored", waitUntil(() -> backend.homesNamed("Hikers 38").size() == 1));
        long homeId = backend.homesNamed("Hikers 38").get(0);
        // The creator must be the first member stored for the new home.
        assertEquals(aid, (long) backend.membersOfHome(homeId).get(0));
    }

    @Test
    public void circleInfoShowsTheMembersAndTheCreatorEditsIt() {
        String mobile = newMobile();
        long owner = backend.registerAccount(mobile, PWD, "Founder");
        long home = backend.createHome(owner, "Readers", 0);
        backend.addHomeMember(home, backend.registerAccount(newMobile(), PWD, "Reader"));
        loginToMain(mobile, PWD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleCircleInfoAct.class)
                .putExtra("BUNDLE_KEY_HOME_ID", home);
        ArticleCircleInfoAct act = Robolectric.buildActivity(ArticleCircleInfoAct.class, intent).setup().get();
        RecyclerView grid = act.findViewById(R.id.guest_recycler);
        // Two members are expected: the founder and the one reader added.
        assertTrue("members listed", waitUntil(() -> grid.getAdapter().getItemCount() == 2));
        assertEquals("Readers", ((TextView) act.findViewById(R.id.circle_name)).getText().toString());
        assertEquals("Founder", ((TextView) act.findViewById(R.id.creator_name)).getText().toString());

        // the guests' invitation card carries the circle's guest code
        firstOf(act.findViewById(R.id.guest_bar), CusSmallIconView.class).performClick();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layout(menu);
        ((View) findText(menu, "生成卡片").getParent()).performClick();
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.qr_code);
        // The card's QR bitmap is decoded with the app's scanner. The text must start with the
        // guest URL, the home id and "&", so at least one more parameter follows the id.
        Result code = QrCodeScanner.getInstance().decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertTrue(code.getText(), code.getText().startsWith(QrcodeConfig.BASE_GUEST_URL + "?homeId=" + home + "&"));
        // The card dialog is closed before the test goes back to the info screen.
        ShadowDialog.getLatestDialog().dismiss();

        act.findViewById(R.id.intro_bar).performClick();
        PublicEditAct edit = startNext(PublicEditAct.class);
        ((EditText) edit.findViewById(R.id.et_content)).setText("We read together");
        ((Topbar) edit.findViewById(R.id.topbar)).getRightArea(Topbar.POSITION_RIGHT).performClick();
        assertTrue("intro saved", waitUntil(() -> "We read together".equals(backend.homeField(home, "des"))));

        // Renaming passes through the base-info screen. The name editor is started for a result,
        // its result is handed back by hand, and the first right-hand button on the info screen
        // then saves the name.
        act.findViewById(R.id.base_info_frame).performClick();
        ArticleCircleEditInfoAct info = startNext(ArticleCircleEditInfoAct.class);
        info.findViewById(R.id.name_bar).performClick();
        Intent nameIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PublicEditAct name = Robolectric.buildActivity(PublicEditAct.class, nameIntent).setup().get();
        ((EditText) name.findViewById(R.id.et_content)).setText("Book club");
        ((Topbar) name.findViewById(R.id.topbar)).getRightArea(Topbar.POSITION_RIGHT).performClick();
        shadowOf(info).receiveResult(nameIntent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        ((ViewGroup) info.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        assertTrue("renamed", waitUntil(() -> "Book club".equals(backend.homeField(home, "name"))));
    }
}
