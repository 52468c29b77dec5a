/*
 * Tests of the article flows, driven through the app's own screens under Robolectric against the
 * local backend and a small local web site. Each test registers accounts on the backend and logs
 * in through the base class. It then drives screens by clicks, intents and delivered results, and
 * checks both what the views show and what the backend recorded. The class-wide HTTP server gives
 * one HTML page with share-card meta tags for any path. renderPage plays the WebView engine by
 * fetching that page and handing its HTML to the app's script callback. listed, pageShown and
 * attitudePopup find rows, pager pages and the attitude popup, and are retried inside waitUntil
 * because data arrives from background calls.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewUseCanRefresh;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.activity.ArticleAndCommentJumpAct;
import com.calnonia.ismpbc.activity.ArticleDescActivity;
import com.calnonia.ismpbc.activity.ArticleRecommendPublishAct;
import com.calnonia.ismpbc.activity.PublishCommentAct;
import com.calnonia.ismpbc.activity.InterimPublishArticleNoChoiceModuleAct;
import com.calnonia.ismpbc.activity.DiscussChainAct;
import com.calnonia.ismpbc.activity.DiscussDescriptionNewAct;
import com.calnonia.ismpbc.activity.DiscussPersonActivity;
import com.calnonia.ismpbc.activity.DiscussPersonNewActivity;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.MyArticleAndCommentCollectionAct;
import com.calnonia.ismpbc.view.DrawerLayoutLeftViewForApplet;
import org.greenrobot.eventbus.EventBus;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.ismpbc.view.ShowYourAttitudePopupView;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Importing a web article by link, reading and discussing articles. */
public class ArticleTest extends AppTestBase {
    /**
     * Shared by every test of the class: it is started once before them and stopped after them, so
     * every site link points at the same port.
     */
    private static HttpServer site;

    /** A small web site on this machine: every path answers a page with a share card. */
    @BeforeClass
    public static void startSite() throws Exception {
        // Only the title uses the path, so every link yields the same og:title "Rivers of the
        // north" and author "Lin", which the import test later expects on the saved article.
        site = serveSite(path -> "<html><head><title>Page " + path + "</title>"
                + "<meta property=\"og:title\" content=\"Rivers of the north\">"
                + "<meta name=\"description\" content=\"A walk along three rivers.\">"
                + "<meta name=\"author\" content=\"Lin\"></head>"
                + "<body><p>Text</p><img src=\"/a.png\"></body></html>");
    }

    /**
     * Stopping with a delay of 0 closes the server at once, without waiting for open exchanges to
     * finish.
     */
    @AfterClass
    public static void stopSite() {
        site.stop(0);
    }

    private static String siteUrl(String path) {
        return "http://127.0.0.1:" + site.getAddress().getPort() + path;
    }

