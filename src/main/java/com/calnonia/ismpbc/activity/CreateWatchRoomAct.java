/*
 * Builds a form for creating a watch room from a name, a description, up to three free-text tags,
 * one category chosen from cached types, a logo image, invited contacts and a checkbox setting.
 * Text watchers and tag dialogs call updateSubmitState, which enables the top bar's submit button
 * only while the trimmed name is non-blank. Pressing submit runs createRoom, which first uploads a
 * local logo and then calls itself again with the uploaded path. It then calls the create API,
 * writes a local IM record for the new room, posts a refresh intent on the event bus and enters
 * the room. The listeners change the tag texts, selectedLabelIndex, imagePath and
 * selectedContacts, and only the submit path reads them.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.PersonLabel;
import com.calnonia.core.model.QuanType;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.view.ReboundHScrollView;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.SpecialCharFilter;
import com.calnonia.util.StringUtil;
import com.calnonia.util.UploadHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import app.account.BaseApplication;
import app.chat.ImRecordWriter;
import app.chat2.WatchRoomEntry;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CreateWatchRoomAct extends BaseActivity {
    private Topbar topbar;
    private CusSettingBar activeSetting;
    private EditText nameEdit;
    private EditText descEdit;
    private TextView leftDescCount;
    private TextView label1View;
    private TextView label2View;
    private TextView label3View;
    private View friendSelectFrame;
    private ImageView logoView;

    /**
     * Each tag is either null or a trimmed, non-empty string cut to at most 6 characters by the
     * dialog's LengthFilter. Only the save handler of its own dialog sets it.
     */
    private String label1Text;
    private String label2Text;
    private String label3Text;

    /**
     * The contact picker result (request 1000) replaces this list as a whole. The list is also
     * handed to the picker so earlier choices can be shown there.
     */
    private ArrayList<CloudContact> selectedContacts = new ArrayList<>();

    /**
     * Stays empty until an image is picked. It holds a local path or, after an upload, the path
     * the upload callback returned, and ImageUrlUtil.isLocalPath tells these apart at submit.
     */
    private String imagePath = "";

    private LinearLayout labelContainer;
    /**
     * Holds one entry per cached room type, in cache order. Each entry's position is what
     * selectedLabelIndex refers to.
     */
    private List<PersonLabel> labels=new ArrayList<>();
    /**
     * -1 means no category is chosen. createRoom sends selectedLabelIndex + 1 as labelId, so no
     * choice gives 0 and the first category gives 1.
     */
    private int selectedLabelIndex = -1;
    private int labelId=-1;
    private ReboundHScrollView labelScrollView;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_create_watch_room;
    }

    @Override
    protected void bindViews(View rootView) {
        initTopbar();

        activeSetting = findViewById(R.id.set_active);
        nameEdit = findViewById(R.id.name_edit);
        descEdit= findViewById(R.id.desc_edit);
        leftDescCount= findViewById(R.id.left_desc_count);
        label1View=  findViewById(R.id.set_label_1);
        label2View = findViewById(R.id.set_label_2);
        label3View = findViewById(R.id.set_label_3);
        friendSelectFrame = findViewById(R.id.select_friend_frame);
        logoView = findViewById(R.id.logo);
        labelContainer = (LinearLayout) findView(R.id.ll_father_label);
        labelScrollView = (ReboundHScrollView) findView(R.id.horizontal_scrollview);
        List<QuanType> typeList = new ArrayList<>();
        // Replaces the empty list created just above with the application's cached type list. A
        // null or empty cache leaves labels empty, so refreshLabels adds no category items.
        typeList = (ArrayList<QuanType>) BaseApplication.getInstance().getQuanTypeCache();
        if(typeList!=null&&typeList.size()!=0){
            for(int i=0;i<typeList.size();i++){
                PersonLabel label = new PersonLabel();
                // The numeric type becomes a string through concatenation, e.g. 3 becomes "3".
                label.setType(typeList.get(i).getType() + "");
                label.setName(typeList.get(i).getName());
                labels.add(label);
            }
        }
        // Must run after labels is filled, because refreshLabels builds one view for each entry
        // already in the list.
        refreshLabels();
        bindFriendSelect();
        bindLabelClicks();
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the name re-runs the check that enables or disables the submit
                // button.
                updateSubmitState();
            }
        });

        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many characters are left of 500, e.g. 120 typed characters display
                // "380".
                int editCount = s.toString().length();
                leftDescCount.setText((500 - editCount) + "");
                updateSubmitState();
            }

        });

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu index 0 asks for permission with code 10021 and any other index uses 10022.
                // onPermissionsResult uses these codes to choose which picker to open.
                ListMenuDialog menu = new ListMenuDialog(self, new String[]{"拍照", "从手机相册选择"});
                menu.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseAdapter adapter, int index) {
                        if (index == 0) {
                            requestPermissionsWithCode(10021, IPermissionEnum.PERMISSION.CAMERA);
                        } else {
                            requestPermissionsWithCode(10022, IPermissionEnum.PERMISSION.CAMERA);
                        }
                    }
                });
                menu.showAtBottom();
            }
        });
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions,
                                       boolean[] isAllow) {
        super.onPermissionsResult(requestCode, permissions, isAllow);
        // Only the first entry of isAllow is checked. Code 10021 opens AppSingleton's selector for
        // a single image, while 10022 opens the album through PhotoPicker. The method returns true
        // for every code.
        if (requestCode == 10021 && isAllow[0]) {
            List<LocalMedia> lsitmedia = new ArrayList<LocalMedia>();
            AppSingleton.getInstance3().selectImages(self, 1, lsitmedia, false, false, 1);
        }
        if (requestCode == 10022 && isAllow[0]) {
            PhotoPicker.getInstance().openAlbum(self, false);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Dispatches on which picker or step returned. Each image branch stores imagePath and
        // loads it into logoView, so the logo preview always matches the path that will be
        // submitted.
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                if (data != null) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // A cropped path is preferred over the original. An empty result shows a toast
                    // and returns before any state changes.
                    if (selectList.get(0).getCutPath() != null) {
                        imagePath = selectList.get(0).getCutPath();
                    } else {
                        imagePath = selectList.get(0).getPath();
                    }
                    if (!StringUtil.isNotEmpty(imagePath)) {
                        ToastUtil.show(self, "路径错误请重试");
                        return;
                    }
                    ImageLoader2.getInstance().loadImage(self, logoView, ImageUrlUtil.toImageUrl(imagePath));
                    updateSubmitState();
                }
                break;
            // Both codes read the "image-path" extra. 7012 is also the code given to the crop step
            // below, so a cropped camera photo arrives here. This branch does not call
            // updateSubmitState.
            case 7011:
            case 7012:
                if (data != null) {
                    String path = data.getStringExtra("image-path");
                    if (StringUtil.isNotEmpty(path)) {
                        imagePath = path;
                        ImageLoader2.getInstance().loadImage(self, logoView, ImageUrlUtil.toImageUrl(imagePath));
                    }
                }
                break;
            case 7015:
                if (data != null) {
                    // Takes the photo path from "back_with_photo", or from "back_with_token_photo"
                    // if the first is empty, then starts a crop that returns with code 7012.
                    String path = data.getStringExtra("back_with_photo");
                    if (StringUtil.isEmpty(path)) {
                        path = data.getStringExtra("back_with_token_photo");
                    }
                    if (StringUtil.isNotEmpty(path)) {
                        AppSingleton.getInstance3().startCrop(self, null, path, 7012);
                    } else {
                        ToastUtil.show(self, "拍照错误，请重试");
                    }
                }
                break;
            default:
                break;
        }
        // Checked outside the switch. Because a non-OK result returns early, cancelling the
        // contact picker keeps the previous selection, while an OK result with no list clears it.
        if (requestCode == 1000) {
            ArrayList<CloudContact> returnList = (ArrayList<CloudContact>) data
                    .getSerializableExtra("RETURN_KEY_SELECTED");
            selectedContacts.clear();
            if (returnList != null) {
                selectedContacts.addAll(returnList);
            }
        }
    }

    /**
     * Disables the button first and re-enables it only when the trimmed name is non-empty, so "  "
     * keeps it disabled. The tag and image checks do not change the outcome.
     */
    private void updateSubmitState() {
        topbar.setRightAreaTextBtnClickable(false);
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if(TextUtils.isEmpty(label1Text)&&TextUtils.isEmpty(label2Text)&&TextUtils.isEmpty(label3Text)){
        }
        if(TextUtils.isEmpty(imagePath)){
        }
        topbar.setRightAreaTextBtnClickable(true);


    }

    /**
     * Runs in two passes when the logo is a local file. The first pass uploads the file and
     * returns, and the upload's onSuccess stores the returned path and calls createRoom again. The
     * second pass skips this block and sends the request.
     */
    private void createRoom() {
        showWaiting();
        // 本地头像先上传，上传成功后再次创建
        if (ImageUrlUtil.isLocalPath(imagePath)) {
            File file = new File(imagePath);
            // A local path whose file no longer exists stops the submit with a toast.
            if (!file.exists()) {
                ToastUtil.show("头像异常，请重新设置");
                return;
            }
            UploadHelper.getInstance().uploadFile(imagePath, new UploadHelper.UploadCallback() {
                @Override
                public void onFailure() {
                    ToastUtil.show("头像上传出错");
                    dismissTipDelayed();
                }

                @Override
                public void onSuccess(String imagePath) {
                    CreateWatchRoomAct.this.imagePath = imagePath;
                    createRoom();
                }
            });
            return;
        }
        String name = nameEdit.getText().toString().trim();
        String desc = descEdit.getText().toString().trim();
        String labels = "";
        showTipMessage("正在创建");
        String accountIds = "";
        // Joins the contacts' account ids with commas and no trailing comma, e.g. ids 7 and 9 give
        // "7,9". An empty selection gives "".
        for (int i = 0; i < selectedContacts.size(); i++) {
            CloudContact contact = selectedContacts.get(i);
            accountIds += contact.getAccountId() + (i == selectedContacts.size() - 1 ? "" : ",");
        }

        // Joins the non-empty tags with single spaces and skips blanks, e.g. an empty first tag
        // with "a" and "b" gives "a b".
        if (!TextUtils.isEmpty(label1Text)) {
          labels = labels+ label1Text+"";
        }
        if (!TextUtils.isEmpty(label2Text)) {
            if(TextUtils.isEmpty(labels)){
                labels = labels+ label2Text;
            }else {
                labels = labels + " " + label2Text;
            }
        }
        if (!TextUtils.isEmpty(label3Text)) {
            if(TextUtils.isEmpty(labels)){
                labels = labels+ label3Text;
            }else {
                labels = labels + " " + label3Text;
            }
        }
        labelId=selectedLabelIndex+1;

    // The checkbox state is sent as 1 when checked and 0 otherwise. The other numeric and string
    // arguments are fixed values.
    AldeRioApi.createWatchRoom(name, desc, TextUtils.isEmpty(labels)?"":labels, labelId, imagePath,
                0, 0, accountIds, "", "", 0,
                activeSetting.getCheckBoxState() ? 1 : 0,
                new RoomApi.JsonCallback() {

                    @Override
                    public void onFailure(Object requestCxt, String error) {
                        dismissTipDelayed();
                        ToastUtil.show(CreateWatchRoomAct.this  .self, "" + error);
                    }

                    @Override
                    public void onSuccess(Object requestCxt, JSONObject obj) {
                        dismissTipDelayed();

                        // The local IM record is written before the refresh event is posted and
                        // before the room is entered.
                        AldeRioInfo info = createRoomIm(obj);

                        // Posts an intent with this action on the event bus so other listeners can
                        // reload their room data.
                        eventBus.post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                        //进入新建的客厅
                        WatchRoomEntry.enterHomeSimple(CreateWatchRoomAct.this.self, info.getId(), new WatchRoomEntry.EnterCallback() {
                            @Override
                            public void onResult(boolean result) {
                                // The activity closes only when entering the room succeeds. On
                                // failure the form stays open.
                                if(result) {
                                    finish();
                                }
                            }
                        });


                    }
                });
    }

    /**
     * Builds the room model from the response and reads "createTime" for the message timestamp.
     * The message text depends on whether the room's name equals the current user's getName2
     * value. Setting the group id to the room id files the record under that room.
     */
    private AldeRioInfo createRoomIm(JSONObject obj) {
        AldeRioInfo info = new AldeRioInfo(obj);
        long messageTime = JsonUtil.getValue(obj, "createTime", Long.class);

        String name = info.getName();
        String msg = "邀请" + name + "加入客厅";
        if (name.equals(BaseApplication.getInstance().getName2())) {
            msg = "创建客厅";
        }
        IM im = ImDbHelper.createImMessage(self, msg, messageTime);
        im.setImGroupId(info.getId());
        ImRecordWriter.getInstance().saveImRecord(im);

        return info;
    }

    private void refreshLabels() {
        labelContainer.removeAllViews();
        // Item width is (screen width − 110dp) / 5, so five items fit across. For example, a
        // 1080px screen at density 3 gives (1080 − 330) / 5 = 150px.
        int healthLabelWidthCreate = (ScreenUtil.getScreenWidth(self) - ScreenUtil.dp2px(self, 110.0F)) / 5;

        for (int i = 0; i < labels.size(); i++) {
            View labelView = View.inflate(self, R.layout.item_person_label_father, null);
            LinearLayout ll_ll = (LinearLayout) labelView.findViewById(R.id.ll_ll);
            TextView tv_label = (TextView) labelView.findViewById(R.id.tv_label);
            ImageView iv_arrow = (ImageView) labelView.findViewById(R.id.iv_arrow);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(healthLabelWidthCreate, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each item except the last gets a 10dp gap on its right.
            if (i < labels.size() - 1) {
                params.rightMargin = ScreenUtil.dp2px(self, 10.0F);
            } else {
                params.rightMargin = 0;
            }
            ll_ll.setLayoutParams(params);

            tv_label.setText(labels.get(i).getName());
            // Only the item at selectedLabelIndex shows its arrow and selected state. The others
            // keep their arrow space as INVISIBLE, so item widths stay the same.
            if (i == selectedLabelIndex) {
                iv_arrow.setVisibility(View.VISIBLE);
                tv_label.setSelected(true);
            } else {
                iv_arrow.setVisibility(View.INVISIBLE);
                tv_label.setSelected(false);
            }
            final int index = i;
            ll_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected item again clears the choice. Either way the whole row
                    // is rebuilt so the arrow and selected states match the new index.
                    if (selectedLabelIndex == index) {
                        selectedLabelIndex = -1;
                        refreshLabels();
                        updateSubmitState();
                        return;
                    }
                    selectedLabelIndex = index;
                    refreshLabels();
                    updateSubmitState();
                    // Scrolls back to the start for the first item, and to an x offset of 80px for
                    // the item at index 5.
                    if(index==0){
                        labelScrollView.scrollTo(0, 0);
                    }else if(index==5){
                        labelScrollView.scrollTo(80, 0);
                    }
                }
            });
            labelContainer.addView(labelView);
        }
    }

    /**
     * Binds three identical dialog flows, each bound to its own tag field and view.
     */
    private void bindLabelClicks() {
        label1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialog editDialog = new EditDialog.DialogBuilder(self)
                        .setEditable(true)
                        .setMessage("输入标签")
                        .setOkButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View v) {
                                EditDialog editDialog = (EditDialog) dialog;
                                String label = editDialog.getEditText().getText().toString().trim();
                                // A blank entry clears the tag to null and restores the
                                // placeholder in grey. Any other entry is stored and shown in
                                // blue.
                                if (TextUtils.isEmpty(label)) {
                                    label1Text = null;
                                    label1View.setText("点击输入");
                                    label1View.setTextColor(self.getResources().getColor(R.color.public_txt_color_999999));
                                } else {
                                    label1Text = label;
                                    label1View.setText(label1Text);
                                    label1View.setTextColor(self.getResources().getColor(R.color.public_blue_6a70f8));
                                }
                                // The keyboard is hidden and the submit state rechecked after
                                // every save, including a save that clears the tag.
                                KeyboardUtil.hideKeyboard(self, editDialog.getEditText());
                                updateSubmitState();
                            }
                        })
                        .create();
                // Input is limited to 6 characters and passed through SpecialCharFilter. The
                // dialog opens pre-filled with the current tag so it can be edited.
                editDialog.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), new SpecialCharFilter()});
                editDialog.getEditText().setHint("标签字数控制在6个字内");
                if (!TextUtils.isEmpty(label1Text)) {
                    editDialog.getEditText().setText(label1Text);
                }
                editDialog.show();
            }
        });
        // Same flow as the first tag, but it reads and writes label2Text and label2View.
        label2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialog editDialog = new EditDialog.DialogBuilder(self)
                        .setEditable(true)
                        .setMessage("输入标签")
                        .setOkButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View v) {
                                EditDialog editDialog = (EditDialog) dialog;
                                String label = editDialog.getEditText().getText().toString().trim();
                                if (TextUtils.isEmpty(label)) {
                                    label2Text = null;
                                    label2View.setText("点击输入");
                                    label2View.setTextColor(self.getResources().getColor(R.color.public_txt_color_999999));
                                } else {
                                    label2Text = label;
                                    label2View.setText(label2Text);
                                    label2View.setTextColor(self.getResources().getColor(R.color.public_blue_6a70f8));
                                }
                                KeyboardUtil.hideKeyboard(self, editDialog.getEditText());
                                updateSubmitState();
                            }
                        })
                        .create();
                editDialog.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), new SpecialCharFilter()});
                editDialog.getEditText().setHint("标签字数控制在6个字内");
                if (!TextUtils.isEmpty(label2Text)) {
                    editDialog.getEditText().setText(label2Text);
                }
                editDialog.show();
            }
        });
        // Same flow as the first tag, but it reads and writes label3Text and label3View.
        label3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialog editDialog = new EditDialog.DialogBuilder(self)
                        .setEditable(true)
                        .setMessage("输入标签")
                        .setOkButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View v) {
                                EditDialog editDialog = (EditDialog) dialog;
                                String label = editDialog.getEditText().getText().toString().trim();
                                if (TextUtils.isEmpty(label)) {
                                    label3Text = null;
                                    label3View.setText("点击输入");
                                    label3View.setTextColor(self.getResources().getColor(R.color.public_txt_color_999999));
                                } else {
                                    label3Text = label;
                                    label3View.setText(label3Text);
                                    label3View.setTextColor(self.getResources().getColor(R.color.public_blue_6a70f8));
                                }
                                KeyboardUtil.hideKeyboard(self, editDialog.getEditText());
                                updateSubmitState();
                            }
                        })
                        .create();
                editDialog.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), new SpecialCharFilter()});
                editDialog.getEditText().setHint("标签字数控制在6个字内");
                if (!TextUtils.isEmpty(label3Text)) {
                    editDialog.getEditText().setText(label3Text);
                }
                editDialog.show();
            }
        });
    }

    private void bindFriendSelect() {
        friendSelectFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateWatchRoomAct.this.self, SelectContactForCreateWatchRoomAct.class);
                // Passes the current selection under "KEY_SELECTED" with request code 1000, which
                // onActivityResult uses to read "RETURN_KEY_SELECTED" back.
                intent.putExtra("KEY_SELECTED", selectedContacts);
                ActivityNavigator.startActivityForResult(self, intent, 1000);
            }
        });
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("创建客厅");
        topbar.setRightAreaText("创建", Topbar.POSITION_RIGHT);
        // Starts disabled and is enabled only later by updateSubmitState, once the name is
        // non-blank.
        topbar.setRightAreaTextBtnClickable(false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                // Hides the keyboard for both text fields before finishing, since either one may
                // hold focus.
                KeyboardUtil.hideKeyboard(self, nameEdit);
                KeyboardUtil.hideKeyboard(self, descEdit);
                finish();
            }

            @Override
            public void onRightClick(View v) {
                // Reachable only while updateSubmitState has left the button enabled.
                createRoom();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });
    }
}
