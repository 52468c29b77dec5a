/*
 * Shows a titleless dialog telling the user how close they are to another contact, with the
 * intimacy argument rendered in a blue font, and offers an add-friend action. The constructor
 * builds the layout and sizes the window to 80% of the display width. A click on the close icon
 * only dismisses. A click on the add-friend text notifies an optional listener, dismisses in most
 * cases, and always opens the add-friend screen for targetId.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import dialog.LoadingDialog;

public class AddIntimateFriendDialog extends Dialog implements LoadingDialog, View.OnClickListener {
    private AddIntimateFriendDialog.OnAddFriendListener listener;
    /**
     * Only read when a listener is set; with no listener the add action always dismisses.
     */
    private boolean dismissOnAdd = true;
    private Context context;
    private TextView contentText;
    private TextView addFriendText;
    private ImageView closeImage;
    /**
     * Id handed to the add-friend screen when the add action is clicked.
     */
    private long targetId;



    public AddIntimateFriendDialog(Context context, String intimacy, long targetId) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        this.targetId = targetId;
        // Layout and click handlers are built in the constructor, so the dialog is ready before
        // show() is called.
        showIntimacyMessage(intimacy);
    }

    private void showIntimacyMessage(String intimacy) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout =
                inflater.inflate(R.layout.layout_add_intimate_friend, null);

        // Window features must be requested before content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(
                layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentText = (TextView) layout.findViewById(R.id.content);
        addFriendText = (TextView) layout.findViewById(R.id.tv_addfriend);
        closeImage = (ImageView) layout.findViewById(R.id.close);

        // The intimacy value becomes the colored span, and Html.fromHtml turns the font tag into
        // styled text.
        String s = "你和<font color='#077EFF'>" + intimacy + "</font>的亲密度已达20%";
        contentText.setText(Html.fromHtml(s));

        addFriendText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        Window dialogWindow = getWindow();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // For a 1080-pixel-wide display this gives 864, and the int cast truncates any fraction.
        lp.width = (int) (d.getWidth() * 0.8); // 80% of the screen width
        dialogWindow.setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.tv_addfriend:
                if (listener != null) {
                    listener.onAddFriend();
                    if (dismissOnAdd) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
                // Navigation runs after the dismiss decision in every branch, passing targetId
                // with the fixed arguments "3" and 31.
                ActivityNavigator.openAddFriend(context, targetId, "3", 31);
                break;
            default:
                break;
        }

    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * Called on the add action before the dialog decides whether to dismiss.
     */
    public interface OnAddFriendListener {
        void onAddFriend();
    }

}
