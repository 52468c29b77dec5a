/*
 * Works as a pass-through screen: it shows a loading state, fetches one message by id, and hands
 * it to WidgetUtil.openRmsgDetail. It finishes itself whether the request succeeds or fails, so it
 * never stays in the back stack.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;

import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

public class RmsgDescriptionJumpAct extends BaseActivity {

    private long rmsgId;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_description_jump;
    }

    @Override
    protected void readIntentArgs(Bundle intentArgs) {
        super.readIntentArgs(intentArgs);
        // Null extras leave rmsgId at 0, and that 0 is what gets requested.
        if (intentArgs != null) {
            rmsgId = intentArgs.getLong("rmsgId");
        }
    }

    @Override
    protected void bindViews(View rootView) {

        setLoadingVisible(true);
        loadRmsgAndJump(rmsgId);
    }

    private void loadRmsgAndJump(long rmsgId) {
        AldeRioApi.getRmsgDetail(rmsgId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String exception) {
                ToastUtil.show(exception);
                stopLoading();
                finish();
            }

            @Override
            public void onSuccess(Object tag, JSONObject optResult) {
                // The detail screen is opened before finish, so the new screen is launched while
                // this activity is still alive.
                Rmsg rmsgDetail = new Rmsg(optResult);
                WidgetUtil.openRmsgDetail(RmsgDescriptionJumpAct.this, rmsgDetail);
                stopLoading();
                finish();
            }
        });
    }


}
