/*
 * A global search screen that, when Enter is pressed with a non-blank keyword, runs four searches:
 * local contacts, group entries, chat conversations and a remote favourites request. Each search
 * refills its own list field in place, creates or updates the adapter bound to that same list,
 * then calls refreshSections. refreshSections sets which parts are visible from the edit text and
 * the four lists: the category shortcuts, each section, its "more" link and the empty view. Typing
 * only updates keyword and the clear button. The "more" links and the shortcuts open other screens
 * and pass the keyword under "key". An event-bus registration, paired with unregister on destroy,
 * lets a cancel-action Intent close the screen.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.MyCollectAdapter;
import com.calnonia.ismpbc.adapter.SearchIMCoverListAdapter;
import com.calnonia.ismpbc.adapter.SearchPeopleListAdapter;
import com.calnonia.ismpbc.adapter.SearchAldeRioListAdapter;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.ProfileNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.ChatSearchHelper;
import com.calnonia.ismpbc.util.CollectRecordHelper;
import com.calnonia.ismpbc.view.SearchGlobalItem;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.account.BaseApplication;
import http.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups, conversations and favourites are capped at three results, but every matching contact is
 * listed. The shared list fields are the adapters' backing data, so they must be mutated, never
 * reassigned.
 */
public class SearchGlobalHomeAct extends BaseActivity {
    private SearchPeopleListAdapter peopleAdapter;
    private SearchAldeRioListAdapter aldeRioAdapter;
    private SearchIMCoverListAdapter imCoverAdapter;
    private MyCollectAdapter collectAdapter;
    private ScrollView scrollView;
    private View searchView;
    private SearchGlobalItem peopleItem;
    private SearchGlobalItem groupItem;
    private SearchGlobalItem recordItem;
    private SearchGlobalItem collectItem;
    /**
     * Set to the raw text on each text change and to the trimmed text on Enter. Adapters and
     * "more" intents read whatever value it holds at that moment.
     */
    private String keyword = "";
    private EditText searchEditText;
    private TextView cancelView;
    private ImageView clearButton;
    private View classificationView;
    private TextView territoryView;
    private TextView watchRoomView;
    private TextView videoChatView;
    private View emptyView;
    /**
     * Written only inside the searchContacts loop, where it holds the contact being checked.
     */
    private CloudContact currentContact;
    /**
     * Each of these four lists is passed to its adapter's constructor once, so refreshes must use
     * clear and addAll on the same instance; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<CloudContact> contacts = new ArrayList<>();
    private List<AldeRioInfo> virtualHomes = new ArrayList<>();
    private List<IMConver> conversations = new ArrayList<>();
    private List<MyRecord> records = new ArrayList<>();
    /**
     * Caps how many favourites parseRecords keeps and is the size at which every section shows its
     * "more" link. loadConversations and loadVirtualHomes cap with a literal 3 instead.
     */
    private int previewLimit = 3;


