/*
 * Shows a bottom-sheet menu with two text options and a cancel button, and reports the picked
 * option through OnChoiceListener. The constructor inflates the layout, sets the labels, checks
 * the option matching the current type and wires all three rows to onClick. Choosing an option
 * updates the check marks, calls the listener with the label and index 1 or 2, and then posts
 * message 101 to the handler, which dismisses the dialog. Option one is only accepted when the
 * user's permission level for columnId is between 1 and 3; other levels get a toast, and the
 * dialog stays open. Call setChoiceListener before the dialog can be tapped, because onClick calls
 * the listener without a null check.
 */
package com.calnonia.ismpbc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.BottomMenuDialog;
import com.calnonia.util.ToastUtil;

import app.account.BaseApplication;

public class PublishChoiceDialog implements View.OnClickListener, Handler.Callback {
    private RelativeLayout oneLayout, twoLayout;
    private TextView oneText, twoText;
    private ImageView oneImage, twoImage;
    private Button cancelButton;
    private BottomMenuDialog dialog;
    private OnChoiceListener choiceListener;
    private long columnId;
    /**
     * Created with this as its callback, so messages sent to it arrive in handleMessage on the
     * thread that built the dialog.
     */
    private Handler handler = new Handler(this);

    public PublishChoiceDialog(Context context, String type,
                               String oneTextS, String twoTextS, long columnId) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.dialog_down_publish, null);
        oneLayout = (RelativeLayout) v.findViewById(R.id.oneRl);
        twoLayout = (RelativeLayout) v.findViewById(R.id.twoRl);
        oneText = (TextView) v.findViewById(R.id.oneTv);
        twoText = (TextView) v.findViewById(R.id.twoTv);
        oneImage = (ImageView) v.findViewById(R.id.oneImg);
        twoImage = (ImageView) v.findViewById(R.id.twoImg);
        cancelButton = (Button) v.findViewById(R.id.cancelBtn);
        this.columnId=columnId;
        setOneText(oneTextS);
        setTwoText(twoTextS);

        // 如果已有选中的类型，就把选中的标志显示
        if (!TextUtils.isEmpty(type)) {
            if (type.equals(oneTextS)) {
                oneImage.setVisibility(View.VISIBLE);
                twoImage.setVisibility(View.GONE);
            } else if (type.equals(twoTextS)) {
                oneImage.setVisibility(View.GONE);
                twoImage.setVisibility(View.VISIBLE);
            }
        } else {
            oneImage.setVisibility(View.GONE);
            twoImage.setVisibility(View.GONE);
        }
        oneLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        dialog = new BottomMenuDialog(context, v);
    }

    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public String getOneText() {
        return oneText.getText().toString();
    }

    public String getTwoText() {
        return twoText.getText().toString();
    }

    public void setChoiceListener(OnChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    public void setOneText(String text) {
        oneText.setText(text);
    }

    public void setTwoText(String text) {
        twoText.setText(text);
    }

    public void show() {
        if (null != dialog) {
            dialog.show();
        }
    }


    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // Code 101 is sent by onClick after a choice, so the dismiss runs on a later pass of
            // the message loop and not inside the click.
            case 101:
                dismiss();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                dismiss();
                break;
            case R.id.oneRl:

                // Accepted levels are 1, 2 and 3; for example, 0 or 4 shows the toast and calls no
                // listener.
                int permissionLevel = BaseApplication.getInstance().getColumnPermissionLevel(columnId);
                if(permissionLevel<=3&&permissionLevel>0){
                    oneImage.setVisibility(View.VISIBLE);
                    twoImage.setVisibility(View.GONE);
                    // Label text is read back from the TextView, so any change made through
                    // setOneText is what the listener receives.
                    choiceListener.onChoiceSelected(getOneText(), 1);
                    handler.sendEmptyMessage(101);
                }else {
                    ToastUtil.showToast("当前身份不能在专栏发帖");
                }
                break;
            case R.id.twoRl:
                // Option two has no permission check and is always accepted.
                oneImage.setVisibility(View.GONE);
                twoImage.setVisibility(View.VISIBLE);
                choiceListener.onChoiceSelected(getTwoText(), 2);
                handler.sendEmptyMessage(101);
                break;
            default:
                break;
        }
    }

    public interface OnChoiceListener {
        void onChoiceSelected(String type, int index);
    }
}
