/*
 * Drives user-facing flows end to end against the backend: pushed notifications showing up in list
 * screens, user search, push deep links, previews of links shared from other apps, and
 * invitations. Each test registers a fresh account, logs in through the base class, then moves
 * from screen to screen by clicking views and picking up the next started activity. Lists are
 * checked with rowWithText, which finds the first RecyclerView under a root and binds every
 * adapter position into a new holder. Started intents are read from the application shadow's
 * queue, where getNextStartedActivity consumes one per call and peekNextStartedActivity leaves it
 * in place.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.QuanAssistantListFragmentActivity;
import com.calnonia.ismpbc.activity.SearchAllAct;
import android.widget.EditText;
import com.calnonia.ismpbc.controller.QuanAssistantController;

import android.content.Intent;

import com.calnonia.ismpbc.activity.ArticleAndCommentJumpAct;
import com.calnonia.ismpbc.activity.ShareTypeActivity;
import org.robolectric.shadows.ShadowToast;
import com.calnonia.ismpbc.activity.ArticleDescActivity;
import com.calnonia.ismpbc.activity.LianXiPersonUseParentRecyclerViewActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;

import app.ipc.ReceiveMessageCallback;

/** Notification lists, search, deep links and sharing. */
public class LinksTest extends AppTestBase {

    /** A notification as the push service hands it over: command 61000 carrying messageType 1. */
    private static void push(JSONObject im) throws Exception {
        // The im object is wrapped in a message with messageType 1, and that message is then
        // serialized to a string under "message" in an outer object with code 0, so the
        // notification reaches onMessage as doubly encoded JSON text.
        JSONObject message = new JSONObject().put("messageType", 1).put("im", im);
        // A new callback is built on the application context for each push; the command id travels
        // separately as its own small JSON string.
        new ReceiveMessageCallback(org.robolectric.RuntimeEnvironment.getApplication())
                .onMessage("{\"commandId\":61000}", new JSONObject().put("code", 0).put("message", message.toString()).toString());
    }

