/*
 * Shows a pageable list of subscribe accounts in a pull-to-refresh layout, with a search box above
 * it whose results replace that list in a one-page view pager. Each text change updates the shared
 * keyword field. Blank text restores the list at once; other text posts a debounced search on the
 * application handler and cancels any earlier pending one. A search reply is dropped if the field
 * no longer equals the keyword captured when the request was sent. initViews builds the adapter,
 * the result page and the search box before the first list load, whose callbacks use
 * refreshLayout.
 */
package app.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.view.CusSubscribeAccountInfoView;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.StringUtils;
import app.account.BaseApplication;
import app.adapter2.FragmentListAdapter;
import app.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSubscribeFragment extends BaseFragment {
    //搜索内容
    private CusViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private EditText searchEdit;
    private TextView cancelText;
    private ImageView clearButton;
    /**
     * Latest search text, written on every text change and on Enter. It is read by searchRunnable
     * and compared in the search callback, so a reply for text the user has since changed is
     * ignored.
     */
    private String keyword = "";
    /**
     * Debounce delay for searches: if the user types "a" and then "ab" within 300 ms, the first
     * pending run is removed and only the search for "ab" is sent.
     */
    private static long searchDelayMs = 300L;
    /**
     * A single shared instance, so that removeCallbacks in scheduleSearch and in the show-list
     * methods can cancel whatever search is still pending.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            doSearch(keyword);
        }
    };
    /**
     * The only page in fragments; every search result is submitted to it at index 0.
     */
    private SearchPageFragment resultFragment;

    /**
     * Backing list shared with the adapter. loadSubscribeList clears and appends to it in place,
     * so the adapter needs no new list.
     */
    private ArrayList<AldeRioInfo> subscribeList = new ArrayList<>();
    private SubscribeAccountAdapter adapter;
    private CusCanRefreshLayout refreshLayout;
    private View searchContentFrame;
    private View cancelLayout;
    private View searchFrame;


    @Override
    protected void initArguments(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_search_subscribe_account;
    }

    @Override
    public void onViewReady() {
        eventBus.register(this);
    }

    @Override
    protected void initViews(View rootView) {
        adapter = new SubscribeAccountAdapter(subscribeList);
        refreshLayout = findViewGeneric(R.id.recommend_refresh);
        refreshLayout.setAutoLoadMoreEnable(false);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                // A null id list marks a first-page load, which replaces subscribeList instead of
                // appending to it.
                loadSubscribeList(null);
            }

            @Override
            public void onLoadMore() {
                // The ids of the entries already held are joined and passed along, which makes
                // this an append load of 20 more.
                loadSubscribeList(IdListJoiner.joinIds(subscribeList));
            }
        });

        searchContentFrame = findViewGeneric(R.id.search_content_frame);
        // 13 dp of right padding, converted to pixels for the current screen density.
        searchContentFrame.setPadding(0, 0, DimenUtils.dip2px(activity, 13.0F), 0);
        cancelLayout = findViewGeneric(R.id.layout_cancel);
        cancelLayout.setVisibility(View.GONE);
        Bundle bun = new Bundle();
        resultFragment = new SearchAldeRioPageFragment();
        Bundle arguments = new Bundle();
        // Page index 0 matches the index that doSearch passes to submitPageResultIndexed.
        arguments.putInt("BUNDLE_KEY_PAGE_INDEX", 0);
        resultFragment.setArguments(arguments);
        fragments.add(resultFragment);
        viewPager = findViewGeneric(R.id.view_pager);
        viewPager.setOffscreenPageLimit(8);
        pagerAdapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        initSearchViews();
        // Runs after refreshLayout and the search views exist, because the load callbacks call
        // refreshLayout.
        loadSubscribeList(null);
    }

    private void initSearchViews() {
        searchFrame = findViewGeneric(R.id.search_frame);
        // Kept invisible until doSearch shows it; the list stays visible in the meantime.
        searchFrame.setVisibility(View.INVISIBLE);
        cancelText =findViewGeneric(R.id.tv_cancel);
        clearButton = findViewGeneric(R.id.btn_del_search);
        searchEdit = findViewGeneric(R.id.editText_Search);
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 200);

        setSearchHint();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The field takes the untrimmed text. If the text is blank, the list comes back
                // and the clear button hides; otherwise a debounced search is scheduled.
                keyword = searchEdit.getText().toString();
                if(StringUtils.isBlank(searchEdit.getText().toString())){
                    showSubscribeListDelayed();
                    clearButton.setVisibility(View.INVISIBLE);
                }else {
                    clearButton.setVisibility(View.VISIBLE);
                    scheduleSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires onTextChanged with blank text, which hides the
                // clear button.
                searchEdit.setText("");
                showSubscribeListDelayed();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(activity, searchEdit);
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // 66 is the platform value of KEYCODE_ENTER, so both tests match the same key.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) || keyCode == 66) {
                    // Enter trims the keyword, so "  news " is searched as "news". A blank result
                    // schedules nothing, but the keyboard is still hidden.
                    keyword = searchEdit.getText().toString().trim();
                    if(!TextUtils.isEmpty(keyword)){
                        scheduleSearch();
                    }
                    KeyboardUtil.hideKeyboard(activity, searchEdit);
                }
                // Returning false lets the edit text handle the key as well.
                return false;
            }
        });
    }

    /**
     * With no ids, the request size is max(20, current size), so a refresh reloads at least as
     * many entries as are shown: 45 shown asks for 45, and 10 shown asks for 20. With ids, it asks
     * for 20.
     */
    private void loadSubscribeList(String deleteIds){
        AldeRioApi.getAldeRioList(8, -1, null,
            TextUtils.isEmpty(deleteIds)? Math.max(20,subscribeList.size()):20, deleteIds, new RoomApi.MainThreadParsingCallback() {
                @Override
                public void onFailure(Object tag, String msg) {
                    // On failure the refresh layout gets no item-count provider, and subscribeList
                    // is left as it was.
                    refreshLayout.showFirstPageData(null);
                }

                @Override
                public Object onSuccess(Object tag, JSONObject jsonData) {
                    // A missing or empty "list" yields an empty list. An entry that getJSONObject
                    // rejects is skipped, and the rest are kept. The returned list is what
                    // onResponse casts back.
                    JSONArray listArray = JsonUtil.getValue(jsonData, "list", JSONArray.class);
                    ArrayList<AldeRioInfo> list = new ArrayList<>();
                    if (listArray != null && listArray.length() > 0) {
                        for (int i = 0; i < listArray.length(); i++) {
                            try {
                                JSONObject jsonObject = listArray.getJSONObject(i);
                                list.add(new AldeRioInfo(jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return list;
                }

                @Override
                public void onResponse(Object tag, Object response) {
                    refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                        @Override
                        public int getItemCount() {
                            // The list is changed only when the refresh layout asks for the count.
                            // A first-page load clears it first, while a load more appends. The
                            // method returns the number of new entries, or 0 when the response is
                            // null.
                            if(TextUtils.isEmpty(deleteIds)) {
                                subscribeList.clear();
                            }
                            ArrayList<AldeRioInfo> list = (ArrayList<AldeRioInfo>) response;
                            if (list == null)
                                return 0;
                            subscribeList.addAll(list);
                            return list.size();
                        }
                    });
                }
            });
    }

    private void scheduleSearch() {
        // Remove-then-post keeps at most one search pending, timed from the latest change.
        BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
        BaseApplication.getInstance().getHandler().postDelayed(searchRunnable, searchDelayMs);
    }

    private void doSearch(final String keyword) {
        if (!this.keyword.equals(keyword)) {
            return;
        }
        // Cancels any pending search and resets the result page before the results frame replaces
        // the list.
        showSubscribeList();
        searchFrame.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        boolean onlySubject = false;
        try {
            // An exception from isExactMatch counts as false. When it is true, the keyword is also
            // passed as the API's second text argument.
            onlySubject = StringUtils.isExactMatch(keyword);
        } catch (Exception e) {
        }
        AldeRioApi.searchAldeRio(8, -1, keyword, onlySubject ? keyword : null, null, null, 1, 20, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object object, JSONObject data) {
                // Compares the field at reply time with the keyword captured when the request was
                // sent. Typing "ab" after "a" makes the reply for "a" return here unused.
                if (!SearchSubscribeFragment.this.keyword.equals(keyword)) {
                    return;
                }
                ArrayList<AldeRioInfo> list = new ArrayList<>();
                JSONArray array = data.optJSONArray("list");
                // A null array gives an empty list, which is still submitted and replaces earlier
                // results.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    list.add(new AldeRioInfo(jsonObject));
                }
                resultFragment.submitPageResultIndexed(keyword, list,0);
            }

            @Override
            public void onFailure(Object object, String error) {
            }
        });
    }

    private void setSearchHint() {
        searchEdit.setHint( "搜索订阅号、已收录的媒体");
    }

    @Override
    public void onCleanup() {
        // Pairs with the registration in onViewReady.
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // Null intents and intents without an action return early; apart from the super call, no
        // action is handled here.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
    }

    public void showSubscribeList() {
        // Cancelling first stops a pending search from showing the results frame again after the
        // list is restored.
        BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
        searchFrame.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < fragments.size(); i++) {
            // The cast requires every page in fragments to be a SearchPageFragment, or it throws
            // ClassCastException.
            SearchPageFragment pageFragment = (SearchPageFragment) fragments.get(i);
            pageFragment.resetPage();
        }
    }

    public void showSubscribeListDelayed() {
        BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
        // The visibility switch waits 100 ms, but pending searches are cancelled and pages are
        // reset at once.
        searchFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchFrame.setVisibility(View.INVISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }, 100);
        for (int i = 0; i < fragments.size(); i++) {
            SearchPageFragment pageFragment = (SearchPageFragment) fragments.get(i);
            pageFragment.resetPage();
        }
    }

    /**
     * Binds each account into the item's custom view, passing true and null along with the item.
     */
    private class SubscribeAccountAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
        public SubscribeAccountAdapter(List<AldeRioInfo> dataList) {
            super(R.layout.item_subscribe_account, dataList);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            CusSubscribeAccountInfoView accountView = helper.getView(R.id.subscribe_account_view);
            accountView.bind(item, true,null);
        }
    }
}
