/*
 * Drives the app's organisation and subscription-account screens end to end under Robolectric,
 * then checks what the backend from AppTestBase stored. Each test registers fresh accounts with
 * newMobile, logs in to MainActivity, and moves from screen to screen by clicking views and taking
 * the activity started next. A screen that returns a result is built from the intent its caller
 * started, and its result intent is handed back with receiveResult. One small HTTP server is
 * started once for the class and serves the page that a shared link points at. renderPage plays
 * what the WebView would do with that page, and startSearch and searchAccount reach accounts
 * through the post tab's search.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.activity.CusCreateChatRoomAct;
import com.calnonia.ismpbc.activity.InterimPublishRecommendArticleAct;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.SearchAllAct;
import com.calnonia.ismpbc.activity.OrganizePublishMomentAct;
import com.calnonia.ismpbc.activity.OrganizePublishRecommendArticleAct;
import com.calnonia.ismpbc.activity.OrganizePublishVoteAct;
import com.calnonia.ismpbc.activity.ShareTypeActivity;
import com.calnonia.ismpbc.activity.SubscribeAccountOrGroupEditDescAct;
import com.calnonia.ismpbc.activity.SubscribeAccountRmsgListAct;
import com.calnonia.ismpbc.activity.SubscribeAccountSettingDetailAct;
import com.calnonia.ismpbc.activity.SubscribeAccountSettingSubMemberListAct;
import com.calnonia.ismpbc.fragment.AllMyChatRoomListAct;
import com.calnonia.ismpbc.fragment.AllMyOrganizationListInterimAct;
import com.calnonia.ismpbc.view.CusSubscribeAccountInfoView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.sun.net.httpserver.HttpServer;

import app.fragment2.SearchAldeRioPageFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** Organisations and subscription accounts, reached from the screens that open them. */
public class OrganisationTest extends AppTestBase {
    /**
     * Static, so one server serves every test in the class: startSite starts it before any test
     * runs and stopSite stops it after all have run. Its bound port is read back to build the
     * shared URL.
     */
    private static HttpServer site;

    /** A web page on this machine, which a link shared from another app points at. */
    @BeforeClass
    public static void startSite() throws Exception {
        // The lambda ignores the requested path and answers every request with the same page. The
        // og:title meta differs from the title element, so the article title asserted later shows
        // which of the two the app kept.
        site = serveSite(path -> "<html><head><title>Regatta</title><meta property=\"og:title\" content=\"Spring regatta results\">"
                + "</head><body><p>Text</p></body></html>");
    }

    @AfterClass
    public static void stopSite() {
        // HttpServer.stop(0) closes the listener without waiting for exchanges still in progress.
        site.stop(0);
    }

    /**
     * Plays the browser of a screen: the page it loads finishes, and its script reads back the
     * page's HTML.
     */
    private static void renderPage(WebView webView, String url) throws Exception {
        ShadowWebView web = shadowOf(webView);
        // Waits until the screen has loaded this exact URL, so that onPageFinished below reaches
        // the client the screen installed, for the page it is loading.
        assertTrue(waitUntil(() -> url.equals(web.getLastLoadedUrl())));
        web.getWebViewClient().onPageFinished(webView, url);
        String html;
        // The page is fetched straight from the local server, because Robolectric's shadow WebView
        // loads nothing itself.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + html.replace("\"", "\\\"").replace("<", "\\u003C") + "\"");
    }

