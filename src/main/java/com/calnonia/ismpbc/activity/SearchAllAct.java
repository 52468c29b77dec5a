/*
 * Runs one combined search across several sources and spreads the results over a pager of result
 * pages. Each text change stores the text in keyword and, through scheduleSearch, posts
 * searchRunnable on the application handler after searchDelayMs, so a burst of typing leads to a
 * single search. searchAll resets every page, then starts four AldeRioApi requests and a
 * chat-history lookup through ChatSearchHelper. Each AldeRioApi callback drops its result when
 * keyword no longer equals the query it was started with. Otherwise the list goes to the combined
 * page and to its own page, tagged with a numeric type code. The top bar and the pager keep each
 * other's selection in step, and an event-bus Intent can also switch pages.
 */
package com.calnonia.ismpbc.activity;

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
import androidx.viewpager.widget.ViewPager;

import app.adapter2.FragmentListAdapter;
import app.account.BaseApplication;
import app.fragment2.ChannelListFragment;
import app.fragment2.SearchContactPageFragment;
import app.fragment2.SearchOnePageFragment;
import app.fragment2.SearchPageFragment;
import app.fragment2.SearchRmsgPageFragment;
import app.fragment2.SearchAldeRioPageFragment;
import app.task2.IntArrayTask;
import app.task2.IntAsyncTask;
import app.task2.Task;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.IMHistory;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.ChatSearchHelper;
import com.calnonia.ismpbc.view.CusViewPager;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout is act_search_all, and views and fragments are built in bindViews; the event-bus
 * registration made in afterContentSet is undone in onActivityDestroyed.
 */
public class SearchAllAct extends BaseActivity {

    /**
     * Debounce delay in milliseconds between the last edit or Enter press and the start of
     * searchAll.
     */
    private static long searchDelayMs = 300;

    private TopBarForMultiFunc topBar;
    private CusViewPager viewPager;
    /**
     * Pager pages in display order; resetSearch and clearSearch cast every entry to
     * SearchPageFragment, so only that type may be added here.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentListAdapter pagerAdapter;
    /**
     * The combined page receives every result list as well as the dedicated page for that type.
     */
    private SearchPageFragment allFragment;//全部
    private SearchPageFragment messageFragment;//消息
    private SearchPageFragment contactFragment;//人脉
    private SearchPageFragment chatFragment;//聊天记录
    private SearchPageFragment aldeRioFragment;//俱乐部
    private SearchPageFragment channelFragment;//订阅号

