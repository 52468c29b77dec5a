/*
 * Edits the introduction text of a home member passed in as a serializable extra. The screen shows
 * the member's name, avatar and current introduction; finish trims the text and sends it with
 * HomeApi.setGuestInfo. On success the member is updated and returned to the caller with
 * RESULT_OK; on failure the error is shown and the screen stays open.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.HomeApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;

import org.json.JSONObject;

public class EditManagerAct extends BaseActivity {
    private Topbar topBar;
    private TextView nameView;
    private ImageView headView;
    private EditText introduceEdit;
    private AldeRioMember member;
    /**
     * Text being saved. The finish button sets it before the request, and the success callback
     * reads it back.
     */
    private String introduce;

    private void bindViews() {
        topBar = (Topbar) findView(R.id.topbar);
        nameView = (TextView) findView(R.id.tv_name);
        headView = (ImageView) findView(R.id.iv_head);
        introduceEdit = (EditText) findView(R.id.et_introduce);
    }

    private void saveIntroduce(String introduce) {
        showWaiting();
        HomeApi.setGuestInfo(member.getHomeId(), member.getAid(), introduce, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                // Clears the pending text after a failed request; the edit field still holds what
                // the user typed.
                EditManagerAct.this.introduce = "";
                showToast(errMsg);
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                // Reads the field rather than the parameter; onRightClick sets both to the same
                // trimmed text.
                member.setGuestInfo(EditManagerAct.this.introduce);
                Intent intent = new Intent();
                // The caller receives both the updated member and the new text, as the extras
                // "homeMember" and "introduce".
                intent.putExtra("homeMember", member);
                intent.putExtra("introduce", EditManagerAct.this.introduce);
                setResult(Activity.RESULT_OK, intent);
                dismissTipDelayed();
                finish();
            }
        });
    }

    private void initData() {
        getIntent().getLongExtra("id", -1L);
        // Every later step in this method reads this member, so the extra must be present.
        member = (AldeRioMember) getIntent().getSerializableExtra("homeMember");

        //topbar
        topBar.setAreasVisible(true, false, true);
        topBar.setRightAreaText("完成", Topbar.POSITION_RIGHT);
        topBar.setTitle("编辑资料");
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                EditManagerAct.this.introduce = introduceEdit.getText().toString().trim();
                saveIntroduce(EditManagerAct.this.introduce);
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
        nameView.setText(member.getName());
        introduceEdit.setText(member.getGuestInfo());
        ImageLoader2.getInstance().loadImage(this, headView, member.getLogo());
    }

    @Override
    protected void bindViews(View v) {
        // The views must be found before initData fills them.
        bindViews();
        initData();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_edit_manager;
    }
}
