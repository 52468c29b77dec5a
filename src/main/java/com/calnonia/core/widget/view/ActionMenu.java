package com.calnonia.core.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Small popup menu of text items shown at a screen point (usually where a long press happened).
 * The chosen item goes to the listener with its index, the item and the data attached to the
 * menu. Only one menu is open at a time.
 */
public class ActionMenu {

    private static PopupWindow showing;

    /** An entry of the menu: its id (the action) and its text. */
    public static class PopupMenuItem {
        private final int id;
        private final String title;

        public PopupMenuItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public int getAction() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    /** Entry of a menu made with with(). */
    public static class MenuItem extends PopupMenuItem {
        public MenuItem(int id, String title) {
            super(id, title);
        }
    }

    /** Told about the chosen item; callers implement either name. */
    public interface PopupMenuItemListener {
        default void onItemClick(int position, PopupMenuItem item, Object data) {
        }

        default void onMenuItemClick(int position, PopupMenuItem item, Object data) {
        }
    }

    /** Told about the chosen item and about the menu closing. */
    public interface MenuListener {
        void onItemSelected(int position, PopupMenuItem item, Object data);

        default void onDismiss() {
        }
    }

    /** Told about the chosen item of a menu made with with(). */
    public interface OnItemClickListener {
        void onItemClick(int position, MenuItem item, Object data);
    }

    /** Collects the items, the point, the data and the listener, then shows the menu. */
    public static class PopupMenuBuilder {
        protected View anchor;
        protected final List<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        protected int x = -1;
        protected int y = -1;
        protected Object data;
        protected PopupMenuItemListener itemListener;
        protected MenuListener menuListener;
        protected OnItemClickListener onItemClickListener;

        public PopupMenuBuilder(View anchor) {
            this.anchor = anchor;
        }

        public PopupMenuBuilder addItem(PopupMenuItem item) {
            items.add(item);
            return this;
        }

        public PopupMenuBuilder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public PopupMenuBuilder setAnchorView(View anchor) {
            return setAnchor(anchor);
        }

        /** The screen point the menu opens at; without one it opens below the anchor. */
        public PopupMenuBuilder setPosition(float x, float y) {
            this.x = (int) x;
            this.y = (int) y;
            return this;
        }

        public PopupMenuBuilder setPosition(int x, int y) {
            return setPosition((float) x, (float) y);
        }

        public PopupMenuBuilder setLocation(float x, float y) {
            return setPosition(x, y);
        }

        public PopupMenuBuilder setLocation(int x, int y) {
            return setPosition((float) x, (float) y);
        }

        public PopupMenuBuilder atPosition(float x, float y) {
            return setPosition(x, y);
        }

        public PopupMenuBuilder setTouchPoint(float x, float y) {
            return setPosition(x, y);
        }

        public PopupMenuBuilder setTouchPosition(float x, float y) {
            return setPosition(x, y);
        }

        /** The object handed back to the listener with the chosen item. */
        public PopupMenuBuilder setData(Object data) {
            this.data = data;
            return this;
        }

        public PopupMenuBuilder setAttachObject(Object data) {
            return setData(data);
        }

        public PopupMenuBuilder setExtInfo(Object data) {
            return setData(data);
        }

        public PopupMenuBuilder setTag(Object data) {
            return setData(data);
        }

        public PopupMenuBuilder setOnItemClickListener(PopupMenuItemListener listener) {
            this.itemListener = listener;
            return this;
        }

        public PopupMenuBuilder setItemListener(PopupMenuItemListener listener) {
            return setOnItemClickListener(listener);
        }

        public PopupMenuBuilder setListener(PopupMenuItemListener listener) {
            return setOnItemClickListener(listener);
        }

        public PopupMenuBuilder setMenuListener(MenuListener listener) {
            this.menuListener = listener;
            return this;
        }

        public PopupMenuBuilder setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        private Context context() {
            if (anchor != null) {
                return anchor.getContext();
            }
            return com.calnonia.core.controller.ActivityStack.getInstance().top();
        }

        private int dp(Context context, float value) {
            return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        private void dispatch(int position, PopupMenuItem item) {
            if (itemListener != null) {
                itemListener.onItemClick(position, item, data);
                itemListener.onMenuItemClick(position, item, data);
            }
            if (menuListener != null) {
                menuListener.onItemSelected(position, item, data);
            }
            if (onItemClickListener != null) {
                MenuItem menuItem = item instanceof MenuItem ? (MenuItem) item : new MenuItem(item.getId(), item.getTitle());
                onItemClickListener.onItemClick(position, menuItem, data);
            }
        }

        /** Shows the menu, closing any other one; nothing happens without items or window. */
        public PopupWindow show() {
            closeIfShowing();
            final Context context = context();
            if (context == null || items.isEmpty()) {
                return null;
            }
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return null;
            }
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#e6222222"));
            bg.setCornerRadius(dp(context, 6));
            content.setBackground(bg);
            final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            for (int i = 0; i < items.size(); i++) {
                final int position = i;
                final PopupMenuItem item = items.get(i);
                TextView text = new TextView(context);
                text.setText(item.getTitle());
                text.setTextColor(Color.WHITE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                text.setGravity(Gravity.CENTER);
                text.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                        dispatch(position, item);
                    }
                });
                content.addView(text);
            }
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOutsideTouchable(true);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (showing == window) {
                        showing = null;
                    }
                    if (menuListener != null) {
                        menuListener.onDismiss();
                    }
                }
            });
            View parent = anchor != null ? anchor : ((Activity) context).getWindow().getDecorView();
            try {
                if (x >= 0 && y >= 0) {
                    window.showAtLocation(parent, Gravity.NO_GRAVITY, x, Math.max(0, y - dp(context, 48)));
                } else {
                    window.showAsDropDown(parent);
                }
                showing = window;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return window;
        }
    }

    /** Builder of a menu whose listener gets MenuItem entries. */
    public static class Builder extends PopupMenuBuilder {
        public Builder(View anchor) {
            super(anchor);
        }

        public Builder addItem(MenuItem item) {
            super.addItem(item);
            return this;
        }
    }

    /** A menu for the view; it opens at the point given, or below the view. */
    public static PopupMenuBuilder create(View anchor) {
        return new PopupMenuBuilder(anchor);
    }

    public static PopupMenuBuilder from(View anchor) {
        return create(anchor);
    }

    /** A menu without anchor: it needs a point and shows in the top screen. */
    public static PopupMenuBuilder builder(View anchor) {
        return create(anchor);
    }

    public static Builder with(View anchor) {
        return new Builder(anchor);
    }

    /** Closes the open menu; true when there was one. */
    public static boolean closeIfShowing() {
        if (showing != null && showing.isShowing()) {
            showing.dismiss();
            showing = null;
            return true;
        }
        showing = null;
        return false;
    }
}
