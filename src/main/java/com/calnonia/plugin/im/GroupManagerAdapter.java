/*
 * Fills a list of group managers that may also hold two sentinel members, ADD_ITEM and
 * DELETE_ITEM. These are recognised by reference and drawn as add and delete icons. Every click is
 * turned into an Intent carrying an action string and posted on the default EventBus, so the
 * screen that subscribes decides what happens. Manage mode shows a cancel badge on each row and
 * reports two fewer items from getCount.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;

import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.util.ImageLoader2;

import org.greenrobot.eventbus.EventBus;

public class GroupManagerAdapter extends AbsViewHolderAdapter<GroupMember> {

    /**
     * 添加一个假的群成员对象，用于单视图实现添加
     */
    public static final GroupMember ADD_ITEM = new GroupMember();
    /**
     * 删除一个假的群成员对象，用于单视图实现删除
     */
    public static final GroupMember DELETE_ITEM = new GroupMember();

    private boolean manageMode = false;

    public GroupManagerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.item_group_manager_list;
    }

    @Override
    public void convert(BaseViewHodler holder, final GroupMember item) {
        TextView nView = (TextView) holder.getView(IdRes.name);
        nView.setVisibility(View.VISIBLE);

        // Sentinel rows hide the name but keep its space by using INVISIBLE. They show the default
        // logo with an icon and its own click action.
        if (item == ADD_ITEM) {
            nView.setVisibility(View.INVISIBLE);
            holder.setVisible(IdRes.logo, false);
            holder.setVisible(IdRes.logo_default, true);
            holder.setImageResource(IdRes.logo_default, DrawableIds.icon_gray_white_add);
            holder.getView(IdRes.logo_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendGotoSelectManagerEvent();
                }
            });
        } else if (item == DELETE_ITEM) {
            nView.setVisibility(View.INVISIBLE);
            holder.setVisible(IdRes.logo, false);
            holder.setVisible(IdRes.logo_default, true);
            holder.setImageResource(IdRes.logo_default, DrawableIds.icon_gray_white_delete);
            holder.getView(IdRes.logo_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendChangeModeEvent();
                }
            });
        } else {
            nView.setText(item.getName());
            holder.setVisible(IdRes.logo, true);
            holder.setVisible(IdRes.logo_default, false);
            ImageLoader2.getInstance().loadImage(context, (ImageView) holder.getView(IdRes.logo), item.getLogo());
            // Rows are reused, so the listener a sentinel may have set on this view is cleared
            // here.
            holder.getView(IdRes.logo_default).setOnClickListener(null);
        }

        if (manageMode) {
            holder.getView(IdRes.cancel).setVisibility(View.VISIBLE);
        } else {
            holder.getView(IdRes.cancel).setVisibility(View.GONE);
        }

        // Attached to every row, sentinels included. It only takes effect while the badge is
        // visible in manage mode, and it posts the row's account id.
        holder.getView(IdRes.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDeleteManagerEvent(item);
            }
        });
    }

    private void sendChangeModeEvent() {
        Intent intent = new Intent("com.calnonia.help.action.set.manager.change.mode");
        EventBus.getDefault().post(intent);
    }

    private void sendDeleteManagerEvent(GroupMember member) {
        Intent intent = new Intent("com.calnonia.help.action.delete.manager");
        intent.putExtra("accountId", member.getAccountId());
        EventBus.getDefault().post(intent);
    }

    private void sendGotoSelectManagerEvent(){
        Intent intent = new Intent("com.calnonia.help.action.goto.select.manager");
        EventBus.getDefault().post(intent);
    }

    @Override
    public int getCount() {
        // In manage mode the last two positions are not counted, so those entries are not shown;
        // otherwise every entry is counted.
        return super.getCount() - (manageMode ? 2 : 0);
    }

    public boolean isManageMode() {
        return manageMode;
    }

    /**
     * Only stores the flag; the list does not refresh itself, so badges and the count change on
     * the next redraw.
     */
    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
    }
}
