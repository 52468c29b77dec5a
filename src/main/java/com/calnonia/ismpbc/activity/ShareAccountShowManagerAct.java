/*
 * Shows and edits the list of share-account managers passed in through the intent. The rows are
 * drawn by a RecyclerView adapter built on the same managers list, and a fixed contact ordering
 * sorts that list. Tapping the add frame opens a picker with a cap of 5, and its result under
 * request code 199 replaces the list. Each row's dismiss button asks for confirmation, removes the
 * contact locally and, when a positive share-account id is known, calls the server to revoke it.
 * The confirm button hands the list back to the caller only when it is non-empty.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.PersonPageHelper;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareAccountShowManagerAct extends BaseActivity {
    /**
     * One list object is handed to the adapter, the picker intent, the result intent and the
     * dismiss handler. Every edit changes this object in place rather than replacing it, because
     * the adapter was constructed with it.
     */
    private ArrayList<CloudContact> managers = new ArrayList();
    private ShareAccountShowManagerAct.ManagerAdapter managerAdapter;
    private TextView countText;
    /**
     * Stays zero when the bundle lacks the key, since getLong defaults to 0. Zero or below makes
     * the dismiss handler skip the server call.
     */
    private long shareAccountId;

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            shareAccountId = bundle.getLong("SHAREACCOUNT_ID");
            // A missing key gives null and an empty list adds nothing, so the managers list then
            // starts empty.
            ArrayList list = (ArrayList) bundle.getSerializable("SHOW_MANAGER_LIST");
            if (list != null && list.size() > 0) {
                this.managers.addAll(list);
            }
        }

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_watch_room_add_manager;
    }

    private void updateManagerCount() {
        // The %d is filled with the current list size, so three managers show (3). The rows are
        // redrawn afterwards.
        this.countText.setText(String.format("分享号管理员最多可设置5人, 当前管理员(%d)", this.managers.size()));
        this.managerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void bindViews(View view) {
        this.initTopbar();
        this.findViewById(R.id.add_manager_frame).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(self, ShareAccountAddManagerListAct.class);
                // The picker receives the cap of 5. The current managers go under SELECTED_LIST
                // only when the list is non-empty.
                intent.putExtra("SELECTED_NUM", 5);
                if (managers.size() > 0) {
                    intent.putExtra("SELECTED_LIST", managers);
                }

                // Request code 199 is the one matched in onActivityResult.
                ActivityNavigator.startForResult(self, intent, 199);
            }
        });
        this.countText = (TextView) this.findViewById(R.id.manager_count_text);
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.self));
        this.managerAdapter = new ShareAccountShowManagerAct.ManagerAdapter(this.managers);
        recyclerView.setAdapter(this.managerAdapter);
        // The count and first redraw run before sortManagers, which then reorders the list in
        // place.
        this.updateManagerCount();
        this.sortManagers();
    }

    private void initTopbar() {
        Topbar topbar = (Topbar) this.findViewById(R.id.topbar);
        topbar.setButtonsVisibility(true, false, true);
        topbar.setTitle("添加管理员");
        RelativeLayout rightArea = topbar.getButtonContainer(Topbar.POSITION_RIGHT);
        // The default right-side buttons are removed, so the custom confirm label is the area's
        // only child.
        rightArea.removeAllViews();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView confirmView = new TextView(this);
        confirmView.setText("确定");
        confirmView.setTextColor(this.self.getResources().getColor(R.color.white));
        confirmView.setBackgroundResource(R.drawable.cus_rect_1da7ac_radius25_right_area);
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
        // The 52x25 dp size and the 15 dp margin are converted to pixels, so the button scales
        // with screen density.
        confirmView.setHeight(ScreenUtil.dp2px(this, 25.0F));
        confirmView.setWidth(ScreenUtil.dp2px(this, 52.0F));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, ScreenUtil.dp2px(this, 15.0F), 0);
        confirmView.setLayoutParams(params);
        rightArea.addView(confirmView);
        topbar.setmListener(new Topbar.TopbarListener() {
            public void onRightClick(View view) {
                // With an empty list no result is set, so the caller gets Android's default
                // canceled result with no data.
                if (managers.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("RETURN_SELECTED_LIST", managers);
                    setResult(RESULT_OK, intent);
                }

                finish();
            }

            public void onLeftClick(View view) {
                finish();
            }

            public void onCenterClick(View view) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any returned data under 199 whose list is non-empty
        // replaces the managers. An empty or missing selection keeps the current managers.
        if (data != null) {
            switch (requestCode) {
                case 199:
                    ArrayList selected = (ArrayList) data.getSerializableExtra("RETURN_SELECTED_LIST");
                    if (selected != null && selected.size() > 0) {
                        // Clear followed by addAll keeps the same list object the adapter was
                        // given.
                        this.managers.clear();
                        this.managers.addAll(selected);
                        this.managerAdapter.notifyDataSetChanged();
                    }
            }

        }
    }

    private Comparator<CloudContact> managerComparator;

    private void sortManagers() {
        // The comparator is built once on first use and then reused.
        if (this.managerComparator == null) {
            // new friends first, then frequent contacts, contact type, non-blocked, and letters before other initials
            this.managerComparator = new Comparator<CloudContact>() {
                public int compare(CloudContact contact, CloudContact other) {
                    if (contact instanceof CloudContact && other instanceof CloudContact) {
                        if (contact.isMarkAsNewFriend() && !other.isMarkAsNewFriend()) {
                            return -1;
                        }

                        if (!contact.isMarkAsNewFriend() && other.isMarkAsNewFriend()) {
                            return 1;
                        }
                    }

                    // Each key is tried only when all earlier keys tie. For example, two non-new
                    // contacts where only one is often-used put the often-used one first. A
                    // contact type above zero comes before type zero, non-blocked comes before
                    // blocked, and the higher type wins after that.
                    if (contact.isOften() != other.isOften()) {
                        return contact.isOften() ? -1 : 1;
                    } else if (contact.getContactType() > 0 && other.getContactType() == 0) {
                        return -1;
                    } else if (contact.getContactType() == 0 && other.getContactType() > 0) {
                        return 1;
                    } else if (contact.isBlack() && !other.isBlack()) {
                        return 1;
                    } else if (!contact.isBlack() && other.isBlack()) {
                        return -1;
                    } else if (contact.getContactType() < other.getContactType()) {
                        return 1;
                    } else if (contact.getContactType() > other.getContactType()) {
                        return -1;
                    } else if ((contact.getTopChar() >= 'A' && contact.getTopChar() <= 'Z') || other.getTopChar() < 'A' || other.getTopChar() > 'Z') {
                        if ((other.getTopChar() >= 'A' && other.getTopChar() <= 'Z') || contact.getTopChar() < 'A' || contact.getTopChar() > 'Z') {
                            if (contact.getTopChar() > other.getTopChar()) {
                                return 1;
                            } else {
                                // When both initials are letters or both are not, raw character
                                // order decides. 'C' against 'A' gives 1, and equal initials give
                                // 0.
                                return contact.getTopChar() < other.getTopChar() ? -1 : 0;
                            }
                        } else {
                            return -1;
                        }
                    } else {
                        return 1;
                    }
                }
            };
        }

        // Sorts the shared managers list in place.
        Collections.sort(this.managers, this.managerComparator);
    }

    /**
     * Binds each contact's avatar, name and dismiss button to one row of the item layout.
     */
    private class ManagerAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {
        public ManagerAdapter(List<CloudContact> list) {
            super(R.layout.item_watch_room_manager_list, list);
        }

        protected void convert(BaseViewHolder holder, CloudContact contact) {
            // A final copy is kept so the click listeners below can capture the contact.
            final CloudContact item = contact;
            CusPersonLogoView logoView = (CusPersonLogoView) holder.getView(R.id.logo);
            logoView.bindContact(contact);
            logoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping the avatar opens that contact's personal page by account id.
                    PersonPageHelper.openPersonPage(self, item.getAccountId());
                }
            });
            ((TextView) holder.getView(R.id.name)).setText(contact.getName());
            holder.getView(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    (new EditDialog.DialogBuilder(self)).setMessage("是否要解除 " + item.getName() + " 的客厅管理员权限？").setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
                        public void onClick(DialogInterface dialogInterface, View view) {
                            // The contact is removed by object from the shared list, and then the
                            // rows are redrawn.
                            managers.remove(item);
                            managerAdapter.notifyDataSetChanged();
                            // The server is called only for a positive share-account id. The null
                            // third argument passes no callback.
                            if (shareAccountId > 0L) {
                                AldeRioApi.removeManager(shareAccountId, contact.getAccountId(), null);
                            }

                        }
                    }).create().show();
                }
            });
        }
    }
}