    /** Whether a row of the first list under root, bound by its adapter, shows the text. */
    @SuppressWarnings("unchecked")
    private static boolean rowWithText(View root, String text) {
        // Returns false instead of failing when there is no list or adapter yet, so waitUntil can
        // keep polling while the screen loads.
        RecyclerView list = firstList(root);
        if (list == null || list.getAdapter() == null) {
            return false;
        }
        // The unchecked cast lets createViewHolder and bindViewHolder be called with the plain
        // ViewHolder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every position gets its own fresh holder, bypassing recycling; with 5 items up to 5
            // holders are created, and the loop stops at the first match.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // The width is pinned to the list's own width and the height left unspecified, so text
            // wraps as it would in the list; if the list has not been laid out, its width is 0.
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (findText(holder.itemView, text) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches depth first with children in index order, so the first RecyclerView in that order
     * wins, and a root that is itself a RecyclerView is returned without looking inside it.
     */
    private static RecyclerView firstList(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView v = firstList(g.getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** A home notice pushed to the account shows a red point and a row in the notification list. */
    @Test
    public void pushedNoticeListsInTheAssistant() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Notified");
        MainActivity main = loginToMain(mobile, "abc12345");
        push(new JSONObject().put("type", 220001).put("notificationId", 77).put("createTime", System.currentTimeMillis())
                .put("content", "Ann joined the home"));
        QuanAssistantController assistant = QuanAssistantController.getInstance();
        // The count is polled rather than read once, and it only reaches 1 if type 220001 is
        // counted among sameHomeTypes.
        assertTrue(waitUntil(() -> assistant.getUnreadCount(QuanAssistantController.sameHomeTypes) == 1));

        // The click on the main screen's notification frame opens the list activity that startNext
        // then picks up.
        main.findViewById(R.id.im_notification_frame).performClick();
        QuanAssistantListFragmentActivity list = startNext(QuanAssistantListFragmentActivity.class);
        // rowWithText keeps answering false until the fragment's list and adapter exist, which is
        // why it sits inside waitUntil.
        assertTrue(waitUntil(() -> rowWithText(list.findViewById(R.id.quan_assistant_fragment), "Ann joined the home")));
    }

    /** A comment pushed on my post is listed in "replies to me", opened from the feed tab's header. */
    @Test
    public void pushedCommentListsInRepliesToMe() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Poster");
        MainActivity main = loginToMain(mobile, "abc12345");
        JSONObject ext = new JSONObject()
                .put("feed", new JSONObject().put("id", 31).put("mtype", 1).put("home_id", 0).put("content", "My walk"))
                .put("feedComment", new JSONObject().put("id", 32).put("content", "Nice photo!"));
        // The post and the comment travel inside extJson; only the comment's text is looked for in
        // the list.
        push(new JSONObject().put("type", 600001).put("id", 78).put("createTime", System.currentTimeMillis())
                .put("sProfileSimple", new JSONObject().put("aid", 5).put("name", "Commenter")).put("extJson", ext));
        // Tab index 4 is the tab whose header holds view_message; advancing the clock lets it
        // settle before the click.
        main.selectTab(4);
        advance(100);
        main.findViewById(R.id.view_message).performClick();
        com.calnonia.ismpbc.activity.ReplyMeListAct replies = startNext(com.calnonia.ismpbc.activity.ReplyMeListAct.class);
        assertTrue(waitUntil(() -> rowWithText(replies.findViewById(R.id.recyclerView), "Nice photo!")));
    }

    /** The search from the post tab finds another user by name; an empty search shows no results. */
    @Test
    public void searchFindsUsersByName() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Searcher");
        // A second account under another mobile gives the search someone other than the searcher
        // to find.
        backend.registerAccount(newMobile(), "abc12345", "Zelda Findme");
        MainActivity main = loginToMain(mobile, "abc12345");
        main.selectTab(1);
        advance(100);
        main.findViewById(R.id.filter_search).performClick();
        SearchAllAct search = startNext(SearchAllAct.class);
        EditText box = search.findViewById(R.id.editText_Search);
        box.setText("Zelda");
        // The clock is moved forward after each change of the search text, before the results are
        // checked.
        advance(400);
        assertTrue(waitUntil(() -> rowWithText(search.findViewById(R.id.view_pager), "Zelda Findme")));

        box.setText("");
        advance(400);
        // INVISIBLE, not GONE, is the state the empty search must leave the results frame in.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_frame).getVisibility());
    }

    /** A tap on a vendor push notification: the jump screen with the link in its "uri" extra. */
    private static ArticleAndCommentJumpAct tap(String uri) {
        // The jump screen is built straight from an intent that carries only the uri extra, the
        // same way for each tap below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleAndCommentJumpAct.class).putExtra("uri", uri);
        return Robolectric.buildActivity(ArticleAndCommentJumpAct.class, intent).setup().get();
    }

    /** Push links open the person page and, after fetching it, the article; an unknown link only closes. */
    @Test
    public void pushLinksOpenTheirPages() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Tapper");
        long other = backend.registerAccount(newMobile(), "abc12345", "Linked");
        loginToMain(mobile, "abc12345");
        android.app.Application app = RuntimeEnvironment.getApplication();

        // A person link finishes the jump screen at once and starts the person page with the
        // query's id as its user_aid extra.
        assertTrue(tap("liangping://push.app.example/person/detail?id=" + other).isFinishing());
        Intent person = shadowOf(app).getNextStartedActivity();
        assertEquals(LianXiPersonUseParentRecyclerViewActivity.class.getName(), person.getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing extra fails this comparison instead of
        // throwing.
        assertEquals(other, person.getLongExtra("user_aid", 0));

        long article = backend.addArticle("http://127.0.0.1/a.html", "Linked article");
        tap("liangping://push.app.example/article/detail?id=" + article);
        // The article page starts only after a fetch, so the queue is peeked, not consumed, until
        // an ArticleDescActivity intent is next; getNextStartedActivity then takes it.
        assertTrue(waitUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && ArticleDescActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        assertEquals(article, shadowOf(app).getNextStartedActivity().getSerializableExtra("articleId"));

        // The null check holds only because the person and article intents above were already
        // consumed.
        assertTrue(tap("liangping://elsewhere.example/article/detail?id=5").isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A link shared from another app is previewed and collected to the account; a share without text has no link. */
    @Test
    public void sharedLinkIsPreviewedAndCollected() throws Exception {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Sharer");
        loginToMain(mobile, "abc12345");
        String url = backend.baseUrl() + "article/page.html";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Good read " + url);
        ShareTypeActivity share = Robolectric.buildActivity(ShareTypeActivity.class,
                send.setClass(RuntimeEnvironment.getApplication(), ShareTypeActivity.class)).setup().get();
        // The title is the shared text before the URL with its trailing space kept: "Good read "
        // in, "Good read " shown.
        assertEquals("Good read ", ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(url, ((TextView) share.findViewById(R.id.tv_url)).getText().toString());

        share.findViewById(R.id.ll_contact).performClick();
        // The collect is read back from the backend; its content field is itself a JSON string and
        // is parsed again to get url.
        assertTrue(waitUntil(() -> !backend.collectsOf(me).isEmpty()));
        assertEquals(url, new JSONObject(String.valueOf(backend.collectsOf(me).get(0).get("content"))).optString("url"));

        // Only a subject and no EXTRA_TEXT, so there is no text to take a URL from, and the screen
        // shows its empty-URL toast.
        Intent empty = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "No link");
        Robolectric.buildActivity(ShareTypeActivity.class,
                empty.setClass(RuntimeEnvironment.getApplication(), ShareTypeActivity.class)).setup();
        assertEquals("网址不能为空", ShadowToast.getTextOfLatestToast());
    }

    /** From the message tab's "add friend" page an invitation goes out by SMS and to WeChat; without WeChat it asks for it. */
    @Test
    public void invitationIsSharedBySmsAndWeChat() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Inviter");
        MainActivity main = loginToMain(mobile, "abc12345");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The group IM fragment is a child of the tab_0 fragment, so it is found through that
        // fragment's child fragment manager.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().findFragmentByTag("tab_0").getChildFragmentManager().getFragments()) {
            if (f instanceof com.calnonia.ismpbc.fragment.GroupIMFragment) {
                ((com.calnonia.ismpbc.fragment.GroupIMFragment) f).showCreateMenu();
            }
        }
        // The menu entry is found by its visible text in the content of the latest popup window.
        findText(shadowOf(app).getLatestPopupWindow().getContentView(), "添加朋友").performClick();
        com.calnonia.ismpbc.activity.GroupAddFriendActivity page = startNext(com.calnonia.ismpbc.activity.GroupAddFriendActivity.class);

        page.findViewById(R.id.rl_note).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS intent names no recipient: just smsto:, with the invite in sms_body carrying the
        // inviter's display name.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Inviter"));

        page.findViewById(R.id.face_to_face_create_group_frame_wx).performClick();
        // Before the package is present, the click ends in a toast.
        assertEquals("请先安装微信~", ShadowToast.getTextOfLatestToast());

        // Once a PackageInfo with that package name is installed in the shadow package manager,
        // the same click starts an intent aimed at that package.
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        page.findViewById(R.id.face_to_face_create_group_frame_wx).performClick();
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getPackage());
        // The shared text carries the inviter's account as a showAccountId parameter.
        assertTrue(toWeChat.getStringExtra(Intent.EXTRA_TEXT).contains("showAccountId="));
    }
}
