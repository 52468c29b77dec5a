/*
 * Drives the app's feed, publishing, relation-depth post, collection and report screens end to end
 * under Robolectric, checking each step against the records of the `backend` inherited from
 * AppTestBase. Each test follows the same path: it registers accounts (and friendships) on the
 * backend, logs in, clicks through real views, then polls the backend and the laid-out views with
 * waitUntil until the expected text or record appears. The `started` list is the one piece of
 * state shared between methods: track fills it with every activity created during a test, and
 * closeScreens destroys those activities afterwards. switchTo, videoFile and clickText are helpers
 * the tests share, for changing account mid-test, faking a recorded clip and clicking a view by
 * its visible text.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.activity.CameraPersonPublicActivity;
import com.calnonia.ismpbc.activity.CollectDeatilAct;
import com.calnonia.ismpbc.activity.CircleOfFriendDetailAct;
import com.calnonia.ismpbc.activity.GroupReportActivity;
import com.calnonia.ismpbc.activity.GroupReportProofAct;
import com.calnonia.ismpbc.activity.InsActivity;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.PostDynamicActivity;
import com.calnonia.ismpbc.activity.PostPublistActivity;
import com.calnonia.ismpbc.activity.PublishDynamicToMyPost;
import com.calnonia.ismpbc.activity.RmsgCommentSessionDetailsAct;
import com.calnonia.ismpbc.activity.RmsgDescriptionAct;
import com.calnonia.ismpbc.activity.RmsgDiscoverListAct;
import com.calnonia.ismpbc.activity.RmsgMyCollectListAct;
import com.calnonia.ismpbc.activity.SearchGlobalHomeAct;
import com.calnonia.ismpbc.activity.ShareTypeActivity;
import com.calnonia.ismpbc.activity.WatchRoomAct;
import com.calnonia.ismpbc.login.LoginDlg;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.util.UploadInBackgroundController;
import com.calnonia.ismpbc.view.MultiImageView;
import com.calnonia.ismpbc.view.RmsgFilterPopupWindow;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.account.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Feeds and posts (friends' feed, publishing, relation-depth posts, collections,
 * reports), each reached from the main screen's tabs.
 */
public class FeedTest extends AppTestBase {

    /**
     * Every activity created during the current test, in creation order; JUnit builds a new test
     * instance per test method, so the list starts empty each time and only closeScreens reads it.
     */
    private final List<Activity> started = new ArrayList<>();