    /**
     * Expects a body shaped like {"ok":true,"msg":...,"data":{"list":[...]}} and builds one
     * MyRecord per kept entry. When ok is false it toasts msg and returns an empty list.
     */
    private ArrayList<MyRecord> parseRecords(String json) {
        ArrayList<MyRecord> records = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            boolean ok = object.optBoolean("ok");
            String msg = object.optString("msg");
            if (!ok) {
                showToast(msg);
                return records;
            }

            JSONArray list = object.optJSONObject("data").optJSONArray("list");
            if (list == null || list.length() <= 0) {
                return records;
            }
            // only the first previewLimit entries are shown on this page
            for (int i = 0; i < list.length(); i++) {
                // Example: a list of 5 entries with previewLimit 3 keeps indexes 0, 1 and 2 and
                // stops at i = 3.
                if (i >= previewLimit) {
                    break;
                }
                JSONObject recordObject = list.getJSONObject(i);
                MyRecord record = new MyRecord(recordObject);
                records.add(record);
            }
            return records;
        } catch (Exception e) {
        }
        // Any exception ends here with an empty list. That includes a missing
        // data object, because optJSONObject then returns null and the next call throws.
        return new ArrayList<>();
    }

    /**
     * Returns the helper's list unchanged when it is null or has at most three entries. Otherwise
     * it returns a new list with the first three, e.g. 7 matches give entries 0 to 2.
     */
    private ArrayList<IMConver> loadConversations() {
        ArrayList<IMConver> convers = ChatSearchHelper.buildConversations(self, keyword);
        if (convers == null || convers.size() <= 3) {
            return convers;
        }
        ArrayList<IMConver> results = new ArrayList<>();
        results.add(convers.get(0));
        results.add(convers.get(1));
        results.add(convers.get(2));
        return results;
    }

    /**
     * Clears first so results from an earlier keyword do not remain, then rebinds the adapter and
     * recomputes section visibility.
     */
    private void refreshConversations() {
        conversations.clear();
        conversations.addAll(loadConversations());
        setupIMAdapter();
        refreshSections();
    }

    /**
     * Sends the current keyword with the fixed arguments 10, "" and 0. Both callbacks stop the
     * loading indicator. Favourites are replaced only when the reply has ok true; a failure or ok
     * false leaves the previous records in place.
     */
    private void searchRemote() {

        AldeRioApi.searchCollections(10, "", 0, keyword, new RequestListener() {
            @Override
            public void onFailure(Object o, HTTPException e) {
                stopLoading();
            }

            @Override
            public void onSuccess(Object o, String result) {
                stopLoading();
                try {
                    JSONObject joData = new JSONObject(result);
                    String msg = joData.optString("msg");
                    boolean ok = joData.optBoolean("ok");
                    int code = joData.optInt("code");
                    if (ok) {
                        records.clear();
                        // parseRecords reads the same reply string again. Here ok is already true,
                        // so its toast branch is not taken.
                        records.addAll(parseRecords(result));
                        setupCollectAdapter();
                        // The reply arrives after the three local searches, so this is normally
                        // the last visibility update for an Enter press.
                        refreshSections();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * initViews runs last because the listeners and sections it sets up use the fields assigned
     * here.
     */
    @Override
    protected void bindViews(View v) {
        searchEditText = (EditText) findView(R.id.editText_Search);
        cancelView = (TextView) findView(R.id.tv_cancel);
        clearButton = (ImageView) findView(R.id.btn_del_search);
        classificationView = findView(R.id.view_classification);
        territoryView = (TextView) findView(R.id.tv_territory);
        watchRoomView = (TextView) findView(R.id.tv_watch_room);
        videoChatView = (TextView) findView(R.id.tv_video_chat);
        emptyView = findView(R.id.view_empty);
        scrollView = (ScrollView) findView(R.id.sl_search);
        searchView = findView(R.id.view_search);
        peopleItem = (SearchGlobalItem) findView(R.id.view_people);
        groupItem = (SearchGlobalItem) findView(R.id.view_chat_group);
        recordItem = (SearchGlobalItem) findView(R.id.view_chatting_records);
        collectItem = (SearchGlobalItem) findView(R.id.view_collect);

        initViews();
    }

    @Override
    protected void readIntentArgs(Bundle args) {
    }

    @Override
    public void afterContentSet() {
        // Must be paired with the unregister in onActivityDestroyed so onEventMainThread receives
        // Intents only while this screen exists.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * For spannable input that has a ForegroundColorSpan, returns the text after the end of the
     * first span in the array getSpans returns. Example: in "Tag: foo" with a span over "Tag: ",
     * the result is "foo". Without such a span, or for any other CharSequence, it returns the
     * whole text. The keyword passed in from this class is a String, so the plain branch applies.
     */
    private String toPlainText(CharSequence keyword) {
        if (keyword instanceof SpannableStringBuilder || keyword instanceof SpannableString) {
            SpannableString spannableString = new SpannableString(keyword);
            ForegroundColorSpan[] spans = spannableString.getSpans(0, spannableString.length(), ForegroundColorSpan.class);
            if (spans != null && spans.length > 0) {
                ForegroundColorSpan span = spans[0];
                int end = spannableString.getSpanEnd(span);
                return spannableString.subSequence(end, spannableString.length()).toString();
            }
            return spannableString.toString();
        }
        return keyword.toString();
    }


    private void refreshContacts() {
        searchContacts(keyword);
    }

    /**
     * Filters using the keyword alone, with no Context. The result is capped to three entries the
     * same way as loadConversations.
     */
    private ArrayList<AldeRioInfo> loadVirtualHomes() {
        ArrayList<AldeRioInfo> convers = ChatSearchHelper.filterVirtualHomes(keyword);
        if (convers == null || convers.size() <= 3) {
            return convers;
        }
        ArrayList<AldeRioInfo> results = new ArrayList<>();
        results.add(convers.get(0));
        results.add(convers.get(1));
        results.add(convers.get(2));
        return results;
    }

    private void refreshVirtualHomes() {
        virtualHomes.clear();
        virtualHomes.addAll(loadVirtualHomes());
        setupAldeRioAdapter();
        refreshSections();
    }

    /**
     * The watch-room shortcut starts its screen directly, with "KEY_SEARCH_LOCAL" set to false and
     * no keyword. The other two pass the keyword under "key" through ActivityNavigator with
     * request value 0.
     */
    private void bindClickListeners() {
        watchRoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, SearchWatchRoomAct.class);
                intent.putExtra("KEY_SEARCH_LOCAL", false);
                startActivity(intent);
            }
        });
        territoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, SearchGlobalTerritoryPersonAct.class);
                intent.putExtra("key", keyword);
                ActivityNavigator.startActivity(self, intent, 0);
            }
        });
        videoChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, SearchGlobalVideoAllAct.class);
                intent.putExtra("key", keyword);
                ActivityNavigator.startActivity(self, intent, 0);
            }
        });
    }

    /**
     * Shows the empty view only when all four result lists are null or empty. Any single hit shows
     * the scroll view instead.
     */
    private void updateEmptyState() {
        if ((contacts == null || contacts.size() <= 0)
                && (records == null || records.size() <= 0)
                && (conversations == null || conversations.size() <= 0)
                && (virtualHomes == null || virtualHomes.size() <= 0)) {
            emptyView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the same views as bindViews again and reassigns the fields. Each section gets its
     * own LinearLayoutManager, because a layout manager instance is owned by one RecyclerView.
     * Nested scrolling is turned off, so the outer ScrollView does the scrolling.
     */
    private void initSections() {
        scrollView = (ScrollView) findView(R.id.sl_search);
        searchView = findView(R.id.view_search);
        peopleItem = (SearchGlobalItem) findView(R.id.view_people);
        groupItem = (SearchGlobalItem) findView(R.id.view_chat_group);
        recordItem = (SearchGlobalItem) findView(R.id.view_chatting_records);
        collectItem = (SearchGlobalItem) findView(R.id.view_collect);

        peopleItem.getRecyclerView().setLayoutFrozen(true);
        LinearLayoutManager peopleManager = new LinearLayoutManager(self);
        peopleItem.getRecyclerView().setLayoutManager(peopleManager);
        peopleItem.getRecyclerView().setNestedScrollingEnabled(false);

        groupItem.getRecyclerView().setLayoutFrozen(true);
        LinearLayoutManager aldeRioManager = new LinearLayoutManager(self);
        groupItem.getRecyclerView().setLayoutManager(aldeRioManager);
        groupItem.getRecyclerView().setNestedScrollingEnabled(false);

        recordItem.getRecyclerView().setLayoutFrozen(true);
        LinearLayoutManager imConverManager = new LinearLayoutManager(self);
        recordItem.getRecyclerView().setLayoutManager(imConverManager);
        recordItem.getRecyclerView().setNestedScrollingEnabled(false);

        collectItem.getRecyclerView().setLayoutFrozen(true);
        LinearLayoutManager collectManager = new LinearLayoutManager(self);
        collectItem.getRecyclerView().setLayoutManager(collectManager);
        collectItem.getRecyclerView().setNestedScrollingEnabled(false);

        peopleItem.setTitleText("联系人");
        peopleItem.setMoreText("更多联系人");
        groupItem.setTitleText("群聊");
        groupItem.setMoreText("更多群聊");

        recordItem.setTitleText("聊天记录");
        recordItem.setMoreText("更多聊天记录");
        collectItem.setTitleText("收藏");
        collectItem.setMoreText("更多收藏");

        // Each "more" link reads keyword when clicked, not when the listener is set, so it passes
        // the latest text.
        peopleItem.getMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, SearchGlobalPeopleAct.class);
                intent.putExtra("key", keyword);
                ActivityNavigator.startActivity(self, intent, 0);
            }
        });

        groupItem.getMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, SearchGlobalAldeRioAct.class);
                intent.putExtra("key", keyword);
                ActivityNavigator.startActivity(self, intent, 0);
            }
        });

        recordItem.getMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, SearchGlobalChatRecordAct.class);
                intent.putExtra("key", keyword);
                ActivityNavigator.startActivity(self, intent, 0);
            }
        });

        collectItem.getMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, SearchGlobalMoreCollectAct.class);
                intent.putExtra("key", keyword);
                ActivityNavigator.startActivity(self, intent, 0);
            }
        });
    }

    /**
     * The text watcher only records the text and toggles the clear button. Searches run solely
     * from the Enter key listener below.
     */
    private void bindSearchInput() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyword = searchEditText.getText().toString();

                // Hidden with INVISIBLE rather than GONE, so the button still holds its space in
                // the layout.
                if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which resets keyword to "" and hides the
                // button. refreshSections then sees empty text and shows the shortcuts. The result
                // lists are not cleared, so their previous contents stay in memory.
                searchEditText.setText("");
                refreshSections();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(self, searchEditText);
                finish();
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // An empty or all-space input only shows a toast. Otherwise the three local
                // searches run synchronously, each refreshing sections itself, and the remote
                // favourites request is sent last.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    keyword = searchEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        showToast("输入框为空，请输入");
                    } else {
                        KeyboardUtil.hideKeyboard(self, searchEditText);
                        refreshContacts();
                        refreshVirtualHomes();
                        refreshConversations();
                        searchRemote();
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText's own key
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * The final refreshSections runs with empty text, so the screen opens showing the category
     * shortcuts and no results.
     */
    private void initViews() {
        bindSearchInput();
        bindClickListeners();
        initSections();
        refreshSections();
    }

    /**
     * The first call creates the adapter over the shared conversations list and attaches it. Later
     * calls only update the highlight keyword and notify. The click listener is set again on every
     * call, replacing the previous one.
     */
    private void setupIMAdapter() {

        if (null == imCoverAdapter) {
            imCoverAdapter = new SearchIMCoverListAdapter(self, conversations);
            recordItem.getRecyclerView().setAdapter(imCoverAdapter);
            imCoverAdapter.setKeyword(keyword);
            imCoverAdapter.notifyDataSetChanged();
        } else {
            imCoverAdapter.setKeyword(keyword);
            imCoverAdapter.notifyDataSetChanged();
        }
        imCoverAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores positions past the end. Example: with 2 conversations, position 2 fails
                // the check because 2 - 1 < 2.
                if (null == conversations || conversations.size() - 1 < position) {
                    return;
                }

                IMConver conver = conversations.get(position);
                ChatSearchHelper.openConversation(self, conver, keyword);
            }
        });
    }

    /**
     * Same create-once, update-later pattern as setupIMAdapter, backed by the shared records list.
     */
    private void setupCollectAdapter() {
        if (collectAdapter == null) {
            collectAdapter = new MyCollectAdapter(self, records);
            collectItem.getRecyclerView().setAdapter(collectAdapter);
            collectAdapter.setKeyword(keyword);
            collectAdapter.notifyDataSetChanged();
        } else {
            collectAdapter.setKeyword(keyword);
            collectAdapter.notifyDataSetChanged();
        }
        collectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against positions beyond the records list, for example after a new reply
                // has shrunk it.
                if (records == null || records.size() - 1 < position) {
                    return;
                }

                MyRecord record = records.get(position);
                CollectRecordHelper.openRecord(self, record);
            }
        });
    }

    /**
     * Same create-once pattern. The click handler either opens a chat or opens a profile,
     * depending on the contact's name and account id.
     */
    private void setupPeopleAdapter() {

        if (peopleAdapter == null) {
            peopleAdapter = new SearchPeopleListAdapter(self, contacts);
            peopleItem.getRecyclerView().setAdapter(peopleAdapter);
            peopleAdapter.setKeyword(keyword);
            peopleAdapter.notifyDataSetChanged();
        } else {
            peopleAdapter.setKeyword(keyword);
            peopleAdapter.notifyDataSetChanged();
        }

        peopleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (null == contacts || contacts.size() - 1 < position) {
                    return;
                }
                CloudContact contact = contacts.get(position);
                // transfer assistant accounts open a chat directly instead of a profile page
                if (contact.getName().equals("传输助手") || contact.getName().equals("传输助手")) {
                    // Account id 9527 opens the assistant chat and returns. Id 9529 first calls
                    // prepareBotChat and then falls through to the regular chat. Any other id with
                    // that name goes straight to the regular chat.
                    if (contact.getAccountId() == 9527L) {
                        ChatNavigator.openAssistantChat(self);
                        return;
                    }

                    if (contact.getAccountId() == 9529L) {
                        ImDbHelper.prepareBotChat();
                    }

                    ChatNavigator.openChat(self, contact.getAccountId(), 0, 1);
                } else {
                    // Every contact without that name opens the profile screen for its account id.
                    ProfileNavigator.openProfile(self, contact.getAccountId());
                }
            }
        });
    }

    /**
     * Same create-once pattern over virtualHomes. A click opens the group chat and then asks
     * AldeRioController to load that group's members, passing true.
     */
    private void setupAldeRioAdapter() {
        if (aldeRioAdapter == null) {
            aldeRioAdapter = new SearchAldeRioListAdapter(self, virtualHomes);
            groupItem.getRecyclerView().setAdapter(aldeRioAdapter);
            aldeRioAdapter.setKeyword(keyword);
            aldeRioAdapter.notifyDataSetChanged();
        } else {
            aldeRioAdapter.setKeyword(keyword);
            aldeRioAdapter.notifyDataSetChanged();
        }
        aldeRioAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (null == virtualHomes || virtualHomes.size() - 1 < position) {
                    return;
                }

                AldeRioInfo homeInfo = virtualHomes.get(position);
                ChatNavigator.openGroupChat(self, homeInfo.getId(), 0);
                AldeRioController.getInstance().loadMembersIfNeeded(homeInfo.getId(), true);

            }
        });

    }

    /**
     * Merges the fans-friend map first and the friend map second, so when an id appears in both,
     * the friend map's entry wins. An empty keyword changes nothing, and earlier contacts stay.
     */
    private void searchContacts(CharSequence keyword) {
        keyword = toPlainText(keyword);

        HashMap<Long, CloudContact> contactMap = new HashMap<>();
        HashMap<Long, CloudContact> friendMap = ContactHelper.getFriendMap(BaseApplication.getInstance());
        HashMap<Long, CloudContact> followingMap = ContactHelper.getFansFriendMap(BaseApplication.getInstance());

        if (followingMap != null) {
            contactMap.putAll(followingMap);
        }

        if (friendMap != null) {
            contactMap.putAll(friendMap);
        }

        if (!TextUtils.isEmpty(keyword)) {
            // Cleared only for a non-empty keyword. If nothing matches, the list stays empty but
            // no refresh happens here; the calls that follow in the Enter handler refresh the
            // sections.
            contacts.clear();
            boolean needRefresh = false;
            for (CloudContact contact : contactMap.values()) {
                currentContact = contact;
                // Turned off on every contact visited, matched or not, and these objects come from
                // the helper's maps.
                currentContact.setNeedRemarkName(false);
                String name = currentContact.getRealName();
                String remarkName = currentContact.getRemark();

                // A case-sensitive substring match on the real name or the remark. Example:
                // keyword "an" matches a real name of "Dan".
                if (name.contains(keyword) || remarkName.contains(keyword)) {
                    Log.d("test", "searchContacts: ---->" +
                            (name + (!TextUtils.isEmpty(remarkName) ? String.format("(%s)", remarkName) : "")));
                    contacts.add(currentContact);
                    needRefresh = true;
                }
            }

            // needRefresh stays false when no contact matches, which skips creating the adapter.
            if (needRefresh) {
                setupPeopleAdapter();
                refreshSections();
            }
        }
    }

    /**
     * Hides the section when there are no conversations. Since the list holds at most three, the
     * "more" link appears exactly when three are shown.
     */
    private void updateConversationSection() {
        if (conversations == null || conversations.size() <= 0) {
            recordItem.setVisibility(View.GONE);
            return;
        }
        recordItem.setVisibility(View.VISIBLE);
        if (conversations.size() >= previewLimit) {
            recordItem.getMore().setVisibility(View.VISIBLE);
        } else {
            recordItem.getMore().setVisibility(View.GONE);
        }
    }

    /**
     * Example: 3 parsed records reach previewLimit and show "more"; 2 records hide it.
     */
    private void updateRecordSection() {
        if (records == null || records.size() <= 0) {
            collectItem.setVisibility(View.GONE);
            return;
        }
        collectItem.setVisibility(View.VISIBLE);
        if (records.size() >= previewLimit) {
            collectItem.getMore().setVisibility(View.VISIBLE);
        } else {
            collectItem.getMore().setVisibility(View.GONE);
        }
    }

    /**
     * Reads the edit text, not keyword. Empty text shows the shortcuts and hides both the results
     * and the empty view, skipping all per-section updates. updateEmptyState runs last so it
     * decides between the empty view and the scroll view.
     */
    private void refreshSections() {
        if (StringUtil.isEmpty(searchEditText.getText().toString())) {
            classificationView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            return;
        }

        classificationView.setVisibility(View.GONE);
        updatePeopleSection();
        updateAldeRioSection();
        updateConversationSection();
        updateRecordSection();
        updateEmptyState();
    }

    /**
     * Contacts are not capped, so the "more" link shows for any 3 or more matches, while the
     * section itself lists all of them.
     */
    private void updatePeopleSection() {
        if (contacts == null || contacts.size() <= 0) {
            peopleItem.setVisibility(View.GONE);
            return;
        }
        peopleItem.setVisibility(View.VISIBLE);
        if (contacts.size() >= previewLimit) {
            peopleItem.getMore().setVisibility(View.VISIBLE);
        } else {
            peopleItem.getMore().setVisibility(View.GONE);
        }
    }

    /**
     * Example: 2 group hits show the section without "more"; 3 show "more" as well.
     */
    private void updateAldeRioSection() {
        if (virtualHomes == null || virtualHomes.size() <= 0) {
            groupItem.setVisibility(View.GONE);
            return;
        }
        groupItem.setVisibility(View.VISIBLE);
        if (virtualHomes.size() >= previewLimit) {
            groupItem.getMore().setVisibility(View.VISIBLE);
        } else {
            groupItem.getMore().setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_global_home;
    }


    /**
     * Called through the event-bus registration. A null Intent or any other action is ignored. The
     * cancel action hides the keyboard and closes the screen, as the cancel button does.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }

        if ("com.calnonia.action.search.cancle".equals(intent.getAction())) {
            KeyboardUtil.hideKeyboard(self, searchEditText);
            finish();
        }
    }
}