    /** A link shared from another app is published to one of my organisations, picked from their list. */
    @Test
    public void publishesASharedLinkToAnOrganisation() throws Exception {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Rower");
        long club = backend.createHome(aid, "Rowing club", 0);
        loginToMain(mobile, "abc12345");
        // The URL carries the server's real port. The shared text puts a word before the URL, so
        // the share screen has to find the link inside the text.
        String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/regatta.html";
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Results " + url);
        ShareTypeActivity share = Robolectric.buildActivity(ShareTypeActivity.class,
                shared.setClass(RuntimeEnvironment.getApplication(), ShareTypeActivity.class)).setup().get();
        share.findViewById(R.id.ll_sendfriend).performClick();
        InterimPublishRecommendArticleAct where = startNext(InterimPublishRecommendArticleAct.class);
        renderPage(where.findViewById(R.id.webivew), url);
        where.findViewById(R.id.select_publish).performClick();
        pickMenu(2); // 组织
        // The organisation list is started for a result. Building it from that same intent and
        // returning its result through receiveResult with that intent lets the publish screen
        // match its request.
        Intent pickOrg = shadowOf(where).getNextStartedActivityForResult().intent;
        AllMyOrganizationListInterimAct orgs = Robolectric.buildActivity(AllMyOrganizationListInterimAct.class, pickOrg).setup().get();
        // The layout is redone on each poll, because the list's rows appear in the view tree only
        // after the loaded data has been laid out.
        assertTrue(waitUntil(() -> {
            layout(orgs.getWindow().getDecorView());
            return ImChatTest.find(orgs.getWindow().getDecorView(), "Rowing club") != null;
        }));
        ImChatTest.click(orgs.getWindow().getDecorView(), "Rowing club");
        // Tapping a row is expected to set the result and finish the list at once.
        assertTrue(orgs.isFinishing());
        shadowOf(where).receiveResult(pickOrg, Activity.RESULT_OK, shadowOf(orgs).getResultIntent());

        OrganizePublishRecommendArticleAct publish = startNext(OrganizePublishRecommendArticleAct.class);
        // The publish screen loads the same URL in its own WebView, so the page has to be played
        // again.
        renderPage(publish.findViewById(R.id.webivew), url);
        // The post names the article once the server has kept it.
        assertTrue(waitUntil(() -> backend.articles().stream().anyMatch(a -> url.equals(a.get("url")))));
        finishCalls();
        // The topbar's button layout at index 4 is used as the send button, as it is on the vote
        // screen below.
        View send = ((Topbar) publish.findViewById(R.id.topbar)).getButtonLayout(4);
        send.performClick();
        // Sending before any text is typed is answered with this toast.
        assertEquals("此刻你想说些什么!", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.content)).setText("We came second");
        send.performClick();
        assertTrue(waitUntil(() -> !backend.postsOf(aid).isEmpty()));
        // The account is new and has no other posts, so the first one is the post just sent.
        Map<String, Object> post = backend.postsOf(aid).get(0);
        assertEquals(club, post.get("organizationId"));
        assertEquals("We came second", post.get("title"));
        Map<String, Object> article = backend.articles().stream().filter(a -> url.equals(a.get("url"))).findFirst().get();
        // The post links to the stored article only through its extra JSON, which is matched here
        // by the articleId key and the article's id.
        assertTrue(post.get("extra").toString().contains("\"articleId\":" + article.get("id")));
        // The stored title is the og:title content, not the page's title element.
        assertEquals("Spring regatta results", article.get("title"));
    }

    /** The search from the post tab finds a subscription account by its name; its row opens the account's page. */
    @Test
    public void searchFindsASubscriptionAccount() {
        // The account belongs to a user other than the one who searches.
        long office = backend.registerAccount(newMobile(), "abc12345", "Tide office");
        long account = backend.addSubscribeAccount(office, "Tide tables", "High and low water");
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Swimmer");
        MainActivity main = loginToMain(mobile, "abc12345");
        // Part of the name is enough for the search to list the account, and the row also shows
        // the introduction given when the account was created.
        View row = searchAccount(main, "Tide tab", "Tide tables");
        assertTrue(findText(row, "High and low water") != null);
        row.findViewById(R.id.root).performClick();
        SubscribeAccountRmsgListAct page = startNext(SubscribeAccountRmsgListAct.class);
        // The page learns which account to show from the BUNDLE_HOME_ID extra.
        assertEquals(account, page.getIntent().getLongExtra("BUNDLE_HOME_ID", 0));
        assertTrue(waitUntil(() -> findText(page.findViewById(android.R.id.content), "个人订阅") != null));
    }

    /** The creator of a subscription account, on its settings, lists its subscribers, edits its introduction, sets a keyword for subscribing and hides it from search. */
    @Test
    public void creatorChangesTheAccountSettings() {
        String mobile = newMobile();
        long office = backend.registerAccount(mobile, "abc12345", "Bay office");
        long account = backend.addSubscribeAccount(office, "Bay ferries", "Old timetable");
        // A second user joins as a member, so the subscriber list has someone besides the creator
        // to show.
        backend.addHomeMember(account, backend.registerAccount(newMobile(), "abc12345", "Bay rider"));
        MainActivity main = loginToMain(mobile, "abc12345");
        searchAccount(main, "Bay fer", "Bay ferries").findViewById(R.id.root).performClick();
        SubscribeAccountRmsgListAct page = startNext(SubscribeAccountRmsgListAct.class);
        ViewGroup buttons = page.findViewById(android.R.id.content).findViewById(R.id.topbar).findViewById(R.id.right_button_frame);
        // The right-hand frame gets its buttons only after the page has loaded the account. With
        // all three present, index 2 opens the settings, while the vote test uses index 0.
        assertTrue(waitUntil(() -> buttons.getChildCount() == 3));
        buttons.getChildAt(2).performClick();
        SubscribeAccountSettingDetailAct settings = startNext(SubscribeAccountSettingDetailAct.class);
        // Waiting for the stored description shows that the settings have loaded before any change
        // is made.
        assertTrue(waitUntil(() -> "Old timetable".contentEquals(((TextView) settings.findViewById(R.id.desc)).getText())));

        // its subscribers
        settings.findViewById(R.id.rl_subscriberNum).performClick();
        SubscribeAccountSettingSubMemberListAct subscribers = startNext(SubscribeAccountSettingSubMemberListAct.class);
        assertTrue(waitUntil(() -> {
            layout(subscribers.getWindow().getDecorView());
            return findText(subscribers.getWindow().getDecorView(), "Bay rider") != null;
        }));
        // The creator is not listed among the subscribers.
        assertEquals(null, findText(subscribers.getWindow().getDecorView(), "Bay office"));

        // the introduction, on its own page
        settings.findViewById(R.id.rl_intro).performClick();
        // The introduction editor is started for a result. Passing on the editor's own result code
        // and intent gives settings the same result the system would deliver.
        Intent askDesc = shadowOf(settings).getNextStartedActivityForResult().intent;
        SubscribeAccountOrGroupEditDescAct edit = Robolectric.buildActivity(SubscribeAccountOrGroupEditDescAct.class, askDesc).setup().get();
        ((EditText) edit.findViewById(R.id.et_content)).setText("Sailings every hour");
        ((Topbar) edit.findViewById(R.id.topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        assertTrue(edit.isFinishing());
        shadowOf(settings).receiveResult(askDesc, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The settings screen saves the new text after it gets the result, and the text lands in
        // the account's des field.
        assertTrue(waitUntil(() -> "Sailings every hour".equals(backend.homeField(account, "des"))));

        // the keyword a person gives to subscribe
        settings.findViewById(R.id.privatePassword).performClick();
        // The keyword is asked for in a dialog, so the latest dialog holds both the input field
        // and the confirm button.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.content)).setText("bay2024");
        ask.findViewById(R.id.button1).performClick();
        assertTrue(waitUntil(() -> "成功设置订阅口令！".equals(ShadowToast.getTextOfLatestToast())));
        // The toast is checked first, so the field is read only after the save has answered.
        assertEquals("bay2024", backend.homeField(account, "keywords"));

        // not listed by the search any more
        ((CusSettingBar) settings.findViewById(R.id.notShowInSearchList)).getCheckBox().performClick();
        assertTrue(waitUntil(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast())));
        // A new search with the same partial name that found the account earlier.
        SearchAllAct search = startSearch(main, "Bay fer");
        // (its page of subscription accounts shows that nothing was found)
        View accountsPage = search.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchAldeRioPageFragment).findFirst().get().getView();
        // The empty view is checked only on the subscription-account page; the next assertion
        // checks that no page of the pager shows the name.
        assertTrue(waitUntil(() -> accountsPage.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE));
        assertEquals(null, findText(search.findViewById(R.id.view_pager), "Bay ferries"));
    }

    /** The creator of a subscription account turns its publish page to a vote and publishes it there. */
    @Test
    public void publishesAVoteInItsAccount() {
        String mobile = newMobile();
        long office = backend.registerAccount(mobile, "abc12345", "Dock office");
        long account = backend.addSubscribeAccount(office, "Dock news", "Berths");
        MainActivity main = loginToMain(mobile, "abc12345");
        searchAccount(main, "Dock ne", "Dock news").findViewById(R.id.root).performClick();
        SubscribeAccountRmsgListAct page = startNext(SubscribeAccountRmsgListAct.class);
        ViewGroup buttons = page.findViewById(android.R.id.content).findViewById(R.id.topbar).findViewById(R.id.right_button_frame);
        assertTrue(waitUntil(() -> buttons.getChildCount() == 3));
        // Index 0 of the three topbar buttons opens the publish page, where the settings test used
        // index 2.
        buttons.getChildAt(0).performClick();
        OrganizePublishMomentAct moment = startNext(OrganizePublishMomentAct.class);
        moment.findViewById(R.id.ll_toggle_vote).performClick();
        OrganizePublishVoteAct vote = startNext(OrganizePublishVoteAct.class);
        View publish = ((Topbar) vote.findViewById(android.R.id.content).findViewById(R.id.topbar)).getButtonLayout(4);

        // Publishing with no subject is refused with this toast.
        publish.performClick();
        assertEquals("请填写投票主题!", ShadowToast.getTextOfLatestToast());
        ((EditText) vote.findViewById(R.id.subject)).setText("Which berth for the new ferry?");
        RecyclerView options = vote.findViewById(R.id.optionRecyclerView);
        // The recycler is laid out so that its first two option rows exist as children to type
        // into.
        layout(options);
        for (int i = 0; i < 2; i++) {
            EditText option = options.getChildAt(i).findViewById(R.id.option);
            // Each option gets focus before its text, as it would when a user taps into the field.
            option.requestFocus();
            option.setText(i == 0 ? "North" : "South");
        }
        ArrayList<View> week = new ArrayList<>();
        // findViewsWithText collects every view under the label group whose text matches 一周, and
        // the first match is clicked.
        vote.findViewById(R.id.cus_label).findViewsWithText(week, "一周", View.FIND_VIEWS_WITH_TEXT);
        week.get(0).performClick();
        publish.performClick();

        // The vote is stored among the creator's posts, with the account as its organisation.
        assertTrue(waitUntil(() -> !backend.postsOf(office).isEmpty()));
        Map<String, Object> post = backend.postsOf(office).get(0);
        assertEquals("Which berth for the new ferry?", post.get("title"));
        assertEquals(account, post.get("organizationId"));
        assertTrue(post.get("paramJson").toString().contains("North") && post.get("paramJson").toString().contains("South"));
    }

    /** A chat room made from the post tab's menu is listed among my chat rooms on the personal tab, whose row opens its chat. */
    @Test
    public void listsAChatRoomMadeFromThePostMenu() throws Exception {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Host");
        MainActivity main = loginToMain(mobile, "abc12345");
        // Camera and storage permissions are granted up front, before the icon picker is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Tab 1's topbar first right button opens a popup menu, and its organization_frame entry
        // starts the chat-room creation screen.
        View feed = openTab(main, 1);
        ((ViewGroup) feed.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.organization_frame).performClick();
        CusCreateChatRoomAct create = startNext(CusCreateChatRoomAct.class);
        create.findViewById(R.id.chatRoomCreate).performClick();
        // Each refused creation names one missing field, and the icon is checked before the name.
        assertEquals("请选择聊天室的头像!", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.chatroom_icon).performClick();
        pickMenu(0); // 从手机相册选择
        Intent album = shadowOf(create).getNextStartedActivityForResult().intent;
        // Choosing the album starts PictureSelectorActivity for a result.
        assertEquals(PictureSelectorActivity.class.getName(), album.getComponent().getClassName());
        // A temporary file in the cache directory is returned through
        // PictureSelector.putIntentResult as the chosen image, which gives the screen a local path
        // for the icon.
        File picture = File.createTempFile("room", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setMimeType("image/png");
        shadowOf(create).receiveResult(album, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media))));
        create.findViewById(R.id.chatRoomCreate).performClick();
        assertEquals("请输入聊天室的名称!", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.chatRoomName)).setText("Night owls");
        create.findViewById(R.id.chatRoomCreate).performClick();
        assertTrue(waitUntil(() -> !backend.homesNamed("Night owls").isEmpty()));
        long room = backend.homesNamed("Night owls").get(0);
        assertEquals(7, backend.homeField(room, "privacy"));
        // The stored logo is a server path under /upload/, not the local file path.
        assertTrue(backend.homeField(room, "logo").toString().startsWith("/upload/"));
        // The screen finishes only after time has passed, so the clock is advanced 500 ms on each
        // poll until it finishes.
        assertTrue(waitUntil(() -> {
            advance(500);
            return create.isFinishing();
        }));
        // the new room's chat opens
        assertEquals(room, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("imGroupId", 0));

        // Tab 3's stat_org entry opens the list of my chat rooms.
        View me = openTab(main, 3);
        me.findViewById(R.id.stat_org).performClick();
        AllMyChatRoomListAct rooms = startNext(AllMyChatRoomListAct.class);
        assertTrue(waitUntil(() -> {
            layout(rooms.getWindow().getDecorView());
            return ImChatTest.find(rooms.getWindow().getDecorView(), "Night owls") != null;
        }));
        ImChatTest.click(rooms.getWindow().getDecorView(), "Night owls");
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The row opens the chat through this URI and passes the room's id as imGroupId, the same
        // extra the create screen sent.
        assertEquals("lianxi_ismpbc://chat_room/detail", chat.getDataString());
        assertEquals(room, chat.getLongExtra("imGroupId", 0));
    }

    /** Opens the search from the post tab and searches the text. */
    private static SearchAllAct startSearch(MainActivity main, String text) {
        // Both search helpers start from the filter_search button on tab 1.
        openTab(main, 1).findViewById(R.id.filter_search).performClick();
        SearchAllAct search = startNext(SearchAllAct.class);
        ((EditText) search.findViewById(R.id.editText_Search)).setText(text);
        // Advancing the clock 400 ms lets any delayed work queued by the text change run before
        // the caller reads results.
        advance(400);
        return search;
    }

    /** Searches from the post tab and answers the row of the subscription account found by this name. */
    private static View searchAccount(MainActivity main, String text, String name) {
        View pages = startSearch(main, text).findViewById(R.id.view_pager);
        // The pager is laid out on every poll, so result rows appear as views once their data
        // arrives.
        assertTrue(waitUntil(() -> {
            layout(pages);
            return findText(pages, name) != null;
        }));
        // The match is the text view holding the name. Climbing its parents up to the
        // CusSubscribeAccountInfoView gives the whole row, whose root child opens the account.
        View row = findText(pages, name);
        while (!(row instanceof CusSubscribeAccountInfoView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
