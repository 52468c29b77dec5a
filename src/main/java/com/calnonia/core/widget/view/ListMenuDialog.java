/*
 * A dialog that slides up from the bottom with a list of menu rows and a cancel button. The
 * constructors only store the row data (titles, optional subtitles, color codes, values to report,
 * first-row highlight). onCreate, which Dialog runs on the first show, inflates the layout, binds
 * MenuAdapter and installs the row click handler. A tap on a row reports either its position or a
 * mapped value to the OnItemSelectListener and then closes the dialog.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calnonia.core.widget.roundRelativeLayou.RCRelativeLayout;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.StringUtil;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StyleRes;

/**
 * 从底部弹窗的菜单的Dialog
 */
public class ListMenuDialog extends Dialog implements View.OnClickListener {
    /**
     * The Activity passed in, used for inflating rows, reading colors and getting the window
     * service.
     */
    protected Context context;
    private ListView listView;
    private BaseAdapter adapter;
    public Button cancelButton;
    protected String[] items;
    protected String[] subtitles;
    /**
     * May stay null: a tapped row still closes the dialog, it just reports nothing.
     */
    public OnItemSelectListener itemListener;
    private boolean highlightFirst;
    /**
     * Per-row codes, indexed by position, so when set they need an entry for every item: -1 and -2
     * pick two fixed colors and any other value gives gray3.
     */
    protected int[] colors;
    /**
     * When a tapped position is inside this array, the value at that index is reported instead of
     * the position.
     */
    protected int[] itemValues;

    /**
     * The context is cast to Activity, so any other kind of Context throws ClassCastException.
     */
    public ListMenuDialog(Context context, String[] items, int[] colors) {
        this(context, StyleRes.DialogMenu_STYLE);
        Activity activity = (Activity) context;
        this.setOwnerActivity(activity);
        this.context = context;
        this.items = items;
        this.colors = colors;
        this.setOwnerActivity(activity);
    }

    public ListMenuDialog(Context context, String[] items) {
        this(context, StyleRes.DialogMenu_STYLE);
        Activity activity = (Activity) context;
        this.setOwnerActivity(activity);
        this.context = context;
        this.items = items;
        this.setOwnerActivity(activity);
    }

    public ListMenuDialog(Context context, String[] items, String[] subtitles) {
        this(context, StyleRes.DialogMenu_STYLE);
        Activity activity = (Activity) context;
        this.setOwnerActivity(activity);
        this.context = context;
        this.items = items;
        this.subtitles = subtitles;
        this.setOwnerActivity(activity);
    }

    public ListMenuDialog(Context context, String[] items, boolean highlightFirst) {
        this(context, StyleRes.DialogMenu_STYLE);
        Activity activity = (Activity) context;
        this.setOwnerActivity(activity);
        this.context = context;
        this.items = items;
        this.highlightFirst = highlightFirst;
        this.setOwnerActivity(activity);
    }

    public ListMenuDialog(Context context, String[] items, int[] colors, boolean highlightFirst) {
        this(context, StyleRes.DialogMenu_STYLE);
        Activity activity = (Activity) context;
        this.setOwnerActivity(activity);
        this.context = context;
        this.items = items;
        this.colors = colors;
        this.highlightFirst = highlightFirst;
        this.setOwnerActivity(activity);
    }

    public ListMenuDialog(Context context, String[] items, int[] colors, int[] itemValues, boolean highlightFirst) {
        this(context, StyleRes.DialogMenu_STYLE);
        Activity activity = (Activity) context;
        this.setOwnerActivity(activity);
        this.context = context;
        this.items = items;
        this.colors = colors;
        this.itemValues = itemValues;
        this.highlightFirst = highlightFirst;
        this.setOwnerActivity(activity);
    }

    /**
     * Used by the other constructors; called alone it leaves items null, so the menu has no rows.
     */
    public ListMenuDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Sets the content and binds the views; it must run before setItemClickListener, which needs
     * listView.
     */
    private void initDialog() {
        setContentView(LayoutIds.cus_list_menu_dialog);
        bindViews();
    }