    /**
     * Plays the browser engine for a WebView of the app: loads finish as they are asked for, and
     * the next script the app runs on a loaded page is answered with the page's HTML (fetched from
     * its address), quoted as a WebView hands back a string.
     */
    private static ValueCallback<String> renderPage(WebView webView, ValueCallback<String> answered) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        // The callback must differ from the one already answered, so two calls in a row each
        // answer a new script instead of the same one twice. With null, any first callback is
        // accepted.
        assertTrue("page script", waitUntil(() -> shadow.getLastEvaluatedJavascriptCallback() != null
                && shadow.getLastEvaluatedJavascriptCallback() != answered));
        String html;
        // The shadow WebView loads nothing itself, so the HTML is fetched over plain HTTP from the
        // last URL the app loaded, which is a page of the local site.
        try (InputStream in = new URL(shadow.getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        ValueCallback<String> callback = shadow.getLastEvaluatedJavascriptCallback();
        callback.onReceiveValue("\"" + html.replace("\"", "\\\"").replace("<", "\\u003C") + "\"");
        // Returned so that the caller can pass it as the already answered callback to the next
        // renderPage.
        return callback;
    }

    @Test
    public void importsALinkFromTheClipboardAndPublishesIt() throws Exception {
        String mobile = newMobile();
        // The aid is kept to look up this account's posts on the backend afterwards.
        long aid = backend.registerAccount(mobile, "abc12345", "Reader");
        MainActivity main = loginToMain(mobile, "abc12345");
        String link = siteUrl("/news/rivers.html");
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("link", "look: " + link));

        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        // Unlike openTab, this waits only for tab 1's fragment view and does not check the current
        // tab.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tab_1").getView() != null);
        View rmsgTab = main.getSupportFragmentManager().findFragmentByTag("tab_1").getView();
        ((ViewGroup) rmsgTab.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        // The right button shows a popup window, not a dialog, so it is taken from the application
        // shadow's latest popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.liang_ping_frame).performClick();
        // startNext throws unless the publish screen was the activity the menu started.
        InterimPublishArticleNoChoiceModuleAct publish = startNext(InterimPublishArticleNoChoiceModuleAct.class);
        // The page-load callbacks are run by hand here; the request for the confirm screen is read
        // only after they have run.
        shadowOf((WebView) publish.findViewById(R.id.webivew)).performSuccessfulPageLoadClientCallbacks();

        // The screen finds the link on the clipboard and asks for it to be confirmed.
        Intent ask = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The publish screen must have asked for the confirm screen for a result.
        assertEquals(ArticleRecommendPublishAct.class.getName(), ask.getComponent().getClassName());
        // Built from the very intent it was asked with, so its extras reach the confirm screen.
        ArticleRecommendPublishAct confirm = Robolectric.buildActivity(ArticleRecommendPublishAct.class, ask).setup().get();
        // Text with no link in it is refused before the link is confirmed.
        EditText linkField = confirm.findViewById(R.id.url);
        // The warning toast appears without any click, so the check runs as the text changes.
        linkField.setText("no link here");
        assertEquals("请输入正确的链接地址!", ShadowToast.getTextOfLatestToast());
        linkField.setText(link);
        confirm.findViewById(R.id.next).performClick();
        // The confirm screen's result is delivered back by hand with RESULT_OK, as the system
        // would deliver it when that screen finishes.
        shadowOf(publish).receiveResult(ask, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());

        // The link comes back to both the screen and its import base, and each loads the page.
        WebView web = publish.findViewById(R.id.webivew);
        // The inner call answers the first script; its callback then makes the outer call wait for
        // a second, different script.
        renderPage(web, renderPage(web, null));
        TextView title = publish.findViewById(R.id.tv_title);
        // The title field is filled from the og:title of the HTML handed back above.
        assertTrue(waitUntil(() -> "Rivers of the north".contentEquals(title.getText())));

        // Topbar button 4 is the send action here, as it is on the comment screen below.
        View send = ((Topbar) publish.findViewById(R.id.topbar)).getButtonLayout(4);
        send.performClick();
        // Sending with empty content only shows this toast.
        assertEquals("此刻你想说些什么!", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.content)).setText("Worth reading");
        // The post names the article once the server has kept it.
        assertTrue(waitUntil(() -> backend.articles().stream().anyMatch(a -> link.equals(a.get("url")))));
        // The article-saving calls must answer on the main looper before the second send, so that
        // the post can carry the article's id.
        finishCalls();
        send.performClick();
        // The failure message carries the latest toast, so a refused send shows what the app said.
        assertTrue(ShadowToast.getTextOfLatestToast() + "", waitUntil(() -> !backend.rmsgsOf(aid).isEmpty()));
        // get() cannot fail here, because the wait above saw an article with this url.
        Map<String, Object> article = backend.articles().stream().filter(a -> link.equals(a.get("url"))).findFirst().get();
        assertEquals("Rivers of the north", article.get("title"));
        assertEquals("Lin", article.get("author"));
        // The post's ext field must hold the JSON pair "articleId": followed by the kept article's
        // id.
        assertTrue(backend.rmsgsOf(aid).get(0).get("ext").toString().contains("\"articleId\":" + article.get("id")));
        // The typed first comment is kept with the post, and the post tab shows it once it refreshes.
        assertEquals("Worth reading", backend.rmsgsOf(aid).get(0).get("content"));
        assertTrue(waitUntil(() -> {
            // Each round lets 500 ms of delayed main-looper tasks run, until the publish screen
            // finishes itself.
            advance(500);
            return publish.isFinishing();
        }));
        assertTrue(waitUntil(() -> {
            // The tab gets no layout pass on its own here, so each round measures it and lays it
            // out before searching for the new row.
            layout(rmsgTab);
            return findText(rmsgTab, "Worth reading") != null;
        }));
    }

