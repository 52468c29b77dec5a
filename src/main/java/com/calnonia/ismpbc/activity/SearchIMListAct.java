/*
 * Shows the messages in one conversation that matched a search, using the IMHistory passed in the
 * intent. A header row built from the chat list's row layout names the conversation and shows
 * group logos or a contact avatar, which asynchronous lookups fill in. Matching messages are
 * queried through ChatSearchHelper inside a task and copied, when the task delivers, into imList,
 * the list the adapter was built on. Tapping the header opens the conversation, and tapping a
 * message opens the conversation at that message.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import app.sync.ContactCache;
import app.task2.IntArrayTask;
import app.task2.IntAsyncTask;
import app.task2.Task;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.IMHistory;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.ChatSearchHelper;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.util.ImageUrlUtil;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//单个会话内搜索到的聊天记录
public class SearchIMListAct extends BaseActivity {

    private TopBarForMultiFunc topBar;
    private TextView countView;
    private RecyclerView recyclerView;
    /**
     * Set from the intent before bindViews; every step that builds the page reads it.
     */
    private IMHistory history;
    /**
     * The adapter's backing list; only loadMessages' deliver callback refills it, in place.
     */
    private ArrayList<IM> imList = new ArrayList<>();
    private SearchHistoryAdapter adapter;

    @Override
    protected void readIntentArgs(Bundle args) {
        super.readIntentArgs(args);
        // bindViews reads history directly, so this page must be started with an IMHistory stored
        // under this key.
        history = (IMHistory) args.getSerializable("BUNDLE_IM_HISTORY");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_search_im_list;
    }

    @Override
    protected void bindViews(View contentView) {
        topBar = findViewById(R.id.topbar);
        topBar.setTitleList("聊天记录");
        topBar.layoutTitleWithRight();
        topBar.showArrowBack();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int index) {

            }

            @Override
            public void onButtonClick(int type) {
                // 99 is the only button type handled; the other top-bar callbacks do nothing.
                if (type == 99) {
                    finish();
                }
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {
            }
        });
        countView = findViewById(R.id.relative_im_count);
        // The count comes from the IMHistory, not from the number of messages loaded below.
        countView.setText(history.getSearchResultCount() + "条相关的聊天记录");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        adapter = new SearchHistoryAdapter(imList);
        recyclerView.setAdapter(adapter);

        // The header is bound before the message query starts, so it shows the history's name
        // while both load.
        bindHistoryItem();
        loadMessages();
    }

    private void loadMessages() {
        // Local list that run fills and deliver reads. imList is not touched until deliver, so the
        // adapter's data changes only together with the notify call.
        ArrayList list = new ArrayList();
        IntAsyncTask.builder(new IntArrayTask() {
            @Override
            public void deliver(int... results) {
                imList.clear();
                imList.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }).setTask(new Task() {
            @Override
            public int run() {
                // queryMessages gets this conversation's contact id, room id and search key;
                // toImList turns its rows into IM objects.
                ArrayList<IM> ims = ChatSearchHelper.toImList(ChatSearchHelper
                        .queryMessages(self, history.getRids(), history.getRoomId(), false, history.getSearchKey()));
                list.addAll(ims);
                // deliver does not use the returned code.
                return 0;
            }
        }).execute();
    }

    private void bindHistoryItem() {
        // Takes the row already present in this page's layout and wraps it in a BaseViewHolder
        // only to reuse its getView lookups.
        View itemView = findViewById(R.id.swipe_layout);

        BaseViewHolder holder = new BaseViewHolder(itemView);

        // Hides the badges and extras a chat-list row shows, because this header needs only a logo
        // and a name.
        holder.getView(R.id.video_icon).setVisibility(View.GONE);
        holder.getView(R.id.appointment_flag_icon).setVisibility(View.GONE);
        holder.getView(R.id.hurry_flag_icon).setVisibility(View.GONE);
        holder.getView(R.id.content_frame).setVisibility(View.GONE);
        ((SVGAImageView) holder.getView(R.id.logo_fire)).setEnabled(false);
        holder.getView(R.id.wait_to_do_flag_icon).setVisibility(View.GONE);
        holder.getView(R.id.mood_icon).setVisibility(View.GONE);
        holder.getView(R.id.single_nameView).setVisibility(View.GONE);
        holder.getView(R.id.ring_icon).setVisibility(View.GONE);

        holder.getView(R.id.nameView_parent).setVisibility(View.VISIBLE);
        CusPersonLogoView logoView = holder.getView(R.id.cus_person_logo);
        logoView.setVisibility(View.VISIBLE);
        holder.getView(R.id.logo_view_not_contact).setVisibility(View.GONE);
        holder.getView(R.id.at_you).setVisibility(View.GONE);
        holder.getView(R.id.cus_marquee_for_im_list_view).setVisibility(View.GONE);

        CusAutoSizeNameAndRelationDegreeView nameView = holder.getView(R.id.nameView);

        // Shows the history's name at once; the group or contact callbacks below may bind it again
        // later.
        nameView.bindNameDefault(history.getName());

        final long rids = history.getRids();

        holder.getView(R.id.dateView).setVisibility(View.GONE);

        MultiLogoView groupLogo = holder.getView(R.id.groupLogo);

        // A nonzero room id means a group chat; otherwise a positive contact id means a single
        // chat. With neither, the header keeps the history's name and the person logo stays
        // visible with no contact bound.
        if (history.getRoomId() != 0) {
            logoView.setVisibility(View.GONE);
            groupLogo.setVisibility(View.VISIBLE);
            AldeRioController.getInstance().getInfo(history.getRoomId(), new AldeRioController.InfoCallback() {
                @Override
                public void onInfoLoaded(AldeRioInfo info) {
                    bindGroup(info, nameView, groupLogo);
                }

                @Override
                public void onFailure() {
                }
            });
        } else if (rids > 0) {
            logoView.setVisibility(View.VISIBLE);
            groupLogo.setVisibility(View.GONE);
            EntityCacheController.switchAccountCache().fetchModelFromServer(CloudContact.class, rids, false,
                    new EntityCacheController.AbsCacheCallback<CloudContact>() {

                        @Override
                        public void onError(String error) {
                            // On a server error, uses whatever copy of the contact is cached
                            // locally. That copy may be null, and bindContact then builds one from
                            // the history.
                            CloudContact contact = EntityCacheController.switchAccountCache().getModelById(CloudContact.class, rids);
                            bindContact(history, contact, nameView, logoView);
                        }

                        @Override
                        public void onNotCached() {
                            bindContact(history, null, nameView, logoView);
                        }

                        @Override
                        public void onLoaded(CloudContact contact, boolean fromLocal, JSONObject jsonBody) {
                            // A contact still pending in ContactCache gets a minimum depth of 1
                            // before it is shown.
                            if (ContactCache.getInstance().getPendingContact(rids) != null) {
                                contact.setMinDepth(1);
                            }
                            bindContact(history, contact, nameView, logoView);
                        }
                    });
        }

        holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Room id 0 opens the single chat with the history's contact; any other value
                // opens the group chat. Both open at message id 0.
                if (history.getRoomId() == 0L) {
                    ChatNavigator.openSingleChat(self, history.getRids(), 0L);
                } else {
                    ChatNavigator.openGroupChatAtMessage(self, history.getRoomId(), 0, 0L);
                }
            }
        });
    }

    private void bindContact(IMHistory history, CloudContact contact, CusAutoSizeNameAndRelationDegreeView nameView,
                             CusPersonLogoView logoView) {
        // Without a contact record, a fallback contact is built from the history's id, name and
        // logo, so the header still shows something.
        if (contact == null) {
            contact = new CloudContact();
            contact.setAccountId(history.getRids());
            contact.setName(history.getName());
            contact.setLogo(history.getLogo());
        }
        logoView.bindContact(contact);
        // Tapping the name does not open a personal page, and the name view is linked to the logo
        // view before the contact is bound.
        nameView.setClickToPersonalPage(false);
        nameView.setBindCusPersonLogoView(logoView);
        nameView.bindContactInMode(contact, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT);
    }


    private void bindGroup(AldeRioInfo info, CusAutoSizeNameAndRelationDegreeView nameView, MultiLogoView groupLogo) {
        String name = info.getName();
        // Logos come from the group info, and getGuestNumFirstCheckListSize is passed as the
        // second argument to the multi-logo view.
        groupLogo.setLogos(info.getChatGroupLogos(), info.getGuestNumFirstCheckListSize());
        nameView.setClickToPersonalPage(false);
        nameView.bindNameDefault(name);
    }

    /**
     * Renders each matching message with its sender's avatar, name and text, and highlights the
     * search key in the text.
     */
    private class SearchHistoryAdapter extends BaseQuickAdapter<IM, BaseViewHolder> {

        public SearchHistoryAdapter(List<IM> data) {
            super(R.layout.item_search_all_chat_record, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, IM item) {

            CusPersonLogoView logoView = helper.getView(R.id.logo);

            CusAutoSizeNameAndRelationDegreeView nameView = helper.getView(R.id.new_style_with_degree_name_view);

            HighLightKeyWordMultiLinesTextView contentView = helper.getView(R.id.contentView);

            long fromAccountId = item.getFromAccount();

            // A sender id of 0 is treated as the current user. With user id 42, for example,
            // fromAccountId becomes 42 and the next branch uses the app's own logo and name.
            if (fromAccountId == 0) fromAccountId = BaseApplication.getInstance().getUserId();

            if (fromAccountId == BaseApplication.getInstance().getUserId()) {
                logoView.loadLogo(fromAccountId, null, ImageUrlUtil.formatImageUrl(BaseApplication.getInstance().getLogo2()));
            } else {
                logoView.loadLogo(fromAccountId, null, ImageUrlUtil.formatImageUrl(item.getFromAccountLogo()));
            }

            // Builds a minimal contact holding only the sender's id and name for the name view; no
            // contact lookup is done for each row.
            CloudContact contact = new CloudContact();
            contact.setAccountId(fromAccountId);
            contact.setName(fromAccountId == BaseApplication.getInstance().getUserId() ?
                    BaseApplication.getInstance().getName2() : item.getFromAccountName());

            nameView.setTextSizeInDp(14);
            nameView.bindContactWithLayout(contact, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, false);

            // Highlights the history's search key, the same key the query used.
            contentView.setKeywordText(item.getMsg(), history.getSearchKey());

            helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    long imId = item.getImId();

                    // Group id 0 means a single chat, opened with the other party's uid at this
                    // message's id; otherwise the group chat is opened at that message.
                    if (item.getImGroupId() == 0L) {
                        ChatNavigator.openSingleChat(self, item.getSingleChatUid(), imId);
                    } else {
                        ChatNavigator.openGroupChatAtMessage(self, item.getImGroupId(), 0, imId);
                    }
                }
            });
        }
    }


}
