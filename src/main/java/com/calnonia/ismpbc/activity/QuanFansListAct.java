/*
 * Shows a paged list of the followers of one home and lets managers remove them. readIntentArgs
 * reads the home id and takes its AldeRioInfo from AldeRioCache. initData then sets up bottom-only
 * paging and requests the first page. Each page either replaces or extends the shared contacts
 * list, which FansAdapter renders. A delete sends removeFollower and, on success, drops the row,
 * lowers the stored follower count and posts an update Intent on EventBus. homeInfo is read by the
 * topbar, the item clicks and every row bind, so it has to be set before any of them runs.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.BaseApplication;

import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.AbsSearchablePersonListActivity;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class QuanFansListAct extends AbsSearchablePersonListActivity<CloudContact>
{
    /**
     * This one list instance is handed to FansAdapter and returned by getDataList, so clearing,
     * adding or removing here changes what the adapter shows once it is notified.
     */
    ArrayList<CloudContact> contacts = new ArrayList<>();
    AldeRioInfo homeInfo;
    private long homeId;

    /**
     * lastId is a paging cursor: 0 asks for the first page, and any other value is the id of the
     * last contact already loaded, e.g. 57 asks for the followers after id 57.
     */
    private void loadFans(long lastId)
    {
        AldeRioApi.getFollowerList(this.homeInfo.getId(), lastId, new RoomApi.JsonCallback()
        {

            @Override
            public void onFailure(Object tag, String replyInfo) {
                ToastUtil.showToast(replyInfo);
                // Ends the refresh and load-more animation even on failure, so the footer does not
                // keep spinning.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                // A first-page response replaces the list instead of appending, so loading from
                // the start again does not duplicate rows.
                if (lastId == 0)
                {
                    contacts.clear();
                }
                try {
                    // optJSONArray gives null when "list" is missing or is not an array; then
                    // nothing is added, but refreshData still runs.
                    JSONArray array = jsonObject.optJSONArray("list");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            CloudContact c = CloudContact.toCloudContact(item, "profileSimple");
                            contacts.add(c);
                        }

                    }
                    refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                springView.onFinishFreshAndLoad();
            }
        });
    }

    private void loadHomeInfo()
    {
        // The cache lookup is assigned inside the condition; when the home is not cached, homeInfo
        // stays null and forceFinish is called instead of going on without home data.
        if ((this.homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId)) == null)
        {
            forceFinish();
        }
    }

    @Override
    protected void initData() {
        clearContainer();
        // Only the bottom edge reacts, and onRefresh is empty, so the list can be extended but not
        // pulled down to reload.
        springView.setGive(SpringView.Give.BOTTOM);
        springView.setFooter(new SpringFooterView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadmore() {
                // the next page starts after the id of the last loaded contact
                loadFans(contacts.isEmpty() ? 0:contacts.get(contacts.size()-1).getId());
            }
        });
        loadFans(0);
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> all) {
        return true;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact item, CheckBox checkBox) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, CloudContact item, ImageView ivLogo) {
        return false;
    }


    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, CloudContact item, ImageView ivIcon) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact item, TextView tvName) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, CloudContact item, CloudContact preItem, TextView tvSection) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, CloudContact item, ImageView imgTail) {
        return false;
    }

    @Override
    protected void onItemSelected(CloudContact cloudContact) {
        // Passes the home id together with the follower's account id, so the person page opens in
        // the context of this home.
        ActivityNavigator.openPersonPageFrom(self, cloudContact.getAccountId(), homeInfo.getId());
    }

    protected void clearContainer()
    {
        viewRegistry.findGroup(10000).removeAllViews();
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        return contacts;
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        super.readIntentArgs(args);
        // getLong returns 0 when "homeId" is absent, and the cache lookup then uses 0.
        homeId = args.getLong("homeId");
        loadHomeInfo();
    }

    @Override
    protected NormalPersonAdapter<CloudContact> createAdapter() {
        return new FansAdapter(self, contacts);
    }

    @Override
    protected void setupTopbar(Topbar topbar)
    {
        // The count is read from homeInfo once, when the topbar is built; deletions later lower
        // the stored number but do not rewrite this title.
        topbar.setTitleWithButtons(String.format("粉丝（%s）", StringUtil.formatCount(homeInfo.getNewFollowerNum())), true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                // Hides the soft keyboard using the window token of the view registered as 9002
                // before closing.
                inputMethodManager.hideSoftInputFromWindow(viewRegistry.findView(9002).getWindowToken(),0);
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onCenterClick(View v) {
            }
        });
    }

    class FansAdapter extends NormalPersonAdapter<CloudContact>{

        public FansAdapter(Context context, ArrayList<CloudContact> data) {
            super(context, R.layout.item_quan_fans_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final CloudContact contact) {
            super.convert(helper, contact);

            TextView tv = helper.getView(R.id.quiet_follow_text);

            // Holders are recycled, so the hint is reset to hidden on every bind; otherwise a hint
            // shown for one row would stay on whichever row reuses the holder.
            tv.setVisibility(View.GONE);

            // the hint only shows on the current user's own entry when the follow is quiet
            if (contact.getAccountId()== BaseApplication.getInstance().getUserId() && homeInfo.getQuietFollowFlag() == 1){
                tv.setVisibility(View.VISIBLE);
            }

            // Clicking the row content opens the same person page as onItemSelected.
            helper.getView(R.id.content_frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPageFrom(context, contact.getAccountId(), homeInfo.getId());
                }
            });

            ((ImageView)helper.getView(R.id.logo)).setVisibility(View.GONE);
            CusPersonLogoView logoView = (CusPersonLogoView) helper.getView(R.id.cus_person_logo);
            logoView.setVisibility(View.VISIBLE);
            logoView.bindContact(contact);

            SwipeLayout swipeLayout = (SwipeLayout)helper.getView(R.id.swipe_layout);
            helper.getView(R.id.btn_delete).setOnClickListener(new DeleteClickListener(this,contact,helper));
            // Both branches set the flag because of holder reuse: only users who rank above
            // manager can swipe a row open to reach the delete button.
            if(homeInfo.isAboveManager()){
                swipeLayout.setSwipeEnabled(true);
            }else{
                swipeLayout.setSwipeEnabled(false);
            }

        }
        /**
         * Holds the adapter, contact and holder from the bind, so the server reply can remove
         * exactly that entry.
         */
        class DeleteClickListener implements View.OnClickListener {
            final FansAdapter adapter;
            final CloudContact contact;
            final BaseViewHolder holder;

            DeleteClickListener(FansAdapter adapter,CloudContact contact,BaseViewHolder holder){
                this.adapter = adapter;
                this.contact = contact;
                this.holder = holder;
            }
            @Override
            public void onClick(View view) {
                // The account id is sent as a string, made by concatenating it with an empty
                // string.
                AldeRioApi.removeFollower(homeInfo.getId(),"" + contact.getAccountId(),new DeleteCallback(this));
            }
            class DeleteCallback extends RoomApi.JsonCallback{
                final DeleteClickListener listener;
                DeleteCallback(DeleteClickListener listener){

                    this.listener = listener;
                }
                @Override
                public void onFailure(Object tag, String replyInfo) {
                   ToastUtil.showToast(replyInfo);
                }

                @Override
                public void onSuccess(Object tag, JSONObject jsonObject) {
                    // The contact is removed by object, and the position is read from the holder
                    // only when the reply arrives, because earlier removals may have shifted rows.
                    contacts.remove(listener.contact);
                    listener.adapter.notifyItemRemoved(listener.holder.getAdapterPosition());
                    // Keeps the count from going negative: a count of 0 stays 0 rather than
                    // becoming -1.
                    homeInfo.setNewFollowerNum(Math.max(0,(homeInfo.getNewFollowerNum()-1)));

                    // Broadcasts the action string through EventBus so other subscribers can
                    // refresh the home's info.
                    EventBus.getDefault().post(new Intent("com.calnonia.help.action.update.group.info"));
                }
            }
        }
    }
}
