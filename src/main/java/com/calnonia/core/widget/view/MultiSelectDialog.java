/*
 * A bottom dialog that lists string options, lets the user toggle several of them and reports the
 * chosen ones on confirm. The constructor keeps the caller's option and selected lists as they
 * are, not copies, so each tap changes the caller's selected list directly, even if the dialog is
 * later cancelled. onCreate builds the list and its click handling; confirm requires at least one
 * selection before it calls the listener and closes.
 */
package com.calnonia.core.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StyleRes;

/**
 * 从底部弹窗的菜单的Dialog
 */
public class MultiSelectDialog extends Dialog implements View.OnClickListener {
    protected Context context;
    private NoScrollListView listView;
    private BaseAdapter adapter;
    public OnMultiSelectListener listener;
    /**
     * Empty by default and replaced by the constructor's argument; row toggling and the checkmarks
     * both use this list.
     */
    private List<String> selectedItems = new ArrayList<>();
    /**
     * Row titles in display order; the click handler and MultiSelectAdapter read them by position.
     */
    private List<String> options = new ArrayList<>();

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException.
     */
    public MultiSelectDialog(Context context, List<String> options, List<String> selected) {
        this(context, StyleRes.DialogMenu_STYLE);
        Activity activity = (Activity) context;
        this.setOwnerActivity(activity);
        this.context = context;
        this.options = options;
        this.selectedItems = selected;
        this.setOwnerActivity(activity);
    }


    /**
     * Used alone it keeps the default empty lists, so the dialog has no rows.
     */
    public MultiSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    private void initDialog() {
        setContentView(LayoutIds.cus_multi_select_dialog);
        initViews();
    }

    private void initViews() {
        adapter = new MultiSelectAdapter();
        listView = (NoScrollListView) findViewById(IdRes.dialog_listview);
        TextView cancelView = (TextView) findViewById(IdRes.tv_cancel);
        TextView confirmView = (TextView) findViewById(IdRes.tv_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A tap toggles the option by equality: with options ["A", "B"] and nothing selected, a
        // tap on A gives ["A"] and a second tap gives []. Equal option strings share one state,
        // and remove drops the first match.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = options.get(position);
                if(selectedItems.contains(name)){
                    selectedItems.remove(name);
                }else {
                    selectedItems.add(name);
                }
                // Redraws the rows so that the checkmarks follow the list.
                adapter.notifyDataSetChanged();
            }
        });
    }


    public void setOnMultiSelectListener(OnMultiSelectListener listener) {
        this.listener = listener;
    }

    public void showAtBottom() {
        Window w = getWindow();
        WindowManager m = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        w.setWindowAnimations(StyleRes.share_menu_animstyle);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = -1;
        lp.y = -1;
        lp.width = width;
        w.setAttributes(lp);
        w.setGravity(Gravity.BOTTOM);
        onWindowAttributesChanged(lp);
        // Allow cancellation outside
        setCanceledOnTouchOutside(true);
        // Unlike ListMenuDialog, the height wraps the content rather than being a share of the
        // screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.tv_cancel) {
            dismiss();
        } else if (id == IdRes.tv_confirm) {
            // With nothing selected, a toast is shown and the dialog stays open.
            if(selectedItems.size() == 0){
                Toast.makeText(context,"请至少选择一个",Toast.LENGTH_SHORT).show();
            }else {
                // The listener gets the same list object this dialog edits.
                if(listener!= null)listener.onSelected(selectedItems);
                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before initDialog sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initDialog();
    }

    public interface OnMultiSelectListener {
        void onSelected(List<String> selected);
    }

    public class MultiSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (options == null)
                return 0;
            return options.size();
        }

        @Override
        public String getItem(int position) {
            if (options == null)
                return "";
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            MultiSelectViewHolder viewHolder;
            View rowView = convertView;
            if (rowView == null) {
                viewHolder = new MultiSelectViewHolder();
                rowView = View.inflate(context, LayoutIds.cus_list_menu_dialog_item, null);
                viewHolder.titleView = (TextView) rowView.findViewById(IdRes.tv_title);
                viewHolder.selectView = rowView.findViewById(IdRes.tv_select);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (MultiSelectViewHolder) rowView.getTag();
            }
            viewHolder.titleView.setText(options.get(position));
            // Visibility is set in both branches because a recycled row may still show the
            // checkmark of the option it showed before.
            if (selectedItems.contains(options.get(position))){
                viewHolder.selectView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.selectView.setVisibility(View.GONE);
            }
            return rowView;
        }
    }

    public class MultiSelectViewHolder {
        TextView titleView;
        TextView selectView;
    }

}