    @Test
    public void readsAnArticleFromItsNoticeAndComments() {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Critic");
        String link = siteUrl("/news/bridges.html");
        // The article exists before login, so the notice below can name its id.
        long articleId = backend.addArticle(link, "Old bridges");
        MainActivity main = loginToMain(mobile, "abc12345");

        // A notice about the article is tapped: the jump screen opens its details.
        Intent notice = new Intent(main, ArticleAndCommentJumpAct.class)
                .putExtra("uri", "liangping://push.app.example/article/detail?id=" + articleId);
        // The jump screen starts the detail screen only after its own call answers; the peek waits
        // for that without consuming it, and startNext then takes it.
        Robolectric.buildActivity(ArticleAndCommentJumpAct.class, notice).setup();
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        ArticleDescActivity desc = startNext(ArticleDescActivity.class);
        // The detail screen's WebView must load the article's own link.
        assertEquals(link, shadowOf((WebView) desc.findViewById(R.id.webView)).getLastLoadedUrl());
        TextView discussNum = desc.findViewById(R.id.discuss_num);
        assertTrue(waitUntil(() -> "本文已获得0条评论".contentEquals(discussNum.getText())));

        // rt_confirm is the button that opens the comment screen.
        desc.findViewById(R.id.rt_confirm).performClick();
        PublishCommentAct publish = startNext(PublishCommentAct.class);
        ((EditText) publish.findViewById(R.id.comment_edit)).setText("Well told");
        ((Topbar) publish.findViewById(R.id.topbar)).getButtonLayout(4).performClick();
        // The comment screen finishes itself once the backend has accepted the comment.
        assertTrue(waitUntil(publish::isFinishing));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // Index 0 is the only comment here; after the reply, index 0 holds the reply, so the
        // backend lists the newest first.
        Map<String, Object> comment = backend.articleComments().get(0);
        assertEquals(articleId, comment.get("articleId"));
        assertEquals(aid, comment.get("senderAid"));
        assertEquals("Well told", comment.get("content"));

        // A notice about the comment opens its discussion, where the reader backs it with a reason.
        Intent commentNotice = new Intent(main, ArticleAndCommentJumpAct.class)
                .putExtra("uri", "liangping://push.app.example/articleComment/detail?id=" + comment.get("id"));
        // A comment notice takes the same path as an article notice, with articleComment in its
        // uri.
        Robolectric.buildActivity(ArticleAndCommentJumpAct.class, commentNotice).setup();
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        DiscussDescriptionNewAct discuss = startNext(DiscussDescriptionNewAct.class);
        // The agree button answers once the comment has loaded.
        assertTrue(waitUntil(() -> {
            // The click is repeated each round, and attitudePopup then looks for the popup among
            // the decor's children.
            discuss.findViewById(R.id.taiImg).performClick();
            return attitudePopup(discuss) != null;
        }));
        ShowYourAttitudePopupView popup = attitudePopup(discuss);
        // The form's children are taken by position: child 2 is the reason field and child 4 the
        // button that sends it.
        ViewGroup form = (ViewGroup) popup.getContentFrame();
        ((EditText) form.getChildAt(2)).setText("Agreed");
        form.getChildAt(4).performClick();
        assertTrue(waitUntil(() -> backend.articleComments().size() == 2));
        Map<String, Object> reply = backend.articleComments().get(0);
        assertEquals("Agreed", reply.get("content"));
        // The reply is tied to the comment it backs through targetId.
        assertEquals(comment.get("id"), reply.get("targetId"));
        // scrolled down to the reply lists under the comment, the reply is a row of 所有, with a height
        RecyclerView replies = ((ParentRecyclerViewUseCanRefresh) discuss.findViewById(R.id.can_content_view)).getRecyclerView();
        assertTrue("reply listed", waitUntil(() -> {
            // The replies are the second item of the outer list; scrolling to it and letting 1000
            // ms pass gets its rows laid out.
            replies.scrollToPosition(1);
            advance(1000);
            return findText(replies, "Agreed") != null;
        }));
        View row = findText(replies, "Agreed");
        // A height above 0 and isShown prove the row is actually visible, not only bound.
        assertTrue("height " + row.getHeight(), row.getHeight() > 0 && row.isShown());
    }

