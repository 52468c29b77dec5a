/*
 * Searches the user's saved collection records by keyword and lists the results. Pressing the
 * keyboard search action resets records and pageCursor, then calls loadData. loadData fetches 10
 * results at a time through AldeRioApi.searchCollection and appends them to records, the same list
 * MyCollectAdapter shows. Pull-to-refresh restarts from an empty cursor, while load-more continues
 * from the last id. Tapping a result opens it when fromType is 0. Otherwise it builds a message
 * preview for RecommendDialog and forwards the record to targetContact.
 */
package com.calnonia.ismpbc.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.MyCollectAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.util.CollectRecordHelper;
import com.calnonia.ismpbc.view.RecommendDialog;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.fragment2.CollectListFragment;

public class MyCollectSearchAct extends BaseActivity {
    private EditText searchEditText;
    private ImageView backButton;
    private TextView cancelButton;
    private RecyclerView recyclerView;
    private SpringView springView;

    private List<MyRecord> records;
    private MyCollectAdapter adapter;
    /**
     * Id of the last loaded record as a string; empty asks for the first page. Only loadData
     * advances it, and only on a non-empty page.
     */
    private String pageCursor;
    /**
     * Last non-empty query; refresh and load-more reuse it, and each successful load passes it to
     * the adapter.
     */
    private String keyword;
    /**
     * Recipient read from the intent; used only on the forwarding path.
     */
    private AbsModel targetContact;
    private int fromType; // 0:进入收藏,1:转发收藏

    @Override
    protected int getLayoutId2() {
        return R.layout.act_mycollect_search;
    }

    @Override
    protected void bindViews(View view) {
        // Views must be bound first, because initData attaches listeners to them.
        bindViews();
        initData();
    }


    private void initData() {
        fromType = getIntent().getIntExtra("fromType", 0);
        // Null when the intent carries no such extra.
        targetContact = (AbsModel) getIntent().getSerializableExtra("targetContact");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Other IME actions return false, so their
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = searchEditText.getText().toString();
                    // Empty text is ignored but still consumed, so pressing search then does
                    // nothing.
                    if (!TextUtils.isEmpty(content)) {
                        keyword = content;
                        // Clearing records and the cursor together makes loadData fetch the first
                        // page of the new keyword instead of appending to the old results.
                        records.clear();
                        pageCursor = "";
                        showWaiting();
                        loadData();
                    }
                    return true;
                }
                return false;
            }
        });

        recyclerView.setHasFixedSize(true);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false); // 禁用条目变化动画
        // Assigned before any listener can fire. The adapter gets this same list, so clearing or
        // appending here changes what it displays.
        records = new ArrayList<MyRecord>();


        springView.setFooter(new SpringFooterView(self));
        springView.setHeader(new SpringHeaderView(self));
        adapter = new MyCollectAdapter(self, records);

        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        recyclerView.setAdapter(adapter);
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                records.clear();
                pageCursor = "";
                showWaiting();
                loadData();
            }

            @Override
            public void onLoadMore() {
                // No reset here: the cursor left by the previous page makes this request continue
                // the list.
                showWaiting();
                loadData();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores taps past the end of the list; for example, with 3 records, position 3
                // returns.
                if (records == null || records.size() - 1 < position) {
                    return;
                }
                final MyRecord record = records.get(position);
                if (fromType == 0) {
                    CollectRecordHelper.openRecord(self, record);
                } else {


                    // Type 3 records only get a toast, and no dialog opens.
                    if (record.getType() == 3) {
                        showToast("语音不能转发");
                    } else {
                        // These defaults remain for any type not listed below: msgType 0, empty
                        // content and empty url.
                        int msgType = 0;
                        String msgContent = "";
                        String msgUrl = "";

                        // Each record type maps to a message type and preview. Types 4 and 2 read
                        // the first media entry, so they expect a non-empty media list.
                        if (record.getType() == 1) {
                            msgContent = record.getContent();
                        } else if (record.getType() == 4) {
                            msgType = 5;
                            msgContent = record.getContent();
                            msgUrl = record.getMediaList().get(0).getFileImagePath();
                        } else if (record.getType() == 2) {
                            msgType = 1;
                            msgContent = record.getContent();
                            msgUrl = record.getMediaList().get(0).getFilePath();
                        } else if (record.getType() == 5) {
                            msgType = 15;
                            msgContent = "[合并收藏]";
                        } else if (record.getType() == 7) {
                            msgType = 8;
                            msgContent = "[位置]";
                        } else if (record.getType() == 6) {
                            msgType = 15;
                            msgContent = "[聊天记录]";
                        }

                        final RecommendDialog dialog = new RecommendDialog(self, msgType, targetContact, msgContent, msgUrl);
                        dialog.show();
                        // onOk's parameter shadows the local preview, so forwardRecord receives
                        // the text the dialog returns.
                        dialog.setConfirmListener(new RecommendDialog.OnOkListener() {

                            @Override
                            public void onOk(String msgContent) {
                                // A new CollectListFragment is made here only to call
                                // forwardRecord. The success toast follows as soon as that call
                                // returns.
                                new CollectListFragment().forwardRecord(self, record, targetContact, msgContent, dialog);
                                showToastById(R.string.transpond_success);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Requests the page after pageCursor for the current keyword. Both outcomes stop the spring
     * animation and dismiss the waiting tip.
     */
    private void loadData() {
        // Each page holds 10 items and is appended to records, so callers clear records and
        // pageCursor first when they want a fresh list.
        AldeRioApi.searchCollection(10, pageCursor, 0, keyword, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object msgTag, String msg) {
                // records and pageCursor stay unchanged, so a retry asks for the same page again.
                springView.onFinishFreshAndLoad();
                dismissTipDelayed();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object msgTag, JSONObject result) {
                dismissTipDelayed();
                springView.onFinishFreshAndLoad();
                JSONArray array = result.optJSONArray("list");

                // An empty page leaves the cursor alone. The adapter is still notified, so a new
                // search with no hits shows an empty list.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        MyRecord record = new MyRecord(array.optJSONObject(i));
                        records.add(record);
                    }
                    // The next page starts after the last record listed.
                    pageCursor = String.valueOf(records.get(records.size() - 1).getId());
                }
                adapter.setKeyword(keyword);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Must run before initData, which dereferences all five views.
     */
    private void bindViews() {
        searchEditText = (EditText) findView(R.id.et_search);
        backButton = (ImageView) findView(R.id.iv_back);
        cancelButton = (TextView) findView(R.id.tv_cancel);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
    }


}
