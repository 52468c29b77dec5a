/*
 * Shows the user's homes as a selectable list and returns the ones they pick to the caller.
 * readIntentArgs stores the id of a home to leave out and a type. bindViews builds the list and
 * topbar, shows a hint when type is 1, and then requests the homes. Homes are kept only if their
 * title code is allowed for the type. Each tap flips an item's change flag and keeps selectedList
 * in step, and the right button returns that list under "list" with RESULT_OK.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.VillageListAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class QuanVillageListActivity extends BaseActivity {

    private Topbar topbar;
    private RecyclerView recyclerView;
    private VillageListAdapter villageAdapter;
    private TextView tipText;
    /**
     * Backs VillageListAdapter directly, so appending here and notifying refreshes the list.
     */
    private ArrayList<AldeRioInfo> villageList;
    private int type;
    /**
     * Holds the picked homes in the order they were tapped; this is what gets returned to the
     * caller.
     */
    private ArrayList<AldeRioInfo> selectedList;
    private long homeId;

    private void loadVillages() {
        AldeRioApi.getHomeList(3, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String replyInfo) {
                stopLoading();
                ToastUtil.showToastIn(self, replyInfo);
            }

            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                stopLoading();
                try {
                    ArrayList<AldeRioInfo> list = new ArrayList<AldeRioInfo>();
                    JSONArray array = JsonUtil.getValue(jsonObject, "list", JSONArray.class);
                    if (array != null && array.length() > 0) {
                        for (int m = 0; m < array.length(); m++) {

                            JSONObject obj = array.getJSONObject(m);

                            AldeRioInfo home = new AldeRioInfo(obj);

                            // Leaves out the home whose id came in as "id", so it is not offered
                            // as a choice.
                            if (homeId == home.getId()) {
                                continue;
                            }

                            // Titles are compared as string codes: with type 1 only "1" to "3"
                            // pass, and with any other type "4" and "5" pass as well; e.g. a home
                            // with title "4" is listed only when type is not 1.
                            String title = home.getHomePerson().getTitle();


                            // type 1 accepts titles 1-3, any other type also accepts 4 and 5
                            boolean pass = false;
                            if (type == 1) {
                                pass = "1".equals(title) || "3".equals(title) || "2".equals(title);
                            } else {
                                pass = "1".equals(title) || "3".equals(title) || "2".equals(title) || "5".equals(title) || "4".equals(title);
                            }


                            if (pass) {
                                list.add(home);
                            }

                        }
                    }
                    // Appends without clearing, so each call to loadVillages adds to whatever is
                    // already listed.
                    villageList.addAll(list);
                    villageAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    stopLoading();
                    e.printStackTrace();
                }

            }
        });
    }

    private void initData() {
        villageList = new ArrayList<>();
        selectedList = new ArrayList<>();
        villageAdapter = new VillageListAdapter(self, villageList);
    }

    private void bindListeners() {
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                Intent intent = new Intent();
                // Returns the picked homes as an extra under "list"; the caller reads them from
                // the result Intent.
                intent.putExtra("list",selectedList);
                QuanVillageListActivity.this.setResult(Activity.RESULT_OK,intent);
                finish();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });

        villageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores taps whose position lies past the end of villageList.
                if (villageList.size() != 0 && villageList.size() - 1 >= position) {
                    AldeRioInfo home = villageAdapter.getItem(position);
                    home.setChange(!home.isChange());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", home);
                    // Sends the toggled home as a payload so that only this row is rebound.
                    villageAdapter.notifyItemChanged(position, bundle);
                    // selectedList follows the flag: a home is added when it becomes selected and
                    // removed when it is tapped again.
                    if(home.isChange()){
                        selectedList.add(home);
                    }else {
                        selectedList.remove(home);
                    }
                }
            }
        });

    }

    @Override
    protected void bindViews(View contentView) {
        topbar = findViewById(R.id.topbar);
        recyclerView = findViewById(R.id.recyclerView);
        tipText = findViewById(R.id.txt);

        // Must come before setAdapter, because this is where villageList and villageAdapter are
        // created.
        initData();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(villageAdapter);
        recyclerView.setHasFixedSize(true);
        villageAdapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());

        topbar.setTitle("我的圈子");
        topbar.setButtonsVisible(true, false, true);
        topbar.setButtonText("确定", Topbar.POSITION_RIGHT);

        // Explains the type 1 filter applied in loadVillages, which drops title codes 4 and 5.
        if (type == 1) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText("已为你筛选出 当前身份为圈主/圈助/精英的圈子，可进行选择");
        }


        bindListeners();
        hideLoading();
        loadVillages();

    }


    @Override
    protected void readIntentArgs(Bundle args) {
        super.readIntentArgs(args);
        // With no arguments, homeId and type stay 0, so the full title filter applies and only a
        // home with id 0 is skipped.
        if (args == null)
            return;

        homeId = args.getLong("id");
        type = args.getInt("type");
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.activity_quan_village_list;
    }
}
