/*
 * Reuses the group and single chat detail screen for a feedback conversation. It skips the pager
 * setup, retitles the top bar and hides the voice button. The picture button asks for camera and
 * storage permissions and opens the photo picker once all of them are granted. New and sent
 * messages go to MessageSender with the int argument 7.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.util.PhotoPicker;
import message.MessageSender;

public class FeedBackIMConverDetailActivity extends GroupSingleIMConverDetailsActivity {

    @Override
    public void setupPager(Bundle savedInstanceState) {
        // 空实现，不调用父类
    }

    @Override
    public void refreshTitle() {
        super.refreshTitle();
        topbar.setButtonsVisible(true, false, false);
        topbar.setButtonIcons(0, 0, 0);
        topbar.setTitle("意见反馈");
        bottomBar.hideVoiceButton();
        bottomBar.setTakePicListener(new BottomIMBar.TakePicListener() {
            @Override
            public boolean onTakePicClick() {
                // No photo is taken here; onPermissionsResult starts the picker once every
                // requested permission has been granted.
                requestPermissions(PERMISSION.CAMERA, PERMISSION.WRITE_EXTERNAL_STORAGE);//相机权限
                return true;
            }
        });
        topbar2.refresh();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permission, boolean[] grantResult) {
        // Any denial leaves the picker closed, and the method returns true in either case.
        super.onPermissionsResult(requestCode, permission, grantResult);
        if (hasAllPermissions(grantResult)) {
            PhotoPicker.getInstance().takePhoto(self, null);
        }
        return true;
    }
    @Override
    protected void notifyImAdded(IM im) {
        MessageSender.getInstance().createTask(self, 7, im).execute();
    }

    @Override
    protected void sendIm(IM dbIm) {
        MessageSender.getInstance().send(self, 7, dbIm);
        scrollToBottom();
    }

}
