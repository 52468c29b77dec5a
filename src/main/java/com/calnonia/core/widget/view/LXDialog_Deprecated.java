/*
 * Modal dialog in a transparent frame with a title, either a message or an input field, and one or
 * two buttons. Each constructor stores the context and calls buildView, which inflates the layout,
 * fills the views and wires both buttons to onClick. The mode is read only inside buildView, so it
 * must be set before that call. onClick reports the press to the callback, if one is set, and
 * dismisses.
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

public class LXDialog_Deprecated extends Dialog implements View.OnClickListener {

  private TextView titleView, messageView;
  private EditText inputView;
  private Button positiveButton, negativeButton;
  private DialogCallback callback;
  private ImageView dividerView;
  private Context context;

  /**
   * The four-argument constructor never assigns this, so that dialog is always NORMAL.
   */
  private MODE mode = MODE.NORMAL;
  private boolean dismissOnClick = true;

  public enum MODE {
    NORMAL, SINGLE_OK, SINGLE_OK_WITH_COUNTING_DOWN
  }

  public LXDialog_Deprecated(Context context, String title, String message) {
    super(context, R.style.transparentFrameWindowStyle);
    this.context = context;
    init(title, message);
  }

  public LXDialog_Deprecated(Context context, String title, String message, MODE mode) {
    super(context, R.style.transparentFrameWindowStyle);
    // Assigned before init so buildView sees the chosen mode.
    this.mode = mode;
    this.context = context;
    init(title, message);
  }

  /**
   * Resource-id variant: the title, message and both button labels are looked up as strings.
   */
  public LXDialog_Deprecated(Context context, int title, int message, int positive, int negative) {
    super(context, R.style.transparentFrameWindowStyle);
    this.context = context;
    buildView(context.getResources().getString(title), this.context.getResources().getString(message),
      this.context.getResources().getString(positive), this.context.getResources().getString(negative));
  }

  private void init(String object, String message) {
    // Default OK and Cancel labels used by the string constructors.
    buildView(object, message, "确定", "取消");
  }

  private void buildView(String object, String message, String positiveString, String negativeString) {
    LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = inflator.inflate(R.layout.lx_dialog_deprecated, null);

    // Must run before setContentView; Android refuses window features requested after content is
    // added.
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
    // Both are made visible first, so only the single-button modes below hide them.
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
   * Reads the input field even when it is hidden.
   */
  public String getInputText() {
    return inputView.getText().toString();
  }

  public EditText getInputView() {
    return inputView;
  }

  /**
   * Returns this so the call can be chained after construction.
   */
  public LXDialog_Deprecated setPositiveText(String text) {
    positiveButton.setText(text);
    return this;
  }

  public LXDialog_Deprecated setNegativeText(String text) {
    negativeButton.setText(text);
    return this;
  }

  public LXDialog_Deprecated setCallback(DialogCallback callback) {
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
    // Confirm dismisses after onConfirm while dismissOnClick is true, and always when there is no
    // callback. Cancel always dismisses after onCancel. Callbacks run before dismiss, so they can
    // still read getInputText.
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
