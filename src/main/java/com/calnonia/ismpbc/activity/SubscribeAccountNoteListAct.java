/*
 * Lists the notes for one home id, fetched from the server into a paged pull-to-refresh list.
 * loadNotes sends each request with a SubscribeNoteListCallback that carries the page type, 0 for
 * refresh and 1 for load more. On success that callback hands a NoteListAppender to the refresh
 * layout, and the appender changes the same notes list that MyAdapter was built on. onResume
 * reloads page 0 each time, so returning from the publish screen refreshes the list. Event-bus
 * messages for this home id, or with code 101, only redraw the rows.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.note.activity.BasePublishNotetAct;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Note;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.util.DateUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribeAccountNoteListAct extends BaseActivity {

    private int selectedPosition;

    /**
     * Package-visible because SubscribeNoteListCallback hands results to it directly.
     */
    CusCanRefreshLayout refreshLayout;
    private MyAdapter adapter;
    /**
     * Read from saved state under BUNDLE_KEY_HOME_ID, sent to the publish screen under
     * BUNDLE_HOME_ID, and compared with note app ids when events arrive.
     */
    private long homeId;

    /**
     * Package-visible so NoteListAppender can clear and fill it; MyAdapter renders this same list.
     */
    List<Note> notes = new ArrayList<>();

    private void initTopBar() {
        TopBarForMultiFunc topBar = (TopBarForMultiFunc) findViewById(R.id.topbar);
        topBar.setTitleList("留言列表");
        topBar.updateTitleStyle(false);
        topBar.showArrowBack();
        topBar.setRightButtons(new int[]{0});
        topBar.layoutScrollForButtons();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onMoodClick() {

            }

            @Override
            public void onTitleClick(int index) {

            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onButtonClick(int id) {
                // Id 99 closes the screen, and id 0 (the single right button) opens the publish
                // screen for this home id.
                if (id == 99) {
                    finish();
                }
                if (id == 0){
                    Intent intent = new Intent(SubscribeAccountNoteListAct.this, BasePublishNotetAct.class);
                    intent.putExtra("BUNDLE_HOME_ID",homeId);
                    startActivity(intent);
                }
            }
        });
        refreshLayout = (CusCanRefreshLayout) findViewById(R.id.cus_can_refresh_layout);
    }

    private void initData() {
        refreshLayout.setCurPageSize(20);
        adapter = new MyAdapter(notes);
        // The empty view is attached to the recycler view's parent so it can show while notes is
        // empty.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        refreshLayout.setAdapter(adapter);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            // Refresh asks for page type 0, which clears notes before appending; load more asks
            // for 1, which appends to what is shown.
            @Override
            public void onRefresh() {
                loadNotes(0);
            }

            @Override
            public void onLoadMore() {
                loadNotes(1);
            }

        });
        ((SimpleItemAnimator) refreshLayout.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position <= notes.size()) {
                    selectedPosition = position;
                }
            }
        });
    }

    private void loadNotes(int pageNum) {
        // A new callback is made for each request, bound to this activity and the page type.
        AldeRioApi.fetchNotes(homeId, new SubscribeNoteListCallback(this,pageNum));
    }

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        initTopBar();
        initData();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_subscribe_account_note_list;
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Note note) {
        // Only notes whose app id equals homeId trigger a redraw; the list is not fetched again.
        if (note != null) {
            if (note.getAppId() == homeId) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onEventMainThread(EventMessage msg) {
        if (msg.getCode() == 101) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume fetches page 0 again, which replaces the whole list.
        hideLoading();
        loadNotes(0);
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        // homeId stays 0 when the bundle is null.
        if (savedInstanceState != null) {
            homeId = savedInstanceState.getLong("BUNDLE_KEY_HOME_ID");
        }
    }

    /**
     * Binds each Note to an item row showing an unread badge, the author's avatar and name, a
     * summary line and the time; tapping the row opens the note's session.
     */
    public class MyAdapter extends BaseQuickAdapter<Note, BaseViewHolder> {

        public MyAdapter(List<Note> data) {
            super(R.layout.item_subscribe_account_note, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Note note) {
            CusAutoSizeNameAndRelationDegreeView tv_name = (CusAutoSizeNameAndRelationDegreeView) helper.getView(R.id.tv_name);
            CusPersonLogoView iv_head = (CusPersonLogoView) helper.getView(R.id.iv_img);
            CusRedPointView redPointView = (CusRedPointView) helper.getView(R.id.red_point);
            // The unread count is looked up by app id and session id with the fixed type value
            // 1400001.
            int count = QuanAssistantController.getInstance().getUnreadCount(note.getAppId(),note.getSessionId(),1400001);
            redPointView.setCount(count, CusRedPointView.MODE_COUNT);
            iv_head.bindContact(note.getNoteJoinPerson());
            tv_name.bindContactInMode(note.getNoteJoinPerson(), CusAutoSizeNameAndRelationDegreeView.Mode.LEFT);
            TextView desc = (TextView) helper.getView(R.id.desc);
            // Text content is shown first; when the text is blank but a file path exists, file
            // type 1 or 2 shows as a picture, 3 as voice, 4 as video and any other value as other.
            if (StringUtil.isNotBlank(note.getContent())) {
                desc.setText(note.getContent());
            } else if (StringUtil.isBlank(note.getContent()) && StringUtil.isNotBlank(note.getFilePath())) {
                if (note.getFileType() == 1 || note.getFileType() == 2) {
                    desc.setText("[图片]");
                } else if (note.getFileType() == 3) {
                    desc.setText("[语音]");
                } else if (note.getFileType() == 4) {
                    desc.setText("[视频]");
                } else {
                    desc.setText("[其他]");
                }
            }
            TextView time = (TextView) helper.getView(R.id.time);
            time.setText(DateUtil.formatSmartDate(note.getCreateTime()));
            View root = helper.getView(R.id.root);
            root.setBackgroundResource(R.drawable.default_ripple);
            // The click listener is set again on each bind, so a recycled row opens the note that
            // is bound to it now.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WidgetUtil.openNoteSessionFromNote(self,note,0L);
                }
            });
        }
    }
}
