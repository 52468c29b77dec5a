/*
 * Robolectric tests for the contacts tab, people search and friend requests, person pages,
 * per-contact and privacy settings, and the user's own profile. They run against the test
 * `backend` on a tall qualifier screen. Most checks find views by their text: shows, near,
 * findEdit and click are small static helpers, and shows lets time pass first so rows laid out in
 * later frames are counted. Tests that act as two people log out with AccountApi.logout3 and log
 * in again as the other account. PhoneBook stands in for the system contacts provider, serving the
 * rows a test puts in its static list.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.EditActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.activity.AddFriendActivity;
import com.calnonia.ismpbc.activity.ChangeNFTIconAct;
import com.calnonia.ismpbc.activity.ChangeNFTIconFinishAct;
import com.calnonia.ismpbc.activity.CloudContactMoreSettingAct;
import com.calnonia.ismpbc.activity.ContactLabelSettingAct;
import com.calnonia.ismpbc.activity.GroupAddFriendFansActivity;
import com.calnonia.ismpbc.activity.GroupBlackList;
import com.calnonia.ismpbc.activity.GroupLocalContactActivity;
import com.calnonia.ismpbc.activity.GroupMyQRCodeAct;
import com.calnonia.ismpbc.activity.GroupPersonInfoNewEdit;
import com.calnonia.ismpbc.activity.LianXiPersonActivity;
import com.calnonia.ismpbc.activity.LianXiPersonUseParentRecyclerViewActivity;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.MyFollowAct;
import com.calnonia.ismpbc.activity.NewFansListAct;
import com.calnonia.ismpbc.activity.NewFriendListAct;
import com.calnonia.ismpbc.activity.RemarkActivity;
import com.calnonia.ismpbc.activity.RmsgSocialValAct;
import com.calnonia.ismpbc.activity.SearchFriendFansActivity;
import com.calnonia.ismpbc.activity.SetFansMoneyActivity;
import com.calnonia.ismpbc.activity.SettingNewAct;
import com.calnonia.ismpbc.activity.SettingPrivacyAct;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.radar.RadarViewGroup;
import com.calnonia.ismpbc.wallet.act.ApplyFansFriendAct;
import com.calnonia.plugin.qrcode.QrCodeScanner;
import com.google.zxing.Result;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.BaseApplication;
import app.account2.AccountApi;

/**
 * Contacts tab, find and add people, profiles, per-contact settings, my profile. A tall
 * screen keeps the list rows below the screens' top bars in view.
 */
@Config(qualifiers = "w400dp-h1600dp")
public class ContactsTest extends AppTestBase {

    /** Whether the screen shows all the texts, once a frame has passed (rows are laid out and bound in frames). */
    static boolean shows(View root, String... texts) {
        // Each call moves the clock 20 ms before looking, so shows is meant to be polled inside
        // waitUntil. It returns false at the first text not found, and true for an empty list once
        // the frame has passed.
        advance(20);
        for (String text : texts) {
            if (findText(root, text) == null) {
                return false;
            }
        }
        return true;
    }

    /** The view with this id in the nearest row (ancestor) of the view. */
    static View near(View view, int id) {
        // Walks up from the view, searching each ancestor's whole subtree. The first ancestor
        // whose subtree holds the id wins, so a text in one row gives that row's button rather
        // than another row's.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View found = v.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        // Reaching the top without a match fails the test here instead of returning null.
        throw new AssertionError("no view " + id + " near " + view);
    }