    /**
     * Runs before each test so the callback sees every screen the test builds, including those
     * built directly with Robolectric.buildActivity rather than started through an intent.
     */
    @Before
    public void track() {
        // Only onActivityCreated records anything; the other callbacks are required by the
        // interface and left empty.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { started.add(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    /**
     * Lets the lists' last requests answer, then closes this test's screens as the system would, so
     * that no screen left subscribed to the app's events reloads during the next test.
     */
    @After
    public void closeScreens() {
        // The deadline is wall-clock time, so the waitUntil condition below only turns true once
        // 500 ms have really passed, which gives requests still in flight time to answer before
        // their screens are destroyed.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        // Walks the list backwards so the most recently created screens are destroyed first, like
        // popping a back stack, before the main screen that opened them.
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i);
            // Screens the test already finished and destroyed are skipped, so none is destroyed a
            // second time.
            if (!a.isDestroyed()) {
                ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
            }
        }
        // The condition is met on its first check; the call gives waitUntil one pass after the
        // destroy calls above.
        waitUntil(() -> true);
    }

    /** Logs in as another account while one is logged in, as loginToMain does, and opens its main screen. */
    private static MainActivity switchTo(String mobile, long aid) {
        // A fresh login screen is built even though another account is logged in, which is the
        // case this helper exists for.
        LoginDlg dlg = Robolectric.buildActivity(LoginDlg.class).setup().get();
        ((EditText) dlg.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) dlg.findViewById(R.id.et_pwd)).setText("abc12345");
        // The ll_readed row is clicked before btn_goon, in the order the login screen is used by
        // hand.
        dlg.findViewById(R.id.ll_readed).performClick();
        dlg.findViewById(R.id.btn_goon).performClick();
        // Polls the app's current user id instead of waiting on the screen, so the earlier
        // account's session cannot satisfy the check; the message names the mobile number to tell
        // which login failed.
        assertTrue("login of " + mobile, waitUntil(() -> BaseApplication.getInstance().getUserId() == aid));
        // Login can start several activities; this loop drops every started intent until it
        // reaches the one for MainActivity, so the main screen is rebuilt from the same intent the
        // app sent.
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * The nanoTime suffix gives each call its own file name, so two clips in one test never
     * overwrite each other.
     */
    private static String videoFile() throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip" + System.nanoTime() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A short fixed header is written only so the file exists with content; the decoding
            // results come from the shadow registrations below, not from these bytes.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        // what the platform's decoder would read from a real clip: its length and first frame
        DataSource source = DataSource.toDataSource(f.getPath());
        // METADATA_KEY_DURATION is read in milliseconds, so this clip reports 3 seconds.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The frame is registered at time 0, where a first-frame lookup for a thumbnail reads it;
        // 32 by 24 pixels is enough for a bitmap.
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        return f.getPath();
    }

    /** A video post with text from the feed tab's camera entry; the friend sees it. */
    @Test
    public void publishVideoPostFriendSeesIt() throws Exception {
        // Two fresh numbers from newMobile keep this test's accounts apart from those of other
        // tests sharing the backend.
        String ma = newMobile();
        String mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Poster");
        long b = backend.registerAccount(mb, "abc12345", "Reader");
        backend.makeFriends(a, b);
        // Camera, audio and storage permissions are granted up front so the camera entry opens
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity main = loginToMain(ma, "abc12345");
        // Tab index 4 is the friends' feed tab, whose top bar right button opens the publish menu.
        View feed = openTab(main, 4);
        ((Topbar) feed.findViewById(R.id.topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        pickMenu(1); // 拍摄
        // The camera screen is not run; only its intent is checked, and its result is fed back
        // below.
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraPersonPublicActivity.class.getName(), camera.getComponent().getClassName());
        // The recorded clip is returned as if the camera screen had answered request code 1110
        // with the file path under the "path" extra.
        shadowOf(main).receiveResult(camera, 1110, new Intent().putExtra("path", videoFile()));

        // Receiving the camera result makes the main screen start the publish screen, which
        // startNext builds from the next started intent.
        PostPublistActivity publish = startNext(PostPublistActivity.class);
        ((EditText) publish.findViewById(R.id.RichEditText)).setText("sunny walk by the lake");
        ((Topbar) publish.findViewById(R.id.act_sendthought_topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        // The post is matched by both its text and its author id, so a post by another account
        // with the same text cannot pass.
        assertTrue("post stored", waitUntil(() -> backend.posts().stream()
                .anyMatch(p -> "sunny walk by the lake".equals(p.get("content")) && ((Long) p.get("aid")) == a)));
        // The post just stored is taken as the last one in backend.posts(), matching the stream
        // check above.
        Map<String, Object> post = backend.posts().get(backend.posts().size() - 1);
        // The media list must point at an uploaded path rather than the local cache file, which
        // shows the clip went through the upload step.
        assertTrue(String.valueOf(post), String.valueOf(post.get("mediaList")).contains("/upload/"));

        // The reader logs in on top of the poster's session, so the same app process now shows b's
        // feed.
        MainActivity other = switchTo(mb, b);
        View friendFeed = openTab(other, 4);
        RecyclerView list = friendFeed.findViewById(R.id.recyclerView);
        // Each poll lays the list out again, because rows bound after the feed request answers
        // only get views once a layout pass runs.
        assertTrue("friend's feed lists it", waitUntil(() -> {
            layout(list);
            return texts(list).contains("sunny walk by the lake");
        }));

        // the friend comments on it under the post
        list.findViewById(R.id.commentImg).performClick();
        ((EditText) friendFeed.findViewById(R.id.bottombar).findViewById(R.id.input_edit)).setText("lovely");
        // findViewById returns the first matching view, so the comment icon and send button used
        // are those of the first row and the shared bottom bar.
        friendFeed.findViewById(R.id.bottombar).findViewById(R.id.btn_send).performClick();
        // The comment is matched by text and by b's id, proving it was stored as the reader's
        // comment.
        assertTrue("comment stored", waitUntil(() -> backend.comments().stream()
                .anyMatch(c -> "lovely".equals(c.get("content")) && ((Long) c.get("aid")) == b)));
        // Matches by contains rather than equals, since a comment row may show the commenter's
        // name next to the text.
        assertTrue("comment shown", waitUntil(() -> {
            layout(list);
            return texts(list).stream().anyMatch(t -> t.contains("lovely"));
        }));

        // the post's detail from its row: the comment is listed, a like is kept
        clickText(list, "sunny walk by the lake");
        // Clicking the post's text in its row opens the detail screen, which is then checked for
        // both the post and b's comment.
        CircleOfFriendDetailAct detail = startNext(CircleOfFriendDetailAct.class);
        View page = detail.findViewById(android.R.id.content);
        assertTrue("detail lists the comment", waitUntil(() -> {
            layout(page);
            return texts(page).contains("sunny walk by the lake") && texts(page).stream().anyMatch(t -> t.contains("lovely"));
        }));
        // The like icon on the detail screen is clicked once; the backend's likes for this post id
        // must then include b.
        detail.findViewById(R.id.iv_like).performClick();
        // The id comes from the stored post record, so the like is checked against the same post
        // that was published.
        long postId = (Long) post.get("id");
        assertTrue("like kept", waitUntil(() -> backend.likesOf(postId).contains(b)));
    }

    /** A photo post with text from the feed tab's camera entry: the photo is uploaded, the post kept (native graphics, as the start lays screens out). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishPhotoPost() throws Exception {
        // Only one account is needed here; this test checks the upload and storage of a photo
        // post, not a friend's view of it.
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Painter");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity main = loginToMain(ma, "abc12345");
        View feed = openTab(main, 4);
        ((Topbar) feed.findViewById(R.id.topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        // Same menu entry as the video test; the returned file type decides whether a photo or a
        // video post follows.
        pickMenu(1); // 拍摄
        Intent camera = shadowOf(main).getNextStartedActivity();
        // A real 40 by 30 PNG is written so the upload step has an image file to read.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sunset" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 1111 is used here, where the video test answers with 1110; each test sends
        // the code its own case uses.
        shadowOf(main).receiveResult(camera, 1111, new Intent().putExtra("path", photo.getPath()));

        PostPublistActivity publish = startNext(PostPublistActivity.class);
        // the picture grid shows the photo's cell with a height
        RecyclerView grid = publish.findViewById(R.id.recyclerView);
        // Native graphics let the grid measure its photo cell; a child height above zero shows the
        // cell is really laid out and not just bound.
        assertTrue("grid row shown", waitUntil(() -> grid.getChildCount() > 0 && grid.getChildAt(0).getHeight() > 0 && grid.getChildAt(0).isShown()));
        ((EditText) publish.findViewById(R.id.RichEditText)).setText("sunset over the bay");
        ((Topbar) publish.findViewById(R.id.act_sendthought_topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        // Text, author and an uploaded media path must all match on the same record.
        assertTrue("image post stored", waitUntil(() -> backend.posts().stream()
                .anyMatch(p -> "sunset over the bay".equals(p.get("content")) && ((Long) p.get("aid")) == a
                        && String.valueOf(p.get("mediaList")).contains("/upload/"))));
    }

    /** The feed tab's text entry refuses an empty post; typed text alone is published and the friend sees it. */
    @Test
    public void textOnlyPostFriendSeesIt() {
        String ma = newMobile();
        String mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Quiet");
        long b = backend.registerAccount(mb, "abc12345", "Listener");
        backend.makeFriends(a, b);
        MainActivity main = loginToMain(ma, "abc12345");
        View feed = openTab(main, 4);
        ((Topbar) feed.findViewById(R.id.topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        // Menu entry 0 (随感) opens the text post screen instead of the camera.
        pickMenu(0); // 随感
        PostDynamicActivity publish = startNext(PostDynamicActivity.class);
        View field = publish.findViewById(R.id.et_content);
        // The content field must be visible with a real height before anything is typed.
        assertTrue("height " + field.getHeight(), field.getHeight() > 0 && field.isShown());
        ((Topbar) publish.findViewById(R.id.act_sendthought_topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        // 500 ms are allowed to pass so a refused send has had time to show, if it were accepted,
        // in the upload queue or by the screen finishing.
        advance(500);
        // No pending upload and a screen still open together show the empty post was refused.
        assertFalse(UploadInBackgroundController.getInstance().hasPendingEntities());
        assertFalse(publish.isFinishing());

        ((EditText) publish.findViewById(R.id.et_content)).setText("first frost on the garden");
        ((Topbar) publish.findViewById(R.id.act_sendthought_topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        // Typing text alone, with no media, and sending again must store the post under a's id.
        assertTrue("text post stored", waitUntil(() -> backend.posts().stream()
                .anyMatch(p -> "first frost on the garden".equals(p.get("content")) && ((Long) p.get("aid")) == a)));

        MainActivity other = switchTo(mb, b);
        View friendFeed = openTab(other, 4);
        // The whole tab view is laid out and searched, not only the list, since the feed is read
        // through the tab's root.
        assertTrue("friend's feed lists it", waitUntil(() -> {
            layout(friendFeed);
            return texts(friendFeed).contains("first frost on the garden");
        }));
    }

    /** A picture taken from the feed tab's entry is published with the text. */
    @Test
    public void pictureTakenForAPostIsPublished() throws Exception {
        String mobile = newMobile();
        long a = backend.registerAccount(mobile, "abc12345", "Snapper");
        View feed = openTab(loginToMain(mobile, "abc12345"), 4);
        ((Topbar) feed.findViewById(R.id.topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        pickMenu(0); // 随感
        PostDynamicActivity publish = startNext(PostDynamicActivity.class);
        ((EditText) publish.findViewById(R.id.et_content)).setText("the first snow");
        // rv_img holds the picture cells; its first child is the cell whose img_root opens the
        // picture menu.
        RecyclerView pictures = publish.findViewById(R.id.rv_img);
        // The list is laid out first, because its children only exist after a layout pass.
        layout(pictures);
        pictures.getChildAt(0).findViewById(R.id.img_root).performClick();
        pickMenu(1); // 拍一张
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snow" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture screen's pending request is answered with RESULT_OK and the photo path under
        // RETURN_KEY_PIC, as a camera screen would.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RETURN_KEY_PIC", photo.getPath()));
        ((Topbar) publish.findViewById(R.id.act_sendthought_topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        // a text post published while the picture still uploads waits its turn, and each goes once
        shadowOf(Looper.getMainLooper()).idle();
        // A second, text-only post is queued straight through UploadInBackgroundController while
        // the picture still uploads, to check that the two are sent in turn.
        UploadInBackgroundController.getInstance().publishPost(null, "and the ice", 0, 0L, "", 0, 0, "", "", 2, "", 0, 0, 1);
        // The picture post must carry an uploaded media path, showing its photo finished
        // uploading.
        assertTrue("picture post stored", waitUntil(() -> backend.posts().stream()
                .anyMatch(p -> "the first snow".equals(p.get("content")) && ((Long) p.get("aid")) == a
                        && String.valueOf(p.get("mediaList")).contains("/upload/"))));
        // The queued text post must also be stored, so it was not dropped behind the picture
        // upload.
        assertTrue("text post stored", waitUntil(() -> backend.posts().stream().anyMatch(p -> "and the ice".equals(p.get("content")))));
        // Exactly one record with the picture post's text shows the queue did not send it twice.
        assertEquals(1, backend.posts().stream().filter(p -> "the first snow".equals(p.get("content"))).count());
    }

    /** A link shared from another app is posted with a place and friends-only visibility; a friend's feed shows it with the place. */
    @Test
    public void postSharedLinkWithPlaceAndVisibility() throws Exception {
        String ma = newMobile();
        String mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Linker");
        long b = backend.registerAccount(mb, "abc12345", "Follower");
        backend.makeFriends(a, b);
        loginToMain(ma, "abc12345");
        // The link points at the test backend's own base URL, so the page can be reached during
        // the test.
        String url = backend.baseUrl() + "article/page.html";
        // An ACTION_SEND intent with plain text is built as another app's share would send it,
        // with a title before the link.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Lake guide " + url);
        // The share screen is built with the shared intent pointed at ShareTypeActivity, as the
        // system would deliver it.
        ShareTypeActivity share = Robolectric.buildActivity(ShareTypeActivity.class,
                send.setClass(RuntimeEnvironment.getApplication(), ShareTypeActivity.class)).setup().get();
        // The ll_sharepost entry turns the shared link into a post, opening the post screen.
        share.findViewById(R.id.ll_sharepost).performClick();
        PostDynamicActivity publish = startNext(PostDynamicActivity.class);

        // the place, as the address search answers it
        publish.findViewById(R.id.ll_location).performClick();
        // The place search screen is not run; its intent is answered directly with a title, city
        // and coordinates.
        Intent place = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(publish).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("key_return_title1", "West Lake")
                .putExtra("key_return_position_city", "杭州市").putExtra("key_return_position_lat", 30.25)
                .putExtra("key_return_position_lng", 120.15));
        // The address line on the post screen must show the picked place's title.
        assertEquals("West Lake", ((TextView) publish.findViewById(R.id.act_sendthought_address)).getText().toString());
        // who sees it: 仅好友可见
        publish.findViewById(R.id.publish_mypost).performClick();
        // The visibility screen is run for real, then its result is passed back by hand below.
        PublishDynamicToMyPost who = startNext(PublishDynamicToMyPost.class);
        ListView rows = who.findViewById(R.id.list);
        layout(rows);
        // Row 2 of the visibility list is picked; the assert below shows it is the friends-only
        // choice.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        ((Topbar) who.findViewById(R.id.topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        // Robolectric does not pass a result between two activities built separately, so the
        // visibility screen's result code and intent are fed to the post screen's pending request.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent,
                shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());
        assertEquals("仅好友可见", ((TextView) publish.findViewById(R.id.publish_mypost_type)).getText().toString());

        ((EditText) publish.findViewById(R.id.et_content)).setText("worth a visit in spring");
        // a picture from the camera
        RecyclerView pictures = publish.findViewById(R.id.rv_img);
        layout(pictures);
        // Opens the picture menu from the first cell, as in the picture test above.
        pictures.getChildAt(0).findViewById(R.id.img_root).performClick();
        pickMenu(1); // 拍一张
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lake" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RETURN_KEY_PIC", photo.getPath()));
        ((Topbar) publish.findViewById(R.id.act_sendthought_topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        // Any post by a counts, because its contents are checked field by field next.
        assertTrue("post kept", waitUntil(() -> backend.posts().stream()
                .anyMatch(p -> ((Long) p.get("aid")) == a)));
        Map<String, Object> post = backend.posts().get(backend.posts().size() - 1);
        // The shared URL must be kept inside the post's extra JSON under link.url, separate from
        // the typed content.
        assertEquals(url, new org.json.JSONObject((String) post.get("extJsonStr")).getJSONObject("link").getString("url"));
        assertEquals("West Lake", post.get("address"));
        assertEquals("worth a visit in spring", post.get("content"));
        // The latitude is stored in string form, so the expected value is "30.25", not a double.
        assertEquals("30.25", post.get("lat"));
        // With the friends-only row picked, the stored homePrivacy must be 1.
        assertEquals(1, post.get("homePrivacy"));

        MainActivity other = switchTo(mb, b);
        View feed = openTab(other, 4);
        // The friend's feed must show the place title, not only the text.
        assertTrue("friend's feed shows it with its place", waitUntil(() -> {
            layout(feed);
            return texts(feed).contains("West Lake");
        }));
    }

    /** A relation-depth post from the second tab reaches a friend's friend under 2度; liked, commented. */
    @Test
    public void relationDepthPost() {
        // Three accounts form a chain a–b–c, so c is a friend of a friend of a and never a's
        // direct friend.
        String ma = newMobile();
        String mc = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Sender");
        // The middle account is never logged in, so its mobile number is not kept.
        long b = backend.registerAccount(newMobile(), "abc12345", "Bridge");
        long c = backend.registerAccount(mc, "abc12345", "Far");
        backend.makeFriends(a, b);
        backend.makeFriends(b, c);

        MainActivity main = loginToMain(ma, "abc12345");
        // Tab index 1 is the relation-depth tab, whose fab1 button opens the post dialog.
        View tab = openTab(main, 1);
        tab.findViewById(R.id.fab1).performClick();
        // The dialog is found as the latest shown dialog, right after fab1 opens it.
        EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("who can help move a piano");
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        // The backend starts the test with no relation-depth posts, so the first record must be
        // this one.
        assertTrue("rmsg stored", waitUntil(() -> !backend.rmsgs().isEmpty()
                && "who can help move a piano".equals(backend.rmsgs().get(0).get("content"))));

        // c logs in and must see a's post through the shared friend b.
        MainActivity other = switchTo(mc, c);
        View far = openTab(other, 1);
        assertTrue("listed for the friend's friend", waitUntil(() -> {
            layout(far);
            return texts(far).contains("who can help move a piano");
        }));
        // browsing by degree: the sender is 2度 from here, so the 1度 filter leaves the post out
        far.findViewById(R.id.filter_relation_frame).performClick();
        View window = other.getWindow().getDecorView();
        layout(window);
        // The filter is looked up in the window's decor view by its RmsgFilterPopupWindow type.
        View filter = firstOf(window, RmsgFilterPopupWindow.class);
        layout(filter);
        clickText(filter, "1度");
        // After the 1度 filter the post must disappear, since a is two steps away from c.
        assertTrue("1度 leaves it out", waitUntil(() -> {
            layout(far);
            return !texts(far).contains("who can help move a piano");
        }));
        // The filter is opened again and the same popup view found above is reused to pick 2度.
        far.findViewById(R.id.filter_relation_frame).performClick();
        layout(filter);
        clickText(filter, "2度");
        assertTrue("2度 lists it", waitUntil(() -> {
            layout(far);
            return texts(far).contains("who can help move a piano");
        }));

        // The post's id is read from the first record, which the assert above showed is this post.
        long id = (Long) backend.rmsgs().get(0).get("id");
        far.findViewById(R.id.praise_frame).performClick();
        // A like from the list row must reach the backend under c's id.
        assertTrue("liked", waitUntil(() -> backend.rmsgLikes(id).contains(c)));
        layout(far);
        // The comment icon opens the detail screen; waiting on the next started activity keeps
        // startNext from running before the click's intent exists.
        far.findViewById(R.id.comment_frame).performClick();
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        RmsgDescriptionAct detail = startNext(RmsgDescriptionAct.class);
        EditText input = detail.findViewById(R.id.et_attitude);
        input.setText("I can, on Sunday");
        // The comment is sent through the keyboard's send action, not a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The comment is matched by text and by the post id it was stored under.
        assertTrue("comment stored", waitUntil(() -> backend.rmsgComments().stream()
                .anyMatch(x -> "I can, on Sunday".equals(x.get("content")) && x.get("rmsgId").equals(id))));
        // the detail opens on its comment page, which lists it
        View page = detail.findViewById(android.R.id.content);
        assertTrue("comment listed", waitUntil(() -> {
            layout(page);
            // The input must be empty, which happens once the server accepts the comment, and the
            // comment must be listed.
            return input.length() == 0 && texts(page).contains("I can, on Sunday");
        }));
        // The detail's pager must be on page 1, its comment page, after the comment is sent.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) detail.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** The drawer's 热推 lists by depth; its 自选 page keeps the depth picked in its popup: 3度以内 leaves out 4度. */
    @Test
    public void hotListKeepsTheDepthPickedByHand() throws Exception {
        String mobile = newMobile();
        long link = backend.registerAccount(mobile, "abc12345", "Reader");
        // Each new account is made a friend of the previous one and becomes the next link:
        // Reader–Link 1–Link 2–Link 3–Link 4. So chain.get(1) is Link 2, two steps from Reader,
        // and chain.get(3) is Link 4, four steps away.
        List<Long> chain = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            long next = backend.registerAccount(newMobile(), "abc12345", "Link " + i);
            backend.makeFriends(link, next);
            chain.add(link = next);
        }
        // A post two steps away, which the 3度以内 pick must list.
        backend.postRmsg(chain.get(1), "piano lessons by the park");
        // A post four steps away, which the 3度以内 pick must leave out.
        backend.postRmsg(chain.get(3), "piano tuner wanted");

        MainActivity main = loginToMain(mobile, "abc12345");
        // 热推 is opened from the drawer and leads to the discover list screen.
        openDrawerRow(main, "热推");
        RmsgDiscoverListAct hot = startNext(RmsgDiscoverListAct.class);
        // 自选 is picked in the depth selector, and 3度以内 is then picked in the popup it opens.
        clickText(hot.findViewById(R.id.person_relation_depth_selector), "自选");
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "3度以内");
        androidx.fragment.app.Fragment manual = null;
        // The page for the hand-picked depth is found among the container fragment's child
        // fragments as the one whose BUNDLE_REQUEST_TYPE_INT argument is 6.
        for (androidx.fragment.app.Fragment f : hot.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("BUNDLE_REQUEST_TYPE_INT") == 6) {
                manual = f;
            }
        }
        View page = manual.getView();
        // The 2度 post is waited for first, which shows the page has loaded.
        assertTrue("2度 listed", waitUntil(() -> {
            layout(page);
            return texts(page).contains("piano lessons by the park");
        }));
        // finishCalls is called before the absence check, so that a missing row cannot just mean a
        // request that has not answered yet.
        finishCalls();
        layout(page);
        assertFalse("4度 left out", texts(page).contains("piano tuner wanted"));
    }

    /**
     * A friend's comment on a relation-depth post has its comment session, whose list shows
     * the talk under it as chat rows: the comment page's row opens it, listing the comment first.
     */
    @Test
    public void commentSessionListsItsTalk() throws Exception {
        String mb = newMobile();
        long a = backend.registerAccount(newMobile(), "abc12345", "Asker");
        long b = backend.registerAccount(mb, "abc12345", "Helper");
        backend.makeFriends(a, b);
        // The post is stored straight in the backend by a, so b only reads and comments.
        backend.postRmsg(a, "anyone know a good plumber");

        MainActivity main = loginToMain(mb, "abc12345");
        View tab = openTab(main, 1);
        // b's relation-depth tab must list a's post before its comment icon is used.
        assertTrue(waitUntil(() -> {
            layout(tab);
            return texts(tab).contains("anyone know a good plumber");
        }));
        tab.findViewById(R.id.comment_frame).performClick();
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        RmsgDescriptionAct detail = startNext(RmsgDescriptionAct.class);
        EditText input = detail.findViewById(R.id.et_attitude);
        input.setText("my uncle fixes pipes");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        View page = detail.findViewById(android.R.id.content);
        // The input keeps the text until the server accepts it, so the list is read once it is empty.
        assertTrue("comment listed", waitUntil(() -> {
            layout(page);
            return input.length() == 0 && texts(page).contains("my uncle fixes pipes");
        }));
        // The comment's text view is found and then walked up to its discuss_root row, the view
        // that opens the session.
        View row = findText(page, "my uncle fixes pipes");
        while (row.getId() != R.id.discuss_root) {
            row = (View) row.getParent();
        }
        // The row must be shown with a height, so the click below reaches a laid-out row.
        assertTrue("its row is shown", row.isShown() && row.getHeight() > 0);
        // The row's parent is the comment RecyclerView, so the adapter position of the row gives
        // its item.
        RecyclerView comments = (RecyclerView) row.getParent();
        // The row's RmsgComment is read from the adapter; its id is what the session answer must
        // point to.
        RmsgComment comment = (RmsgComment) ((BaseQuickAdapter<?, ?>) comments.getAdapter()).getItem(comments.getChildAdapterPosition(row));
        assertEquals("my uncle fixes pipes", comment.getContent());

        // Clicking the row opens the comment session screen.
        row.performClick();
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        RmsgCommentSessionDetailsAct session = startNext(RmsgCommentSessionDetailsAct.class);
        // The session's rows are read from the refresh layout's inner RecyclerView.
        RecyclerView rows = ((CusCanRefreshLayout) session.findViewById(R.id.cus_can_refresh_layout)).getRecyclerView();
        assertTrue("session lists the comment", waitUntil(() -> {
            layout(rows);
            return texts(rows).contains("my uncle fixes pipes");
        }));
        // the commenter answers in the session: the answer is a chat row of its list
        BottomIMBar bar = session.findViewById(R.id.bottom);
        // The input bar is only used once it turns visible.
        assertTrue(waitUntil(() -> bar.getVisibility() == View.VISIBLE));
        bar.getIM_Text_Edit().setText("he is free on Friday");
        View send = bar.findViewById(R.id.IM_Text_Send);
        // The window is laid out so the send button gets a height and can be checked as shown.
        layout(session.getWindow().getDecorView());
        assertTrue("send shown", send.isShown() && send.getHeight() > 0);
        send.performClick();
        // The answer must be stored with firstCommentId equal to the comment's id, linking it to
        // that session.
        assertTrue("answer stored in the session", waitUntil(() -> backend.rmsgComments().stream()
                .anyMatch(x -> "he is free on Friday".equals(x.get("content")) && x.get("firstCommentId").equals(comment.getId()))));
        advance(300); // the screen adds the sent answer to its list 300 ms later
        assertTrue("session lists it", waitUntil(() -> {
            layout(rows);
            return texts(rows).contains("he is free on Friday");
        }));
    }

    /** A relation-depth post is reported from its detail's menu, with the proof text required. */
    @Test
    public void reportPost() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Watcher");
        long b = backend.registerAccount(newMobile(), "abc12345", "Spammer");
        backend.makeFriends(a, b);
        // The reported post's id is kept so the report record can be matched to it.
        long id = backend.postRmsg(b, "cheap watches, click here");

        MainActivity main = loginToMain(ma, "abc12345");
        View tab = openTab(main, 1);
        assertTrue(waitUntil(() -> {
            layout(tab);
            return texts(tab).contains("cheap watches, click here");
        }));
        tab.findViewById(R.id.comment_frame).performClick();
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        RmsgDescriptionAct detail = startNext(RmsgDescriptionAct.class);
        // The detail top bar's right button opens the menu dialog holding 举报.
        detail.findViewById(R.id.topbar).findViewById(R.id.right).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The dialog's decor view is laid out so its menu rows exist before clickText searches
        // them.
        layout(menu.getWindow().getDecorView());
        clickText(menu.getWindow().getDecorView(), "举报");
        GroupReportActivity reasons = startNext(GroupReportActivity.class);
        ListView list = reasons.findViewById(R.id.listview);
        layout(list);
        // The first reason row is clicked, which opens the proof screen.
        list.getChildAt(0).findViewById(R.id.rl_root).performClick();
        GroupReportProofAct proof = startNext(GroupReportProofAct.class);

        // Submitting with no proof text is tried first and must be refused with a toast.
        proof.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入要投诉的内容证据！", ShadowToast.getTextOfLatestToast());
        ((EditText) proof.findViewById(R.id.et_content)).setText("sells fakes to everyone");
        proof.findViewById(R.id.tv_submit).performClick();
        // The report is matched by the post id in string form and the proof text, since the
        // record's rmsgId is compared as a string.
        assertTrue("report stored", waitUntil(() -> backend.reports().stream()
                .anyMatch(r -> String.valueOf(id).equals(r.get("rmsgId")) && "sells fakes to everyone".equals(r.get("content")))));
    }

    /** A relation-depth post collected from its detail menu is listed under the "me" tab's collections. */
    @Test
    public void collectPost() throws Exception {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Keeper");
        long b = backend.registerAccount(newMobile(), "abc12345", "Cook");
        backend.makeFriends(a, b);
        backend.postRmsg(b, "grandma's dumpling recipe");

        MainActivity main = loginToMain(ma, "abc12345");
        View tab = openTab(main, 1);
        assertTrue(waitUntil(() -> {
            layout(tab);
            return texts(tab).contains("grandma's dumpling recipe");
        }));
        tab.findViewById(R.id.comment_frame).performClick();
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        RmsgDescriptionAct detail = startNext(RmsgDescriptionAct.class);
        detail.findViewById(R.id.topbar).findViewById(R.id.right).performClick();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layout(menu);
        clickText(menu, "收藏");
        // String.valueOf guards the poll against a null toast text while no toast has appeared
        // yet.
        assertTrue(waitUntil(() -> "已收藏".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        // Tab index 3 is the "me" tab, whose collect_frame opens the collection list.
        View me = openTab(main, 3);
        me.findViewById(R.id.collect_frame).performClick();
        RmsgMyCollectListAct collected = startNext(RmsgMyCollectListAct.class);
        View list = collected.findViewById(android.R.id.content);
        assertTrue("listed in my collections", waitUntil(() -> {
            layout(list);
            return texts(list).contains("grandma's dumpling recipe");
        }));
    }

    /**
     * A friend's post text collected from the friends' feed is found by the global search's
     * collections and shown in its detail. The search hangs off the watch-room screen, which nothing
     * in the app opens: it is started directly.
     */
    @Test
    public void collectedTextIsSearchedAndShown() {
        String ma = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Saver");
        long b = backend.registerAccount(newMobile(), "abc12345", "Baker");
        backend.makeFriends(a, b);
        // The post is stored straight in the backend by b, so a finds it in the friends' feed.
        backend.addPost(b, "notes on sourdough starters");

        MainActivity main = loginToMain(ma, "abc12345");
        View feed = openTab(main, 4);
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> {
            layout(list);
            return texts(list).contains("notes on sourdough starters");
        }));
        // A long press on the post's text opens the popup that holds 收藏.
        findText(list, "notes on sourdough starters").performLongClick();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "收藏");
        // The collection is checked under a's id by its content.
        assertTrue("collected", waitUntil(() -> backend.collectsOf(a).stream()
                .anyMatch(c -> "notes on sourdough starters".equals(c.get("content")))));

        // WatchRoomAct is built directly, as the method comment explains.
        WatchRoomAct rooms = Robolectric.buildActivity(WatchRoomAct.class).setup().get();
        ((ViewGroup) rooms.findViewById(R.id.right_button_frame)).getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_watch_room_frame).performClick();
        SearchGlobalHomeAct search = startNext(SearchGlobalHomeAct.class);
        EditText keyword = search.findViewById(R.id.editText_Search);
        keyword.setText("sourdough");
        // An Enter key press on the search field runs the search.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View found = search.findViewById(R.id.view_collect);
        // findText returns null until the collected post is listed, so the poll waits on that.
        assertTrue("listed under 收藏", waitUntil(() -> {
            layout(found);
            return findText(found, "notes on sourdough starters") != null;
        }));
        clickText(found, "notes on sourdough starters");
        CollectDeatilAct detail = startNext(CollectDeatilAct.class);
        View page = detail.findViewById(android.R.id.content);
        assertTrue("detail shows it and whose it was", waitUntil(() -> {
            layout(page);
            // The detail must show the text and the name of the author, Baker.
            return texts(page).contains("notes on sourdough starters") && texts(page).stream().anyMatch(t -> t.contains("Baker"));
        }));
        // and deleted from its menu
        ((Topbar) detail.findViewById(R.id.topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        // Menu entry 1 (删除) deletes the collection.
        pickMenu(1); // 删除
        // Both the backend record being gone and the detail screen finishing are required.
        assertTrue("deleted", waitUntil(() -> backend.collectsOf(a).isEmpty() && detail.isFinishing()));
    }

    /**
     * A post of three pictures from the album; in a friend's feed the third one is
     * long-pressed and collected: the friend's collection holds that picture alone.
     */
    @Test
    public void collectsTheLongPressedPictureOfAPost() throws Exception {
        // DeviceMediaStore.install() is called before any rows are inserted into the media store.
        DeviceMediaStore.install();
        // Both the older storage permissions and READ_MEDIA_IMAGES are granted, so the album can
        // read images whichever permission the platform checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
        // The pictures are written under the app's own external files directory, in a DCIM folder.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        // Three real JPEGs are written and each gets a media store row pointing at it, so the
        // album lists exactly three items.
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "trip" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, f.getPath());
            row.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
            row.put(MediaStore.Images.Media.SIZE, f.length());
            // Each row gets its own dates, 1000, 1001 and 1002, so the three rows differ in date
            // as well as in path.
            row.put(MediaStore.Images.Media.DATE_MODIFIED, 1000 + i);
            row.put(MediaStore.Images.Media.DATE_ADDED, 1000 + i);
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            row.put(MediaStore.Images.Media.WIDTH, 64);
            row.put(MediaStore.Images.Media.HEIGHT, 48);
            // The rows go into the external images table, which the album reads.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        String ma = newMobile();
        String mb = newMobile();
        long a = backend.registerAccount(ma, "abc12345", "Tripper");
        long b = backend.registerAccount(mb, "abc12345", "Fan");
        backend.makeFriends(a, b);
        MainActivity main = loginToMain(ma, "abc12345");
        View feed = openTab(main, 4);
        ((Topbar) feed.findViewById(R.id.topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        // Menu entry 2 (从手机相册选择) opens the album picker through a result request.
        pickMenu(2); // 从手机相册选择
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The album screen is built from the picker intent so it runs as the main screen asked for
        // it.
        InsActivity album = Robolectric.buildActivity(InsActivity.class, pick).setup().get();
        RecyclerView grid = album.findViewById(R.id.recyclerView);
        // The album is only used once its adapter holds all three pictures.
        assertTrue("album listed", waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3));
        layout(grid);
        // All three cells are checked through their checkboxes before confirming.
        for (int i = 0; i < 3; i++) {
            ((CheckBox) grid.getChildAt(i).findViewById(R.id.child_checkbox)).setChecked(true);
        }
        ((Topbar) album.findViewById(R.id.topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        // The album's result is fed back to the main screen's request by hand, which then starts
        // the publish screen.
        shadowOf(main).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        PostPublistActivity publish = startNext(PostPublistActivity.class);
        ((EditText) publish.findViewById(R.id.RichEditText)).setText("three views of the pass");
        ((Topbar) publish.findViewById(R.id.act_sendthought_topbar)).getArea(Topbar.POSITION_RIGHT).performClick();
        assertTrue("post stored", waitUntil(() -> backend.postsOf(a).stream()
                .anyMatch(p -> "three views of the pass".equals(p.get("content")))));
        // The post's media list is parsed as a JSON array and must hold all three pictures.
        org.json.JSONArray media = new org.json.JSONArray(String.valueOf(backend.postsOf(a).get(0).get("mediaList")));
        assertEquals(3, media.length());

        // a friend long-presses the third picture in the feed and collects it
        MainActivity other = switchTo(mb, b);
        // The friend's feed is opened on the feed tab, index 4.
        RecyclerView list = openTab(other, 4).findViewById(R.id.recyclerView);
        assertTrue("feed shows the three pictures", waitUntil(() -> {
            layout(list);
            // The MultiImageView's first child is a ViewGroup holding one view per picture; the
            // poll waits until it holds three.
            MultiImageView pictures = list.findViewById(R.id.multiImagView);
            return pictures != null && pictures.isShown() && pictures.getChildAt(0) instanceof ViewGroup
                    && ((ViewGroup) pictures.getChildAt(0)).getChildCount() == 3;
        }));
        MultiImageView pictures = list.findViewById(R.id.multiImagView);
        ((ViewGroup) pictures.getChildAt(0)).getChildAt(2).performLongClick();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "收藏");
        assertTrue("collected", waitUntil(() -> !backend.collectsOf(b).isEmpty()));
        // The collection's media list must hold one picture.
        org.json.JSONArray kept = new org.json.JSONArray(String.valueOf(backend.collectsOf(b).get(0).get("mediaList")));
        assertEquals(1, kept.length());
        // The kept picture's filePath must equal that of the post's third picture, index 2, so the
        // long-pressed picture alone was collected.
        assertEquals(media.getJSONObject(2).getString("filePath"), kept.getJSONObject(0).getString("filePath"));
    }

    /** Clicks the view showing the text (or its nearest clickable parent). */
    private static void clickText(View root, String text) {
        // The exact text is first looked for among all texts under the root, so a missing text
        // fails with the full list in the message.
        for (String t : texts(root)) {
            if (t.equals(text)) {
                View v = findText(root, text);
                // Climbs from the text view to the nearest parent with a click listener, since
                // list rows often handle the click on a container rather than on the text.
                while (v != null && !v.hasOnClickListeners()) {
                    v = (View) v.getParent();
                }
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(root));
    }
}
