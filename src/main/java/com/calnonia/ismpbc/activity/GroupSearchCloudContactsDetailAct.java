/*
 * Lists messages from the local IM database, either one member's messages in a room or, when
 * roomId is not positive, the appointment messages exchanged with an account. readIntentArgs reads
 * roomId, accountId and privacy. bindViews finds the views and calls initData, which sets the
 * title and topbar, wires up the refresh control and starts RecordLoader on a new thread. The
 * loader queries the content provider newest first, builds IM objects and adds them to records,
 * then creates or notifies the RecordAdapter on the UI thread. Each row shows an avatar through
 * bindLogo, the name, the date, a message summary, and an appointment card for file type 14.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.Appointment;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.AppointmentMsgController;
import com.calnonia.ismpbc.view.CusAppointmentCardInIM;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.ImDbUri;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.JsonUtil;

import app.account.BaseApplication;
import app.chat2.WatchRoomEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupSearchCloudContactsDetailAct extends BaseActivity {
    private Topbar topbar;
    private SpringView springView;
    private RecyclerView recyclerView;
    /**
     * Defaults to 0 when the extra is missing; a positive value selects the group query and the
     * group title.
     */
    private long roomId;
    private RecordAdapter adapter;
    private int privacy;
    private long accountId;
    /**
     * Filled by the loader thread and shown through the adapter, which wraps this same list.
     */
    private List<IM> records = new ArrayList<>();


    private void initData() {
        if (roomId > 0) {
            topbar.setTitle("按成员查找");
        } else {
            topbar.setTitle("相约信息");
        }

        // Only the first button is visible; the right-button listener closes the screen.
        topbar.setButtonsVisible(true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onClickLeft(View leftView) {

            }

            @Override
            public void onClickRight(View rightView) {
                finish();
            }

            @Override
            public void onClickCenter(View centerView) {

            }
        });

        AldeRioCache.getInstance().getCachedInfo(roomId);

        springView.setFooter(new SpringFooterView(self));
        // Refreshing only notifies the adapter again and never queries the database again.
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                onDataChanged();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                springView.onFinishFreshAndLoad();
            }
        });

        //加载其他缓存数据
        RecordLoader recordLoader = new RecordLoader();
        // The query runs off the main thread; the adapter does not exist until the loader posts
        // back.
        new Thread(recordLoader).start();
        onDataChanged();
    }

    private class RecordLoader implements Runnable {
        @Override
        public void run() {
            Cursor c = null;
            if (roomId > 0) {
                c = queryGroupRecords(self, roomId, accountId);
            } else {
                c = queryAppointmentRecords(self, roomId, accountId);
            }

            // A null or empty cursor adds no records, but the adapter is still created and shows
            // its empty view.
            if (c != null && c.moveToFirst()) {
                for (int j = 0; j < c.getCount(); j++) {
                    c.moveToPosition(j);
                    String fromAccountLogo = c.getString(c.getColumnIndexOrThrow("fromAccountLogo"));
                    if (TextUtils.isEmpty(fromAccountLogo)) {
                        // Empty sender fields fall back to the current user's logo, name and id,
                        // so rows with no stored sender appear as the user's own.
                        fromAccountLogo = BaseApplication.getInstance().getLogo2();
                    }
                    String fromAccountName = c.getString(c.getColumnIndexOrThrow("fromAccountName"));
                    if (TextUtils.isEmpty(fromAccountName)) {
                        fromAccountName = BaseApplication.getInstance().getName2();
                    }
                    String msg = c.getString(c.getColumnIndexOrThrow("msg"));
                    long dateTime = c.getLong(c.getColumnIndexOrThrow("date"));
                    long imid = c.getLong(c.getColumnIndexOrThrow("imid"));
                    long fromAccountId = c.getLong(c.getColumnIndexOrThrow("fromaccountid"));
                    int fileType = c.getInt(c.getColumnIndexOrThrow("filetype"));
                    if (fromAccountId == 0) {
                        fromAccountId = BaseApplication.getInstance().getUserId();
                    }

                    // The IM is built from the current cursor row, and then its sender, content,
                    // date and id are overwritten with the values read above.
                    final IM im = new IM(c);
                    im.setAccountId(fromAccountId);
                    im.setFromAccountLogo(fromAccountLogo);
                    im.setFromAccountName(fromAccountName);
                    im.setContent(msg);
                    im.setDate(dateTime);
                    im.setImId(imid);
                    if (roomId > 0) {
                        records.add(im);
                    } else {
                        // In appointment mode only file type 14 is kept, which matches the query's
                        // own filter.
                        if (fileType == 14) {
                            records.add(im);
                        }
                    }
                }

                c.close();
            }

            // The adapter has to be created or notified on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAdapter();
                    onDataChanged();
                }
            });
        }
    }

    /**
     * 刷新adapter，通知adapter数据已更新
     **/
    private void refreshAdapter() {
        // The first call sets the layout manager, the adapter and the empty view; later calls only
        // notify.
        if (adapter == null) {
            adapter = new RecordAdapter(self, records);
            recyclerView.setLayoutManager(new LinearLayoutManager(self));
            recyclerView.setAdapter(adapter);
            adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //查询某成员在群内发出的消息
    private Cursor queryGroupRecords(Context context, long groupId, long toAccountId) {
        // This matches rows in the given room sent by the given account and stored for the current
        // user, newest first.
        String selection = "imgroupid = " + groupId + " and fromaccountid = " + toAccountId
                + " and accountid = " + GroupApplication.getInstance2().getUserId();
        return context.getContentResolver().query(ImDbUri.getImUri(context), null, selection, null,
                "date desc");
    }

    //查询两个人相约记录
    private Cursor queryAppointmentRecords(Context context, long groupId, long toAccountId) {
        // This matches rows for the current user in the given room id where the account is the
        // recipient or the sender, and whose file type is 14.
        String selection = "imgroupid = " + groupId + " and accountid = " + GroupApplication.getInstance2().getUserId()
                + " and (toacccountid = " + toAccountId + " or fromaccountid = " + toAccountId + ")"
                + " and filetype = 14";
        return context.getContentResolver().query(ImDbUri.getImUri(context), null, selection, null,
                "date desc");
    }

    private void onDataChanged() {
    }

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_publish;
    }

    @Override
    protected void bindViews(View view) {
        findViews();
        initData();
    }

    @Override
    public void finish() {
        // All appointment messages are marked read whenever this screen's finish runs.
        AppointmentMsgController.getInstance().markAllRead();
        super.finish();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // A missing roomId or privacy becomes 0, which switches the screen to appointment mode and
        // to the watch-room entry on tap.
        roomId = bundle.getLong("roomId", 0);
        accountId = bundle.getLong("accountId");
        privacy = bundle.getInt("privacy", 0);
    }

    /**
     * 根据room_id,account_id去绑定头像
     *
     * @param logoView
     */
    public void bindLogo(CusPersonLogoView logoView, long homeId, long accountId, final int logoSize, String logo) {
        // Chooses the member and room info from the room cache or controller when homeId is
        // positive, and from the friend map and then cached contacts otherwise. Nothing is drawn
        // when logoView is null.
        if (logoView == null)
            return;

        AldeRioMember member = null;
        AldeRioInfo vhInfo = null;
        //homeId > 0
        if (homeId > 0) {
            AldeRioInfo info = AldeRioCache.getInstance().getCachedInfo(homeId);
            // The id check makes sure the cached entry belongs to this room before its member list
            // is searched.
            if (info != null && info.getId() == homeId) {
                member = AldeRioController.getInstance().findMemberIn(info, accountId);
                vhInfo = info;
            } else {
                member = AldeRioController.getInstance().findMember(homeId, accountId);
                vhInfo = AldeRioController.getInstance().findInfo(homeId);
            }
        } else {
            //获取好友信息
            CloudContact contact = ContactHelper.getFriendMap(self).get(accountId);
            if (contact != null) {
                member = new AldeRioMember();
                member.setProfileSimple(contact);
            } else {
                CloudContact cacheContact = ContactHelper.getCachedCloudContacts(self).get(accountId);
                if (cacheContact != null) {
                    member = new AldeRioMember();
                    member.setProfileSimple(cacheContact);
                }
            }
        }

        // The current user's own logo always comes from the application; a role cover is added
        // only when both the member and the room info were found.
        if (accountId == BaseApplication.getInstance().getUserId()) {
            logoView.loadLogo(0, null, BaseApplication.getInstance().getLogo2());
            if (vhInfo != null && member != null)
                logoView.setCoverRole(member.getLogoCoverType(vhInfo.getPrivacy(), vhInfo.getCreatorAid()));
        } else {
            if (member != null) {
                // homeId == 0 is passed as the last flag, so it is true only in friend/appointment
                // mode.
                logoView.bindContactInternal(member, logoSize, homeId == 0);
                if (vhInfo != null)
                    logoView.setCoverRole(member.getLogoCoverType(vhInfo.getPrivacy(), vhInfo.getCreatorAid()));
            } else {
                // With no member found, the logo string stored on the message is used.
                logoView.loadLogoInternal(accountId, null, logo, logoSize, homeId == 0);
            }
        }
    }

    /**
     * 点击相约信息做的处理
     */
    protected void onAppointmentClick(IM msg) {
        // Returns silently when the extension JSON is empty or has no "appointment" object.
        String ext = msg.getExtJson();
        if (TextUtils.isEmpty(ext)) {
            return;
        }
        JSONObject extJsonObj = JsonUtil.getValue(ext, "appointment", JSONObject.class);
        if (extJsonObj == null) {
            return;
        }
        Appointment app = Appointment.toAppointment(extJsonObj);
        ActivityNavigator.openDealEngagement(self, app.getId(), 1);
    }

    private class RecordAdapter extends BaseQuickAdapter<IM, BaseViewHolder> {
        public RecordAdapter(Context mContext, List<IM> datas) {
            // The item layout holds the logo, name, date, content and appointment card views.
            super(R.layout.item_group_record_search_detail_layout, datas);
            this.mContext = mContext;
        }

        @Override
        protected void convert(final BaseViewHolder helper, final IM item) {
            CusPersonLogoView logoView = helper.getView(R.id.logo);
            final TextView nameView = helper.getView(R.id.nameView);
            final TextView dateView = helper.getView(R.id.dateView);
            HighLightKeyWordMultiLinesTextView contentView = helper.getView(R.id.contentView);
            final View root = helper.getView(R.id.root);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Privacy 0 enters the room at this message; any other value opens a chat at
                    // it. Both pass the message id and date.
                    if (privacy==0) {
                        WatchRoomEntry.enterHomeAtMessage(self, roomId, item.getImId(), 0, null, item.getDate());
                    } else {
                        ChatNavigator.startChatTalk(self, roomId, 0, item.getImId(), 0, item.getDate());
                    }
                }
            });
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(self, item.getAccountId());
                }
            });

            // Uses logo size 1 and the sender logo stored on the message as a fallback.
            bindLogo(logoView, roomId, item.getAccountId(), 1,item.getFromAccountLogo());
            nameView.setText(item.getFromAccountName());
            dateView.setText(DateUtil.formatDateWithPeriod(item.getDate()));
            contentView.setText(ImThreadManager.getMessageSummary(item, false));
            // Rows are recycled, so the else branch must hide the card again for messages that are
            // not file type 14.
            if (item.getFileType() == 14) {
                CusAppointmentCardInIM cardView = helper.getView(R.id.appointment_card);
                cardView.setData(item);
                cardView.setVisibility(View.VISIBLE);
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAppointmentClick(item);
                    }
                });

            } else {
                helper.getView(R.id.appointment_card).setVisibility(View.GONE);
            }
        }
    }
}
