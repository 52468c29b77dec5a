/*
 * Runs the face-to-face group screen, where a user types a four-character code and joins the group
 * for that code and location. The code is typed on a keypad of digits, '#' and delete. The fourth
 * character starts the locator. The location result comes back as an event, and on success the
 * code is sent with the saved coordinates. A successful join fills the shared contacts list, then
 * polls the member list every two seconds until the screen closes or the group times out. Pressing
 * the enter button loads the group's info through HomeInfoCallback, which opens the chat.
 */
package com.calnonia.ismpbc.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import app.account.BaseApplication;
import app.location.LocationHelper;
import app.location2.BaiduLocator;
import statusbar.StatusBarHelper;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceToFaceCreateGroupAct extends BaseActivity {
    private RecyclerView personListView;
    private View enterChatButton;
    /**
     * Group id from the latest member-list response. It stays 0 until a join succeeds, and
     * leaveAndFinish only cancels on the server when it is non-zero.
     */
    private long homeId;
    private ContactAdapter contactAdapter;
    private KeyboardAdapter keyboardAdapter;
    /**
     * The four placeholder images and four text slots match the characters of inputCode by index.
     */
    private ArrayList<ImageView> digitImages = new ArrayList<>();
    private ArrayList<TextView> digitTexts = new ArrayList<>();
    /**
     * Key values in grid order. With three columns the rows are 1-2-3, 4-5-6, 7-8-9 and
     * #-0-delete.
     */
    private ArrayList<Integer> keyboardKeys = new ArrayList<>();
    /**
     * ContactAdapter holds this same list. parseMemberList clears and refills it in place, so
     * notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<CloudContact> contacts = new ArrayList<>();
    private Topbar topbar;
    private TextView tipsView;
    private TextView sendTipsView;
    /**
     * Carries join retries and member polls, and HomeInfoCallback posts its retries here too.
     * onDestroy clears everything queued on it.
     */
    Handler handler = new Handler();
    private RecyclerView inputView;
    /**
     * Holds zero to four characters, each a digit or '#'.
     */
    private String inputCode = "";
    private View mainContentView;
    /**
     * Created once and reused, so each poll reposts the same Runnable instance.
     */
    private Runnable pollRunnable;
    private Comparator<CloudContact> contactComparator;

    /**
     * Resets every slot to its placeholder, then shows one typed character per slot. For example
     * "12" shows text in slots 0 and 1 and placeholders in slots 2 and 3. This relies on inputCode
     * never being longer than the four slots.
     */
    private void refreshDigitViews() {
        for (int i = 0; i < digitImages.size(); i++) {
            digitImages.get(i).setVisibility(View.VISIBLE);
            digitTexts.get(i).setVisibility(View.GONE);
        }

        for (int i = 0; i < inputCode.length(); i++) {
            String s = inputCode.charAt(i) + "";
            digitTexts.get(i).setVisibility(View.VISIBLE);
            digitTexts.get(i).setText(s);
            digitImages.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * The code is not sent here. The locator's result arrives later in onEventMainThread, which
     * calls joinByCode on success.
     */
    private void submitCode() {
        showWaiting();
        BaiduLocator.getInstance().start(self);
        BaiduLocator.getInstance().requestLocationPermission(this);
    }

    /**
     * Stops the fade-out started when the fourth key was pressed, whose end callback hides the
     * keypad. It then fades the keypad back in and clears the typed code.
     */
    private void resetInput() {
        if (keyAnimation != null) {
            keyAnimation.stop();
        }
        inputView.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInUp).duration(300).playOn(inputView);
        inputCode = "";
        refreshDigitViews();
    }

    /**
     * Sends the code together with the last saved coordinates. A transport failure retries with
     * the same code. A server error shows its message, drops the waiting indicator and brings the
     * keypad back for a new code.
     */
    private void joinByCode() {
        AldeRioApi.joinFaceToFaceGroup(inputCode, LocationHelper.getSavedLatitude(self), LocationHelper.getSavedLongitude(self), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object cbData, HTTPException exception) {
                // Retries only when an exception object is given. With null, nothing happens and
                // the waiting indicator stays.
                if (exception != null) {
                    handler.postDelayed(() -> joinByCode(), 2000);
                }
            }

            @Override
            public void onFailure(Object cbData, String errMsg) {
                ToastUtil.show(errMsg);
                dismissTipDelayed();
                resetInput();
            }

            @Override
            public void onSuccess(Object cbData, JSONObject data) {
                // parseMemberList sets homeId here, before showJoinedState starts polling with it.
                parseMemberList(data);
                showJoinedState();
                dismissTipDelayed();
            }
        });
    }

    /**
     * Slides the main content up by the tips view's height, shows the enter button and starts
     * polling the member list.
     */
    private void showJoinedState() {
        sendTipsView.setVisibility(View.VISIBLE);
        contactAdapter.notifyDataSetChanged();
        // INVISIBLE rather than GONE keeps tipsView laid out, so the animator can still read its
        // height.
        tipsView.setVisibility(View.INVISIBLE);
        YoYo.with(new TranslateYAnimator(tipsView)).duration(300).playOn(mainContentView);
        enterChatButton.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(300).playOn(enterChatButton);
        pollMembers();
    }

    /**
     * Single-button dialog. Dismissing it cancels the group on the server and closes the screen.
     */
    private void showTimeoutDialog() {
        EditDialog dialog = new EditDialog.DialogBuilder(self)
                .setMessage("面对面建群已超时")
                .setHideCancelButton(true)
                .create();
        dialog.setOnDismissListener(new EditDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                leaveAndFinish();
            }
        });
        dialog.show();
    }

    /**
     * Moves the target up by the anchor's height. The height is read in prepare, which runs when
     * the animation is played.
     */
    private class TranslateYAnimator extends BaseViewAnimator {
        private View anchor;

        public TranslateYAnimator(View anchor) {
            this.anchor = anchor;
        }

        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "translationY", 0, -anchor.getHeight())
            );
        }
    }

    // -2 is the "#" key, -1 is the delete key
    private void fillKeyboardKeys() {
        keyboardKeys.add(1);
        keyboardKeys.add(2);
        keyboardKeys.add(3);
        keyboardKeys.add(4);
        keyboardKeys.add(5);
        keyboardKeys.add(6);
        keyboardKeys.add(7);
        keyboardKeys.add(8);
        keyboardKeys.add(9);
        keyboardKeys.add(-2);
        keyboardKeys.add(0);
        keyboardKeys.add(-1);
    }

    /**
     * Each binding resets the number text and delete icon first because rows are recycled. It then
     * swaps in the icon for -1 or shows "#" for -2.
     */
    private class KeyboardAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

        public KeyboardAdapter(List<Integer> data) {
            super(R.layout.item_face_to_face_create_group_keyboard, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Integer key) {
            View root = helper.getView(R.id.root);
            TextView num = helper.getView(R.id.num);
            ImageView del = helper.getView(R.id.del);
            num.setVisibility(View.VISIBLE);
            num.setText(key + "");
            del.setVisibility(View.GONE);
            if (key == -1) {
                del.setVisibility(View.VISIBLE);
                num.setVisibility(View.GONE);
            } else if (key == -2) {
                num.setText("#");
            }

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row's listener captures that row's key value, so one handler serves all
                    // twelve keys.
                    onKeyPressed(key);
                }
            });
        }
    }

    /**
     * Members with a positive accountId get an avatar and name. The trailing entry with accountId
     * -1, appended by parseMemberList, shows the fake logo and an empty name.
     */
    private class ContactAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

        public ContactAdapter(List<CloudContact> data) {
            super(R.layout.item_face_to_face_create_group_person_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloudContact item) {
            CircularImage logo = helper.getView(R.id.logo);
            logo.setVisibility(View.VISIBLE);
            View logoFake = helper.getView(R.id.logo_fake);
            logoFake.setVisibility(View.GONE);
            TextView nameView = helper.getView(R.id.name);
            if (item.getAccountId() > 0L) {
                ImageLoader2.getInstance().loadImage(self, logo, ImageUrlUtil.getFullUrl(item.getLogo()));
                nameView.setText(item.getName());
            } else {
                logo.setVisibility(View.GONE);
                logoFake.setVisibility(View.VISIBLE);
                nameView.setText("");
            }
        }
    }

    /**
     * The waiting indicator stays up after success until HomeInfoCallback dismisses it. It is
     * dismissed here only on failure.
     */
    private void enterChat() {
        showWaiting();
        AldeRioApi.enterFaceToFaceGroup(homeId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object cbData, String errMsg) {
                ToastUtil.show(errMsg);
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object cbData, JSONObject data) {
                AldeRioInfo info = new AldeRioInfo(data);
                AldeRioController.getInstance().saveInfo(info);
                // Loads the group's members next, and retries every two seconds on failure.
                joinChatGroup(info.getId(), info.getCreateTime());
            }
        });
    }

    /**
     * Polls the members of homeId every two seconds until the activity is finishing or the group
     * is reported as timed out.
     */
    private void pollMembers() {
        if (isFinishing()) {
            return;
        }
        if (pollRunnable == null) {
            pollRunnable = new Runnable() {
                @Override
                public void run() {
                    pollMembers();
                }
            };
        }
        AldeRioApi.getFaceToFaceGroupMembers(homeId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object cbData, String errMsg) {

            }

            @Override
            public void onFailureDetail(Object cbData, String errCode, String errData) {
                // Error code -1 means the group timed out. Any other error schedules another poll
                // in two seconds.
                if (JsonUtil.getValue(errData, "code", Integer.class) == -1) {
                    showTimeoutDialog();
                } else {
                    handler.postDelayed(pollRunnable, 2000);
                }
            }

            @Override
            public void onSuccess(Object cbData, JSONObject data) {
                // The response can arrive after the screen started closing. Skipping it avoids
                // redrawing and rescheduling.
                if (isFinishing()) {
                    return;
                }
                parseMemberList(data);
                contactAdapter.notifyDataSetChanged();
                // invalidFlag 1 from the response ends polling with the timeout dialog.
                if (invalidFlag == 1) {
                    showTimeoutDialog();
                } else {
                    handler.postDelayed(pollRunnable, 2000);
                }
            }
        });
    }

    /**
     * 离开创建，直接关闭页面
     */
    private void leaveAndFinish() {
        if (homeId != 0) {
            // Passes no callback, so the screen closes without waiting for the cancel result.
            AldeRioApi.cancelFaceToFaceGroup(homeId, null);
        }
        finish();
    }

    /**
     * Package-private so RetryJoinRunnable can call it again. Each call makes a new
     * HomeInfoCallback carrying createTime and homeId.
     */
    final void joinChatGroup(long homeId, long createTime) {
        AldeRioController.getInstance().loadInfoAndMembers(homeId,
                new HomeInfoCallback(this, createTime, homeId));
    }

    /**
     * Copied from each member-list response, 0 when the field is missing.
     */
    private int invalidFlag;
    private void parseMemberList(JSONObject data) {
        // optLong gives 0 when "id" is absent.
        homeId = data.optLong("id");
        contacts.clear();
        // A bad entry stops parsing there. Entries already added are kept.
        try {
            JSONArray personList = data.optJSONArray("personList");
            if (personList != null && personList.length() > 0) {
                for (int i = 0; i < personList.length(); i++) {
                    CloudContact contact = CloudContact.toCloudContact(personList.getJSONObject(i), null);
                    contacts.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (contactComparator == null) {
            contactComparator = new Comparator<CloudContact>() {
                @Override
                public int compare(CloudContact o1, CloudContact o2) {
                    if (o1.getAccountId() == BaseApplication.getInstance().getUserId()) {
                        return -1;
                    }
                    if (o2.getAccountId() == BaseApplication.getInstance().getUserId()) {
                        return 1;
                    }
                    return 0;
                }
            };
        }

        // Moves the current user's entry to the front of the list.
        Collections.sort(contacts, contactComparator);

        // Appended after sorting so this accountId -1 placeholder always stays last.
        CloudContact contact = new CloudContact();
        contact.setAccountId(-1);
        contacts.add(contact);

        invalidFlag = data.optInt("invalidFlag", 0);
    }

    private YoYo.YoYoString keyAnimation;
    private void onKeyPressed(int value) {
        // Once four characters are entered, every key, including delete, is ignored until
        // resetInput clears the code.
        if (inputCode.length() >= 4) {
            return;
        }

        if (value == -1) {
            // delete
            if (inputCode.length() <= 1) {
                inputCode = "";
            } else {
                inputCode = inputCode.substring(0, inputCode.length() - 1);
            }

            refreshDigitViews();
            return;
        }
        if (value == -2) {
            inputCode = inputCode + "#";
        } else {
            inputCode = inputCode + value;
        }

        // For example "12#" plus key 4 gives "12#4". That submits the code and fades the keypad
        // out, and the keypad is hidden when the animation ends.
        if (inputCode.length() >= 4) {
            submitCode();
            keyAnimation = YoYo.with(Techniques.FadeOutDown).duration(300)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            inputView.setVisibility(View.GONE);
                        }
                    }).playOn(inputView);
        }
        refreshDigitViews();
    }

    @Override
    public void afterContentSet() {
        // Registers for onEventMainThread, which delivers the locator's result.
        // onActivityDestroyed unregisters it.
        eventBus.register(this);
    }

    @Override
    protected void initStatusBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // On API 23 and above, clears system UI flags such as light status bar before the dark
            // color is set.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        StatusBarHelper.setColor(this, Color.parseColor("#202326"), 0);
    }

    @Override
    protected void bindViews(View rootView) {
        topbar = findViewById(R.id.topbar);
        topbar.setTitle("面对面建群");
        topbar.setTitleTextColor(R.color.white);
        topbar.setBackgroundColor(self.getResources().getColor(R.color.transparent));
        topbar.getLine().setVisibility(View.GONE);
        topbar.setRightButton("取消", Topbar.POSITION_LEFT, 0, -1);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                // The cancel button leaves the same way as back and the timeout dialog do.
                leaveAndFinish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });

        enterChatButton = findViewById(R.id.enter_chat);
        // INVISIBLE until a join succeeds, so it can fade in later without shifting the layout.
        enterChatButton.setVisibility(View.INVISIBLE);
        enterChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterChat();
            }
        });

        mainContentView = findViewById(R.id.main_content);
        sendTipsView = (TextView) findViewById(R.id.tips_when_send);
        sendTipsView.setVisibility(View.GONE);
        tipsView = (TextView) findViewById(R.id.tips);

        ImageView img1 = (ImageView) findViewById(R.id.img_1);
        ImageView img2 = (ImageView) findViewById(R.id.img_2);
        ImageView img3 = (ImageView) findViewById(R.id.img_3);
        ImageView img4 = (ImageView) findViewById(R.id.img_4);
        digitImages.add(img1);
        digitImages.add(img2);
        digitImages.add(img3);
        digitImages.add(img4);
        TextView num1 = (TextView) findViewById(R.id.num_1);
        TextView num2 = (TextView) findViewById(R.id.num_2);
        TextView num3 = (TextView) findViewById(R.id.num_3);
        TextView num4 = (TextView) findViewById(R.id.num_4);
        digitTexts.add(num1);
        digitTexts.add(num2);
        digitTexts.add(num3);
        digitTexts.add(num4);
        // Text slots start hidden so all four placeholders show.
        for (int i = 0; i < digitTexts.size(); i++) {
            digitTexts.get(i).setVisibility(View.GONE);
        }

        inputView = (RecyclerView) findViewById(R.id.input_view);
        // Three columns lay the twelve keys out in four rows.
        GridLayoutManager inputGlm = new GridLayoutManager(self, 3);
        inputView.setLayoutManager(inputGlm);
        inputView.setHasFixedSize(true);
        fillKeyboardKeys();
        keyboardAdapter = new KeyboardAdapter(keyboardKeys);
        inputView.setAdapter(keyboardAdapter);

        personListView = (RecyclerView) findViewById(R.id.person_list_recycler_view);
        GridLayoutManager personListGlm = new GridLayoutManager(self, 5);
        personListView.setLayoutManager(personListGlm);
        personListView.setHasFixedSize(true);

        // The adapter is given the contacts list itself, the one parseMemberList refills.
        contactAdapter = new ContactAdapter(contacts);
        personListView.setAdapter(contactAdapter);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back also cancels a joined group on the server before closing.
        leaveAndFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued polls and retries so none run after the screen is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }

        // A true LOCATE_STATE_1 sends the code. Otherwise the waiting indicator is dropped, a
        // dialog is shown and the keypad returns for a new code.
        if ("UPDATE_ADDR_1".equals(intent.getAction())) {
            if (intent.getBooleanExtra("LOCATE_STATE_1", false)) {
                joinByCode();
            } else {
                dismissTipDelayed();
                new EditDialog.DialogBuilder(self)
                        .setMessage("无法获取到当前位置信息")
                        .setHideCancelButton(true)
                        .create()
                        .show();
                resetInput();
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_face_to_face_send_code;
    }
}
