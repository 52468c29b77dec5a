/*
 * Lists the regular files in the receive folder and lets the user tick up to nine of them, with a
 * running total of their sizes in the footer. Item clicks on the adapter drive the ticking: each
 * click flips the row's checkbox and updates selectedFiles and selectedSize together. The send
 * button posts an Intent with the chosen absolute paths, toAccountId and homeId on the default
 * EventBus instead of starting an activity. The attach area opens a bottom dialog that can launch
 * DefaultSelectorActivity with the same two ids, which come from the intent bundle and stay 0 when
 * it is null.
 */
package com.calnonia.ismpbc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.FileSelAdapter;
import com.calnonia.ismpbc.fileselector.activity.DefaultSelectorActivity;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import app.account.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FileTransportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Target account id, forwarded both to the file selector and with the send event.
     */
    private long toAccountId;
    private long homeId;
    private TextView sizeText;
    private ImageView backIcon;
    private TextView sendText;
    /**
     * Sum of File.length over the ticked files; it must change in step with selectedFiles, because
     * the footer text is derived from it.
     */
    private long selectedSize = 0;
    /**
     * Created in bindViews; onClick treats null as empty, so a send tap with nothing selected
     * posts nothing.
     */
    private List<File> selectedFiles;

    private void showAttachDialog() {
        final Dialog mDialog = new Dialog(this, R.style.DialogTheme);
        View view = View.inflate(this, R.layout.dialog_custom_layout, null);

        mDialog.setContentView(view);
        Window mWindow = mDialog.getWindow();
        // Docked to the bottom at full width and sized to its content, with the menu animation
        // style.
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.main_menu_animStyle);
        mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.show();
        mDialog.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.tv_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launched with the same toAccountId and homeId that the send event carries, and
                // the dialog is dismissed right after.
                DefaultSelectorActivity.start(self,
                        false,
                        true,
                        9,
                        toAccountId,
                        homeId);
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.viewCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        Topbar mTopbar = findView(R.id.topbar);
        mTopbar.setButtonsVisible(true, false, true);
        mTopbar.setTitle("联兮文件");
        mTopbar.setButtonText("发布", Topbar.POSITION_RIGHT);
        mTopbar.setButtonText("取消", Topbar.POSITION_LEFT);
        // Only the left button's callback acts, and it closes the screen.
        mTopbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMiddleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {

            }
        });
        LinearLayout textBg = findView(R.id.ll_textbg);
        textBg.setOnClickListener(this);
        TextView selText = findView(R.id.tv_sel);
        sizeText = findView(R.id.tv_size);
        backIcon = findView(R.id.iv_back);
        sendText = findView(R.id.tv_send);
        // Starts with the inactive background; the first tick switches it to the active one, and
        // it switches back only when an untick leaves the size total at zero.
        sendText.setBackground(getResources().getDrawable(R.drawable.bg_add_fans_no));
        backIcon.setOnClickListener(this);
        sendText.setOnClickListener(this);
        RecyclerView recyclerView = findView(R.id.recyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(linearLayoutManager);
        File file = new File(BaseApplication.receiveDir);
        // mkdirs creates the folder if needed, but listFiles can still return null, which is
        // handled just below.
        file.mkdirs();// 建立目录
        File[] files = file.listFiles();
        List<File> files1;
        if (files == null) {
            files1 = new ArrayList<>();
        } else {
            // Arrays.asList gives a fixed-size view, so it is only read and copied into fileList.
            files1 = Arrays.asList(files);
        }
        List<File> fileList = new ArrayList<>();
        // Only plain files are kept; subfolders are skipped and not searched.
        for (int i = 0; i < files1.size(); i++) {
            if (!files1.get(i).isDirectory()) {
                fileList.add(files1.get(i));
            }
        }
        final FileSelAdapter fileSelAdapter = new FileSelAdapter(self, fileList);
        recyclerView.setAdapter(fileSelAdapter);
        fileSelAdapter.notifyDataSetChanged();
        selectedFiles = new ArrayList<>();
        fileSelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The visible view holder is needed to reach the row's checkbox; if the row has no
                // bound holder, the click is ignored and nothing changes.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if(holder==null|| (!(holder instanceof BaseViewHolder))){
                    return;
                }
                BaseViewHolder holder1 = (BaseViewHolder) holder;
                CheckBox checkBox = holder1.getView(R.id.file_item_checkbox);
                // Whether the file counts as selected is read from the row's checkbox, not from
                // selectedFiles.
                if (checkBox.isChecked()){
                    checkBox.setChecked(false);
                    selectedFiles.remove(fileList.get(position));
                    // Takes away the same length that was added on tick; for example, ticking
                    // files of 1000 and 500 bytes gives 1500, and unticking the first leaves 500.
                    selectedSize = selectedSize - fileList.get(position).length();
                    if (selectedSize != 0) {
                        sizeText.setText("已选："+ StringUtil.formatFileSize(selectedSize));
                        sendText.setText("发送" + selectedFiles.size() + "/9");
                    } else {
                        sizeText.setText("已选：" + "0B");
                        sendText.setBackground(getResources().getDrawable(R.drawable.bg_add_fans_no));
                        sendText.setText("发送");
                    }
                }else {
                    // With nine already chosen the size is 9, so a tenth tick is refused with a
                    // toast; with eight chosen one more is allowed, reaching 9/9.
                    if (selectedFiles.size()>8){
                        ToastUtil.show("最多选择9个文件");
                    }else {
                        checkBox.setChecked(true);
                        sendText.setBackground(getResources().getDrawable(R.drawable.bg_btn_details_send));
                        selectedFiles.add(fileList.get(position));
                        selectedSize = selectedSize + fileList.get(position).length();
                        // Zero here means every ticked file so far is empty, and the label then
                        // shows no count.
                        if (selectedSize != 0) {
                            sizeText.setText("已选：" + StringUtil.formatFileSize(selectedSize));
                            sendText.setText("发送" + selectedFiles.size() + "/9");
                        } else {
                            sizeText.setText("已选：" + "0B");
                            sendText.setText("发送");
                        }
                    }

                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_textbg:
                showAttachDialog();
                break;
            case R.id.tv_send:
                // Nothing is posted when no file is selected.
                if (selectedFiles == null || selectedFiles.isEmpty()) {
                    return;
                }
                // The action string tells EventBus subscribers what the event is for; the Intent
                // is posted as an event object and is not started.
                Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_SELECT_FILES_TO_IM_TO_SEND");
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < selectedFiles.size(); i++) {
                    // Absolute paths in tick order, since selectedFiles is appended on each tick.
                    paths.add(selectedFiles.get(i).getAbsolutePath());
                }
                // Paths go under this key, alongside the two ids under their own names; the screen
                // stays open after posting.
                intent.putStringArrayListExtra("file_select_string_array_param", paths);
                intent.putExtra("toAccountId", toAccountId);
                intent.putExtra("homeId", homeId);
                EventBus.getDefault().post(intent);
                break;
        }
    }

    @Override
    protected void readIntentArgs(Bundle paramBundle) {
        // A null bundle leaves both ids at their default of 0.
        if (paramBundle != null) {
            toAccountId = paramBundle.getLong("toAccountId");
            homeId = paramBundle.getLong("homeId");
        }
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.activity_filetransport;
    }

}
