/*
 * Lets the user tick some of their own homes and send a request, with a reason, for them to become
 * lower-level members of the organization whose id comes in the bundle. bindViews starts a chain
 * of server calls. getMyHomes fills myHomeInfos. getHighLevelHomes for the organization fills
 * joinedHomeInfos and strips matching homes from myHomeInfos. getApplyStatus then marks each
 * remaining home as selectable or not, or removes it. myHomeInfos is the adapter's own data list,
 * so the chain edits it in place and redraws through notifyDataSetChanged. Row taps add to or
 * remove from selectedInfos, and the top bar's right button sends those ids and the reason text
 * through applyForLowLevel.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizeApplyForLowLevelAct extends BaseActivity {


    private ApplyListAdapter applyAdapter;
    /**
     * Own homes from getMyHomes, later trimmed by the joined and status steps. It is also the
     * adapter's data list, so it is only changed in place and never reassigned.
     */
    private List<AldeRioInfo> myHomeInfos = new ArrayList<>();
    /**
     * Homes returned by getHighLevelHomes for this organization. It is only used to filter
     * myHomeInfos through contains, which relies on AldeRioInfo equality.
     */
    private List<AldeRioInfo> joinedHomeInfos = new ArrayList<>();
    /**
     * Homes ticked in the list. Adding and removing rely on AldeRioInfo equality, so one home
     * can be ticked only once.
     */
    private List<AldeRioInfo> selectedInfos = new ArrayList<>();
    /**
     * Set in readIntentArgs. It stays 0 when the bundle is null, and is passed to the high-level,
     * status and apply requests.
     */
    private long organizationId;
    private EditText reasonEdit;
    private static final String TAG = "OrganizeApplyForLowLevelAct";

    @Override
    protected int getLayoutId2() {
        return R.layout.act_org_applyfor_lowlevel;
    }

    @Override
    protected void bindViews(View parentView) {
        initTopbar(parentView);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives myHomeInfos itself, so in-place edits made by the loading callbacks
        // show up after notifyDataSetChanged without a new adapter.
        applyAdapter = new ApplyListAdapter(myHomeInfos);
        recyclerView.setAdapter(applyAdapter);

        reasonEdit = findViewById(R.id.content);
        TextView contentLimit = findViewById(R.id.content_limit);
        // The counter shows 200 minus the current length after each edit, so 37 typed characters
        // show 163.
        bindTextLimit(reasonEdit, contentLimit, 200);

        loadMyHomeData();

        afterDataLoad();
    }

    protected void initTopbar(View parentView) {
        Topbar topbar = parentView.findViewById(R.id.topbar);
        topbar.setButtonsVisible(true, false, true);
        topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
        topbar.setTitle("申请成为该组织的下级");
        // Despite its name, leftLayout holds the right-hand button layout. Its default children
        // are removed so that only the hand-built rounded label below is shown there.
        RelativeLayout leftLayout = topbar.getButtonLayout(Topbar.POSITION_RIGHT);
        leftLayout.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        android.widget.TextView gotostore = new android.widget.TextView(OrganizeApplyForLowLevelAct.this);
        gotostore.setText("完成");
        gotostore.setTextColor(self.getResources().getColor(R.color.white));
        gotostore.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        gotostore.setGravity(Gravity.CENTER);
        gotostore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // dip2px turns the 25×52 dp size into pixels, so the label keeps the same physical size on
        // every screen density.
        gotostore.setHeight(ScreenUtil.dip2px(OrganizeApplyForLowLevelAct.this, 25f));
        gotostore.setWidth(ScreenUtil.dip2px(OrganizeApplyForLowLevelAct.this, 52f));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(0, 0, ScreenUtil.dip2px(OrganizeApplyForLowLevelAct.this, 15f), 0);
        gotostore.setLayoutParams(layoutParams);
        leftLayout.addView(gotostore);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                commitApply();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });
    }

    /**
     * The id is read only when savedInstanceState is non-null. A missing key gives 0, which shows
     * an error toast and closes the screen. With a null bundle the id stays 0 and no error is
     * shown.
     */
    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        if (savedInstanceState != null) {
            organizationId = savedInstanceState.getLong("BUNDLE_KEY_ORGANIZATION_ID", 0);
            if (organizationId == 0) {
                ToastUtil.showErrorToast("组织加载失败");
                forceFinish();
            }
        }
    }

    /**
     * Stops with a toast unless at least one home is ticked and the reason is non-empty. It then
     * joins the ticked ids with commas in the order they were ticked and sends them with the
     * organization id and the reason. On success it toasts and closes the screen. On failure it
     * shows the server's error text and stays open, keeping the ticks for another try.
     */
    private void commitApply() {
        if (selectedInfos.size() == 0) {
            ToastUtil.showToast("您还没有选择需要添加的组织!");
            return;
        }
        if (StringUtil.isEmpty(reasonEdit.getText().toString())) {
            ToastUtil.showToast("请先填写申请理由！");
            return;
        }
        ToastUtil.log(TAG, "提交！");
        StringBuffer commitHomeInfos = new StringBuffer();
        for (int i = 0; i < selectedInfos.size(); i++) {
            commitHomeInfos.append(selectedInfos.get(i).getId());
            // A comma goes only between items, so ticking ids 12 then 40 gives "12,40" with no
            // trailing comma.
            if (i != selectedInfos.size() - 1) {
                commitHomeInfos.append(",");
            }
        }
        ToastUtil.log(TAG, "commitHomeInfos: " + commitHomeInfos.toString() + "-----" + reasonEdit.getText().toString());
        AldeRioApi.applyForLowLevel(commitHomeInfos.toString(), organizationId, reasonEdit.getText().toString(),
                new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        ToastUtil.showToast(errinfo);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject jb) {
                        ToastUtil.showToast("提交成功");
                        finish();
                    }
                });
    }

    /**
     * The watcher only writes a number and never trims the text. A text longer than maxLimit
     * therefore shows a negative count, and the counter is not written until the first edit.
     */
    private void bindTextLimit(final EditText contentView, final TextView limitView, final int maxLimit) {
        contentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int startX, int beforeX, int countY) {
                ToastUtil.log(TAG, "onTextChanged: s:" + s + ";start:" + startX + ";beforeX:" + beforeX + ";count:" + countY);
                int strCount = maxLimit - s.length();
                limitView.setText(strCount + "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Sends the ids still in myHomeInfos, comma-joined, to getApplyStatus. Each returned entry is
     * applied to every home whose id, as a string, equals its homeId. Status -1 removes the home.
     * Status -4 to -7 makes it unselectable and stores the message and code for the row label. Any
     * other status, including an entry without "s" (read as 0), makes it selectable. Homes with no
     * matching entry keep the option value they were built with.
     */
    private void loadApplyStatus() {
        StringBuffer remainMyHomeInfoIDs = new StringBuffer();
        // If no homes are left, the id string is empty and the request is still sent.
        for (int i = 0; i < myHomeInfos.size(); i++) {
            remainMyHomeInfoIDs.append(myHomeInfos.get(i).getId());
            if (i != myHomeInfos.size() - 1) {
                remainMyHomeInfoIDs.append(",");
            }
        }
        ToastUtil.log(TAG, "loadApplyStatusData[remainMyHomeInfoIDs]: " + remainMyHomeInfoIDs.toString());
        AldeRioApi.getApplyStatus(remainMyHomeInfoIDs.toString(), organizationId, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        ToastUtil.showToast(errinfo);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject jb) {
                        JSONArray array = jb.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject statusInfo = array.optJSONObject(i);
                                String homeid = statusInfo.optString("homeId");
                                String msg = statusInfo.optString("msg");
                                int status = statusInfo.optInt("s");
                                for (int k = 0; k < myHomeInfos.size(); k++) {
                                    AldeRioInfo aldeRioInfo = myHomeInfos.get(k);
                                    // The ids are compared as strings because homeId is read with
                                    // optString, whatever type getId returns.
                                    if (homeid.equals(String.valueOf(aldeRioInfo.getId()))) {
                                        if (status == -1) {
                                            // k is stepped back so the element that shifts into
                                            // slot k is checked as well. Removing index 2 of 5
                                            // moves the old index 3 to 2, and the loop's k++
                                            // brings k back to 2.
                                            myHomeInfos.remove(k);
                                            k--;
                                        } else {
                                            if (status == -4 || status == -5 || status == -6 || status == -7) {
                                                aldeRioInfo.setOption(false);
                                                aldeRioInfo.setOptionMsg(msg);
                                                aldeRioInfo.setOptionCode(status);
                                            } else {
                                                aldeRioInfo.setOption(true);
                                            }
                                        }
                                    }
                                }

                            }
                            for (AldeRioInfo aldeRioInfo : myHomeInfos) {
                                ToastUtil.log(TAG, "finally:" + aldeRioInfo.getId() + "===" + aldeRioInfo.getName());
                            }
                            // This redraw, which reflects the statuses, runs only when the server
                            // list is non-empty.
                            applyAdapter.notifyDataSetChanged();
                        }
                    }
                });

        // This runs as soon as the request has been issued, not when its answer arrives. At that
        // point it shows the list as trimmed by the joined-homes step.
        applyAdapter.notifyDataSetChanged();

    }


    /**
     * Appends every home from getMyHomes to myHomeInfos, which is not cleared first, and continues
     * to loadJoinedHomeData only when the list then holds something. An empty or missing server
     * list ends the chain with no message and no redraw, and a failure only shows the error text.
     */
    private void loadMyHomeData() {
        AldeRioApi.getMyHomes(new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        ToastUtil.showToast(errinfo);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject jb) {
                        JSONArray array = jb.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                AldeRioInfo aldeRioInfo = new AldeRioInfo(array.optJSONObject(i));
                                myHomeInfos.add(aldeRioInfo);
                            }
                            if (myHomeInfos != null && myHomeInfos.size() > 0) {
                                ToastUtil.log(TAG, "loadMyHomeData[request]:" + myHomeInfos.size());
                                loadJoinedHomeData();
                            } else {
                                ToastUtil.showToast("您还没有组织！");
                            }
                        }
                    }
                });
    }


    /**
     * Fills joinedHomeInfos from the organization's high-level homes and removes every own home
     * that equals one of them. Any successful reply then goes on to loadApplyStatus, even an empty
     * one. A failure stops the chain after a toast.
     */
    private void loadJoinedHomeData() {
        AldeRioApi.getHighLevelHomes(organizationId, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        ToastUtil.showToast(errinfo);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject jb) {
                        JSONArray array = jb.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                AldeRioInfo aldeRioInfo = new AldeRioInfo(array.optJSONObject(i));
                                joinedHomeInfos.add(aldeRioInfo);
                            }
                            // drop own homes that are already in the organization's list
                            Iterator<AldeRioInfo> iterator = myHomeInfos.iterator();
                            // Removal goes through the iterator because removing from the list
                            // during this walk would throw ConcurrentModificationException.
                            while (iterator.hasNext()) {
                                if (joinedHomeInfos.contains(iterator.next())) {
                                    iterator.remove();
                                }
                            }
                            ToastUtil.log(TAG, "loadMyHomeData[finally]:" + myHomeInfos.size());
                        }
                        loadApplyStatus();

                    }
                });
    }


    /**
     * Binds one home per row. Rows are recycled, so convert sets the tick icon and the click
     * listener again on every bind instead of leaving the previous item's values.
     */
    private class ApplyListAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {

        public ApplyListAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_org_applyfor_lowlevel, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo info) {
            CusPersonLogoView logo = helper.getView(R.id.logo);
            logo.bindContact(info.getCreator());
            logo.setCoverRole(2);
            ImageView select = helper.getView(R.id.select);
            // The tick state is read from selectedInfos on each bind, so it survives scrolling and
            // redraws.
            select.setImageResource(selectedInfos.contains(info) ? R.drawable.check_agree_on : R.drawable.check_agree_off);
            TextView name = helper.getView(R.id.name);
            name.setText(info.getFullName());
            LinearLayout llayout = helper.getView(R.id.ll_item);
            if (info.isOption()) {
                // The listener flips the item's membership in selectedInfos and updates only this
                // row's icon, with no list redraw.
                llayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!selectedInfos.contains(info)) {
                            selectedInfos.add(info);
                            select.setImageResource(R.drawable.check_agree_on);
                        } else {
                            selectedInfos.remove(info);
                            select.setImageResource(R.drawable.check_agree_off);
                        }
                    }
                });
            } else {
                // The listener is cleared because a recycled view may still carry the listener of
                // a selectable item. This leaves unselectable rows with no tap action.
                llayout.setOnClickListener(null);
                select.setImageResource(R.drawable.check_agree_off);
                // Only codes -4 to -7 append the stored message, so a name shows as "Name (msg)".
                if (info.getOptionCode() == -4 || info.getOptionCode() == -5 || info.getOptionCode() == -6 || info.getOptionCode() == -7) {
                    name.setText(info.getFullName() + " (" + info.getOptionMsg() + ")");
                }
            }
        }
    }


    private void afterDataLoad() {

    }

}
