/*
 * Searches the messages of one group chat (when homeId is above zero) or one private chat with
 * accountId as the user types. Each non-empty trimmed keyword starts a Searcher thread. Its
 * SearchTask reads a cursor from ChatSearchHelper, builds SearchItem rows and passes them back on
 * the UI thread to showResults, which drops results for a keyword the user has since changed. The
 * shared results list backs SearchResultAdapter. Tapping a row opens the chat at that message, and
 * the tab row opens the member, date and album search screens with the same ids.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.MessageCache;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.ChatSearchHelper;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.util.DateUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtils;
import app.account.BaseApplication;
import app.chat2.WatchRoomEntry;

import java.util.ArrayList;

public class GroupRecordSearchNewAct extends BaseActivity {

    private EditText searchEdit;
    private View clearButton;
    private ListView listView;
    private SearchResultAdapter adapter;

    /**
     * Backing list handed to the adapter once, in refreshList, so it must only be changed in place
     * (clear and addAll), never replaced; showResults is its only writer and runs on the UI
     * thread.
     */
    private ArrayList<SearchItem> results = new ArrayList<SearchItem>();
    private Searcher searcher;

    /**
     * Set on the first row tap so that quick repeated taps do not open the chat more than once;
     * onPause clears it, so rows work again after returning.
     */
    private boolean clickLocked = false;

    /**
     * A homeId above zero selects the group search path everywhere in this class; otherwise the
     * private chat with accountId is searched and opened.
     */
    private long homeId;
    private long accountId;
    private int privacy;
    private int talkChannel;
    private AldeRioInfo homeInfo;
    private LinearLayout searchContentLayout;
    private LinearLayout controllerLayout;
    private TextView userTab;
    private TextView dateTab;
    private TextView albumTab;
    private TextView cancelTab;

    /**
     * Latest trimmed search text, which showResults compares against so that late results for
     * older text are dropped; the clear button and the watcher both reset it to "".
     */
    private String keyword;
    /**
     * Defaults to true when the intent has no canJumpToChatPage extra; when false, row taps do
     * nothing.
     */
    private boolean canJumpToChat = true;

    /**
     * Creates the adapter on the first call, giving it the results list itself; later calls only
     * notify, because the adapter already sees the updated list.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new SearchResultAdapter(self);
            adapter.setData(results);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        clickLocked = false;
    }

    @Override
    protected void readIntentArgs(Bundle intent) {
        homeId = intent.getLong("imGroupId");
        privacy = intent.getInt("privacy");
        talkChannel = intent.getInt("talkChannel");
        accountId = intent.getLong("toAccountId");
        // The adapter uses homeInfo to draw member logos with their role covers.
        canJumpToChat = intent.getBoolean("canJumpToChatPage", true);
        // A privacy of 0 reads the home from AldeRioCache; any other value reads it from
        // AldeRioController. The adapter loads plain logos when homeInfo is null.
        if (privacy == 0) {
            homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
        } else {
            homeInfo = AldeRioController.getInstance().findInfo(homeId);
        }
        searcher = new Searcher();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_record_search_new;
    }

    @Override
    protected void bindViews(View contentView) {
        searchEdit = (EditText) findView(R.id.editText_Search);
        clearButton = findView(R.id.btn_del_search);
        listView = (ListView) findView(R.id.list);
        searchContentLayout = (LinearLayout) this.findView(R.id.ll_for_search_content);
        controllerLayout = (LinearLayout) this.findView(R.id.ll_controller);
        userTab = (TextView) this.findView(R.id.tv_user);
        dateTab = (TextView) this.findView(R.id.tv_date);
        albumTab = (TextView) this.findView(R.id.tv_album);
        cancelTab = (TextView) this.findView(R.id.tv_cancel);
        View line_1 = this.findView(R.id.line_1);
        cancelTab.setVisibility(View.VISIBLE);
        // With no group id, the member tab and its divider are taken out of the tab row, leaving
        // only the date and album tabs.
        if (homeId == 0) {
            controllerLayout.removeView(userTab);
            controllerLayout.removeView(line_1);
        } else {
            userTab.setText("成员");
        }
        cancelTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(self, searchEdit);
                finish();
            }
        });
        // The list shows this view whenever results is empty, including right after the text is
        // cleared.
        View emptyview = findView(R.id.empty_view);
        listView.setEmptyView(emptyview);
        setupSearchInput();
        setupTabs();
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text to "" also fires the watcher, which hides this button and
                // forces an empty result list.
                keyword = "";
                searchEdit.setText("");
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // The lock is checked before canJumpToChat, so a disabled jump never sets it.
                if (!clickLocked) {
                    if (!canJumpToChat) {
                        return;
                    }
                    KeyboardUtil.hideKeyboard(self, searchEdit);
                    clickLocked = true;
                    // The 200 ms delay lets the keyboard hide before the chat opens. The row at
                    // position is read from results when the row is tapped.
                    final SearchItem item = results
                            .get(position);
                    listView.postDelayed(new Runnable() {
                        public void run() {
                            MessageCache.getInstance().setLocked(true);
                            // Group chats open by message id and date, through WatchRoomEntry when
                            // privacy is 0 or through WidgetUtil otherwise; private chats open
                            // through ChatNavigator with accountId and talkChannel.
                            if (homeId > 0) {
                                if (privacy == 0) {
                                    WatchRoomEntry.enterHomeAtMessage(self, homeId,
                                            item.msgId, 0, null, item.date);
                                } else {
                                    WidgetUtil.openHomeByPrivacy(self, homeId, privacy,
                                            item.msgId, item.date);
                                }
                            } else {
                                ChatNavigator.startGroupChat(self, accountId,
                                        item.msgId, 0, talkChannel);
                            }
                        }
                    }, 200);
                }
            }
        });
    }

    private void setupSearchInput() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The tab row stays visible only while the box is empty and is hidden as soon as
                // anything is typed.
                if (s.length() != 0) {
                    searchContentLayout.setVisibility(View.GONE);
                } else {
                    searchContentLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, so "  " clears the list
                // instead of starting a search.
                keyword = s.toString().trim();
                if (StringUtils.isNotEmpty(keyword)) {
                    searcher.search(keyword);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    // A forced empty result bypasses the keyword check in showResults and clears
                    // the list at once, while any search still running for older text is later
                    // dropped because its keyword no longer matches "".
                    showResults(keyword, new ArrayList<SearchItem>(), true);
                }
            }
        };
        searchEdit.addTextChangedListener(textWatcher);
        // Hides the clear button at start, when the box is still empty.
        if (StringUtils.isEmpty(searchEdit.getText().toString()))
            clearButton.setVisibility(View.INVISIBLE);
    }

    private void setupTabs() {
        userTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group chats open the member search for homeId; other chats open the detail
                // screen with accountId, passing homeId as roomId.
                if (homeId > 0) {
                    Intent intent = new Intent(self, GroupSearchCloudContactsAct.class);
                    intent.putExtra("homeId", homeId);
                    intent.putExtra("privacy", privacy);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(self, GroupSearchCloudContactsDetailAct.class);
                    intent.putExtra("accountId", accountId);
                    intent.putExtra("roomId", homeId);
                    intent.putExtra("privacy", privacy);
                    startActivity(intent);
                }
            }
        });
        albumTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, GroupSearchAlbumImageSelectAct.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("accountId", accountId);
                intent.putExtra("privacy", privacy);
                startActivity(intent);
            }
        });
        dateTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, GroupSearchDateAct.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("accountId", accountId);
                intent.putExtra("privacy", privacy);
                intent.putExtra("talkChannel", talkChannel);
                startActivity(intent);
            }
        });
    }

    // Results of an outdated keyword are dropped unless forced
    private synchronized void showResults(String keyword,
                                          ArrayList<SearchItem> result, boolean byForce) {
        // Example: typing "he" then "hel" starts two threads; if the "he" thread finishes last,
        // this.keyword is "hel", so its rows are ignored and the "hel" rows stay shown.
        if (!byForce && !this.keyword.equals(keyword))
            return;
        // The list is refilled in place because the adapter holds this same list object.
        results.clear();
        results.addAll(result);
        refreshList();
    }

    /**
     * One result row; keyword is stored per row so that each row highlights the text it was found
     * with.
     */
    private class SearchItem {
        long msgId;
        String logo;
        String name;
        String content;
        long date;
        long accountId;
        String keyword = "";
    }


    /**
     * Runs on its own thread; keyword must be set before start, and the results are posted back
     * rather than touching views here.
     */
    private class SearchTask implements Runnable {
        String keyword = "";

        public void run() {
            Cursor cursor = null;
            // Group and private chats use different queries; either may return null, which gives
            // an empty result.
            if (homeId > 0) {
                cursor = ChatSearchHelper.queryGroupMessages(self, homeId,
                        keyword);
            } else {
                cursor = ChatSearchHelper.queryPrivateMessages(self,
                        accountId, keyword);
            }
            final ArrayList<SearchItem> result = new ArrayList<SearchItem>();
            // moveToFirst guards the empty cursor, then each row is visited by index from 0 to
            // getCount() - 1.
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String logo = cursor.getString(cursor
                            .getColumnIndexOrThrow("fromAccountLogo"));
                    // Rows with no sender logo or name fall back to BaseApplication's getLogo2()
                    // and getName2().
                    if (TextUtils.isEmpty(logo))
                        logo = BaseApplication.getInstance().getLogo2();

                    String name = cursor.getString(cursor
                            .getColumnIndexOrThrow("fromAccountName"));
                    if (TextUtils.isEmpty(name))
                        name = BaseApplication.getInstance().getName2();
                    String content = cursor.getString(cursor
                            .getColumnIndexOrThrow("msg"));

                    // Skip messages whose text does not contain the keyword
                    if (!TextUtils.isEmpty(content)) {
                        // Rows with null or empty msg skip this check and are kept; contains is
                        // case-sensitive, so "Hi" does not match a keyword "hi".
                        if (!content.contains(keyword))
                            continue;
                    }

                    long date = cursor.getLong(cursor
                            .getColumnIndexOrThrow("date"));
                    long mId = cursor.getLong(cursor
                            .getColumnIndexOrThrow("imid"));
                    long accountId = cursor.getLong(cursor
                            .getColumnIndexOrThrow("fromaccountid"));
                    SearchItem searchItem = new SearchItem();
                    // A sender id of 0 is replaced by BaseApplication's getUserId(), so the logo
                    // tap and member lookup use that id.
                    if (accountId == 0) {
                        accountId = BaseApplication.getInstance().getUserId();
                    }
                    searchItem.accountId = accountId;
                    searchItem.logo = logo;
                    searchItem.name = name;
                    searchItem.content = content;
                    searchItem.date = date;
                    searchItem.msgId = mId;
                    searchItem.keyword = keyword;

                    result.add(searchItem);
                }
            }
            // The cursor is closed before posting, whether or not it had rows.
            if (cursor != null) {
                cursor.close();
            }
            // showResults must run on the UI thread because it changes the adapter's list and
            // notifies the ListView.
            runOnUiThread(new Runnable() {
                public void run() {
                    showResults(keyword, result, false);
                }
            });
        }
    }

    /**
     * Each search starts a new thread and nothing is cancelled, so several tasks can run at once;
     * stale ones are filtered only when their results arrive in showResults.
     */
    private class Searcher {
        private String keyword;

        private void search(String keyword) {
            this.keyword = keyword;
            SearchTask task = new SearchTask();
            task.keyword = this.keyword;
            new Thread(task).start();
        }
    }

    private class SearchResultAdapter extends AbsViewHolderAdapter<SearchItem> {

        public SearchResultAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_group_record_search_new_layout;
        }

        @Override
        public void convert(BaseViewHodler holder, final SearchItem item) {
            final CusPersonLogoView logo = (CusPersonLogoView) holder.getView(R.id.logo);
            TextView name = (TextView) holder.getView(R.id.nameView);
            TextView date = (TextView) holder.getView(R.id.dateView);
            HighLightKeyWordMultiLinesTextView content = (HighLightKeyWordMultiLinesTextView) holder.getView(R.id.contentView);
            // Tapping the logo opens the sender's person page, separate from the row tap that
            // opens the chat.
            logo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(context, item.accountId);
                }
            });
            // Without homeInfo the logo is loaded from the row's own id and logo; within a group a
            // matching member supplies the contact and a role cover derived from the group's
            // privacy and creator id.
            if (homeInfo == null) {
                logo.loadLogo(item.accountId, null, item.logo);
            } else {
                AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo,
                        item.accountId);
                if (member != null) {
                    logo.bindContact(member);
                    logo.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(),
                            homeInfo.getCreatorAid()));
                } else {
                    logo.loadLogo(item.accountId, null, item.logo);
                }
            }
            name.setText(item.name);
            // The message date is formatted by DateUtil.formatDateWithPeriod.
            date.setText(DateUtil.formatDateWithPeriod(item.date));
            // The row's keyword, not the current box text, is what gets highlighted in the message
            // text.
            content.setKeywordText(item.content, item.keyword);
        }

    }
}
