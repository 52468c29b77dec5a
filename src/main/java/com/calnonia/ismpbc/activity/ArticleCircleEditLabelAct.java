/*
 * Edits a circle's keyword labels, stored as one space-separated string, with room for up to five
 * labels. loadLabels splits the cached keywords into the shared labels list and adds an empty
 * entry when there are fewer than five. LabelAdapter shows that empty entry as a "create new" cell
 * and every other entry as a removable, draggable tag laid out by FlowLayoutManager. addLabel,
 * removeLabel and dragging all change the same list, and LabelDragCallback blocks drops onto the
 * empty cell. Saving joins the non-empty labels, sends them, writes them into the cached model,
 * broadcasts an update and closes after the success message.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.normal.FlowLayoutManager;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.CreateLabelDialog;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.StringUtil;

import m4.DismissCallback;

import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文章圈编辑标签
 */
public class ArticleCircleEditLabelAct extends BaseActivity {

    private TopBarForMultiFunc topBar;

    private LabelAdapter adapter;
    private RecyclerView recyclerView;
    private ItemDragAndSwipeCallback dragCallback;
    private ItemTouchHelper itemTouchHelper;

    private long homeId;
    private AldeRioInfo homeInfo;

    /**
     * Backing list of the adapter. It holds at most one "" placeholder, present only while there
     * are fewer than five real labels.
     */
    private ArrayList<String> labels = new ArrayList<>();

    /**
     * Example: ["a","b",""] builds "a b " in the loop, and trimEnd turns it into "a b". Empty
     * entries, including the placeholder, are skipped.
     */
    private void saveLabels() {
        showWaiting();

        String tmp = "";
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            if (!TextUtils.isEmpty(label)) {
                tmp += label + " ";
            }
        }
        final String keywords = StringUtil.trimEnd(tmp, " ");
        AldeRioApi.updateHomeKeywords(homeId, keywords, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                showError(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // Only updated after the server accepts the change, so a failed save leaves the
                // cached keywords as they were.
                homeInfo.setKeywords(keywords);
                eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                showSuccessWithCallback("已修改标签", new DismissCallback() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });
            }
        });
    }


    /**
     * Removes the placeholder, appends the label, then re-adds the placeholder while under five.
     * Example: ["a",""] plus "b" gives ["a","b",""]. Adding a fifth label leaves no placeholder,
     * which hides the create cell. A full refresh is used because the placeholder's position
     * moves.
     */
    private void addLabel(String label) {
        labels.remove("");

        labels.add(label);
        if (labels.size() < 5) {
            labels.add("");
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * Removes the first equal entry; duplicates are blocked on add by containsLabel. If the list
     * was full it had no placeholder, so one is appended and reported as inserted at the end. The
     * layout is requested again so the flow layout reflows the remaining tags.
     */
    private void removeLabel(String label, int position) {
        labels.remove(label);

        adapter.notifyItemRemoved(position);
        if (!labels.contains("")) {
            labels.add("");
            adapter.notifyItemInserted(labels.size() - 1);
        }

        recyclerView.requestLayout();
    }


    /**
     * Exact, case-sensitive match against current labels. The empty placeholder is also in the
     * list, so an empty input counts as a duplicate.
     */
    private boolean containsLabel(String addedLabel) {
        return labels.contains(addedLabel);
    }

    private void initTopBar() {
        topBar = (TopBarForMultiFunc) findViewById(R.id.topbar);
        topBar.setTitleList("编辑标签");
        topBar.showArrowBack();
        topBar.setRightButtons(new int[]{7});
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {

            @Override
            public void onLogoClick() {
            }

            @Override
            public void onTitleClick(int index) {
            }

            @Override
            public void onMoodClick() {

            }

            @Override
            public void onButtonClick(int index) {
                // 99: 返回, 7: 保存
                if (index == 99) {
                    finish();
                }
                if (index == 7) {
                    onSaveClicked();
                }
            }

        });
    }

    /**
     * Example: "x y" gives ["x","y",""]; empty or null keywords give just [""].
     */
    private void loadLabels() {
        labels.clear();
        String keywords = homeInfo.getKeywords();
        if (!TextUtils.isEmpty(keywords)) {
            String[] tmps = keywords.split(" ");
            for (int i = 0; i < tmps.length; i++) {
                String keywod = tmps[i];
                labels.add(keywod);
            }
        }

        if (labels.size() < 5) {
            labels.add("");
        }
    }


    private void onSaveClicked() {
        saveLabels();
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed.
        eventBus.register(this);
    }


    @Override
    protected void bindViews(View contentView) {
        initTopBar();

        loadLabels();

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        FlowLayoutManager manager = new FlowLayoutManager();
        recyclerView.setLayoutManager(manager);
        // The adapter wraps the same labels list, so list changes followed by notify calls update
        // the view.
        adapter = new LabelAdapter(labels);
        recyclerView.setAdapter(adapter);

        dragCallback = new LabelDragCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Dragging starts only from the drag_cover view, which is hidden on the placeholder, so
        // the create cell cannot be picked up.
        adapter.enableDragItem(itemTouchHelper, R.id.drag_cover, false);
        adapter.setOnItemDragListener(new OnItemDragListener() {

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                // Moving tags changes their widths' order, so the flow layout needs a fresh pass
                // to place them.
                if (from != to) {
                    recyclerView.requestLayout();
                }
            }

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            }
        });
    }


    @Override
    public void onEventMainThread(Intent intent) {
    }


    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void readIntentArgs(Bundle intent) {
        super.readIntentArgs(intent);
        homeId = intent.getLong("BUNDLE_KEY_HOME_ID");
        homeInfo = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, homeId);
        if (homeInfo == null) {
            forceFinish();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_article_circle_edit_label;
    }

    /**
     * 标签
     */
    private class LabelAdapter extends BaseItemDraggableAdapter<String, BaseViewHolder> {

        public LabelAdapter(List<String> data) {
            super(R.layout.item_article_circle_edit_label, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            final TextView createNewView = holder.getView(R.id.create_new);
            final TextView nameView = holder.getView(R.id.name);
            nameView.setText(item);
            final View deleteView = holder.getView(R.id.delete);
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's current adapter position, which stays correct after
                    // earlier drags or removals.
                    removeLabel(item, holder.getAdapterPosition());
                }
            });
            View dragCoverView = holder.getView(R.id.drag_cover);
            dragCoverView.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(item)) {
                dragCoverView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                createNewView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);

                createNewView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CreateLabelDialog dialog = new CreateLabelDialog(self);
                        dialog.setListener(new CreateLabelDialog.OnLabelSubmitListener() {

                            @Override
                            public boolean validate(String addedLabel) {
                                if (containsLabel(addedLabel)) {
                                    ToastUtil.show("标签名称重复");
                                    return true;
                                }
                                addLabel(addedLabel);
                                return false;
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                nameView.setVisibility(View.VISIBLE);
                createNewView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 标签拖动控制
     */
    private class LabelDragCallback extends ItemDragAndSwipeCallback {

        public LabelDragCallback(BaseItemDraggableAdapter adapter) {
            super(adapter);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int targetPosition = target.getAdapterPosition();
            // The target is looked up in labels, so an empty entry means the placeholder cell.
            if (TextUtils.isEmpty(labels.get(targetPosition))) {
                // 不能拖到“新建”位置
                return false;
            }
            return super.onMove(recyclerView, source, target);
        }
    }
}
