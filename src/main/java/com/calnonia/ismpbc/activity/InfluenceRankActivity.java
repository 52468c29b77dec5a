/*
 * Shows invitation-code entries ranked by use count, under a header card that describes the
 * caller's own code passed in the intent. Each load fetches a page from the influence-rank API,
 * appends it, then re-sorts and renumbers the whole list before the adapter redraws.
 * Pull-to-refresh clears the rows and restarts paging, while load-more advances the page. Tapping
 * a row or the header's copy icon puts that code's id on the clipboard.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.InvitationCodeListAdapter;
import com.calnonia.ismpbc.model.InvitationCode;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import statusbar.StatusBarHelper;

public class InfluenceRankActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows handed to the adapter when it is created; every load appends to this list and every
     * refresh clears it.
     */
    private List<InvitationCode> invitationCodes;
    private InvitationCodeListAdapter adapter;
    /**
     * Page number sent with the next request; refresh resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * Page size sent with each request, starting at 50.
     */
    private int pageSize = 50;
    private String idList = "";
    private ImageView copyButton;
    private InvitationCode myInvitationCode;
    private RelativeLayout titleBg;
    private SpringView refreshLayout;

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_influence_rank;
    }

    /**
     * Fetches one page using the current pageIndex and pageSize, appends every entry, then
     * re-sorts and renumbers all rows; a failure only closes the waiting tip.
     */
    private void loadRankList(){
        showWaiting();
        AldeRioApi.getInfluenceRank(pageIndex, pageSize, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errorMessage) {
                dismissTip();
            }

            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                dismissTip();
                // A missing or empty list leaves the rows as they were, so no re-sort or redraw
                // happens.
                JSONArray array = JsonUtil.getValue(jsonObject, "list", JSONArray.class);
                if (array != null && array.length() > 0){
                    for (int i =0; i < array.length(); i++){
                        InvitationCode invitationCode = new InvitationCode(array.optJSONObject(i));
                        invitationCodes.add(invitationCode);
                    }
                    sortByUsedNum();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Created on the first sort and reused by later sorts.
     */
    private Comparator<InvitationCode> influenceComparator;
    /**
     * Orders rows by usedNum, highest first, then stores each row's 0-based place. For example,
     * use counts 3, 9, 5 become 9, 5, 3 with indexes 0, 1, 2. Collections.sort is stable, so rows
     * with equal counts keep their arrival order.
     */
    private void sortByUsedNum() {
        if (influenceComparator == null){
            influenceComparator = new Comparator<InvitationCode>() {
                @Override
                public int compare(InvitationCode o1, InvitationCode o2) {
                    if (o1.getUsedNum() < o2.getUsedNum()) {
                        return 1;
                    }else if (o1.getUsedNum() > o2.getUsedNum()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            };
        }
        Collections.sort(invitationCodes, influenceComparator);
        int index = 0;
        for (int i = 0; i < invitationCodes.size(); i++){
            InvitationCode invitationCode = invitationCodes.get(i);
            invitationCode.setInviteCodeIndex(index);
            index++;
        }
    }

    @Override
    public void initStatusBar() {
        StatusBarHelper.setStatusBar(this, 0, titleBg);
    }

    @Override
    protected void bindViews(View savedInstanceState) {
        invitationCodes = new ArrayList<>();
        // The caller's own code entry; when it is absent, the header keeps its layout defaults and
        // the copy icon gets no listener.
        myInvitationCode = (InvitationCode)getIntent().getSerializableExtra("invitationCode");
        // The header is inflated without a parent and then added to the adapter as a header view,
        // so it scrolls together with the rows.
        View head = View.inflate(self, R.layout.activity_influence_rank_head, null);
        ImageView backBtn = (ImageView)head.findViewById(R.id.iv_back);
        TextView tv_status = (TextView)head.findViewById(R.id.tv_status);
        titleBg = (RelativeLayout)head.findViewById(R.id.rl_title_bg);
        CircularImage headPic = (CircularImage)head.findViewById(R.id.iv_head);
        ImageView diadem = (ImageView)head.findViewById(R.id.iv_diademo);
        TextView name = (TextView)head.findViewById(R.id.tv_name);
        TextView followerNum = (TextView)head.findViewById(R.id.tv_num);
        TextView code = (TextView)head.findViewById(R.id.tv_code);
        copyButton = (ImageView)head.findViewById(R.id.iv_copy);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        refreshLayout = (SpringView) findView(R.id.swipeRefreshLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        backBtn.setOnClickListener(this);
        loadRankList();
        refreshLayout.setFooter(new SpringFooterView(self));
        refreshLayout.setHeader(new SpringHeaderView(self));
        refreshLayout.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the list and resets paging to page 1 with size 50 before
                // reloading.
                invitationCodes.clear();
                adapter.notifyDataSetChanged();
                idList = "";
                pageIndex = 1;
                pageSize = 50;
                loadRankList();
                // The spring view is closed as soon as the request starts; rows appear later, when
                // the callback runs.
                refreshLayout.onFinishFreshAndLoad();
            }
            @Override
            public void onLoadmore() {
                if (invitationCodes != null && invitationCodes.size() > 0) {
                    idList = "";
                    for (int i = 0; i < invitationCodes.size(); i++) {
                        InvitationCode invitationCode = invitationCodes.get(i);
                        idList = invitationCode.getId() + "," + idList;
                    }
                    idList = StringUtil.removeLastComma(idList);
                }
                // Each load-more asks for the next page with a size 50 larger than before: page 2
                // with 100, then page 3 with 150.
                pageIndex = pageIndex + 1;
                pageSize = pageSize + 50;
                loadRankList();
                refreshLayout.onFinishFreshAndLoad();
            }
        });
        adapter = new InvitationCodeListAdapter(self, invitationCodes);
        adapter.addHeaderView(head);
        recyclerView.setAdapter(adapter);

        if (myInvitationCode != null){
            // The header shows the rank from getIndex, and shows the diadem image only for rank 1.
            tv_status.setText(myInvitationCode.getIndex() + "");
            if (myInvitationCode.getIndex() == 1){
                diadem.setVisibility(View.VISIBLE);
            } else {
                diadem.setVisibility(View.GONE);
            }
            ImageLoader2.getInstance().loadImage(self, headPic, myInvitationCode.getImg());
            name.setText(myInvitationCode.getName());

            followerNum.setText(myInvitationCode.getUsedNum() + "粉丝");
            code.setText(myInvitationCode.getId());
            copyButton.setOnClickListener(this);
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the copy icon puts the caller's own code id on the clipboard.
                    ClipboardUtil.copy(InfluenceRankActivity.this, myInvitationCode.getId());
                }
            });
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a row copies that row's code id.
                ClipboardUtil.copy(InfluenceRankActivity.this, invitationCodes.get(position).getId());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button, which was given this listener in bindViews, is handled.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
