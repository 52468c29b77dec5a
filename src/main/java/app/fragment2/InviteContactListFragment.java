/*
 * Lists people the user can invite and keeps a check-box selection that survives reloads.
 * Depending on the mode argument, one source is fetched once: the user's follow list or a
 * cursor-paged contact list, with the user's own account left out. After each response, selections
 * whose account id is no longer loaded are dropped. Taps are passed to the host invite activity,
 * which changes the selection through selectContact and deselectContact. Every selection check
 * matches on account id, not object identity.
 */
package app.fragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.InviteOthersToCommentAct;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.RecyclerViewUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseApplication;
import app.fragment.PersonListFragment;
import com.calnonia.util.ToastUtil;

public class InviteContactListFragment extends PersonListFragment<CloudContact> {
    /**
     * Must be set through setInviteAct before any row is tapped, since onItemSelected calls it
     * without a null check.
     */
    private InviteOthersToCommentAct inviteAct;
    private ArrayList<CloudContact> contacts=new ArrayList<>();
    private int mode=0;//0==当前用户的好友
    /**
     * Applies only when there are no contacts. It inflates and installs the empty view the first
     * time, and on later empty loads only rewrites the tip text.
     */
    private void showEmptyTip() {
        int emptyResId = R.layout.layout_public_empty_view;
        int itemNum=contacts.size();
        if(itemNum==0&&adapter.getEmptyView()==null){
            View view = LayoutInflater.from(activity).inflate(emptyResId, null);
            TextView lable=view.findViewById(R.id.tv_tip);
            lable.setText("你还没有关注人");
            adapter.setEmptyView(view);
        }else if(itemNum==0&&adapter.getEmptyView()!=null){
            TextView lable=adapter.getEmptyView().findViewById(R.id.tv_tip);
            lable.setText("你还没有关注人");
        }
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> data) {
        return false;
    }


    // drops selections that are no longer in the loaded contacts
    private void removeUnselected() {
        // Compares each selected entry with every loaded contact by account id. Any entry with no
        // match is removed, and i steps back so the next one is not skipped.
        for (int i = 0; i < selected.size(); i++) {
            CloudContact selectedItem=selected.get(i);
            boolean isexist=false;
            for (int j = 0; j < contacts.size(); j++) {
                CloudContact contact=contacts.get(j);
                if(selectedItem.getAccountId()==contact.getAccountId()){
                    isexist=true;
                    break;
                }
            }
            if(!isexist){
                selected.remove(i);i--;
            }
        }
    }

    /**
     * An empty cursor means a first page and replaces contacts; otherwise results are appended.
     * pagesize and cursor reach only the contact-list request, because the follow-list call takes
     * neither.
     */
    private void loadContacts(int pagesize, final String cursor) {
        RoomApi.JsonCallback callback =new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String reason) {
                ToastUtil.showToast(reason);
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                try {
                    if(TextUtils.isEmpty(cursor)){
                        contacts.clear();
                    }
                    JSONArray array=response.optJSONArray("list");
                    if(array!=null){
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object=array.getJSONObject(i);
                            BaseContact contact=CloudContact.toCloudContact(object);
                            // The signed-in user's own account never appears in the list.
                            if(contact.getAccountId()!=BaseApplication.getInstance().getUserId()){
                                contacts.add((CloudContact) contact);
                            }
                        }
                    }
                   if(TextUtils.isEmpty(cursor)){
                       refreshList();
                   }else{
                       // Reports how many rows the page returned, 0 when there was no list, so the
                       // load-more footer can finish.
                       RecyclerViewUtil.finishLoadMore(recyclerView,adapter,springView,array==null?0:array.length());
                   }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so it still runs when parsing threw part way through.
                // Stale selections are then pruned against whatever was loaded.
                removeUnselected();
                if(mode==0){
                    showEmptyTip();
                }
                springView.onFinishFreshAndLoad();
            }
        };
        if(mode==0){
            // Mode 0 fetches the follow list in one unpaged call.
            AldeRioApi.getFollowList(BaseApplication.getInstance().getUserId(),callback);
        }else {
            AldeRioApi.getContactList(0, -1, null, pagesize, cursor, callback);
        }
    }


    @Override
    protected ArrayList<CloudContact> getDataList() {
        return contacts;
    }

    @Override
    protected void onSetupData() {
        hideTopView();
        loadContacts(20,null);
    }

    private ArrayList<CloudContact> selected=new ArrayList<>();

    /**
     * Returns the stored instance, not the argument, so callers that remove it delete the exact
     * object held in selected.
     */
    private CloudContact findSelected(CloudContact clouditem) {
        for (int i = 0; i < selected.size(); i++) {
            CloudContact contact=selected.get(i);
            if(contact.getAccountId()==clouditem.getAccountId()){
                return contact;
            }
        }
        return null;
    }
    /**
     * Appends every given contact without the duplicate check that selectContact performs.
     */
    public void addSelected(ArrayList<CloudContact> selected) {
        this.selected.addAll(selected);
    }

    /**
     * Adding an id that is already selected changes nothing and skips the redraw.
     */
    public void selectContact(CloudContact item) {
        CloudContact check=findSelected(item);
        if(check==null){
            selected.add(item);
            refreshList();
        }
    }

    public void setInviteAct(InviteOthersToCommentAct inviteOthersToCommentAct) {
        this.inviteAct=inviteOthersToCommentAct;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, CloudContact bean, CloudContact preBean, TextView sectionGroupName) {
        return false;
    }

    @Override
    public boolean onFillingContentView(BaseViewHolder helper, CloudContact bean, TextView content) {
        content.setVisibility(View.VISIBLE);
        // The subtitle shows the contact's fan count and agree count.
        content.setText(bean.getFansCount() + "粉丝  获抬"
                + bean.getBeAgreeNum());
        return true;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, CloudContact bean, ImageView icon) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, CloudContact bean, ImageView nameaddvicon) {
        return false;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact bean, CheckBox checkBox) {
        checkBox.setVisibility(View.VISIBLE);
        // A row is checked when its account id is in selected, so checks survive reloads that
        // create new CloudContact objects.
        CloudContact selectedItem=findSelected(bean);
        if(selectedItem!=null){
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }
        return true;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact bean, TextView nameView) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, CloudContact bean, ImageView logo) {
        return false;
    }

    @Override
    protected void onItemSelected(CloudContact item) {
        CloudContact selectedItem=findSelected(item);
        if(selectedItem!=null){
            inviteAct.removeContact(selectedItem);
        }else{
            inviteAct.addContact(item);
        }
        refreshList();
    }

    /**
     * Removal goes by account id through findSelected, so a different object for the same account
     * still deselects.
     */
    public void deselectContact(CloudContact item) {
        CloudContact check=findSelected(item);
        if(check!=null){
            selected.remove(check);
            refreshList();
        }
    }

    @Override
    protected void initRecyclerView(View view) {
        super.initRecyclerView(view);
    }

    @Override
    protected void initArguments(Bundle arguments) {
        if(arguments!=null){
            // A missing or absent argument leaves mode at 0, the follow-list source.
            mode=arguments.getInt("mode",0);
        }
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        topbar.setVisibility(View.GONE);
    }
}