    /** The first EditText under root. */
    static EditText findEdit(View root) {
        // A depth-first, pre-order search: the view itself, then each child's subtree in order. It
        // returns null when no EditText exists.
        if (root instanceof EditText) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest ancestor that listens for clicks. */
    static void click(View view) {
        // Rows often listen for clicks on a container rather than on the text view, so the walk
        // goes up to the first view with a listener. If no view on the path has one, the test
        // fails.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to click at " + view);
    }

    /** The contacts tab lists my friends; my follows list, where one is unfollowed. */
    @Test
    public void contactsTabListsFriendsAndFollows() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Me");
        long friend = backend.registerAccount(newMobile(), "abc12345", "Zhang Friend");
        backend.makeFriends(me, friend);
        MainActivity main = loginToMain(mobile, "abc12345");
        // Tab 2 is the contacts tab; the friend's row shows once the friend list loads.
        View root = openTab(main, 2);
        assertTrue("friend row", waitUntil(() -> shows(root, "Zhang Friend")));

        // my follows: the friend and an account followed only
        long idol = backend.registerAccount(newMobile(), "abc12345", "Li Idol");
        // The idol is followed without being a friend, so the follows list mixes a friend and a
        // followed-only account.
        backend.follow(me, idol);
        root.findViewById(R.id.my_follow_frame).performClick();
        MyFollowAct follows = startNext(MyFollowAct.class);
        View list = follows.getWindow().getDecorView();
        assertTrue("follow rows", waitUntil(() -> shows(list, "Li Idol", "Zhang Friend")));
        // unfollowing from the list
        View button = near(findText(list, "Li Idol"), R.id.follow_btn);
        button.performClick();
        assertTrue("unfollowed", waitUntil(() -> !backend.follows(me, idol)));
        assertTrue(backend.follows(me, friend));

        // the me tab's relation score: the friend is on the radar, though no one is recommended
        openTab(main, 3).findViewById(R.id.relation_score_frame).performClick();
        RmsgSocialValAct social = startNext(RmsgSocialValAct.class);
        RadarViewGroup radar = firstOf(social.getWindow().getDecorView(), RadarViewGroup.class);
        // Each poll moves the clock 200 ms, so the radar's children, placed after loading, can
        // appear.
        assertTrue("friend on the radar", waitUntil(() -> {
            advance(200);
            return radar.getChildCount() > 0;
        }));
    }