    private View searchFrame;
    private TextView cancelView;
    private ImageView clearButton;
    private EditText searchEditText;
    /**
     * Starts empty rather than null because searchAll and every network callback call
     * keyword.equals on it.
     */
    private String keyword = "";
    /**
     * Reads keyword when it runs, not when it is posted, so the search uses the newest text.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchAll(keyword);
        }
    };

    /**
     * Returns without work if keyword no longer equals query. resetSearch runs before any request,
     * so results of an earlier query are cleared and the pager is back on page 0 before new
     * results arrive. The result frame is shown at once, and each source then fills its pages
     * independently, in whatever order its answer comes back.
     */
    private void searchAll(final String query) {
        if (!keyword.equals(query))
            return;
        // Besides resetting the pages, this removes any still pending searchRunnable and jumps to
        // page 0 without animation.
        resetSearch();
        searchFrame.setVisibility(View.VISIBLE);
        //消息
        AldeRioApi.searchContent(0, query, null, null, null, -1, 0, 0, 0, 0, null, 20, new RoomApi.JsonCallback() {
            // Failures are ignored, so the affected pages keep whatever resetSearch left in them.
            @Override
            public void onFailure(Object tag, String error) {
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                // Stale-response check: if the user typed more after this request was sent,
                // keyword differs from query and the response is dropped, so a slow older answer
                // cannot overwrite newer results.
                if (!keyword.equals(query))
                    return;
                // An exception while building any item drops the whole batch, so neither page
                // receives a partial list.
                try {
                    ArrayList<Rmsg> rmsgList = new ArrayList<Rmsg>();
                    // optJSONArray gives null when list is missing or is not an array; the list
                    // then stays empty and an empty result is still submitted.
                    JSONArray rmsgArray = result.optJSONArray("list");
                    if (rmsgArray != null)
                        for (int i = 0; i < rmsgArray.length(); i++) {
                            JSONObject item = rmsgArray.getJSONObject(i);
                            Rmsg rmsg = new Rmsg(item);
                            rmsgList.add(rmsg);
                        }
                    // Type code 1 equals the BUNDLE_KEY_PAGE_INDEX given to messageFragment; the
                    // same list object goes to both pages.
                    allFragment.submitPageResult(query, rmsgList, 1);
                    messageFragment.submitPageResult(query, rmsgList, 1);
                } catch (Exception e) {
                }
            }
        });
        //订阅号
        AldeRioApi.searchChannels(query, null, null, 1, -1,0, 0, 0, 0, 0, null, 20, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                if (!keyword.equals(query))
                    return;
                try {
                    ArrayList<Channel> channelList = new ArrayList<>();
                    JSONArray channelArray = result.optJSONArray("list");
                    if (channelArray != null)
                        for (int i = 0; i < channelArray.length(); i++) {
                            JSONObject item = channelArray.getJSONObject(i);
                            Channel channel = new Channel(item);
                            channelList.add(channel);
                        }
                    // Code 4 equals the page index argument set on channelFragment in bindViews.
                    allFragment.submitPageResult(query, channelList, 4);
                    channelFragment.submitPageResult(query, channelList, 4);
                } catch (Exception e) {
                }
            }
        });
        //聊天记录
        final ArrayList<IMHistory> imHistoryList = new ArrayList<IMHistory>();
        // Chat history is searched through ChatSearchHelper rather than AldeRioApi; the Task's run
        // fills imHistoryList, and deliver hands it to the combined and chat pages with code 2.
        IntAsyncTask.builder(new IntArrayTask() {
            @Override
            public void deliver(int... vi) {
                allFragment.submitPageResult(query, imHistoryList, 2);
                chatFragment.submitPageResult(query, imHistoryList, 2);
            }
        })
                .setTask(new Task() {
                    @Override
                    public int run() {
                        // A null return from searchHistory leaves the list empty, so the pages
                        // still receive an empty list.
                        List<IMHistory> imHistoryListTmp = ChatSearchHelper.searchHistory(self, 0, query);
                        if (imHistoryListTmp != null) {
                            imHistoryList.addAll(imHistoryListTmp);
                        }
                        return 0;
                    }
                })
                .start();
        // 人脉查询
        AldeRioApi.searchContacts(query, 1, 20, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                if (!keyword.equals(query))
                    return;
                // Entries are read with optJSONObject, which returns null instead of throwing for
                // an entry that is not an object.
                ArrayList<CloudContact> friends = new ArrayList<>();
                JSONArray array = result.optJSONArray("list");
                if (array != null)
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    CloudContact cloudContact = CloudContact.toCloudContact(jsonObject);
                    friends.add(cloudContact);
                }
                // Code 3 equals contactFragment's page index.
                allFragment.submitPageResult(query, friends, 3);
                contactFragment.submitPageResult(query, friends, 3);
            }

            @Override
            public void onFailure(Object tag, String error) {
            }
        });
        // 搜索俱乐部
        boolean isDigit = false;
        try {
            isDigit = StringUtils.isNumeric(query);
        } catch (Exception e) {
            isDigit = false;
        }
        AldeRioApi.searchVirtualHomes(8, -1,query, isDigit ? query : null, null, null, 1, 20, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                if (!keyword.equals(query))
                    return;
                ArrayList<AldeRioInfo> virtualHomes = new ArrayList<>();
                JSONArray array = result.optJSONArray("list");
                if (array != null)
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    AldeRioInfo aldeRioInfo = new AldeRioInfo(jsonObject);
                    virtualHomes.add(aldeRioInfo);
                }
                // Code 5 equals aldeRioFragment's page index.
                allFragment.submitPageResult(query, virtualHomes, 5);
                aldeRioFragment.submitPageResult(query, virtualHomes, 5);
            }

            @Override
            public void onFailure(Object tag, String error) {
            }
        });
    }

    private void setSearchHint() {
        searchEditText.setHint("搜索 内容、聊天记录、用户、俱乐部、订阅号");
    }

    /**
     * Shared by tab clicks, event-bus requests and the two resets; onPageSelected then moves the
     * top-bar highlight.
     */
    private void switchPage(int index, boolean withAnim) {
        viewPager.setCurrentItem(index, withAnim);
    }

    /**
     * searchFrame starts INVISIBLE and becomes visible only once searchAll runs. The keyboard is
     * opened 200 ms after setup instead of at once.
     */
    private void setupSearchViews() {
        searchFrame = findViewById(R.id.search_frame);
        searchFrame.setVisibility(View.INVISIBLE);
        cancelView = findViewById(R.id.tv_cancel);
        clearButton = findViewById(R.id.btn_del_search);
        searchEditText = findViewById(R.id.editText_Search);
        searchEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(self, searchEditText);
            }
        }, 200);

        setSearchHint();
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keyword is updated on every change, before the emptiness check, so a network
                // callback for older text sees the mismatch and drops its result.
                keyword = searchEditText.getText().toString();
                // Empty text clears the pages and cancels any pending search instead of searching
                // for an empty string.
                if (StringUtils.isEmpty(searchEditText.getText().toString())) {
                    clearSearch();
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    scheduleSearch();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also goes through onTextChanged, which calls clearSearch and
                // hides this button.
                searchEditText.setText("");
                clearSearch();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the keyboard before closing the screen.
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter stores trimmed text, unlike onTextChanged, and uses the same debounce. The
                // listener sees both key down and key up, and scheduleSearch's remove-then-post
                // turns the pair into one search. Returning false lets the EditText handle the key
                // too.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    keyword = searchEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword))
                        scheduleSearch();
                    KeyboardUtil.hideKeyboard(self, searchEditText);
                }
                return false;
            }
        });
    }

    /**
     * Removing before posting keeps at most one pending searchRunnable: with 300 ms, edits at 0,
     * 100 and 250 ms give a single search at about 550 ms.
     */
    private void scheduleSearch() {
        BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
        BaseApplication.getInstance().getHandler().postDelayed(searchRunnable, searchDelayMs);
    }

    @Override
    public void afterContentSet() {
        // Lets onEventMainThread receive page-switch Intents; this is paired with unregister in
        // onActivityDestroyed.
        eventBus.register(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_all;
    }

    @Override
    protected void bindViews(View view) {
        // The top-bar titles and the pager titles are given as separate lists, and taps on a title
        // are mapped to pager positions by index.
        topBar = findViewById(R.id.topbar);
        topBar.showUnderline();
        topBar.setTitleList("综合", "内容", "聊天记录", "用户", "俱乐部", "订阅号");
        topBar.setItemSpacing(ScreenUtil.dp2px(self, 10.0F));
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int index) {
                // Tab clicks animate the pager, and the pager's onPageSelected then echoes the
                // index back to selectTitle.
                switchPage(index, true);
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onButtonClick(int position) {

            }
        });
        Bundle args = null;
        // Each page gets a BUNDLE_KEY_PAGE_INDEX argument equal to the type code its results are
        // later submitted with.
        allFragment = new SearchPageFragment();
        args = new Bundle();
        args.putInt("BUNDLE_KEY_PAGE_INDEX", 0);
        allFragment.setArguments(args);
        messageFragment = new SearchRmsgPageFragment();
        args = new Bundle();
        args.putInt("BUNDLE_KEY_PAGE_INDEX", 1);
        messageFragment.setArguments(args);
        channelFragment = new ChannelListFragment();
        args = new Bundle();
        args.putInt("BUNDLE_KEY_PAGE_INDEX", 4);
        channelFragment.setArguments(args);
        contactFragment = new SearchContactPageFragment();
        args = new Bundle();
        args.putInt("BUNDLE_KEY_PAGE_INDEX", 3);
        contactFragment.setArguments(args);
        chatFragment = new SearchOnePageFragment();
        args = new Bundle();
        args.putInt("BUNDLE_KEY_PAGE_INDEX", 2);
        chatFragment.setArguments(args);
        aldeRioFragment = new SearchAldeRioPageFragment();
        args = new Bundle();
        args.putInt("BUNDLE_KEY_PAGE_INDEX", 5);
        aldeRioFragment.setArguments(args);
        // The add order fixes pager positions 0 to 5, which switchPage indices and onPageSelected
        // positions refer to.
        fragments.add(allFragment);
        fragments.add(messageFragment);
        fragments.add(chatFragment);
        fragments.add(contactFragment);
        fragments.add(channelFragment);
        fragments.add(aldeRioFragment);
        viewPager = findViewById(R.id.view_pager);
        // A limit of 8 exceeds the six pages, so the pager keeps every page alive while another
        // one is shown.
        viewPager.setOffscreenPageLimit(8);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments,
                "综合", "内容", "聊天记录", "用户", "俱乐部", "订阅号");
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        topBar.selectTitle(position);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
        // Runs after the fragments and pager exist, because text changes end in clearSearch, which
        // walks fragments and calls switchPage.
        setupSearchViews();
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent event) {
        // The base class sees every event first; null events and events without an action stop
        // here.
        super.onEventMainThread(event);
        if (event == null || TextUtils.isEmpty(event.getAction()))
            return;
        if ("SearchAllAct_INTENT_GOTO_PAGE".equals(event.getAction())) {
            // A missing pageIndex extra falls back to 0, the combined page.
            int pageIndex = event.getIntExtra("pageIndex", 0);
            switchPage(pageIndex, true);
        }
    }

    /**
     * Used at the start of each search: cancels pending runs, hides the results frame at once,
     * resets every page and jumps to page 0 without animation.
     */
    public void resetSearch() {
        BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
        searchFrame.setVisibility(View.INVISIBLE);
        for (int i = 0; i < fragments.size(); i++) {
            SearchPageFragment fragment = (SearchPageFragment) fragments.get(i);
            fragment.resetPage();
        }
        switchPage(0, false);
    }

    /**
     * Used when the text is emptied. It is the same as resetSearch except that the frame is hidden
     * 100 ms later. AldeRioApi requests already sent are not cancelled, but their callbacks see
     * keyword as empty and drop their results.
     */
    public void clearSearch() {
        BaseApplication.getInstance().getHandler().removeCallbacks(searchRunnable);
        searchFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchFrame.setVisibility(View.INVISIBLE);
            }
        }, 100);
        for (int i = 0; i < fragments.size(); i++) {
            SearchPageFragment fragment = (SearchPageFragment) fragments.get(i);
            fragment.resetPage();
        }
        switchPage(0, false);
    }
}
