/*
 * Lets the user pick contacts to invite for commenting from two pages, followed contacts and
 * recommendations, and returns the picks to the caller. The activity owns selectedContacts and
 * hands that list to both InviteContactListFragment pages and to the horizontal strip adapter. The
 * public addContact and removeContact methods, also reached by tapping a logo in the strip, update
 * the list and tell both fragments. They also animate the strip and refresh the count on the
 * submit button. Submitting puts the list in the result intent under "selectList" with RESULT_OK
 * and finishes.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.view.CusSubmitButton;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.util.DimenUtils;

import app.adapter2.FragmentListAdapter;
import app.fragment2.InviteContactListFragment;

import java.util.ArrayList;
import java.util.List;

public class InviteOthersToCommentAct extends BaseActivity {
    private Topbar topbar;
    private RecyclerView selectedRecyclerView;
    private SelectedContactAdapter selectedAdapter;
    private ArrayList<CloudContact> selectedContacts=new ArrayList<>();
    private TopBarForMultiFunc titleBar;
    private CusViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentListAdapter pagerAdapter;
    private CusSubmitButton submitButton;
    /**
     * Becomes true on the first add or remove and is never reset, so the button stays enabled even
     * if the count returns to zero.
     */
    private boolean hasSelection=false;
    private InviteContactListFragment followFragment;
    private InviteContactListFragment recommendFragment;

    private void updateSelectedCount() {
        int size = selectedContacts.size();
        // With three contacts the label reads 确定(3); the count text and the enabled state are
        // refreshed together.
        submitButton.setText(String.format("确定(%d)", size));
        updateSubmitButton();
    }

    /**
     * A disabled button is dimmed to 40% alpha. Contacts restored from saved state alone do not
     * enable it, since only addContact and removeContact set the flag.
     */
    private void updateSubmitButton() {//有选择过一次就能点击
        if (hasSelection) {
            submitButton.setEnable(true);
            submitButton.setAlpha(1f);
        } else {
            submitButton.setEnable(false);
            submitButton.setAlpha(0.4f);
        }
    }

    private void switchPage(int position, boolean smooth) {
        viewPager.setCurrentItem(position, smooth);
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.viewPagerTitles);
        titleBar.makeRootTransparent();
        // The title order must match the fragment order in initPages, because a title's position
        // is used directly as the pager page.
        titleBar.setTitleList("关注人", "推荐");
        titleBar.layoutTitleWithRight();
        titleBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int position) {
                switchPage(position, true);
            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onButtonClick(int friendId) {

            }
        });
    }

    private void initTopbarAndSubmit() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("");
        topbar.setShowBack(true);
        // The right-hand button layout is emptied so the custom submit button becomes its only
        // child, centred with a 14dp right margin.
        RelativeLayout rl_right = topbar.getButtonLayout(4);
        rl_right.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        submitButton = new CusSubmitButton(self);
        submitButton.setListener(new CusSubmitButton.ClickListener() {
            @Override
            public void onSubmit() {
                Intent intent=new Intent();
                // The selected list is passed as a Serializable extra under the key selectList.
                intent.putExtra("selectList", selectedContacts);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        submitButton.setText("确定(0)");
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(0, 0, DimenUtils.dp2px(InviteOthersToCommentAct.this, 14), 0);
        submitButton.setLayoutParams(layoutParams);
        rl_right.addView(submitButton);
    }

    /**
     * Fragment order must match the title order. Index 0 is followed contacts (mode 0) and index 1
     * is recommended (mode 1); switchPage(1) and selectTitle(position) depend on this.
     */
    private void initPages() {
        //加入Fragment
        followFragment = new InviteContactListFragment();
        Bundle followArgs = new Bundle();
        followArgs.putInt("mode", 0);//关注
        followFragment.setArguments(followArgs);
        fragments.add(followFragment);
        followFragment.setInviteAct(this);
        followFragment.addSelected(selectedContacts);

        recommendFragment= new InviteContactListFragment();
        Bundle recommendArgs = new Bundle();
        recommendArgs.putInt("mode", 1);//推荐
        recommendFragment.setArguments(recommendArgs);
        fragments.add(recommendFragment);
        recommendFragment.setInviteAct(this);
        recommendFragment.addSelected(selectedContacts);

        viewPager = (CusViewPager) findViewById(R.id.view_pager);
        // There are only two pages, so a limit of 3 keeps both fragments from being torn down when
        // the user switches between them.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments,
                "关注人", "推荐");
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title highlight in step with swipes; title clicks go the other way,
                // through switchPage.
                titleBar.selectTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // When no followed contacts are cached, the screen opens on the recommend page without
        // animation.
        if (ContactHelper.getCachedCloudContacts(self).isEmpty()) {//没有关注人
            switchPage(1, false);
        }
    }

    @Override
    protected void bindViews(View viewContent) {
        // Order matters here: submitButton must exist before updateSelectedCount, and the strip
        // adapter is built over the same list the fragments were given in initPages.
        initTopbarAndSubmit();
        initTitleBar();
        initPages();
        updateSelectedCount();
        selectedRecyclerView=findViewById(R.id.select_list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self, LinearLayoutManager.HORIZONTAL, false);
        selectedRecyclerView.setLayoutManager(layoutManager);
        selectedAdapter = new SelectedContactAdapter(selectedContacts);
        selectedRecyclerView.setAdapter(selectedAdapter);
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        if (savedInstanceState != null) {
            // Entries are added into the existing list object rather than assigned, because the
            // strip adapter is built over this same field.
            selectedContacts.addAll((ArrayList)savedInstanceState.getSerializable("KEY_INVITE_CLOUD_CONTACT_LIST"));
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_invite_others_to_comment;
    }

    public void addContact(CloudContact contact) {
        boolean containThis=false;
        // The loop compares account ids, not object identity, so a second CloudContact for the
        // same account is ignored; it does not break early and only sets a flag.
        for (int i=0;i<selectedContacts.size();i++){
            if(selectedContacts.get(i).getAccountId()==contact.getAccountId()){
                containThis=true;
            }
        }
        if(!containThis){
            hasSelection=true;
            selectedContacts.add(contact);
            // Both pages are told so the contact shows as selected whichever page listed it.
            followFragment.selectContact(contact);
            recommendFragment.selectContact(contact);
            // The new contact is last in the list, so the insert is notified at size-1 and the
            // strip scrolls to show it.
            selectedAdapter.notifyItemInserted(selectedContacts.size()-1);
            selectedRecyclerView.scrollToPosition(selectedContacts.size()-1);
            updateSelectedCount();
        }
    }

    public void removeContact(CloudContact contact) {
        for (int i=0;i<selectedContacts.size();i++){
            if(selectedContacts.get(i).getAccountId()==contact.getAccountId()) {
                hasSelection = true;
                // Only the first entry with this account id is removed, and returning right away
                // keeps index i valid for notifyItemRemoved.
                selectedContacts.remove(i);
                followFragment.deselectContact(contact);
                recommendFragment.deselectContact(contact);
                selectedAdapter.notifyItemRemoved(i);
                updateSelectedCount();
                return;
            }
        }
    }

    private class SelectedContactAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {
        public SelectedContactAdapter(List<CloudContact> data) {
            super(R.layout.item_invite_others_to_comment_contact_logo, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloudContact item) {
            // Tapping a selected logo removes that contact, which also deselects it on both pages.
            CusPersonLogoView logoView=helper.getView(R.id.logo);
            logoView.bindContact(item);
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeContact(item);
                }
            });
        }
    }
}
