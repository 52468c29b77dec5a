/*
 * Shows the person tags from PersonTagStateController as draggable chips in a flow layout. Outside
 * edit mode, a "新建标签" chip sits at index 0. The right topbar button switches between viewing and
 * editing. A long-press or a drag start also enters edit mode, which removes that chip and shows
 * delete and drag handles; any delete or real move sets dataChanged. Saving passes the edited
 * labelList to deleteTags and, on success, leaves edit mode and posts an update intent on the
 * event bus. Leaving with unsaved changes asks first; discarding reloads the labels from the
 * controller. An "EVENT_UPDATE_TAGS" event reloads the list.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

import com.calnonia.util.ToastUtil;

public class ContactLabelSettingAct extends BaseActivity {

    private Topbar topbar;
    private RecyclerView recyclerView;
    private LabelAdapter adapter;
    private ItemDragAndSwipeCallback dragCallback;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set by a delete click or by a drag between two different positions. Only exitEditMode clears
     * it. While it is false, saveTags skips the network call.
     */
    private boolean dataChanged;

    /**
     * The same list object is handed to LabelAdapter, so every add or remove here needs a matching
     * notify call. Outside edit mode, index 0 holds newLabelNode.
     */
    private ArrayList<LabelNode> labelList = new ArrayList<>();
    private boolean editMode = false;
    /**
     * Created once and reused, so remove(newLabelNode) in enterEditMode finds the same instance
     * that addNewLabelButton inserted.
     */
    private LabelNode newLabelNode;


    /**
     * The right button has two roles: it saves while editing and enters edit mode otherwise.
     */
    private void onTopbarRightClick() {
        if (editMode) {
            saveTags();
        } else {
            enterEditMode();
        }
    }


    // Refreshes the whole list once the running item animations have finished
    private void notifyAdapterAfterAnimation() {

        // Waits 100 ms, then uses isRunning(listener), which calls back once current item
        // animations end. The full rebind therefore happens after the removal animation, and then
        // every chip re-reads editMode in convert and shows its handles.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.getItemAnimator().isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                    @Override
                    public void onAnimationsFinished() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, 100);

    }

    private void enterEditMode() {
        // Long-press and drag start call this on every gesture. Without the guard, a second call
        // would remove another item at index 0.
        if (editMode) return;
        this.editMode = true;
        topbar.setButtonText("完成", Topbar.POSITION_RIGHT);
        topbar.setButtonText("取消", Topbar.POSITION_LEFT);
        labelList.remove(newLabelNode);
        // Position 0 is correct only because addNewLabelButton always inserts the button chip at
        // index 0.
        adapter.notifyItemRemoved(0);
        notifyAdapterAfterAnimation();
    }

    /**
     * Returns true when the caller must not close the screen. With no changes it just leaves edit
     * mode; otherwise a save/discard dialog decides. It returns false outside edit mode, so back
     * or left proceeds to finish.
     */
    private boolean confirmUnsavedChanges() {
        if (!editMode) return false;
        if (!dataChanged) {
            exitEditMode();
            return true;
        }
        EditDialog dialog = new EditDialog.DialogBuilder(self).setMessage("保存此次编辑？")
                .setCancelButton("不保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, View v) {
                        // Discarding reloads labelList from the controller, which undoes local
                        // deletes and reordering. exitEditMode then re-adds the button chip.
                        loadLabels();
                        exitEditMode();
                    }
                }).setOkButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, View v) {
                        saveTags();
                    }
                }).create();
        dialog.show();

        return true;
    }

    /**
     * Edit mode already removed newLabelNode, so the list sent to deleteTags holds only real
     * labels in their current order. On error, edit mode and dataChanged stay as they were, so the
     * user can press save again.
     */
    private void saveTags() {
        if (!dataChanged) {
            exitEditMode();
            return;
        }
        showWaiting();
        PersonTagStateController.getInstance().deleteTags(labelList, new PersonTagStateController.PersonTagCallback() {
            @Override
            public void onSuccess() {

                dismissTipDelayed();
                exitEditMode();
                // Tells other screens that tag data changed.
                eventBus.post(new Intent("SelectBatchIMToWhomFragment_INTENT_UPDATE_TAG_DATA"));
            }

            @Override
            public void onError(String err) {
                dismissTipDelayed();
                ToastUtil.show("网络异常");
            }
        });
    }

    /**
     * Prepends the button chip on every call. Callers must first clear labelList or remove the
     * chip, or it would appear twice.
     */
    private void addNewLabelButton() {
        if (newLabelNode == null) {
            newLabelNode = new LabelNode();
            newLabelNode.isNewLabelButton = true;
            newLabelNode.setPersonTag("新建标签");
        }
        labelList.add(0, newLabelNode);
    }

    /**
     * Resets both flags and rebinds every chip so handles hide. After animations settle, it
     * re-inserts the button chip at position 0 and asks the flow layout to reflow.
     */
    private boolean exitEditMode() {
        if (!editMode) return false;
        this.editMode = false;
        this.dataChanged = false;
        topbar.setButtonText("编辑", Topbar.POSITION_RIGHT);
        topbar.setButtonImage(R.drawable.top_goback_normal, Topbar.POSITION_LEFT);

        adapter.notifyDataSetChanged();

        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.getItemAnimator().isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                    @Override
                    public void onAnimationsFinished() {

                        addNewLabelButton();
                        adapter.notifyItemInserted(0);
                        recyclerView.requestLayout();
                    }
                });
            }
        }, 100);

        return true;
    }

    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        topbar.setTitleAndButtons("标签", true, false, true);
        topbar.setButtonText("编辑", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                onTopbarRightClick();
            }

            @Override
            public void onLeftClick(View v) {
                if (confirmUnsavedChanges()) return;
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    /**
     * isNewLabelButton marks the placeholder chip. toLabelNode copies tag, aids and count, and
     * leaves the flag false.
     */
    public static class LabelNode extends PersonTagStateController.PersonTagNode {
        boolean isNewLabelButton;

        public static LabelNode toLabelNode(PersonTagStateController.PersonTagNode node) {
            LabelNode label = new LabelNode();
            label.setPersonTag(node.getPersonTag());
            label.setAids(node.getAids());
            label.setCount(node.getCount());
            return label;
        }
    }

    /**
     * Replaces the contents with fresh LabelNode copies of the controller's nodes. It sends no
     * adapter notification; callers do that or bind the adapter afterwards.
     */
    private void loadLabels() {
        labelList.clear();
        ArrayList<PersonTagStateController.PersonTagNode> nodes = PersonTagStateController.getInstance().getAllNodes();
        for (int i = 0; i < nodes.size(); i++) {
            labelList.add(LabelNode.toLabelNode(nodes.get(i)));
        }
    }

    @Override
    public void onActivityDestroyed() {
        // Pairs with the register call in afterContentSet.
        eventBus.unregister(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_contact_label_setting;
    }

    @Override
    protected void bindViews(View v) {
        initTopbar();
        // Labels and the button chip are placed before the adapter is built below, so the first
        // bind already shows them.
        loadLabels();
        addNewLabelButton();

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        FlowLayoutManager manager = new FlowLayoutManager();
        recyclerView.setLayoutManager(manager);

        adapter = new LabelAdapter(labelList);
        recyclerView.setAdapter(adapter);
        dragCallback = new ItemDragAndSwipeCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Drags start from the drag_cover view, which convert shows only in edit mode and never on
        // the button chip.
        adapter.enableDragItem(itemTouchHelper, R.id.drag_cover, false);
        adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // enterEditMode returns at once when already editing, so only the first drag
                // changes modes.
                enterEditMode();
                itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                // Hovering over the starting slot reports from == to and does not count as a
                // change. Real moves reflow the flow layout and mark unsaved data.
                if (from != to) {
                    recyclerView.requestLayout();
                    dataChanged = true;
                }
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int i) {
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back follows the same unsaved-changes check as the left topbar button.
        if (confirmUnsavedChanges()) return;
        super.onBackPressed();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if ("EVENT_UPDATE_TAGS".equals(action)) {
            // Another screen changed the tags, so the list is rebuilt from the controller with the
            // button chip in front.
            loadLabels();
            addNewLabelButton();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    private class LabelAdapter extends BaseItemDraggableAdapter<LabelNode, BaseViewHolder> {

        public LabelAdapter(List<LabelNode> data) {
            super(R.layout.item_contact_label_setting, data);
        }


        @Override
        protected void convert(final BaseViewHolder baseViewHolder, final LabelNode labelNode) {
            TextView createNewView = baseViewHolder.getView(R.id.create_new);
            TextView nameView = baseViewHolder.getView(R.id.name);
            // Label text plus count, e.g. tag "同事" with count 3 shows "同事(3)".
            String nameStr = labelNode.getPersonTag() + String.format("(%d)",labelNode.getCount());
            nameView.setText(nameStr);
            View deleteView = baseViewHolder.getView(R.id.delete);
            deleteView.setVisibility(editMode?View.VISIBLE:View.GONE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by object and notifies with the holder's current position, which
                    // stays right even after earlier deletes shifted items.
                    labelList.remove(labelNode);
                    notifyItemRemoved(baseViewHolder.getAdapterPosition());
                    recyclerView.requestLayout();
                    dataChanged = true;
                    if (labelList.isEmpty()) {
                    }
                }
            });
            View dragCoverView = baseViewHolder.getView(R.id.drag_cover);
            dragCoverView.setVisibility(editMode?View.VISIBLE:View.GONE);

            //设置按钮(头)
            if (labelNode.isNewLabelButton) {
                // The button chip shows only its create view whatever editMode is, so it can be
                // neither dragged nor deleted.
                dragCoverView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                createNewView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
                createNewView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(self, ContactCreateNewOrChangeSettingLabelAct.class);
                        // Create mode sends KEY_MODE 1 and no label data. Tapping an existing chip
                        // sends 0 plus that label's name and aids.
                        intent.putExtra("KEY_MODE", 1);
                        ActivityNavigator.startActivity(self, intent);
                    }
                });
            } else {
                if (editMode) {
                    nameView.setVisibility(View.VISIBLE);
                    createNewView.setVisibility(View.GONE);
                    // A recycled view may still hold a listener from a non-edit bind. Clearing it
                    // keeps it from opening the editor while editing.
                    nameView.setOnClickListener(null);
                } else {
                    // Outside edit mode, tapping a label opens the editor for it.
                    nameView.setVisibility(View.VISIBLE);
                    createNewView.setVisibility(View.GONE);
                    nameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(self, ContactCreateNewOrChangeSettingLabelAct.class);
                            intent.putExtra("KEY_MODE", 0);
                            intent.putExtra("KEY_LABEL_ORI_NAME", labelNode.getPersonTag());
                            intent.putExtra("KEY_LABEL_CONTAINS_AIDS", labelNode.getAids());
                            ActivityNavigator.startActivity(self, intent);
                        }
                    });
                }
            }

            // Set on every chip, but the button chip's name view is GONE, so only real labels
            // react to a long-press.
            nameView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    enterEditMode();
                    return true;
                }
            });
        }


    }
}
