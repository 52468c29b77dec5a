/*
 * Lists the user's invitation codes in a pull-to-refresh list, with a header holding the topbar, a
 * code input and a submit button. loadCodes fetches one page and appends it to the shared codes
 * list that the adapter displays. assignIndexes then re-sorts the whole list by usage and gives
 * each code a rank. Refresh clears the list and restarts at page 1, while load-more advances page
 * and pageSize. Submitting a code saves the returned childRegCode in shared preferences and enters
 * the main activity.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account2.AccountApi;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.InvitationCodeListAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.InvitationCode;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitationCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText inviteCodeEdit;
    private TextView finishView;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter; it is mutated in place, then notifyDataSetChanged is
     * called.
     */
    private List<InvitationCode> codes;
    private InvitationCodeListAdapter adapter;
    private SpringView springView;
    private int page = 1;
    /**
     * Request size, increased by 50 on each load-more and reset to 50 on refresh.
     */
    private int pageSize = 50;
    /**
     * Comma-joined ids built during load-more.
     */
    private String ids = "";

    private Comparator<InvitationCode> comparator;
    private String childRegCode;
    private Topbar topbar;

    @Override
    protected void bindViews(View root) {
        // The "flag" extra must be present, because flag.equals is called on it directly.
        String flag = getIntent().getStringExtra("flag");
        childRegCode = getIntent().getStringExtra("childRegCode");
        View headView =View.inflate(self, R.layout.act_invitation_code_head,null);

        topbar =(Topbar) headView.findViewById(R.id.topbar);
        topbar.setTitle("邀请码");
        // When opened with flag "LoginDlg", all three topbar buttons are hidden and a right button
        // labelled "跳过" is set; otherwise only the first button is made visible.
        if(flag.equals("LoginDlg")){
            topbar.setButtonVisibility(false,false,false);
            topbar.setRightButton("跳过",4);;
        }else{
            topbar.setButtonVisibility(true,false,false);
        }

        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {
                // Leaves this screen through AccountApi's default entry into the main activity.
                AccountApi.enterMainActivityDefault(self);
            }

            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        codes = new ArrayList<>();
        inviteCodeEdit = (EditText) headView.findViewById(R.id.et_invitation_code);
        TextView inviteCodeTV = headView.findViewById(R.id.tv_invitation_code);
        finishView = headView.findViewById(R.id.tv_finish);
        if (StringUtil.isNotEmpty(childRegCode)) {
        }
        recyclerView = findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        finishView.setOnClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(mLayoutManager);
        loadCodes();

        springView.setFooter(new SpringFooterView(self));
        springView.setHeader(new SpringHeaderView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the list and resets paging so the next response replaces the old
                // content rather than adding to it.
                ids = "";
                codes.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                pageSize = 50;
                loadCodes();
                // This is called right after loadCodes returns, not from the response callback.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadMore() {
                // Ids are prepended, so they end up in reverse list order: ids 3 then 5 give "3,"
                // and then "5,3," before StringUtil.removeLastComma.
                if (codes != null && codes.size() > 0) {
                    ids = "";
                    for (int i = 0; i < codes.size(); i++) {
                        ids = codes.get(i).getId() + "," + ids;
                    }
                    ids = StringUtil.removeLastComma(ids);
                }
                // Both counters grow. The second load asks for page 2 with size 100, and the third
                // asks for page 3 with size 150.
                page = page + 1;
                pageSize = pageSize + 50;
                loadCodes();
                springView.onFinishFreshAndLoad();
            }
        });
        adapter = new InvitationCodeListAdapter(self, codes);
        // The header is an adapter row, so the input and submit button scroll with the list.
        adapter.addHeaderView(headView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_invitation_code;
    }

    @Override
    public boolean isTransitionEnabled() {
        return false;
    }

    private void loadCodes() {
        // Each response is appended to codes. An empty or missing "list" still triggers re-sorting
        // and a redraw, and failures are ignored.
        AldeRioApi.getMyInvitationCodeList(page, pageSize, new RoomApi.JsonCallback() {

            @Override
            public void onSuccess(Object obj, JSONObject respDataReq) {
                JSONArray items = JsonUtil.optValue(respDataReq, "list", JSONArray.class);
                if (items != null && items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        InvitationCode item = new InvitationCode(items.optJSONObject(i));
                        codes.add(item);
                    }
                }
                assignIndexes();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object obj, String errMsg) {

            }
        });
    }

    /**
     * 按使用次数降序排序，并给使用次数相同的邀请码赋同一个index
     */
    private void assignIndexes() {
        // The comparator is created on first use and reused on later loads.
        if (comparator == null) {
            comparator = new Comparator<InvitationCode>() {
                @Override
                public int compare(InvitationCode code1, InvitationCode code2) {
                    // This orders codes by used count, highest first.
                    if (code1.getUsedNum() < code2.getUsedNum()) {
                        return 1;
                    } else if (code1.getUsedNum() > code2.getUsedNum()) {
                        return -1;
                    }
                    return 0;
                }
            };
        }
        // Collections.sort is stable, so codes with equal counts keep their fetch order.
        Collections.sort(codes, comparator);

        // Dense ranking, where dayOfYear holds the previous code's used count. For example, counts
        // 9, 9, 4, 1 get indexes 0, 0, 1, 2.
        int count = 0;
        int dayOfYear = 0;
        for (int i = 0; i < codes.size(); i++) {
            InvitationCode code = codes.get(i);
            if (i == 0) {
                dayOfYear = code.getUsedNum();
                code.setInviteCodeIndex(count);
            } else {
                if (code.getUsedNum() != dayOfYear) {
                    dayOfYear = code.getUsedNum();
                    code.setInviteCodeIndex(++count);
                } else {
                    code.setInviteCodeIndex(count);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_finish) {
            String codeValue = "";
            codeValue = inviteCodeEdit.getText().toString();
            // An empty field shows the "邀请码为空哦！" toast and sends no request.
            if (StringUtil.isNotEmpty(codeValue)) {
                if (StringUtil.isNotEmpty(codeValue)){
                    AldeRioApi.submitInviteCode(codeValue, new RoomApi.JsonCallback() {
                        @Override
                        public void onSuccess(Object tag, JSONObject resp) {
                            // The "CODE_NAME" preferences are cleared before INVITATION_CODE is
                            // written, so it is the only value left there.
                            childRegCode = resp.optString("childRegCode");
                            SharedPrefUtils.clearPrefs(self,"CODE_NAME");
                            SharedPrefUtils.putStringPref(self, "CODE_NAME", "INVITATION_CODE", childRegCode);
                            AccountApi.enterMainActivityDefault(self);
                        }

                        @Override
                        public void onFailure(Object tag, String errMsg) {
                            ToastUtil.showToast(errMsg);
                        }
                    });
                }
            } else {
                ToastUtil.showToast("邀请码为空哦！");
            }
        }
    }
}
