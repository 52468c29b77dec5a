/*
 * Lets the user choose who can see an item (everyone, nobody, only chosen friends, or everyone
 * except chosen friends) and returns that choice to the caller. bindViews reads the starting
 * privacy value and id strings from the intent, marks the matching option and calls setupAdapters.
 * setupAdapters builds two checkbox lists over the same person tags, each with a footer that opens
 * a contact picker. Tag taps and picker results add ids to blackSelectedIds or whiteSelectedIds
 * and names to the name strings, while the option rows switch privacy between 1 and 2 and clear
 * the other list's ids. When the right button is tapped, joinAids and dedupeShowName flatten and
 * dedupe these into comma strings that become the activity result, and an event-bus tag update
 * rebuilds both lists from scratch.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LookPermissionsActivity extends BaseActivity implements View.OnClickListener {
    private Topbar topbar;
    private RelativeLayout noSeeLayout;  //不可见 黑名单
    private RelativeLayout canSeeLayout; //部分可见 白名单
    private RecyclerView blackRecycler;
    private RecyclerView whiteRecycler;
    private ImageView publicIcon;//对所有好友可见
    private ImageView privateIcon;//对所有好友隐藏
    private ImageView portionIcon;//部分好友可见
    private ImageView notLookIcon;//部分好友不可见
    private ImageView secretIcon;//设为部分好友可见图标
    private ImageView noSeeIcon;
    private LinearLayout recycleBg1; //显示对部分好友是否可见的背景
    /**
     * Seeded from the intent in bindViews and then flipped by the partial-visible row, so it is
     * true while the white list is expanded. When the caller passes true, the first tap on that
     * row collapses the list.
     */
    private boolean isCanSee;//标识是否显示白名单
    /**
     * Starts false and is true while the black list is expanded; onClick flips it.
     */
    private boolean isNoSee;
    /**
     * Like whiteAids, it is read only in bindViews to choose which option icon shows at start.
     */
    private String blackAids; //不会展示的好友
    private String whiteAids;
    /**
     * Both adapters hold this same list, so tag index i is adapter position i and key i in each
     * adapter's checkedStates.
     */
    private ArrayList<PersonTagStateController.PersonTagNode> tagNodes;
    private LookPermissionBlackAdapter blackAdapter;
    private LookPermissionWhiteAdapter whiteAdapter;
    /**
     * Overwritten in bindViews from the intent, where a missing extra gives 0.
     */
    private int type = -1;//为 1 时隐藏私密选项
    /**
     * Holds both tag aids strings, which may themselves contain commas, and single contact account
     * ids. joinAids splits on commas, which flattens the two kinds into one id list.
     */
    private List<String> whiteSelectedIds ;
    private List<String> blackSelectedIds ;
    /**
     * Each footer passes its own code to startActivityForResult, and onActivityResult branches on
     * it to tell which list the picked contacts belong to.
     */
    private int blackRequestCode = 100;
    private int whiteRequestCode = 101;
    /**
     * joinAids resets and rebuilds this for whichever list it is given, and it is returned under
     * BLACKAIDS whether the ids came from the black or the white list.
     */
    private String blackAidsResult = "";
    /**
     * 1 or 2 when set by onClick. The public and partial-invisible options set 1, and the private
     * and partial-visible options set 2.
     */
    private int privacy;
    private TextView blackFooterTitle;
    private TextView blackNameText;
    private TextView whiteFooterTitle;
    private TextView whiteNameText;
    /**
     * The comma-separated names returned as showName. Tag taps rebuild it as picked names plus
     * checked tag member names.
     */
    private String showName = "";
    private String nameText = ""; //选择联系人后在底部显示的名称
    private String blackNames = ""; //不可见时候选择的名称
    private String whiteNames = ""; //可见时候选择的名称

    /**
     * The contacts from the last picker result. They go back to the picker as KEY_SELECTED, and
     * their ids are removed from the selected ids when a new pick replaces them.
     */
    private ArrayList<CloudContact> blackContacts;
    private ArrayList<CloudContact> whiteContacts;

    /*
     * 名称去重后用空格连接
     * */
    public static String joinUniqueNames(String blackOrWhiteNames) {
        // String.split drops trailing empty strings, so "Ann,Bob,Ann," gives [Ann, Bob, Ann] and
        // "," gives an empty array.
        String names[] = blackOrWhiteNames.split(",");
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            // Linear scan of the names kept so far. The first spelling of a name wins and order is
            // preserved, so [Ann, Bob, Ann] becomes [Ann, Bob].
            boolean isNewUnique = true;
            for (int j = 0; j < list.size(); j++) {
                if (names[i].equals(list.get(j)) ) {
                    isNewUnique = false;
                    break;
                }
            }
            if(isNewUnique){
                list.add(names[i]);
            }
        }
        StringBuffer sb = new StringBuffer();
        for (String name : list) {
            sb.append(name + " ");
        }
        // Each name adds a trailing space, so for "Ann Bob " end is 7 and the result is "Ann Bob".
        // An empty input splits to [""], builds " " and returns "". An input of only commas builds
        // nothing, so end is -1 and "" is returned.
        int end = sb.lastIndexOf(" ");
        return end < 0 ? "" : sb.substring(0, end);
    }

    //置空所有标签展示
    private void hideAllIcons() {
        publicIcon.setVisibility(View.GONE);
        privateIcon.setVisibility(View.GONE);
        portionIcon.setVisibility(View.GONE);
        notLookIcon.setVisibility(View.GONE);
    }

    //选中标签下的人名，每个名称后跟逗号
    private String checkedTagNames(Map<Integer, Boolean> states) {
        String names = "";
        for (int i = 0; i < tagNodes.size(); i++) {
            // Boolean.TRUE.equals treats a missing key the same as unchecked. The key is the tag's
            // index in tagNodes.
            if (Boolean.TRUE.equals(states.get(i))) {
                names = names + tagMemberNames(tagNodes.get(i).getAids());
            }
        }
        return names;
    }

    /**
     * The names of the contacts whose id text appears in a tag's aids string, each followed by a
     * comma, so the line ends with one. A tag with empty aids gives an empty line.
     */
    private static String tagMemberNames(String aids) {
        String names = "";
        if (TextUtils.isEmpty(aids)) {
            return names;
        }
        // Looks up all stored contacts on each call, so every tag row bound and every tag tap
        // repeats this lookup. A null map yields an empty string.
        HashMap<Long, CloudContact> allContactMap = ContactHelper.getContactMap(BaseApplication.getContext());
        if (allContactMap != null) {
            // Names come out in the map's key iteration order, not in the order the ids appear in
            // aids.
            for (long aid : allContactMap.keySet()) {
                if (aids.contains(aid + "")) {
                    names = names + allContactMap.get(aid).getName() + ",";
                }
            }
        }
        return names;
    }

    //去重的方法
    private List distinct(List list) {
        // HashSet.add returns false for an element already seen, so only first occurrences are
        // copied, in their original order.
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }

    /*
     * 加载数据的方法
     * */
    public void setupAdapters() {
        // Rebuilds everything from the current tags. The selected ids, the picked names and
        // contacts, and the checkbox states are all dropped, but blackAidsResult and privacy keep
        // their values.
        tagNodes = PersonTagStateController.getInstance().getAllNodes();
        blackSelectedIds = new ArrayList<String>();
        whiteSelectedIds = new ArrayList<String>();
        blackNames = "";
        whiteNames = "";
        showName = "";
        nameText = "";
        blackContacts = null;
        whiteContacts = null;
        // Both adapters are built over the same tagNodes list, each with its own fresh
        // checkedStates.
        blackAdapter = new LookPermissionBlackAdapter(this, tagNodes);
        whiteAdapter = new LookPermissionWhiteAdapter(this, tagNodes);
        View blackFootView = LayoutInflater.from(this).inflate(R.layout.activity_seepermission_black_footview, null);
        LinearLayout blackLayout = blackFootView.findViewById(R.id.act_seepermission_footview_bg);
        blackFooterTitle = blackFootView.findViewById(R.id.act_seepermission_footview_title);
        // Without picked names the title gets 15dp of vertical padding. onActivityResult sets it
        // to 0 while a name line is shown, so the footer keeps a similar height.
        blackFooterTitle.setPadding(0, ScreenUtil.dp2px(this, 15.0F), 0, ScreenUtil.dp2px(this, 15.0F));

        blackNameText = blackFootView.findViewById(R.id.act_seepermission_footview_name);
        // The next setOnClickListener replaces this one, so footer taps open the contact picker
        // and do not reach this activity's onClick.
        blackLayout.setOnClickListener(this);
        blackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LookPermissionsActivity.this,SelectContactListPublicAct.class);
                // blackContacts is null until the first pick, so the picker opens with no
                // preselection the first time.
                intent.putExtra("KEY_SELECTED",blackContacts);
                startActivityForResult(intent,blackRequestCode);
            }
        });
        // The footer is placed after the tag rows, so positions 0 to size-1 in the item click
        // listener are tag rows.
        blackAdapter.addFooterView(blackFootView);


        View whiteFootView = LayoutInflater.from(this).inflate(R.layout.activity_seepermission_white_footview, null);
        LinearLayout whiteLayout = whiteFootView.findViewById(R.id.act_seepermission_footview_bg);
        whiteFooterTitle = whiteFootView.findViewById(R.id.act_seepermission_footview_title);
        whiteFooterTitle.setPadding(0, ScreenUtil.dp2px(this, 15.0F), 0, ScreenUtil.dp2px(this, 15.0F));
        whiteNameText = whiteFootView.findViewById(R.id.act_seepermission_footview_name);
        whiteLayout.setOnClickListener(this);

        whiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LookPermissionsActivity.this,SelectContactListPublicAct.class);
                intent.putExtra("KEY_SELECTED",whiteContacts);
                startActivityForResult(intent,whiteRequestCode);
            }
        });
        whiteAdapter.addFooterView(whiteFootView);

        // Both recyclers must already be bound in bindViews, because this method runs from there
        // after they are found.
        whiteRecycler.setAdapter(whiteAdapter);
        blackRecycler.setAdapter(blackAdapter);
        blackAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is an adapter position. When its holder is not found the checkbox
                // is not toggled and no id changes, but showName and blackAidsResult are still
                // recomputed below.
                RecyclerView.ViewHolder viewHolderForAdapterPosition = blackRecycler.findViewHolderForAdapterPosition(position);
                if (viewHolderForAdapterPosition != null && viewHolderForAdapterPosition instanceof BaseViewHolder) {
                    // Setting the checkbox fires the listener added in convert, which writes the
                    // new state into checkedStates. checkedTagNames reads that map just after.
                    CheckBox cb = ((BaseViewHolder) viewHolderForAdapterPosition).getView(R.id.item_seepermission_iv_cb);
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                        // List.remove(Object) removes one equal string. If the same aids string
                        // was added twice, one copy stays.
                        blackSelectedIds.remove(tagNodes.get(position).getAids());
                    } else {
                        cb.setChecked(true);
                        blackSelectedIds.add(tagNodes.get(position).getAids());
                    }
                }
                // The names of every checked tag, each followed by a comma. dedupeShowName later
                // splits on commas, and the trailing empty piece is dropped there.
                showName = blackNames + checkedTagNames(blackAdapter.checkedStates);
                // blackAidsResult is refreshed on every tap, so it reflects the last list touched
                // even before the right button is tapped.
                joinAids(blackSelectedIds);
            }
        });

        whiteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecyclerView.ViewHolder viewHolderForAdapterPosition = whiteRecycler.findViewHolderForAdapterPosition(position);
                if (viewHolderForAdapterPosition != null && viewHolderForAdapterPosition instanceof BaseViewHolder) {
                    CheckBox cb = ((BaseViewHolder) viewHolderForAdapterPosition).getView(R.id.item_seepermission_iv_cb);
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                        whiteSelectedIds.remove(tagNodes.get(position).getAids());
                    } else {
                        cb.setChecked(true);
                        whiteSelectedIds.add(tagNodes.get(position).getAids());
                    }
                }
                // Same flow as the black list, but built from whiteNames and the white adapter's
                // checkbox states.
                showName = whiteNames + checkedTagNames(whiteAdapter.checkedStates);
                joinAids(whiteSelectedIds);
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_lookpermissions;
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed. onEventMainThread only receives tag
        // updates between these two calls.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View rootView) {
        topbar = (Topbar) findViewById(R.id.act_seepermissions_topbar);
        // type 1 hides the private row further below. privacy picks the initial icon and is
        // returned unchanged unless an option row is tapped.
        type = getIntent().getIntExtra("type", 0);
        privacy = getIntent().getIntExtra("privacy", 0);
        whiteAids = getIntent().getStringExtra("whiteAids");
        blackAids = getIntent().getStringExtra("blackAids");
        isCanSee = getIntent().getBooleanExtra("isCanSee", false); // 默认不可见


        topbar.setTitleConfig("谁可以看", true, false, true);
        topbar.setRightButton("完成", 4);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {
                Intent intent = new Intent();
                blackAidsResult = "";
                // Both calls rebuild blackAidsResult from scratch, so when both lists have ids the
                // black list's string is what gets returned.
                if (whiteSelectedIds != null && whiteSelectedIds.size() > 0) {
                    joinAids(whiteSelectedIds);
                }

                if (blackSelectedIds != null && blackSelectedIds.size() > 0) {
                    joinAids(blackSelectedIds);
                }
                // Each dedupeShowName call overwrites showName. The last non-empty source among
                // showName, blackNames and whiteNames, in that order, decides the returned name
                // string.
                if (!showName.equals("")) {
                    dedupeShowName(showName);
                }
                if (!blackNames.equals("")) {
                    dedupeShowName(blackNames);
                }

                if (!whiteNames.equals("")) {
                    dedupeShowName(whiteNames);
                }


                // The result carries the joined ids, the privacy value, the comma-joined names and
                // nameText, which is the space-joined names of the last contact pick.
                intent.putExtra("BLACKAIDS", blackAidsResult);
                intent.putExtra("privacy", privacy);
                intent.putExtra("showName", showName);
                intent.putExtra("nameTv", nameText);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCenterClick(View view) {

            }
        });
        noSeeLayout = (RelativeLayout) findViewById(R.id.act_seepermissions_rl_nosee);
        RelativeLayout publicLayout = (RelativeLayout) findViewById(R.id.act_seepermissions_rl_public);
        RelativeLayout privateLayout = findViewById(R.id.act_seepermissions_rl_private);
        canSeeLayout = (RelativeLayout) findViewById(R.id.act_seepermissions_rl_cansee);
        publicIcon = (ImageView) findViewById(R.id.act_seepermissions_ig_public);
        privateIcon = (ImageView) findViewById(R.id.act_seepermissions_ig_private);
        portionIcon = (ImageView) findViewById(R.id.act_seepermissions_ig_portion);
        notLookIcon = (ImageView) findViewById(R.id.act_seepermissions_ig_not_look);
        secretIcon = findViewById(R.id.act_seepermissions_secret);
        noSeeIcon = findViewById(R.id.act_seepermissions_nosee);

        recycleBg1 = findViewById(R.id.act_seepermissions_recycle_bg1);
        LinearLayout recycleBg2 = findViewById(R.id.act_seepermissions_recycle_bg2);


        noSeeIcon.setOnClickListener(this);
        secretIcon.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
        canSeeLayout.setOnClickListener(this);
        noSeeLayout.setOnClickListener(this);


        // Both recyclers need a layout manager before setupAdapters attaches their adapters.
        blackRecycler = (RecyclerView) findViewById(R.id.act_seepermissions_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        blackRecycler.setLayoutManager(layoutManager);

        whiteRecycler = (RecyclerView) findViewById(R.id.act_seepermissions_rv_cansee);
        LinearLayoutManager whiteLayout = new LinearLayoutManager(this);
        whiteRecycler.setLayoutManager(whiteLayout);

        // All four option icons start hidden, then at most one is shown below. A privacy value
        // outside these cases, or privacy 2 with ids and isCanSee false, leaves none shown.
        hideAllIcons(); //初始化先隐藏所有的状态标识

        //完全可见
        if (privacy == 1 && StringUtil.isEmpty(whiteAids) && StringUtil.isEmpty(blackAids)) {
            publicIcon.setVisibility(View.VISIBLE);

        } else if (privacy == 2 && StringUtil.isEmpty(whiteAids) && StringUtil.isEmpty(blackAids)) {  //完全不可见
            privateIcon.setVisibility(View.VISIBLE);
        } else if (privacy == 2 && isCanSee) { // 部分可见
            portionIcon.setVisibility(View.VISIBLE);
        } else if (privacy == 1 && !isCanSee) {//部分不可见
            notLookIcon.setVisibility(View.VISIBLE);
        }
        // Runs after the icons are set and after the recyclers have layout managers.
        setupAdapters();
        // type 1 removes the private option entirely. Any other value, including the default 0,
        // shows it.
        if (type == 1) {
            privateLayout.setVisibility(View.GONE);

        } else {
            privateLayout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as a cancelled picker, leave the previous pick in
        // place.
        if(resultCode == RESULT_OK && requestCode == blackRequestCode){
              // Replaces the ids and names of the previous pick with this one. Each name is
              // followed by a comma.
              if (blackContacts != null) {
                  // Removes only the contact ids of the previous pick, so tag ids added by tapping
                  // tag rows stay selected.
                  for (CloudContact old : blackContacts) {
                      blackSelectedIds.remove(String.valueOf(old.getAccountId()));
                  }
              }
              blackNames = "";
              // The picker returns the full new selection, not a delta, so the names string is
              // rebuilt from empty. A pick of Ann and Bob gives "Ann,Bob,".
              blackContacts = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_KEY_SELECTED");
             for(int i=0;i<blackContacts.size();i++){
                 CloudContact cloudContact = blackContacts.get(i);
                 blackSelectedIds.add(String.valueOf(cloudContact.getAccountId()));
                 String name = cloudContact.getName();
                 blackNames = blackNames+name+",";
             }
             // nameText is shared with the white footer, so it holds whichever list was picked
             // last. An empty pick empties it.
             nameText  = joinUniqueNames(blackNames);
             // With names, the name line shows and the title padding drops to 0. With an empty
             // pick, the line hides and the 15dp padding returns.
             if (!StringUtil.isEmpty(nameText)) {
                 blackNameText.setVisibility(View.VISIBLE);
                 blackNameText.setText(nameText);
                 blackFooterTitle.setPadding(0,ScreenUtil.dp2px(this,0.0F),0,ScreenUtil.dp2px(this,0.0F));
             }else{
                 blackNameText.setVisibility(View.GONE);
                 blackFooterTitle.setPadding(0,ScreenUtil.dp2px(this,15.0F),0,ScreenUtil.dp2px(this,15.0F));
             }

        }

        // Mirrors the black branch for the white footer. It writes whiteNames and the same shared
        // nameText.
        if(resultCode == RESULT_OK && requestCode == whiteRequestCode){
            if (whiteContacts != null) {
                for (CloudContact old : whiteContacts) {
                    whiteSelectedIds.remove(String.valueOf(old.getAccountId()));
                }
            }
            whiteNames = "";
            whiteContacts = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_KEY_SELECTED");
            for(int i=0;i<whiteContacts.size();i++){
                CloudContact cloudContact = whiteContacts.get(i);
                whiteSelectedIds.add(String.valueOf(cloudContact.getAccountId()));
                String name = cloudContact.getName();
                whiteNames = whiteNames+name+",";
            }

            // For whiteNames "Ann,Bob,Ann," nameText becomes "Ann Bob".
            nameText  = joinUniqueNames(whiteNames);
            if (!StringUtil.isEmpty(nameText)) {
                whiteNameText.setVisibility(View.VISIBLE);
                whiteNameText.setText(nameText);
                whiteFooterTitle.setPadding(0,ScreenUtil.dp2px(this,0.0F),0,ScreenUtil.dp2px(this,0.0F));
            }else{
                whiteNameText.setVisibility(View.GONE);
                whiteFooterTitle.setPadding(0,ScreenUtil.dp2px(this,15.0F),0,ScreenUtil.dp2px(this,15.0F));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Picking the partial-invisible mode first clears the white tag selection and unchecks
            // every white checkbox. whiteContacts and whiteNames are left as they are.
            case R.id.act_seepermissions_rl_nosee://隐藏
                whiteSelectedIds.clear();
                for (int i = 0; i < tagNodes.size(); i++) {
                    whiteAdapter.checkedStates.put(i, false);
                }

                whiteAdapter.notifyDataSetChanged();
                hideAllIcons();
                // Each tap toggles the black list open or closed and rotates the arrow. Opening it
                // also resets the other arrow and marks the white list as closed.
                if (!isNoSee) { //false
                    noSeeIcon.animate().setDuration(500).rotation(180).start();
                    blackRecycler.setVisibility(View.VISIBLE);
                    whiteRecycler.setVisibility(View.GONE);
                    recycleBg1.setVisibility(View.VISIBLE);
                    secretIcon.animate().setDuration(500).rotation(0).start();
                    isNoSee = true;
                    isCanSee = false;
                } else if (isNoSee) {  //true
                    noSeeIcon.animate().setDuration(500).rotation(0).start();
                    // Collapsing only hides the list and clears the footer name text. The black
                    // ids, names and checkbox states picked so far stay.
                    blackRecycler.setVisibility(View.GONE);
                    recycleBg1.setVisibility(View.GONE);
                    blackNameText.setText("");
                    isNoSee = false;
                }
                // The partial-invisible icon and privacy 1 are set on every tap, whether the list
                // was opened or collapsed.
                notLookIcon.setVisibility(View.VISIBLE);
                privacy = 1;
                break;
            // Clears both id lists but leaves checkbox states, picked names and expanded lists as
            // they are.
            case R.id.act_seepermissions_rl_public://可见
                blackSelectedIds.clear();
                whiteSelectedIds.clear();
                hideAllIcons();
                publicIcon.setVisibility(View.VISIBLE);
                privacy = 1;
                break;

            // Same clearing as the public option, with privacy 2 as the value returned.
            case R.id.act_seepermissions_rl_private://隐藏
                blackSelectedIds.clear();
                whiteSelectedIds.clear();
                hideAllIcons();
                privateIcon.setVisibility(View.VISIBLE);
                privacy = 2;
                break;
            // Mirror of the partial-invisible row. It clears the black selection and checkboxes,
            // toggles the white list, and always leaves privacy 2 with the partial-visible icon.
            case R.id.act_seepermissions_rl_cansee:
                blackSelectedIds.clear();

                for (int i = 0; i < tagNodes.size(); i++) {
                    blackAdapter.checkedStates.put(i, false);
                }
                blackAdapter.notifyDataSetChanged();
                hideAllIcons();
                // Opening the white list closes the black one and resets its arrow. Collapsing
                // only empties the white footer's name text.
                if (!isCanSee) { //false
                    secretIcon.animate().setDuration(500).rotation(180).start();
                    whiteRecycler.setVisibility(View.VISIBLE);
                    blackRecycler.setVisibility(View.GONE);
                    recycleBg1.setVisibility(View.VISIBLE);
                    noSeeIcon.animate().setDuration(500).rotation(0).start();
                    isCanSee = true;
                    isNoSee = false;

                } else if (isCanSee) {  //true
                    secretIcon.animate().setDuration(500).rotation(0).start();
                    whiteRecycler.setVisibility(View.GONE);
                    recycleBg1.setVisibility(View.GONE);
                    whiteNameText.setText("");
                    isCanSee = false;
                }
                portionIcon.setVisibility(View.VISIBLE);
                privacy = 2;
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(Intent event) {
        // Events of any other action are ignored.
        if (event == null)
            return;
        String action = event.getAction();
        if ("EVENT_UPDATE_TAGS".equals(action)) { //标签更新时候调用
            // Fired after tags change, for example after editing a label from the settings icon.
            // Rebuilding drops every current selection and picked name.
            setupAdapters();
        }
    }

    //把选中的aids去重后用逗号连接
    public void joinAids(List<String> selectedIds) {
        // Joins the list with commas and no trailing one. ["1,2","2,3","7"] gives "1,2,2,3,7".
        String aids = "";
        if (selectedIds != null) {
            for (int i = 0; i < selectedIds.size(); i++) {
                if (i == selectedIds.size() - 1) {
                    aids = aids + selectedIds.get(i);
                } else {
                    aids = aids + selectedIds.get(i) + ",";
                }
            }
        }

        // Splitting flattens tag strings and single ids alike, so the example becomes [1,2,2,3,7],
        // then [1,2,3,7] after distinct, then "1,2,3,7".
        String aidsArray[] = aids.split(",");
        ArrayList<String> strList = new ArrayList<String>(Arrays.asList(aidsArray));
        List newStrList = distinct(strList);
        // An empty or null list gives aids "", which splits to [""], so blackAidsResult ends up as
        // "".
        blackAidsResult = "";
        for (int i = 0; i < newStrList.size(); i++) {
            if (i == newStrList.size() - 1) {
                blackAidsResult = blackAidsResult + newStrList.get(i);
            } else {
                blackAidsResult = blackAidsResult + newStrList.get(i) + ",";
            }
        }
    }


    //把名称去重后用逗号连接
    public void dedupeShowName(String showName1) {
        // Trailing empty pieces are dropped by split, so "Ann,Bob,Ann," becomes [Ann, Bob, Ann]
        // and then showName "Ann,Bob".
        String showNameArray[] = showName1.split(",");
        ArrayList<String> showNameList = new ArrayList<String>(Arrays.asList(showNameArray));
        List newShowNameList = distinct(showNameList);
        // The parameter has its own name because this method writes the showName field. Callers
        // pass showName itself, blackNames or whiteNames.
        showName = "";
        for (int i = 0; i < newShowNameList.size(); i++) {
            if (i == newShowNameList.size() - 1) {
                showName = showName + newShowNameList.get(i);
            } else {
                showName = showName + newShowNameList.get(i) + ",";
            }
        }
    }

    /**
     * 唯一不可见
     */
    public class LookPermissionBlackAdapter extends BaseQuickAdapter<PersonTagStateController.PersonTagNode, BaseViewHolder> {

        private List<PersonTagStateController.PersonTagNode> tagList;
        /**
         * Maps a row's layout position to whether it is checked. convert reads it with unboxing,
         * so every tag position must hold a value, which initCheckStates provides.
         */
        private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

        public LookPermissionBlackAdapter(LookPermissionsActivity activity, List<PersonTagStateController.PersonTagNode> data) {
            super(R.layout.item_seepermissions_list__black_show, data);
            this.tagList = data;
            // Must run after tagList is set, because initCheckStates sizes the map from it.
            initCheckStates();
        }

        @Override
        protected void convert(final BaseViewHolder helper, final PersonTagStateController.PersonTagNode item) {
            // The position is captured when the row is bound. The checkbox listener writes to this
            // key until the holder is bound again.
            final int layoutPosition = helper.getLayoutPosition();
            final CheckBox cb = helper.getView(R.id.item_seepermission_iv_cb);
            TextView textView = helper.getView(R.id.item_seepermission_tv_name);
            TextView tv_nameshow = helper.getView(R.id.item_seepermission_tv_nameshow);
            ImageView rightIcon = helper.getView(R.id.item_seepermission_iv_setting);
            textView.setText(item.getPersonTag());


            //把这个标签下所有人名枚举出来
            tv_nameshow.setText(tagMemberNames(item.getAids()));
            // Opens the label editor in mode 0 with this tag's name and aids. The event-bus tag
            // update that may follow rebuilds this list.
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(LookPermissionsActivity.this.self, ContactCreateNewOrChangeSettingLabelAct.class);
                    intent.putExtra("KEY_MODE", 0);
                    intent.putExtra("KEY_LABEL_ORI_NAME", item.getPersonTag());
                    intent.putExtra("KEY_LABEL_CONTAINS_AIDS", item.getAids());
                    ActivityNavigator.startActivity(LookPermissionsActivity.this.self, intent);
                }
            });
            // The checkbox ignores direct taps, so only the row click handler in setupAdapters
            // changes it.
            cb.setClickable(false);
            // Removes the listener left from an earlier binding first. Otherwise restoring this
            // row's state would write it under the old row's position.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(checkedStates.get(layoutPosition));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    checkedStates.put(layoutPosition, isChecked);
                }
            });


        }

        //初始化复选框状态
        public void initCheckStates() {
            // Marks each tag row unchecked. No key is added for the footer position.
            if (tagList.size() > 0) {
                for (int i = 0; i < tagList.size(); i++) {
                    checkedStates.put(i, false);
                }
            }
        }
    }

    /**
     * 唯一可见
     */
    public class LookPermissionWhiteAdapter extends BaseQuickAdapter<PersonTagStateController.PersonTagNode, BaseViewHolder> {

        private List<PersonTagStateController.PersonTagNode> tagList;
        /**
         * Same position-to-checked map as the black adapter, filled by initCheckStates and read in
         * convert and checkedTagNames.
         */
        private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

        public LookPermissionWhiteAdapter(LookPermissionsActivity activity, List<PersonTagStateController.PersonTagNode> data) {
            super(R.layout.item_seepermission_list_white_show, data);
            this.tagList = data;
            initCheckStates();
        }

        @Override
        protected void convert(final BaseViewHolder helper, final PersonTagStateController.PersonTagNode item) {
            final int layoutPosition = helper.getLayoutPosition();
            final CheckBox cb = helper.getView(R.id.item_seepermission_iv_cb);
            TextView textView = helper.getView(R.id.item_seepermission_tv_name);
            TextView tv_nameshow = helper.getView(R.id.item_seepermission_tv_nameshow);
            ImageView rightIcon = helper.getView(R.id.item_seepermission_iv_setting);
            textView.setText(item.getPersonTag());

            // Lists the names of the contacts whose ids appear in this tag's aids, each followed
            // by a comma.
            tv_nameshow.setText(tagMemberNames(item.getAids()));
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LookPermissionsActivity.this.self, ContactCreateNewOrChangeSettingLabelAct.class);
                    intent.putExtra("KEY_MODE", 0);
                    intent.putExtra("KEY_LABEL_ORI_NAME", item.getPersonTag());
                    intent.putExtra("KEY_LABEL_CONTAINS_AIDS", item.getAids());
                    ActivityNavigator.startActivity(LookPermissionsActivity.this.self, intent);
                }
            });
            // Same binding order as the black adapter: direct taps are disabled, the old listener
            // is cleared, the saved state is restored, then the new listener is attached.
            cb.setClickable(false);
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(checkedStates.get(layoutPosition));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    checkedStates.put(layoutPosition, isChecked);
                }
            });

        }

        //初始化复选框状态
        public void initCheckStates() {
            // Gives each tag index a false value so unboxing in convert does not meet a missing
            // key.
            if (tagList.size() > 0) {
                for (int i = 0; i < tagList.size(); i++) {
                    checkedStates.put(i, false);
                }
            }
        }
    }

}
