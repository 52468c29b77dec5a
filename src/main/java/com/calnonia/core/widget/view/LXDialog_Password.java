/*
 * Password-entry dialog built like the other dialog in this package but from its own layout. The
 * single constructor calls buildView with default OK and Cancel labels, which fills the title and
 * message and wires both buttons to onClick. An empty message shows the input field instead, and
 * getInputText returns its text. onClick passes confirm or cancel to the callback and dismisses.
 */
package com.calnonia.core.widget.view;

import com.calnonia.ismpbc.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.util.StringUtil;

//输入密码时使用的密码框
public class LXDialog_Password extends Dialog implements View.OnClickListener {

  private TextView titleView, messageView;
  private EditText inputView;
  private Button positiveButton, negativeButton;
  private DialogCallback callback;
  private ImageView dividerView;
  private Context context;

  /**
   * No constructor here takes a mode, so buildView always sees NORMAL.
   */
  private MODE mode = MODE.NORMAL;
  private boolean dismissOnClick = true;

  public enum MODE {
    NORMAL, SINGLE_OK, SINGLE_OK_WITH_COUNTING_DOWN
  }

  public LXDialog_Password(Context context, String title, String message) {
    super(context, R.style.transparentFrameWindowStyle);
    this.context = context;
    init(title, message);
  }

  private void init(String object, String message) {
    buildView(object, message, "确定", "取消");
  }

  private void buildView(String object, String message, String positiveString, String negativeString) {
    LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = inflator.inflate(R.layout.lx_dialog_password, null);

    // Has to precede setContentView, because window features cannot be requested once content is
    // set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(contentView);
    LinearLayout topPanel = (LinearLayout) contentView.findViewById(R.id.topPanel);
    titleView = contentView.findViewById(R.id.alertTitle);
    // A null or empty title is replaced by a default prompt text.
    if (StringUtil.isEmpty(object)) {
      titleView.setText("提示");
    } else {
      titleView.setText(object);
    }

    messageView = contentView.findViewById(R.id.message);
    CheckBox checkBox = contentView.findViewById(R.id.check_contact);
    messageView.setText(message);

    inputView = contentView.findViewById(R.id.message_edit);
    //此处根据Message是否为空来分别放置TextView和EditText
    if (StringUtil.isEmpty(message)) {
      messageView.setVisibility(View.GONE);
      inputView.setVisibility(View.VISIBLE);
    } else {
      inputView.setVisibility(View.GONE);
      messageView.setVisibility(View.VISIBLE);
    }

    positiveButton = contentView.findViewById(R.id.button1);
    positiveButton.setText(positiveString);

    negativeButton = contentView.findViewById(R.id.button2);
    dividerView = contentView.findViewById(R.id.iv_division_line);

    negativeButton.setText(negativeString);
    // Reset to visible so only the mode checks below can hide them.
    negativeButton.setVisibility(View.VISIBLE);
    dividerView.setVisibility(View.VISIBLE);

    //设置为仅显示一个确认按钮的模式
    if (mode == MODE.SINGLE_OK) {
      this.negativeButton.setVisibility(View.GONE);
      this.dividerView.setVisibility(View.GONE);
      this.positiveButton.setBackgroundResource(R.drawable.selector_lx_dialog_single);
    } else if (mode == MODE.SINGLE_OK_WITH_COUNTING_DOWN) {
      this.negativeButton.setVisibility(View.GONE);
      this.dividerView.setVisibility(View.GONE);
      this.positiveButton.setBackgroundResource(R.drawable.selector_lx_dialog_single);
    }

    positiveButton.setOnClickListener(this);
    negativeButton.setOnClickListener(this);

    /*********************以下为增加进度条*******************************/
    RelativeLayout progressLayout = contentView.findViewById(R.id.progressLayout);
    ProgressBar progressBar = contentView.findViewById(R.id.progressBar);
    TextView progressText = contentView.findViewById(R.id.progressText);
  }

  /**
   * Returns the typed text; call it from onConfirm, which runs before the dialog is dismissed.
   */
  public String getInputText() {
    return inputView.getText().toString();
  }

  public EditText getInputView() {
    return inputView;
  }

  /**
   * Can be set after construction; onClick reads it at press time.
   */
  public LXDialog_Password setCallback(DialogCallback callback) {
    this.callback = callback;
    return this;
  }

  public interface DialogCallback {
    void onConfirm();

    void onCancel();

  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Button ids decide the callback: button1 means confirm and button2 means cancel. Without a
    // callback, either button just dismisses.
    if (id == R.id.button1) {
      if (callback != null) {
        callback.onConfirm();
        if (dismissOnClick)
          dismiss();
      } else
        dismiss();

    } else if (id == R.id.button2) {
      if (callback != null) {
        callback.onCancel();
        dismiss();
      } else
        dismiss();
    }
  }

  @Override
  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    super.setOnDismissListener(listener);
  }
}
