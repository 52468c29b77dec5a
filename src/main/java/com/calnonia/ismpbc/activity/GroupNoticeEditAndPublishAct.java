package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

/**
 * 编辑并发布群公告. The group ("homeId") is looked up through AldeRioController; its current text
 * fills the editor, and publishing sends the new text. Subclasses edit another text of the group
 * (the introduction) by overriding getTypeText, getOriginalText and submit.
 */
public class GroupNoticeEditAndPublishAct extends BaseActivity {
    protected long homeId;
    /** The group being edited; null until loaded. */
    protected AldeRioInfo originalRemark;

    protected Topbar topbar;
    protected EditText contentEdit;
    /** Who published the current notice and when. */
    protected TextView personTags;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_notice_edit_and_publish;
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        if (extras != null) {
            homeId = extras.getLong("homeId");
        }
    }

    @Override
    protected void bindViews(View view) {
        topbar = findView(R.id.topbar);
        contentEdit = findView(R.id.et_content);
        personTags = findView(R.id.tv_person_tags);

        topbar.setTitleWithButtons("编辑" + getTypeText(), true, false, true);
        topbar.setButtonText("发布", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                if (originalRemark == null) return;
                onPublish(contentEdit.getText().toString().trim());
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });
        initExtraView();

        AldeRioController.getInstance().getInfo(homeId, new AldeRioController.InfoCallback() {
            @Override
            public void onInfoLoaded(AldeRioInfo info) {
                originalRemark = info;
                refreshView();
            }

            @Override
            public void onFailure() {
                ToastUtil.show("获取信息失败");
            }
        });
    }

    /** Hook for subclasses to adjust the views once they are bound. */
    protected void initExtraView() {
    }

    protected String getTypeText() {
        return "公告";
    }

    protected String getOriginalText() {
        return originalRemark.getNoticeStr();
    }

    protected void refreshView() {
        if (originalRemark == null) return;
        String text = getOriginalText();
        contentEdit.setText(text == null ? "" : text);
        contentEdit.setSelection(contentEdit.getText().length());
        if (originalRemark.getNoticeTime() > 0) {
            personTags.setVisibility(View.VISIBLE);
            personTags.setText("发布于 " + DateUtil.formatDayOrTimeFromMillis(originalRemark.getNoticeTime()));
        } else {
            personTags.setVisibility(View.GONE);
        }
    }

    /** An unchanged text closes the page without a request. */
    protected void onPublish(String content) {
        String original = getOriginalText();
        if (TextUtils.equals(content, original == null ? "" : original)) {
            finish();
            return;
        }
        submit(content);
    }

    /**
     * On success the group's notice is updated locally, the group-info update is posted on the
     * event bus and the page closes.
     */
    protected void submit(final String content) {
        showWaiting();
        AldeRioApi.updateGroupNotice(originalRemark.getId(), content, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errno) {
                ToastUtil.show(errno);
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                ToastUtil.show("已发布");
                originalRemark.setNoticeStr(content);
                originalRemark.setNoticeTime(System.currentTimeMillis());
                eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                dismissTipDelayed();
                finish();
            }
        });
    }
}