    @Test
    public void collectsAnArticleFromItsMenu() {
        String mobile = newMobile();
        long aid = backend.registerAccount(mobile, "abc12345", "Keeper");
        long articleId = backend.addArticle(siteUrl("/news/lakes.html"), "Quiet lakes");
        MainActivity main = loginToMain(mobile, "abc12345");
        Intent notice = new Intent(main, ArticleAndCommentJumpAct.class)
                .putExtra("uri", "liangping://push.app.example/article/detail?id=" + articleId);
        Robolectric.buildActivity(ArticleAndCommentJumpAct.class, notice).setup();
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        ArticleDescActivity desc = startNext(ArticleDescActivity.class);
        TextView discussNum = desc.findViewById(R.id.discuss_num);
        // Any count text means the article's details have loaded.
        assertTrue(waitUntil(() -> discussNum.getText().length() > 0));

        // The top bar's menu offers to collect the article (the page's own bar: the window keeps a
        // background layout beside it).
        View page = desc.findViewById(android.R.id.content);
        ((Topbar) page.findViewById(R.id.topbar)).getButtonLayout(4).performClick();
        // The top bar's menu is a dialog, so it is found as the latest dialog.
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView funcs = menu.findViewById(R.id.recycle_view_func);
        // The dialog's list has no rows to search until it is measured and laid out.
        layout(funcs);
        ((View) findText(funcs, "收藏").getParent()).performClick();
        assertTrue(waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly this one article must be saved for the account.
        assertEquals(java.util.Collections.singleton(articleId), backend.savedArticlesOf(aid));

        // The main screen's left drawer lists it under its collections entry.
        desc.finish();
        // The left drawer is opened by the same event-bus action that openDrawerRow uses for the
        // right drawer.
        EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_LEFT_DRAWER_OPEN"));
        // firstOf finds the left drawer's view somewhere under the main layout.
        RecyclerView entries = firstOf(main.findViewById(R.id.main_drawer_layout), DrawerLayoutLeftViewForApplet.class)
                .findViewById(R.id.recycle_view_left);
        // Laid out so that the drawer's entry rows exist to search.
        layout(entries);
        ((View) findText(entries, "我的收藏").getParent()).performClick();
        MyArticleAndCommentCollectionAct collected = startNext(MyArticleAndCommentCollectionAct.class);
        // (its list is laid out alone: the pager gives its page no height of its own here)
        RecyclerView kept = ((CusCanRefreshLayout) collected.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.cus_can_refresh_layout)).getRecyclerView();
        // The list is laid out again each round, so rows bound after a later answer are found.
        assertTrue(waitUntil(() -> {
            layout(kept);
            return findText(kept, "Quiet lakes") != null;
        }));
        // Pulling the list down reloads it: the article is listed once, not once more.
        CanRefreshLayout pull = firstOf(collected.getSupportFragmentManager().getFragments().get(0).getView(), CanRefreshLayout.class);
        // A synthetic drag with a single down time: down at y 10, move to y 400 at 50 ms, and up
        // at y 800 at 100 ms. This is a 790 px pull that starts a refresh.
        long t = android.os.SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue("refreshing", pull.isRefreshing());
        assertTrue(waitUntil(() -> !pull.isRefreshing()));
        // The list is laid out again after the reload, so the count below covers the reloaded
        // rows.
        layout(kept);
        // If the reload appended to the old rows, the title would be counted twice.
        assertEquals(1, java.util.Collections.frequency(texts(kept), "Quiet lakes"));
    }

