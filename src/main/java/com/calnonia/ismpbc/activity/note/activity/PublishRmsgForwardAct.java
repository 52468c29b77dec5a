/*
 * Reuses the publishing screen to forward an existing message together with new text or media.
 * readIntentArgs reads the message after the base has read homeId. bindViews attaches the message
 * to the note, hides the lower panel and shows the forward chain if there is one. submitNote goes
 * through forwardPost instead of publishNote, so both the publish button path and media changes
 * forward the message.
 */
package com.calnonia.ismpbc.activity.note.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.note.NoteElement;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.view.CusCommonForwardChainView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.SensitiveWordChecker;

import listener.DismissListener;

import org.json.JSONObject;

public class PublishRmsgForwardAct extends BasePublishNotetAct
{
	private Rmsg forwardRmsg;
    /**
     * Kept here because the base class's flag is private; it becomes 1 once the user confirms a
     * sensitive-word warning.
     */
    private int forwardSensitiveFlag = 0; //0：第一次发请求；含有敏感词并确认后为1

	@Override
	protected void bindViews(View view) {
		// super.bindViews has already run initTopbar and initFragments, so the message reaches
		// noteElement after the note was placed in the panels' bundles.
		super.bindViews(view);
		if(forwardRmsg!=null){
			noteElement.setRmsg(forwardRmsg);
		}
		removeBelowFragment();
		CusCommonForwardChainView forward_chain_view= ((CusCommonForwardChainView) findViewById(R.id.forwardChainView));
		// The chain view shows only when the message has a non-empty forward list; a null message
		// or a null list hides it.
		if (forwardRmsg!=null && forwardRmsg.getForwardRmsgList()!=null && forwardRmsg.getForwardRmsgList().size()>0){
			forward_chain_view.setVisibility(View.VISIBLE);
			forward_chain_view.setData(forwardRmsg);
		} else {
			forward_chain_view.setVisibility(View.GONE);
		}
		((CheckBox)findViewById(R.id.forwardAndComment)).setOnCheckedChangeListener((button, isChecked) -> {
			onForwardCheckedChanged(button, isChecked);
		});
	}

	private void onForwardCheckedChanged(CompoundButton button, boolean isChecked)
	{
	}

	@Override
	protected void initTopbar() {
		super.initTopbar();
		// Without a forwarded message the base title and button text stay.
		if(forwardRmsg!=null){
			topbar.setTitle("转发帖子");
			publishButton.setText("转发");
		}
	}

	@Override
    protected void submitNote(NoteElement element) {
        // Takes the id from element.getRmsg(), so the note must already carry the message, and
        // sends it with content, media list and this class's flag. Success and sensitive-word
        // handling mirror the base submitNote.
        AldeRioApi.forwardPost(
                element.getRmsg().getId(),element.getContent(), element.getMediaList(),
                forwardSensitiveFlag, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String statusDesp) {

                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject obj){
                        showSuccessWithCallback("发布成功", new DismissListener() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailureDetail(Object tag, String statusDesp, String body) {
                        if (body.indexOf("sensitiveList")>0) {
                            if (SensitiveWordChecker.showSensitiveWarning(self,body)) {
                                forwardSensitiveFlag = 1;
                            }
                        } else {
                            showError(statusDesp);
                        }
                    }
                });
    }

	@Override
	protected void readIntentArgs(Bundle bundle) {
		super.readIntentArgs(bundle);
		if (bundle != null) {
			forwardRmsg = (Rmsg) bundle.getSerializable("BUNDLE_RMSG");
		}
	}

	@Override
	protected int getLayoutId2()
	{
		return R.layout.act_publish_rmsg_forward;
	}
}
