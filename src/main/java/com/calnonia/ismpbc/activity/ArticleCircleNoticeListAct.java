/*
 * Pages through a circle's notices. Each refresh resets the shared page index to 1 and each
 * load-more increments it, and then the page is requested by circle id. Entries in the "list"
 * array are parsed into Notice objects in the parsing callback, and onResponse hands them to the
 * refresh layout, which replaces the list on page 1 and appends on later pages. The circle must
 * already be in the account cache when the screen opens, otherwise it closes straight away.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.plugin.im.Notice;
import com.calnonia.util.DateUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCircleNoticeListAct extends BaseActivity {
    private TopBarForMultiFunc topBar;
    CusCanRefreshLayout refreshLayout;
    private long homeId;
    private AldeRioInfo homeInfo;
    private NoticeAdapter noticeAdapter;
    /**
     * Shared by reference with noticeAdapter. It is only changed inside getItemCount, when the
     * refresh layout asks for the new page's size.
     */
    ArrayList<Notice> notices = new ArrayList<>();
    /**
     * One-based. Refresh sets it back to 1 and load-more increments it before the request is made.
     */
    private int pageIndex = 1;

    /**
     * The page parameter is captured by the callbacks, so each response knows which page it
     * belongs to even if pageIndex changes in the meantime.
     */
    private void loadNotices(int page) {
        AldeRioApi.getNoticeList(homeId, page, new GroupController.MainThreadParsingCallback() {
            @Override
            public void onFailure(Object tag, String errorMsg) {
                // Passes a null provider to the refresh layout, so nothing is added to the list,
                // and the error is shown.
                refreshLayout.showFirstPageData(null);
                ToastUtil.showError(errorMsg);
            }

            @Override
            public Object onSuccess(Object tag, JSONObject jsonData) {
                JSONArray array = JsonUtil.getValue(jsonData, "list", JSONArray.class);
                ArrayList<Notice> noticeList = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    // A malformed entry is skipped on its own. For example, 20 entries with one
                    // bad one yield 19 notices.
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject object = array.getJSONObject(i);
                            Notice notice = new Notice(object);
                            noticeList.add(notice);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // onResponse casts its result to ArrayList<Notice>, so this must stay that type.
                return noticeList;
            }

            @Override
            public void onResponse(Object tag, Object result) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // the first page replaces the list, later pages append to it
                        if (page == 1) {
                            notices.clear();
                        }
                        // The provider returns only this page's count, not the running total in
                        // notices.
                        ArrayList<Notice> noticeList = (ArrayList<Notice>) result;
                        if (noticeList == null) {
                            return 0;
                        }
                        notices.addAll(noticeList);
                        return noticeList.size();
                    }
                });
            }
        });
    }

    private void initTopBar() {
        topBar = findViewById(R.id.topbar);
        topBar.setTitleList("公告");
        topBar.setRightButtons(new int[]{0});
        topBar.layoutTitleWithRight();
        topBar.showArrowBack();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int index) {

            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onButtonClick(int functionCode) {
                // Function code 99 closes the screen. Other codes are ignored.
                if (functionCode == 99) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void bindViews(View convertView) {
        initTopBar();
        refreshLayout = findViewById(R.id.cus_can_refresh_layout);
        // Page size 20 matches the page the layout expects for each request.
        refreshLayout.setCurPageSize(20);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadNotices(pageIndex);
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                loadNotices(pageIndex);
            }
        });
        noticeAdapter = new NoticeAdapter(notices);
        // This empty view is shown by the adapter while notices holds no items.
        View view = LayoutInflater.from(self).inflate(R.layout.layout_public_empty_view, null);
        ((TextView) view.findViewById(R.id.tv_tip)).setText("当前还没有公告");
        noticeAdapter.setEmptyView(view);
        refreshLayout.setAdapter(noticeAdapter);
        // The first page is loaded directly, without waiting for a pull-to-refresh.
        loadNotices(pageIndex);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_article_circle_notice_list;
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // Without a bundle, homeId stays 0 and the cache lookup below uses that id.
        if (bundle != null) {
            homeId = bundle.getLong("BUNDLE_KEY_HOME_ID");
        }
        // This is a cache-only lookup with no network fallback. A miss toasts a message and forces
        // the screen closed before any view is bound.
        homeInfo = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, homeId);
        if (homeInfo == null) {
            ToastUtil.show("公告信息获取失败");
            forceFinish();
        }
    }

    private class NoticeAdapter extends BaseQuickAdapter<Notice, BaseViewHolder> {
        public NoticeAdapter(List<Notice> data) {
            super(R.layout.item_article_circle_notice, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Notice item) {
            // The creation time is rendered by DateUtil.formatPastTime, and the notice detail text
            // fills the body.
            helper.<TextView>getView(R.id.time).setText(DateUtil.formatPastTime(item.getCreateTime()));
            helper.<TextView>getView(R.id.content).setText(item.getDetail());
        }
    }
}