    /**
     * Only the decor's direct children are checked, and the answer is null until the popup has
     * been added there.
     */
    private static ShowYourAttitudePopupView attitudePopup(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ShowYourAttitudePopupView) {
                return (ShowYourAttitudePopupView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** A person's article comments, on the screens that list them (nothing in the app opens these: each started by its intent). */
    @Test
    public void aPersonsCommentsAreListedOnTheirCommentScreens() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Reader");
        // The critic owns the comments; only the reader logs in and views them.
        long critic = backend.registerAccount(newMobile(), "abc12345", "Critic");
        long articleId = backend.addArticle(siteUrl("/news/bridges.html"), "Old bridges");
        long first = backend.addArticleComment(critic, articleId, "Too long");
        long second = backend.addArticleComment(critic, articleId, "Well built");
        MainActivity main = loginToMain(mobile, "abc12345");

        // the person page's comment tabs: the first lists them as replies, the third as comments
        DiscussPersonNewActivity page = Robolectric.buildActivity(DiscussPersonNewActivity.class,
                new Intent(main, DiscussPersonNewActivity.class).putExtra("user_aid", critic)).setup().get();
        // The comment tabs' pager is an item of this outer list, bound only after the list scrolls
        // to position 1.
        RecyclerView parent = ((ParentRecyclerViewUseCanRefresh) page.findViewById(R.id.parentRecyclerView)).getRecyclerView();
        assertTrue("tabs", waitUntil(() -> {
            parent.scrollToPosition(1);
            return parent.findViewById(R.id.viewPager) != null;
        }));
        ViewPager tabs = parent.findViewById(R.id.viewPager);
        for (int tab : new int[]{0, 2}) {
            tabs.setCurrentItem(tab);
            // The first recycler view found in the page the pager now shows must list both
            // comments.
            assertTrue("tab " + tab, waitUntil(() -> listed(firstOf(pageShown(tabs), RecyclerView.class), "Too long", "Well built")));
        }

        // the chain of the two comments, given their ids
        RecyclerView chain = Robolectric.buildActivity(DiscussChainAct.class, new Intent(main, DiscussChainAct.class)
                .putExtra("parentIds", first + "," + second)).setup().get().findViewById(R.id.recyclerView);
        // The chain screen gets the two comment ids as one comma-separated extra.
        assertTrue("chain", waitUntil(() -> listed(chain, "Too long", "Well built")));

        // the comment tab of the older person screen
        CloudContact person = new CloudContact();
        // Only the account id is set on the contact handed to the older screen.
        person.setAccountId(critic);
        ViewPager commentTabs = Robolectric.buildActivity(DiscussPersonActivity.class, new Intent(main, DiscussPersonActivity.class)
                .putExtra("userinfo", person)).setup().get().findViewById(R.id.view_pager);
        // The older screen's comment tab must list both comments as well.
        assertTrue("comment tab", waitUntil(() -> listed(pageShown(commentTabs).findViewById(R.id.recyclerView), "Too long", "Well built")));
    }

    /** Whether rows of the list show each text with a height, the list scrolled through its rows. */
    private static boolean listed(RecyclerView list, String... texts) {
        // Each text in turn must be found; an empty list of texts gives true.
        for (String text : texts) {
            boolean shown = false;
            // A null list leaves shown false, so callers can pass a list not yet found and keep
            // waiting.
            for (int i = 0; list != null && i < list.getAdapter().getItemCount() && !shown; i++) {
                list.scrollToPosition(i);
                // 20 ms of looper time lets each scroll lay out the row at position i before it is
                // searched.
                advance(20);
                View row = findText(list, text);
                // The search stops at the first row that shows the text with a height and is
                // shown.
                shown = row != null && row.getHeight() > 0 && row.isShown();
            }
            if (!shown) {
                return false;
            }
        }
        return true;
    }

    /** The page a pager shows now. */
    private static View pageShown(ViewPager pager) {
        // Picks the child whose left edge lines up with the pager's scroll; for example, with
        // scrollX 2160 the child laid out at left 2160 is chosen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) {
                return page;
            }
        }
        // With no child lined up, as before any layout, the pager itself is returned, so callers
        // search all of its pages.
        return pager;
    }
}
