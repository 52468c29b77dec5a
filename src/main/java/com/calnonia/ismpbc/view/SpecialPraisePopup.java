/*
 * A popup with six radio buttons that reports the tapped one as an index from 0 to 5. The
 * constructor inflates the layout, installs the radio listener, creates the PopupWindow and
 * measures the content once so show can place it. show toggles: when hidden it clears the
 * selection and opens the popup above the anchor's screen position, and when showing it dismisses.
 * Selecting a button calls the listener with its index and closes the popup.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnonia.ismpbc.R;

/**********************************************************************
 * 类说明：特殊点赞弹窗
 ***********************************************************************/
public class SpecialPraisePopup {
     /**
      * A reused buffer for the anchor's screen coordinates, refilled on each show call.
      */
     private final int[] location;
     private PopupWindow popupWindow;
     protected OnPraiseSelectedListener listener;

     private RadioGroup radioGroup;
     private int popupWidth;
     private int popupHeight;

     public SpecialPraisePopup(Context context) {
         this.location = new int[2];
         Context mContext = context;
         View view = LayoutInflater.from(mContext).inflate(R.layout.view_special_praise_windows, null);
         radioGroup = (RadioGroup) view.findViewById(R.id.rGroup);
         RadioButton bt0 = (RadioButton) view.findViewById(R.id.rb_0);
         RadioButton bt1 = (RadioButton) view.findViewById(R.id.rb_1);
         RadioButton bt2 = (RadioButton) view.findViewById(R.id.rb_2);
         RadioButton bt3 = (RadioButton) view.findViewById(R.id.rb_3);
         RadioButton bt4 = (RadioButton) view.findViewById(R.id.rb_4);
         RadioButton bt5 = (RadioButton) view.findViewById(R.id.rb_5);

         // Must come after the radioGroup lookup, because setupListener attaches to that field.
         setupListener();

         if (popupWindow == null) {
             popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
             popupWindow.setFocusable(true);  // 能响应弹窗内控件的点击事件
             popupWindow.setTouchable(true); // popuWindow可点击
             popupWindow.setOutsideTouchable(true);  // popuWindow外部支持点击 （移动外部取消弹窗）
             // Outside-touch dismissal depends on the popup having a background drawable, so a
             // transparent one is set.
             popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
             popupWindow.setAnimationStyle(R.style.alpha_in_menu_animstyle);
             popupWindow.update();
         }

         popupWindow.setContentView(view);
         // Measuring with UNSPECIFIED specs gives the content's natural size. show needs that size
         // before the popup has ever been laid out.
         view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                 View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
         popupWidth = view.getMeasuredWidth();
         popupHeight = view.getMeasuredHeight();
     }

     private void setupListener() {
         radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(RadioGroup group, int checkedId) {
                 // Reads the checked id from the group, which matches checkedId here.
                 int selectedId = group.getCheckedRadioButtonId();
                 //判断选中项
                 if (selectedId == R.id.rb_0) {
                     if (listener != null) {
                         listener.onSelected(0);
                     }
                 } else if (selectedId == R.id.rb_1) {
                     if (listener != null) {
                         listener.onSelected(1);
                     }
                 } else if (selectedId == R.id.rb_2) {
                     if (listener != null) {
                         listener.onSelected(2);
                     }
                 } else if (selectedId == R.id.rb_3) {
                     if (listener != null) {
                         listener.onSelected(3);
                     }
                 } else if (selectedId == R.id.rb_4) {
                     if (listener != null) {
                         listener.onSelected(4);
                     }
                 } else if (selectedId == R.id.rb_5) {
                     if (listener != null) {
                         listener.onSelected(5);
                     }
                 }
                 // Runs for every change, including the clearCheck in show. That call reports no
                 // selected id, so no index is sent, and this dismiss runs while the popup is
                 // still hidden.
                 popupWindow.dismiss();
             }
         });
     }

     public void setListener(OnPraiseSelectedListener listener) {
         this.listener = listener;
     }

     public void show(android.view.View anchor) {
         anchor.getLocationOnScreen(this.location);
         if (!popupWindow.isShowing()) {
             // Clearing the selection first means that tapping the same button as last time is
             // again a change and fires the listener.
             radioGroup.clearCheck();
             // Example: an anchor at (400, 1200) with a 300 by 150 popup opens it at (250, 1050).
             // The popup is centred on the anchor's left edge and its bottom sits on the anchor's
             // top.
             popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - popupWidth / 2, location[1] - popupHeight);
         } else {
             popupWindow.dismiss();
         }
     }

     public static interface OnPraiseSelectedListener {
         void onSelected(int position);
     }
}