    /** The contacts tab's header shows its 新的粉丝 entry with a size, and a tap opens the new fans. */
    @Test
    public void newFansEntryOfTheHeaderOpensItsScreen() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Me");
        View root = openTab(loginToMain(mobile, "abc12345"), 2);
        assertTrue(waitUntil(() -> findText(root, "新的粉丝") != null));
        View entry = findText(root, "新的粉丝");
        // The whole window is laid out before the height is read; an entry that is found but never
        // laid out would have height 0.
        layout(root.getRootView());
        assertTrue("height " + entry.getHeight(), entry.getHeight() > 0);
        // The entry's text view may not listen for clicks itself, so click goes to the nearest
        // ancestor that does.
        click(entry);
        startNext(NewFansListAct.class);
    }

    /**
     * Search a person by mobile from the add screen and send a friend request from the profile;
     * the other agrees to a fans-friend request under new fans.
     */
    @Test
    public void findAddAndAcceptFriend() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Me");
        String otherMobile = newMobile();
        long other = backend.registerAccount(otherMobile, "abc12345", "Wang Other");
        View tab = openTab(loginToMain(mobile, "abc12345"), 2);
        ((ViewGroup) tab.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        GroupAddFriendFansActivity add = startNext(GroupAddFriendFansActivity.class);
        add.findViewById(R.id.editText).performClick();
        SearchFriendFansActivity search = startNext(SearchFriendFansActivity.class);
        EditText keyword = search.findViewById(R.id.EditText_Search);
        // The search screen reads the window's current focus, which setText alone does not set in
        // the test.
        shadowOf(search).setCurrentFocus(keyword); // the window's focus, as the system keeps it
        keyword.setText(otherMobile);
        // Typing is followed by a 600 ms clock move, so whatever the search schedules after input
        // has run.
        advance(600);
        search.findViewById(R.id.search_content_frame).performClick();
        // The search row's click starts the profile only after the lookup returns, so the test
        // waits for a started intent.
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        LianXiPersonUseParentRecyclerViewActivity page = startNext(LianXiPersonUseParentRecyclerViewActivity.class);
        View root = page.getWindow().getDecorView();
        assertTrue("profile", waitUntil(() -> shows(root, "Wang Other")));
        click(findText(root, "+好友"));
        AddFriendActivity apply = startNext(AddFriendActivity.class);
        ((EditText) apply.findViewById(R.id.et_content)).setText("I am Me");
        click(findText(apply.getWindow().getDecorView(), "发送"));
        // friendRequestsTo maps each sender's id to the message sent, here the text typed on the
        // apply screen.
        assertTrue("request kept", waitUntil(() -> "I am Me".equals(backend.friendRequestsTo(other).get(me))));

        // a fans-friend request too; the other sees it under new fans and agrees
        AldeRioApi.applyFansFriend(String.valueOf(other), "fan of you", "0", 0, 0, null);
        assertTrue(waitUntil(() -> backend.fansRequestsTo(other).containsKey(me)));
        // Logging out and in as the other account lets the same run act as the receiver.
        AccountApi.logout3(RuntimeEnvironment.getApplication());
        MainActivity otherMain = loginToMain(otherMobile, "abc12345");
        View otherTab = openTab(otherMain, 2);
        otherTab.findViewById(R.id.new_fans).performClick();
        NewFansListAct fans = startNext(NewFansListAct.class);
        View list = fans.getWindow().getDecorView();
        assertTrue("new fan row", waitUntil(() -> shows(list, "Me")));
        // The status button in the sender's row accepts the request. Acceptance counts as done
        // when the sender follows the receiver and no fans request is left.
        near(findText(list, "Me"), R.id.status).performClick();
        assertTrue("agreed", waitUntil(() -> backend.follows(me, other) && backend.fansRequestsTo(other).isEmpty()));

        // the friend request is listed under new friends; the row's delete, swiped open, takes it off
        otherMain.findViewById(R.id.im_new_friend_frame).performClick();
        View friends = startNext(NewFriendListAct.class).getWindow().getDecorView();
        assertTrue("request row", waitUntil(() -> shows(friends, "Me")));
        ((SwipeLayout) near(findText(friends, "Me"), R.id.swipe_layout)).open(false, true);
        near(findText(friends, "Me"), R.id.delete).performClick();
        assertTrue("row gone", waitUntil(() -> findText(friends, "Me") == null));
    }

    /** A friend's page from the contacts list; following a stranger from theirs; a closed account. */
    @Test
    public void personPageFollowAndMissingAccount() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Me");
        long friend = backend.registerAccount(newMobile(), "abc12345", "Zhao Friend");
        long stranger = backend.registerAccount(newMobile(), "abc12345", "Qian Stranger");
        backend.makeFriends(me, friend);
        MainActivity main = loginToMain(mobile, "abc12345");
        View tab = openTab(main, 2);
        assertTrue(waitUntil(() -> shows(tab, "Zhao Friend")));
        click(findText(tab, "Zhao Friend"));
        View page = startNext(LianXiPersonUseParentRecyclerViewActivity.class).getWindow().getDecorView();
        // A friend's page shows the chat entry; the stranger's page further on shows the follow
        // entry instead.
        assertTrue("friend page", waitUntil(() -> shows(page, "Zhao Friend", "聊天")));

        ActivityNavigator.openPersonPage(main, stranger);
        View other = startNext(LianXiPersonUseParentRecyclerViewActivity.class).getWindow().getDecorView();
        assertTrue(waitUntil(() -> shows(other, "+关注")));
        click(findText(other, "+关注"));
        assertTrue("followed", waitUntil(() -> backend.follows(me, stranger)));
        // After the follow the page switches its label to the followed text.
        assertTrue(waitUntil(() -> shows(other, "已关注")));

        // No account was registered under this id in the test, so the page is expected to finish
        // and toast that the account does not exist.
        ActivityNavigator.openPersonPage(main, 99999999L);
        LianXiPersonUseParentRecyclerViewActivity missing = startNext(LianXiPersonUseParentRecyclerViewActivity.class);
        assertTrue("closed", waitUntil(missing::isFinishing));
        assertEquals("账户不存在", ShadowToast.getTextOfLatestToast());
    }

    /** From a friend's page: a remark name, then deleting the friend in the more settings. */
    @Test
    public void remarkAndDeleteFriend() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Me");
        long friend = backend.registerAccount(newMobile(), "abc12345", "Sun Friend");
        backend.makeFriends(me, friend);
        MainActivity main = loginToMain(mobile, "abc12345");
        ActivityNavigator.openPersonPage(main, friend);
        LianXiPersonUseParentRecyclerViewActivity page = startNext(LianXiPersonUseParentRecyclerViewActivity.class);
        View root = page.getWindow().getDecorView();
        assertTrue(waitUntil(() -> shows(root, "聊天")));
        ViewGroup buttons = root.findViewById(R.id.right_button_frame);
        // The first right-hand button opens a dialog with one text field; findEdit takes its first
        // EditText.
        buttons.getChildAt(0).performClick(); // remark
        Dialog remark = ShadowDialog.getLatestDialog();
        findEdit(remark.getWindow().getDecorView()).setText("Old Sun");
        findText(remark.getWindow().getDecorView(), "确定").performClick();
        assertTrue("remark kept", waitUntil(() -> "Old Sun".equals(backend.remarkOf(me, friend))));

        // The second right-hand button opens the per-contact more settings. There, delete asks for
        // confirmation through btn_dialog_ok before the friendship is removed.
        buttons.getChildAt(1).performClick(); // more settings
        CloudContactMoreSettingAct more = startNext(CloudContactMoreSettingAct.class);
        more.findViewById(R.id.delete_friend_frame).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue("no longer friends", waitUntil(() -> !backend.friends(me, friend)));
    }

    /** From the "me" tab to my card; an empty name is refused, a new one goes to the server. */
    @Test
    public void editMyName() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Old Name");
        View tab = openTab(loginToMain(mobile, "abc12345"), 3);
        tab.findViewById(R.id.part_1).performClick();
        GroupPersonInfoNewEdit card = startNext(GroupPersonInfoNewEdit.class);
        card.findViewById(R.id.name_bar).performClick();
        EditActivity edit = startNext(EditActivity.class);
        EditText name = edit.findViewById(R.id.group_editview);
        View save = ((Topbar) edit.findViewById(R.id.topbar)).getButtonLayout(Topbar.POSITION_RIGHT);
        // An empty name is refused with a toast, and the editor stays open; the save only finishes
        // it once a name is entered.
        name.setText("");
        save.performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        name.setText("New Name");
        save.performClick();
        assertTrue(edit.isFinishing());
        // The card started the editor for a result, so that started intent and the editor's result
        // are handed back to the card by hand; the card then sends the name.
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue("name saved", waitUntil(() -> "New Name".equals(backend.nameOf(me))));
    }

    /** My QR code on the add screen is a real code; another account's scan of it opens my page. */
    @Test
    public void myQrCodeScanned() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Me");
        String otherMobile = newMobile();
        backend.registerAccount(otherMobile, "abc12345", "Scanner");
        View tab = openTab(loginToMain(mobile, "abc12345"), 2);
        ((ViewGroup) tab.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        GroupAddFriendFansActivity add = startNext(GroupAddFriendFansActivity.class);
        add.findViewById(R.id.iv_my_qrcode_fans).performClick();
        GroupMyQRCodeAct qr = startNext(GroupMyQRCodeAct.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        Result scanned = QrCodeScanner.getInstance().decode(code);
        // The decoded code must carry showAccountId with the user's own account id.
        assertTrue(scanned.getText(), scanned.getText().contains("showAccountId=" + me));

        AccountApi.logout3(RuntimeEnvironment.getApplication());
        MainActivity main = loginToMain(otherMobile, "abc12345");
        // The second account hands the decoded result to the scanner's handler, which must start
        // the person page with user_aid set to the first account.
        QrCodeScanner.getInstance().handleResult(main, scanned, 0);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LianXiPersonUseParentRecyclerViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(me, page.getLongExtra("user_aid", 0));
    }

    /** Tags given to a friend come back from the server with their people; the label screen lists them. */
    @Test
    public void friendTagsListed() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Me");
        long friend = backend.registerAccount(newMobile(), "abc12345", "Zhou Friend");
        backend.makeFriends(me, friend);
        View tab = openTab(loginToMain(mobile, "abc12345"), 2);
        // A one-element array lets the anonymous callback set a flag that the waitUntil lambda can
        // read, as both need an effectively final variable.
        boolean[] saved = new boolean[1];
        PersonTagStateController.getInstance().setPersonTags(friend, Arrays.asList("Colleague", "Runner"),
                new PersonTagStateController.PersonTagCallback() {
                    @Override
                    public void onSuccess() {
                        saved[0] = true;
                    }

                    @Override
                    public void onError(String errMsg) {
                    }
                });
        assertTrue("tags saved and read back", waitUntil(() -> saved[0]));
        // The tag names come back joined by a single space, in the order given.
        assertEquals("Colleague Runner", PersonTagStateController.getInstance().getTagNameOf(friend));
        tab.findViewById(R.id.label).performClick();
        View labels = startNext(ContactLabelSettingAct.class).getWindow().getDecorView();
        // Each label is listed with the number of people carrying it; one friend per tag gives
        // Colleague(1) and Runner(1).
        assertTrue(waitUntil(() -> shows(labels, "Colleague(1)", "Runner(1)")));
    }

    /** An outside app hands over an avatar; a wrong secret and missing extras are refused. */
    @Test
    public void avatarFromOutsideApp() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Me");
        // The client is registered with its secret, so the hand-off screen can check the id and
        // secret pair.
        backend.registerClient("nft-app", "s3cret");
        loginToMain(mobile, "abc12345");
        Intent handOff = new Intent(RuntimeEnvironment.getApplication(), ChangeNFTIconAct.class)
                .putExtra("client_id", "nft-app").putExtra("client_secret", "wrong")
                .putExtra("logoUrl", "http://img.example/nft.png").putExtra("relatedUrl", "http://nft.example/1");
        ChangeNFTIconAct refused = Robolectric.buildActivity(ChangeNFTIconAct.class, handOff).setup().get();
        // With the wrong secret, the confirm click is refused: the screen finishes and the toast
        // reports the failed check.
        refused.findViewById(R.id.certain).performClick();
        assertTrue(waitUntil(refused::isFinishing));
        assertEquals("参数校验失败!", ShadowToast.getTextOfLatestToast());

        // The same intent with the right secret is used for a new screen, and the stored logo must
        // equal the logoUrl extra.
        handOff.putExtra("client_secret", "s3cret");
        ChangeNFTIconAct act = Robolectric.buildActivity(ChangeNFTIconAct.class, handOff).setup().get();
        act.findViewById(R.id.certain).performClick();
        assertTrue("logo changed", waitUntil(() -> "http://img.example/nft.png".equals(backend.logoOf(me))));
        assertTrue(waitUntil(act::isFinishing));
        // A successful change opens the finish screen.
        startNext(ChangeNFTIconFinishAct.class);

        // An intent with only client_id is refused already during setup: the screen is finishing
        // and the toast asks for the missing parameters.
        ChangeNFTIconAct empty = Robolectric.buildActivity(ChangeNFTIconAct.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeNFTIconAct.class).putExtra("client_id", "nft-app"))
                .setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("参数错误!请检查参数", ShadowToast.getTextOfLatestToast());
    }

    /** Privacy from the me tab's settings: a too short verification code is refused, a good one kept. */
    @Test
    public void privacyVerifyCode() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Me");
        View tab = openTab(loginToMain(mobile, "abc12345"), 3);
        tab.findViewById(R.id.ll_setting).performClick();
        startNext(SettingNewAct.class).findViewById(R.id.privacy).performClick();
        SettingPrivacyAct privacy = startNext(SettingPrivacyAct.class);
        privacy.findViewById(R.id.wayOfAddingMeBar).performClick();
        EditDialog code = (EditDialog) ShadowDialog.getLatestDialog();
        // Two digits are refused with a toast. Four digits are accepted, and the bar then shows
        // the code.
        code.getEditText().setText("12");
        code.findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals("验证码不能小于4位数字", ShadowToast.getTextOfLatestToast());
        code.getEditText().setText("2468");
        code.findViewById(R.id.btn_dialog_ok).performClick();
        View bar = privacy.findViewById(R.id.wayOfAddingMeBar);
        assertTrue("code shown", waitUntil(() -> shows(bar, "2468")));
    }

    /** My block list from the privacy settings lists the one I blocked; deleting the row unblocks. */
    @Test
    public void blockListUnblocks() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Me");
        long pest = backend.registerAccount(newMobile(), "abc12345", "Wu Pest");
        View tab = openTab(loginToMain(mobile, "abc12345"), 3);
        // The block goes through the API as the logged-in user, and the backend must record it
        // before the list is opened.
        AldeRioApi.addToBlacklist(pest, null);
        assertTrue(waitUntil(() -> backend.blocked(me, pest)));
        tab.findViewById(R.id.ll_setting).performClick();
        startNext(SettingNewAct.class).findViewById(R.id.privacy).performClick();
        startNext(SettingPrivacyAct.class).findViewById(R.id.black_list).performClick();
        View blocked = startNext(GroupBlackList.class).getWindow().getDecorView();
        assertTrue("blocked row", waitUntil(() -> shows(blocked, "Wu Pest")));
        // The delete button in the blocked person's row unblocks them in the backend, and the row
        // then leaves the list.
        near(findText(blocked, "Wu Pest"), R.id.delete_button).performClick();
        assertTrue("unblocked", waitUntil(() -> !backend.blocked(me, pest)));
        assertTrue(waitUntil(() -> findText(blocked, "Wu Pest") == null));
    }

    /**
     * My fans-friend terms (7 days) go to the server and come back on my profile; a fan's
     * application asks for payment from an empty wallet, and nothing is sent before it.
     */
    @Test
    public void fansFriendTermsAndUnpaidApplication() {
        String idolMobile = newMobile();
        long idol = backend.registerAccount(idolMobile, "abc12345", "Idol");
        String fanMobile = newMobile();
        backend.registerAccount(fanMobile, "abc12345", "Fan");
        MainActivity main = loginToMain(idolMobile, "abc12345");
        main.startActivity(new Intent(main, SetFansMoneyActivity.class)
                .putExtra("cloudContact", BaseApplication.getInstance().getContact2()));
        SetFansMoneyActivity terms = startNext(SetFansMoneyActivity.class);
        // Ticking check_box and picking ll_time_2 stores day "7" with price "-1", as the exact
        // JSON asserted below shows.
        terms.findViewById(R.id.check_box).performClick();
        terms.findViewById(R.id.ll_time_2).performClick();
        ((Topbar) terms.findViewById(R.id.topbar)).getButtonLayout(Topbar.POSITION_RIGHT).performClick();
        assertTrue("terms saved", waitUntil(() -> ShadowToast.showedToast("价格设置成功")));
        assertEquals("{\"day\":\"7\",\"price\":\"-1\"}", backend.fansSettingOf(idol));

        AccountApi.logout3(RuntimeEnvironment.getApplication());
        main = loginToMain(fanMobile, "abc12345");
        ActivityNavigator.openPersonPage(main, idol);
        View page = startNext(LianXiPersonUseParentRecyclerViewActivity.class).getWindow().getDecorView();
        assertTrue(waitUntil(() -> shows(page, "Idol")));
        // After the page loads, the cached contact for the idol holds the day as a label, "7天",
        // not as the raw 7.
        CloudContact contact = EntityCacheController.switchAccountCache().getModelById(CloudContact.class, idol);
        assertEquals("7天", contact.getDay());
        // The apply screen is built directly with that cached contact.
        ApplyFansFriendAct apply = Robolectric.buildActivity(ApplyFansFriendAct.class,
                new Intent(main, ApplyFansFriendAct.class).putExtra("cloudContact", contact)).setup().get();
        View pay = apply.findViewById(R.id.confirm_payment);
        // The pay button gets its click listener only once the wallet has been read, so the test
        // waits for the listener.
        assertTrue("wallet read", waitUntil(pay::hasOnClickListeners));
        pay.performClick();
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The confirm dialog names the payee and shows a balance of 0, and no request reaches the
        // backend before the pay password.
        assertTrue(shows(confirm, "支付给Idol", "联兮豆 (剩余0)"));
        assertTrue("nothing sent or paid before the pay password", backend.fansRequestsTo(idol).isEmpty());
    }

    /**
     * Unlimited fans-friend terms come back as 永久 with my profile; reopening the
     * terms and pressing done unchanged saves them again instead of crashing on the label.
     */
    @Test
    public void unlimitedFansFriendTermsSavedAgainUnchanged() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Me");
        MainActivity main = loginToMain(mobile, "abc12345");
        main.startActivity(new Intent(main, SetFansMoneyActivity.class)
                .putExtra("cloudContact", BaseApplication.getInstance().getContact2()));
        SetFansMoneyActivity terms = startNext(SetFansMoneyActivity.class);
        terms.findViewById(R.id.check_box).performClick();
        // ll_time_4 is the unlimited option and stores day "-1" with price "-1".
        terms.findViewById(R.id.ll_time_4).performClick();
        ((Topbar) terms.findViewById(R.id.topbar)).getButtonLayout(Topbar.POSITION_RIGHT).performClick();
        assertTrue("terms saved", waitUntil(terms::isFinishing));
        assertEquals("{\"day\":\"-1\",\"price\":\"-1\"}", backend.fansSettingOf(me));

        // my page reads my profile back: the stored day is the unlimited label
        ActivityNavigator.openPersonPage(main, me);
        startNext(LianXiPersonUseParentRecyclerViewActivity.class);
        assertTrue("my profile read", waitUntil(() -> EntityCacheController.switchAccountCache().getModelById(CloudContact.class, me) != null));
        CloudContact mine = EntityCacheController.switchAccountCache().getModelById(CloudContact.class, me);
        // The stored "-1" reads back on the profile as the label 永久. The reopened screen must then
        // show img_4 and save the same JSON again.
        assertEquals("永久", mine.getDay());
        main.startActivity(new Intent(main, SetFansMoneyActivity.class).putExtra("cloudContact", mine));
        SetFansMoneyActivity again = startNext(SetFansMoneyActivity.class);
        assertEquals("unlimited marked", View.VISIBLE, again.findViewById(R.id.img_4).getVisibility());
        ((Topbar) again.findViewById(R.id.topbar)).getButtonLayout(Topbar.POSITION_RIGHT).performClick();
        assertTrue("saved again and closed", waitUntil(again::isFinishing));
        assertEquals("{\"day\":\"-1\",\"price\":\"-1\"}", backend.fansSettingOf(me));
    }

    /** The phone's contacts as the system's contacts provider serves them (name and number rows). */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static, so the list is shared by every PhoneBook instance and every test; each entry is
         * a {name, number} pair. Tests clear it before filling it.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Nothing to set up; the rows come from ROWS at query time.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds one cursor row per entry, with columns in the order asked for. Selection,
            // arguments and sort order are ignored, so every query returns all rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < ROWS.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // CONTACT_ID is the 1-based position as a string (the second entry gets "2").
                    // The name and number come from the entry, and any other requested column is
                    // null.
                    row[c] = ContactsContract.CommonDataKinds.Phone.CONTACT_ID.equals(projection[c]) ? String.valueOf(i + 1)
                            : ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(projection[c]) ? ROWS.get(i)[0]
                            : ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[c]) ? ROWS.get(i)[1] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No other operation is needed by the tests: no MIME type, and no insert, delete or
            // update takes effect.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's contacts from the add screen: invite for a number off the app, add for one on it; an SMS invite. */
    @Test
    public void phoneContactsAndSmsInvite() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Me");
        String friendMobile = newMobile();
        backend.registerAccount(friendMobile, "abc12345", "Feng OnApp");
        PhoneBook.ROWS.clear();
        PhoneBook.ROWS.add(new String[]{"Feng Book", friendMobile});
        PhoneBook.ROWS.add(new String[]{"Chen Offline", "13700000001"});
        // Registering under the contacts authority routes the app's queries on contacts URIs to
        // PhoneBook, once read permission is granted below.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneBook.class).create(info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        View tab = openTab(loginToMain(mobile, "abc12345"), 2);
        ((ViewGroup) tab.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        GroupAddFriendFansActivity add = startNext(GroupAddFriendFansActivity.class);
        add.findViewById(R.id.select_local_contact).performClick();
        View book = startNext(GroupLocalContactActivity.class).getWindow().getDecorView();
        // A number with no account is shown by its number with an invite button. A number
        // belonging to an account is shown by that account's name with an add button.
        assertTrue("phone contacts", waitUntil(() -> shows(book, "手机号：13700000001", "星聊：Feng OnApp")));
        assertEquals("邀请", ((TextView) near(findText(book, "手机号：13700000001"), R.id.btn_add)).getText().toString());
        assertEquals("添加", ((TextView) near(findText(book, "星聊：Feng OnApp"), R.id.btn_add)).getText().toString());

        // The note entry starts an SMS intent: SENDTO to "smsto:" with no recipient, and the
        // invitation text in sms_body.
        add.findViewById(R.id.rl_note).performClick();
        Intent sms = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("yueju.example"));
    }

    /** Private notes about a friend from the more settings: a remark name and a note go to the server. */
    @Test
    public void privateNotesAboutFriend() throws Exception {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Me");
        long friend = backend.registerAccount(newMobile(), "abc12345", "Qian Friend");
        backend.makeFriends(me, friend);
        backend.postRmsg(friend, "Lunch by the river");
        MainActivity main = loginToMain(mobile, "abc12345");
        ActivityNavigator.openPersonPage(main, friend);
        View page = startNext(LianXiPersonUseParentRecyclerViewActivity.class).getWindow().getDecorView();
        assertTrue(waitUntil(() -> shows(page, "聊天")));
        // the friend's post is a row of the page's bottom pager, with a height
        assertTrue("post listed", waitUntil(() -> shows(page, "Lunch by the river")));
        View post = findText(page, "Lunch by the river");
        assertTrue("height " + post.getHeight(), post.getHeight() > 0 && post.isShown());
        ((ViewGroup) page.findViewById(R.id.right_button_frame)).getChildAt(1).performClick();
        startNext(CloudContactMoreSettingAct.class).findViewById(R.id.friend_remark_and_tag).performClick();
        RemarkActivity notes = startNext(RemarkActivity.class);
        // laid out in the window, the field and the (empty) record list have a height
        layout(notes.getWindow().getDecorView());
        View field = notes.findViewById(R.id.act_remark_remarkname), records = notes.findViewById(R.id.rv_user_record);
        assertTrue("heights " + field.getHeight() + " " + records.getHeight(), field.getHeight() > 0 && field.isShown() && records.getHeight() > 0 && records.isShown());
        ((EditText) notes.findViewById(R.id.act_remark_remarkname)).setText("Old Qian");
        ((EditText) notes.findViewById(R.id.act_remark_addname)).setText("met at work");
        ((Topbar) notes.findViewById(R.id.act_remark_topbar)).getButtonLayout(Topbar.POSITION_RIGHT).performClick();
        // The backend first receives the note record; the remark name and the note text are then
        // both checked.
        assertTrue("notes kept", waitUntil(() -> backend.remarkInfoOf(me, friend) != null));
        assertEquals("Old Qian", backend.remarkOf(me, friend));
        assertTrue(backend.remarkInfoOf(me, friend).contains("met at work"));
        assertTrue(waitUntil(notes::isFinishing));
    }

    /** The person page LianXiPersonActivity (nothing in the app opens it: started by its intent) shows the person and their posts. */
    @Test
    public void personPageByItsIntentShowsThePostsOfThePerson() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Me");
        long person = backend.registerAccount(newMobile(), "abc12345", "Sun Seller");
        backend.postRmsg(person, "Fresh peaches today");
        backend.postRmsg(person, "Closed on Sunday");
        MainActivity main = loginToMain(mobile, "abc12345");
        View page = Robolectric.buildActivity(LianXiPersonActivity.class,
                new Intent(main, LianXiPersonActivity.class).putExtra("user_aid", person)).setup().get().getWindow().getDecorView();
        // The header and the newest post show first; the older post is further down the same list.
        assertTrue("header and newest post", waitUntil(() -> shows(page, "Sun Seller", "Closed on Sunday")));
        View post = findText(page, "Closed on Sunday");
        assertTrue("height " + post.getHeight(), post.getHeight() > 0 && post.isShown());
        View list = post;
        // Walks up from the post's text to the RecyclerView that holds the posts.
        while (!(list instanceof RecyclerView)) {
            list = (View) list.getParent();
        }
        RecyclerView posts = (RecyclerView) list;
        assertTrue("older post", waitUntil(() -> {
            // Each poll scrolls to the last position so the oldest post's row gets bound; with two
            // posts that is position 1.
            posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
            return shows(page, "Fresh peaches today");
        }));
    }
}
