/*
 * Inflates a select-all bar and lets callers change the button's label through setSelectAllText.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

public class CusLocalContactSelectAllView extends LinearLayout {

  private TextView selectAllBtn;

  public CusLocalContactSelectAllView(Context context) {
    super(context);
    initView();
  }

  public CusLocalContactSelectAllView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public CusLocalContactSelectAllView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  /**
   * selectAllBtn is looked up once, here; setSelectAllText depends on the layout providing
   * select_all_btn as a TextView, or it fails with a null dereference.
   */
  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_local_contact_select_all, this);
    selectAllBtn = findViewById(R.id.select_all_btn);
  }

  public  void setSelectAllText(String text) {
      selectAllBtn.setText(text);
  }
}
