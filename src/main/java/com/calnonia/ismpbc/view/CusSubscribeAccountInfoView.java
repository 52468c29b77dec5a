/*
 * Card that shows one subscribe account (logo, highlighted name and description, content and
 * subscriber counts) and lets the user subscribe personally or subscribe their groups to it. bind
 * stores the account, pulls the user's groups from the account cache, sorts them and then
 * refreshes both buttons. The groups list is shared by reference with the dialog's adapter. Group
 * switches call the server and, on success, update the group entry and the account's subscribed
 * count, save the cache and relabel the group button. Personal subscribe and unsubscribe flip the
 * join flag, save the cache and post two refresh Intents on EventBus for other screens.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import app.account.BaseApplication;
import com.calnonia.plugin.im.RoomApi;
import compat.ColorUtil;
import com.calnonia.util.ToastUtil;

public class CusSubscribeAccountInfoView extends FrameLayout {

    private ImageView logo;
    private View subscribeFrame;
    private TextView subscribeButton;
    private TextView groupSubscribeButton;
    private TextView nameView;
    private TextView infoView;
    private TextView descView;
    private View rootView;

    /**
     * Reused across binds and handed directly to GroupAdapter, so its order decides where the
     * section headers appear in the dialog.
     */
    private ArrayList<AldeRioInfo> groups = new ArrayList<>();
    /**
     * The account currently bound; null until bind runs, and every button handler reads it.
     */
    AldeRioInfo info;

    /**
     * Built lazily on the first sort and then reused for later binds.
     */
    private Comparator<AldeRioInfo> comparator;

    public CusSubscribeAccountInfoView(Context context) {
        super(context);
        initView();
    }

    public CusSubscribeAccountInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusSubscribeAccountInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Reads info, so it may only run after bind has set it and loadGroups has filled groups. It is
     * also called again after each group switch succeeds. With no groups the button is hidden.
     * Otherwise a count of 0 shows the plain label, and a count of 3 shows "群订阅清单(3)".
     */
    final void updateGroupButton(){
        if(groups.isEmpty()){
            groupSubscribeButton.setVisibility(View.GONE);
            return;
        }
        int subscribeNum = info.getBeSubscribedNum();
        if(subscribeNum==0){
            groupSubscribeButton.setText("群订阅");
        }else{
            groupSubscribeButton.setText("群订阅清单("+subscribeNum+")");
        }
        groupSubscribeButton.setVisibility(View.VISIBLE);
        groupSubscribeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupDialog();
            }
        });
    }

    private void updateSubscribeButton() {
        // The user is the creator when the account's creator id equals the logged-in user id;
        // creators get no personal subscribe button.
        boolean isCreator = info.getCreatorAid() == BaseApplication.getInstance().getUserId();
        boolean isMember = info.getJoinFlag()==1;

        String subscribeLabel;
        if(isCreator){
            subscribeLabel="创建者";
        }else{
            subscribeLabel=isMember? "个人已订阅":"个人订阅";
        }

        subscribeButton.setText(subscribeLabel);
        subscribeButton.setVisibility(isCreator?View.GONE:View.VISIBLE);
        // Creators and members get the grey filled style; everyone else gets the blue outlined
        // style, which marks the subscribe action.
        if (isCreator || isMember) {
            subscribeButton.setTextColor(Color.WHITE);
            subscribeButton.setBackgroundResource(R.drawable.cus_radius_4dp_cfcfcf);
        } else {
            subscribeButton.setTextColor(ColorUtil.getColor(getContext(), R.color.main_blue));
            subscribeButton.setBackgroundResource(R.drawable.round_rect_radius_4dp_stroke_main_blue);
        }
        // The listener captures isCreator and isMember as they were at this call. That is why both
        // API success paths call updateSubscribeButton again, so the next tap toggles the other
        // way.
        subscribeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreator) return;
                if (isMember) {
                    unsubscribe();
                } else {
                    subscribe();
                }
            }
        });
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_subscribe_account_info, this);
        logo = findViewById(R.id.subscribe_account_logo);
        subscribeFrame=findViewById(R.id.subscribe_btn_frame);
        subscribeButton =findViewById(R.id.subscribe_btn);
        groupSubscribeButton=findViewById(R.id.group_subscribe_btn);
        nameView = findViewById(R.id.name);
        infoView = findViewById(R.id.info);
        descView = findViewById(R.id.desc);
        rootView=findViewById(R.id.root);
    }

    /**
     * Replaces the list contents rather than the list object, so an adapter already holding the
     * reference sees the new data.
     */
    private void loadGroups() {
        groups.clear();
        groups.addAll(EntityCacheController.switchAccountCache().getPrivacy9Homes());
        sortGroups();
    }

    /**
     * A new dialog is created per tap; its adapter reads the shared groups list at creation time.
     */
    private void showGroupDialog() {
        GroupSelectionDialog dialog = new GroupSelectionDialog(getContext());
        dialog.showFullScreen();
    }

    //具备管理员权限的在前面
    private void sortGroups(){
        // Puts manager-level groups first and treats groups within the same tier as equal.
        // Collections.sort is stable, so the cache order is kept inside each tier. GroupAdapter's
        // header logic depends on this two-block order.
        if(comparator==null){
            comparator = new Comparator<AldeRioInfo>() {
                @Override
                public int compare(AldeRioInfo g1, AldeRioInfo g2) {
                    if(g1.isAboveManager()&&!g2.isAboveManager()){
                        return -1;
                    }
                    if(!g1.isAboveManager()&&g2.isAboveManager()){
                        return 1;
                    }
                    return 0;
                }
            };
        }
        Collections.sort(groups,comparator);
    }

    /**
     * On success the local join flag is set to 1 and persisted before the button is rebuilt, so
     * the new label and colour come from the updated model. On failure the server message is shown
     * and nothing local changes.
     */
    private void subscribe() {
        AldeRioApi.subscribeAccount(info.getId(), null, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject infoJson) {
                info.setJoinFlag(1);
                EntityCacheController.saveCache();
                updateSubscribeButton();
                ToastUtil.showToast("已订阅");
                EventBus.getDefault().post(new Intent("com.calnonia.help.action.INTENT_ACTION_UPDATE_MSG_WIDGET"));
                EventBus.getDefault().post(new Intent("GroupSubscribeAccountFragment_INTENT_ACTION_REFRESH_PAGE"));
            }

            @Override
            public void onFailure(Object tag, String resultInfo) {
                ToastUtil.showErrorToast(resultInfo);
            }
        });
    }

    /**
     * Mirror of subscribe: on success it sets the join flag to 0, saves the cache, rebuilds the
     * button and posts the same two refresh Intents.
     */
    private void unsubscribe() {
        AldeRioApi.unsubscribeAccount(info.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject infoJson) {
                info.setJoinFlag(0);
                EntityCacheController.saveCache();
                updateSubscribeButton();
                ToastUtil.showToast("已取消订阅");
                EventBus.getDefault().post(new Intent("com.calnonia.help.action.INTENT_ACTION_UPDATE_MSG_WIDGET"));
                EventBus.getDefault().post(new Intent("GroupSubscribeAccountFragment_INTENT_ACTION_REFRESH_PAGE"));
            }

            @Override
            public void onFailure(Object tag, String resultInfo) {
                ToastUtil.showErrorToast(resultInfo);
            }
        });
    }

    /**
     * The key is highlighted in both the name and the description. The subscriber figure adds
     * group and guest subscriptions, so beSubscribedNum 3 with guestNum 2 and rmsgNum 10 shows
     * "10篇内容 · 5个订阅". In list mode the description is capped at two lines, the subscribe buttons
     * are hidden and a tap on the card opens the account; in detail mode the card is not
     * clickable.
     */
    public void bind(AldeRioInfo info,boolean listMode,String key) {
        this.info=info;
        ImageLoader2.getInstance().loadImage(getContext(), logo, ImageUrlUtil.getImageUrl(info.getLogo()));
        CharSequence title= WidgetUtil.highlightKeyword(info.getName(),key, -223700);
        nameView.setText(title);
        int num=info.getBeSubscribedNum() + info.getGuestNum();
        String infoText="" + info.getRmsgNum() + "篇内容 · "+num+"个订阅";
        infoView.setText(infoText);
        descView.setMaxLines(listMode?2:536870911);
        CharSequence highDesc= WidgetUtil.highlightKeyword(this.info.getDes(),key, -223700);
        descView.setText(highDesc);
        // Has to run before updateGroupButton, which hides the button when groups is empty.
        loadGroups();
        subscribeFrame.setVisibility(listMode?GONE:VISIBLE);
        updateSubscribeButton();
        updateGroupButton();

        //列表模式 可以点击
        if(!listMode){
            rootView.setOnClickListener(null);
            rootView.setBackgroundResource(R.color.white);
        }else{
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WidgetUtil.openSubscribeAccount(getContext(),info.getId());
                }
            });
            rootView.setBackgroundResource(R.drawable.default_ripple);
        }
    }

    /**
     * Bottom-anchored dialog listing the user's groups with a switch each; it is an inner class so
     * its adapter can use the enclosing view's groups and info.
     */
    private class GroupSelectionDialog extends Dialog {

        private RecyclerView recyclerView;
        private GroupAdapter adapter;

        public GroupSelectionDialog(Context context) {
            super(context, R.style.DialogMenu_STYLE);
        }
        private void initViews(){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_subscribe_group_selection);
            setCanceledOnTouchOutside(true);

            View close=findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // The parent of the content root is given a dismiss handler, so taps outside the
            // content close the dialog alongside the close button and the outside-touch setting.
            ViewGroup root=(ViewGroup) findViewById(R.id.root).getParent();
            if(root!=null){
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }

            recyclerView=findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new GroupAdapter(groups);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Sets the window width from the display metrics and anchors it to the bottom, then widens
         * the layout to match the parent in both directions before show(). show() triggers
         * onCreate, which builds the views.
         */
        public void showFullScreen() {
            Window dialogWindow = this.getWindow();
            WindowManager m = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
            DisplayMetrics d = new DisplayMetrics();
            Display disp = m.getDefaultDisplay();
            disp.getMetrics(d);
            int width = d.widthPixels;
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.x=-1;
            p.y=-1;
            p.width=width;
            dialogWindow.setAttributes(p);
            dialogWindow.setGravity(Gravity.BOTTOM);
            onWindowAttributesChanged(p);
            setCanceledOnTouchOutside(true);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initViews();
        }
    }

    class GroupAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {

        public GroupAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_group_subscribe_with_checkbox, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, AldeRioInfo aldeRioInfo) {
            TextView title=baseViewHolder.getView(R.id.title);
            title.setVisibility(View.GONE);
            if(baseViewHolder.getAdapterPosition()==0){
                title.setVisibility(View.VISIBLE);
                if(aldeRioInfo.isAboveManager()){
                    title.setText("具备管理权限的订阅群");
                }else{
                    title.setText("不具备管理权限的订阅群");
                }
            }else if(!aldeRioInfo.isAboveManager()){
                if(this.getData().get(baseViewHolder.getAdapterPosition()-1).isAboveManager()){
                    title.setVisibility(View.VISIBLE);
                    title.setText("不具备管理权限的订阅群");
                }
            }
            //logo

            SubscribeGroupLogoView logoView=baseViewHolder.getView(R.id.subscribe_group_logo);
            logoView.setData(aldeRioInfo);

            TextView name=baseViewHolder.getView(R.id.name);
            name.setText(aldeRioInfo.getName());

            com.calnonia.core.widget.view.SwitchButton checkBox=baseViewHolder.getView(R.id.checkbox);
            // The state is set without firing events so that binding a row does not call the API.
            // Only manager-level groups can toggle their switch.
            checkBox.setCheckedImmediatelyNoEvent(aldeRioInfo.isSubscribed(info.getId()));
            checkBox.setEnabled(aldeRioInfo.isAboveManager());
            // A new listener per bind ties the switch to the group currently shown in that
            // recycled row.
            checkBox.setOnCheckedChangeListener(new GroupCheckedListener(this,aldeRioInfo,checkBox));
        }

        class GroupCheckedListener implements CompoundButton.OnCheckedChangeListener{

            final GroupAdapter adapter;
            final AldeRioInfo info;
            final com.calnonia.core.widget.view.SwitchButton button;
            GroupCheckedListener(GroupAdapter adapter,AldeRioInfo info,com.calnonia.core.widget.view.SwitchButton button){
                this.adapter=adapter;
                this.info=info;
                this.button=button;
            }
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SubscribeCallback callback=new SubscribeCallback(isChecked);
                if(isChecked){
                    AldeRioApi.addGroupSubscription(info.getId(),""+CusSubscribeAccountInfoView.this.info.getId(),null,callback);
                }else{
                    AldeRioApi.removeGroupSubscription(info.getId(),CusSubscribeAccountInfoView.this.info.getId(),callback);
                }
            }

            /**
             * Remembers which way the switch moved. On success it updates the group entry and
             * changes the account's count by one: 2 becomes 3 when a switch is turned on, and the
             * group button label follows. On failure it reverts the switch silently so no second
             * request is sent.
             */
            class SubscribeCallback extends RoomApi.JsonCallback{
                final boolean checked;
                SubscribeCallback(boolean checked){
                    this.checked=checked;
                }
                @Override
                public void onSuccess(Object tag, JSONObject resultInfo) {
                    if(checked){
                        info.subscribe(CusSubscribeAccountInfoView.this.info.getId());
                        CusSubscribeAccountInfoView.this.info.setBeSubscribedNum(CusSubscribeAccountInfoView.this.info.getBeSubscribedNum()+1);
                    }else{
                        info.unsubscribe(CusSubscribeAccountInfoView.this.info.getId());
                        CusSubscribeAccountInfoView.this.info.setBeSubscribedNum(CusSubscribeAccountInfoView.this.info.getBeSubscribedNum()-1);
                    }
                    EntityCacheController.saveCache();
                    updateGroupButton();
                }

                @Override
                public void onFailure(Object tag, String result) {
                   button.setCheckedNoEvent(!checked);
                   ToastUtil.showToast(result);
                }
            }
        }
    }
}