    private void bindViews() {
        adapter = new MenuAdapter();
        listView = (ListView) findViewById(IdRes.dialog_listview);
        cancelButton = (Button) findViewById(IdRes.btn_cancle);
        cancelButton.setOnClickListener(this);
        findViewById(IdRes.dialog_root).setOnClickListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * listView exists only after onCreate, so this is called from there and not before the dialog
     * is shown. For example, with itemValues {10, 20}, a tap on row 1 reports 20 and a tap on row
     * 2 reports 2.
     */
    public void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    if (itemValues != null && (position >= 0 && position < itemValues.length))
                        itemListener.onItemSelected(adapter, itemValues[position]);
                    else
                        itemListener.onItemSelected(adapter, position);
                }
                // Every tap closes the menu, whether or not a listener is set.
                dismiss();
            }
        });
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemListener = listener;
    }

    /**
     * Sets up the window before show(), which is what creates the content. Gravity is set to
     * BOTTOM with the display's width, and the height is set to a fixed share of the display
     * height.
     */
    public void showAtBottom() {
        Window w = getWindow();
        WindowManager m = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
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
        // The height is the display height divided by 1.5; for example 1920 pixels give a
        // 1280-pixel dialog.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (((float) height) / 1.5f));
        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Besides the cancel button, a tap on the root view outside the rows also closes the menu.
        if (id == IdRes.btn_cancle || id == IdRes.dialog_root) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView in initDialog, because the window feature must be
        // requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initDialog();
        setItemClickListener();
    }

    public interface OnItemSelectListener {
        void onItemSelected(BaseAdapter adapter, int position);
    }

    //----------------------------------------------------------------------
    //
    //菜单--构造菜单Item的数据
    //
    //----------------------------------------------------------------------
    public class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no items the list has no rows, and getItem returns an empty string.
            if (items == null)
                return 0;
            return items.length;
        }

        @Override
        public String getItem(int position) {
            if (items == null)
                return "";
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            MenuItemViewHolder viewHolder;
            View rowView = convertView;
            // A new row is inflated only when there is no recycled view; otherwise its holder is
            // read back from the tag.
            if (rowView == null) {
                viewHolder = new MenuItemViewHolder();
                rowView = View.inflate(context, LayoutIds.cus_list_menu_dialog_item_subhead, null);
                viewHolder.titleView = (TextView) rowView.findViewById(IdRes.tv_title);
                viewHolder.subheadView = (TextView) rowView.findViewById(IdRes.tv_subhead);
                viewHolder.rootLayout = rowView.findViewById(IdRes.root);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (MenuItemViewHolder) rowView.getTag();
            }
            viewHolder.titleView.setText(items[position]);
            // Only the first row gets 10dp rounded top corners; other rows are set back to 0
            // because a recycled view may still have the rounding.
            if (position == 0){
                viewHolder.rootLayout.setTopLeftRadius(DimenUtils.dp2px(context,10));
                viewHolder.rootLayout.setTopRightRadius(DimenUtils.dp2px(context,10));
            }else {
                viewHolder.rootLayout.setTopLeftRadius(0);
                viewHolder.rootLayout.setTopRightRadius(0);
            }
            // When subtitles is non-empty it is indexed by position, so it needs an entry for
            // every row; an empty entry hides the subhead.
            if (subtitles != null && subtitles.length > 0){
                if (StringUtil.isNotEmpty(subtitles[position])){
                    viewHolder.subheadView.setText(subtitles[position]);
                    viewHolder.subheadView.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.subheadView.setVisibility(View.GONE);
                }
            }else {
                viewHolder.subheadView.setVisibility(View.GONE);
            }

            if (colors != null) {
                //负数特殊处理
                if (colors[position] == -1)
                    viewHolder.titleView.setTextColor(context.getResources().getColor(ColorRes.public_bg_color_ef6f63));
                else if (colors[position] == -2)
                    viewHolder.titleView.setTextColor(context.getResources().getColor(ColorRes.public_txt_color_09c6d2));
                else
                    viewHolder.titleView.setTextColor(context.getResources().getColor(ColorRes.gray3));
            } else {
                viewHolder.titleView.setTextColor(context.getResources().getColor(ColorRes.gray3));
            }
            // Applied after the color codes, so the highlighted first row ignores its color code
            // and uses size 13 (in sp), a grey text color and a fixed background.
            if (highlightFirst && position == 0) {
                viewHolder.titleView.setTextSize(13);
                viewHolder.titleView.setTextColor(context.getResources().getColor(ColorRes.public_txt_color_999999));
                viewHolder.rootLayout.setBackgroundResource(ColorRes.public_select_normal);
            }
            return rowView;
        }
    }

    public class MenuItemViewHolder {
        TextView titleView;
        TextView subheadView;
        RCRelativeLayout rootLayout;
    }


    /** Told which row was chosen (the same as OnItemSelectListener, under other names). */
    public interface OnItemClickListener {
        void onItemClick(BaseAdapter adapter, int position);
    }

    public interface OnMenuItemClickListener extends OnItemClickListener {
    }

    /**
     * Wraps the listener as an OnItemSelectListener, which replaces any listener set before; it
     * receives the same position or mapped value.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                listener.onItemClick(adapter, position);
            }
        });
    }

    /** Shows the menu at the bottom of the screen. */
    public void showMenu() {
        showAtBottom();
    }

    /**
     * Same as showMenu: both just call showAtBottom.
     */
    public void showDialog() {
        showAtBottom();
    }
}
