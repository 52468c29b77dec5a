/*
 * Shows a social-value screen: a vertical list of social-value records, with a radar view of
 * contacts attached as the list's header. bindViews starts two requests. One request appends
 * parsed records to socialVals, the list the adapter was built on, and then refreshes the adapter.
 * The other request starts a chain that fills the shared contacts list from friends, then fans,
 * then recommended people. Each later step runs only while fewer than 15 contacts are held, and
 * the last step reached hands the collected contacts to the radar. Each record row nests its own
 * vertical list of key/value lines.
 */
package com.calnonia.ismpbc.activity;

import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.RmsgKeyVal;
import com.calnonia.ismpbc.model.RmsgSocialVal;
import com.calnonia.ismpbc.view.radar.RadarViewGroup;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import radar.RadarItem;
import com.calnonia.util.TipHelper;

public class RmsgSocialValAct extends BaseActivity {
    private final static String TAG = "RmsgSocialValAct";
    /**
     * Shared with RmsgSocialValAdapter by reference: loadSocialVals appends here and then notifies
     * the adapter, so this list must not be replaced by another instance.
     */
    private List<RmsgSocialVal> socialVals = new ArrayList<>();
    private RmsgSocialValAdapter adapter;
    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_socialval;
    }

    /**
     * Grows across the friend, fan and recommendation steps and is never cleared, so the
     * 15-contact threshold counts everything gathered so far.
     */
    protected List<CloudContact> contacts = new ArrayList<CloudContact>();

    private RadarViewGroup radarView;

    /**
     * Turns each contact into a RadarItem keyed by its position in contacts, so keys run from 0 to
     * size-1. Any gender other than 1 is marked female. The value is a whole number from 0 to 10:
     * Math.random() of 0.4567 gives 456.7, which rounds to 457, and the long division by 100
     * leaves 4. The finished array reaches the radar 1500 ms later through a Handler bound to the
     * calling thread's looper.
     */
    private void populateRadar() {
        final SparseArray<RadarItem> data = new SparseArray<>();
        for (int i = 0; i < contacts.size(); i++) {
            CloudContact cloudContact = contacts.get(i);
            String avatar = UrlUtil.formatUrl(cloudContact.getLogo());
            RadarItem bean = new RadarItem();
            bean.setId(cloudContact.getId());
            bean.setLogo(avatar);
            bean.setFemale(cloudContact.getGender() != 1);
            bean.setValue(Math.round(Math.random() * 10 * 100) / 100L);
            data.put(i, bean);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                radarView.setDatas(data);
            }
        }, 1500);
    }

    /**
     * The radar is declared in the activity layout, and a View can have only one parent. It is
     * therefore removed from its layout parent before the adapter takes it as a header; adding it
     * while still attached would throw. adapter must already be set when this runs.
     */
    private void attachRadarHeader() {
        ViewGroup parent = (ViewGroup) radarView.getParent();
        parent.removeView(radarView);
        adapter.addHeaderView(radarView);
    }

    /**
     * First step of the contact chain: requests the friend list of account aid and parses each
     * entry with the "profile" key.
     */
    private void loadFriendList(long aid) {
        AldeRioApi.getFriendList(aid, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object requestTag, JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    // An empty or missing list adds no one, and the chain goes on to the fans.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(j);
                            CloudContact cloudContact = CloudContact.toCloudContact(jsonObject1,"profile");// 联系人
                            contacts.add(cloudContact);
                        }
                    }
                    // 不足15人时继续拉取粉丝列表
                    if (contacts != null && contacts.size() < 15) {
                        loadFansList(aid);
                    } else{
                        TipHelper.log(TAG,"toServer1GetFriendList===15");
                        populateRadar();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object requestTag, String error) {

            }
        });
    }

    /**
     * Second step, reached only when friends gave fewer than 15 contacts; fans are parsed with the
     * "profileSimple" key and appended after the friends.
     */
    private void loadFansList(long aid) {
        AldeRioApi.getFansList(aid,0L,0,new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object requestTag, JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(j);
                            CloudContact cloudContact = CloudContact.toCloudContact(jsonObject1,"profileSimple");// 联系人
                            contacts.add(cloudContact);
                        }
                    }
                    // Same 15-contact check: 6 friends plus 4 fans gives 10, so the recommendation
                    // step runs.
                    if (contacts != null && contacts.size() < 15) {
                        loadRecommendList();
                    } else{
                        TipHelper.log(TAG,"toServer2GetFansList===15");
                        populateRadar();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Object requestTag, String error) {

            }
        });
    }

    /**
     * Last step of the chain: the radar is populated with whatever has been collected, whatever
     * the count, even when this response adds no one.
     */
    private void loadRecommendList() {
        AldeRioApi.getRecommendPersonList(0, -1, "", 20, "",new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object requestTag, JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(j);
                            CloudContact contact = CloudContact.toCloudContact(jsonObject1, "profile");// 联系人
                            contacts.add(contact);
                        }
                    }
                    TipHelper.log(TAG,"toServer3GetRecommendPersonList===15");
                    populateRadar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object requestTag, String error) {

            }
        });
    }

    /**
     * Loads social-value records and appends each one to socialVals. An entry that fails to parse
     * is skipped without stopping the loop. The adapter is notified once after the loop, and only
     * when the response held a non-empty list. A failed request shows its error message to the
     * user.
     */
    private void loadSocialVals() {
        AldeRioApi.getSocialValList(1,"", Integer.MAX_VALUE, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String error) {
                TipHelper.show(error);
            }

            @Override
            public void onSuccess(Object requestTag, JSONObject jsonObject) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo;
                        try {
                            jo = jsonArray.getJSONObject(i);
                            RmsgSocialVal vo = new RmsgSocialVal(jo);
                            socialVals.add(vo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        final Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setButtonsVisible(true, false, false);
        topbar.setTitle("传播力");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Created before the requests start and before attachRadarHeader, since both use adapter.
        adapter = new RmsgSocialValAdapter(socialVals);
        recyclerView.setAdapter(adapter);

        loadSocialVals();
        // The contact chain starts from the signed-in user's account id.
        loadFriendList(GroupApplication.getInstance2().getUserId());

        // radarView is assigned and attached as a header after both requests are issued;
        // populateRadar reads radarView only inside its delayed runnable.
        radarView = (RadarViewGroup) findViewById(R.id.radar);
        attachRadarHeader();
    }

    private class RmsgSocialValAdapter extends BaseQuickAdapter<RmsgSocialVal, BaseViewHolder> {

        public RmsgSocialValAdapter(List<RmsgSocialVal> data) {
            super(R.layout.item_rmsg_socialval, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RmsgSocialVal item) {
            CusPersonLogoView logo = helper.getView(R.id.logo);
            TextView time = helper.getView(R.id.time);
            TextView content = helper.getView(R.id.content);
            RecyclerView recyclerView = helper.getView(R.id.recyclerView);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(self);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            RmsgKeyValAdapter adapter = new RmsgKeyValAdapter(item.getExtKVList());
            recyclerView.setAdapter(adapter);

            // Shows whichever party is not the signed-in user: when oppAid differs from the user's
            // id, the opp person is shown; otherwise the be-opp person is shown.
            CloudContact oppPerson;
            if (item.getOppAid() != GroupApplication.getInstance2().getUserId())
                oppPerson = item.getOppPerson();
            else
                oppPerson = item.getBeOppPerson();
            logo.bindContact(oppPerson);
            // Depth 0 is shown as a first-degree friend. Any other depth is printed as it is, so
            // depth 2 reads "2度人脉".
            if (item.getDepth() == 0)
                content.setText(String.format("%s 成为了你的1度好友", oppPerson.getName()));
            else
                content.setText(String.format("%s 成为了你的%d度人脉", oppPerson.getName(), item.getDepth()));
            time.setText(DateUtil.formatPastTime(item.getCreateTime()));
        }
    }

    private class RmsgKeyValAdapter extends BaseQuickAdapter<RmsgKeyVal, BaseViewHolder> {

        public RmsgKeyValAdapter(List<RmsgKeyVal> data) {
            super(R.layout.item_rmsg_socialval_sub, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RmsgKeyVal item) {
            TextView socialval = helper.getView(R.id.socialval);
            // Each line joins the key, shown as a degree, with the count of people: key "2" and
            // val 3 give "2度好友+3人".
            socialval.setText(String.format("%s度好友+%d人", item.getKey(), item.getVal()));
        }
    }
}
