package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.TypeAndTagHomeListAct;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.presenter.JoinAndQuitHomePresenter;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.List;

/**
 * Homes of a type (and tag): each home a row (type 1300) with logo, name and description; a tap
 * enters the home. Subclasses add more row types in initItemTypes. A label tap opens the homes of
 * that label.
 */
public class BaseTypeAndTagHomeAdapter extends BaseMultiItemQuickAdapter<AldeRioInfo, BaseViewHolder> {

    public static final int TYPE_HOME = 1300;

    protected Context context;
    protected String tag;
    /** 0 the full list; 1 the short overview list, where rows leave the description out. */
    protected int listMode;

    public BaseTypeAndTagHomeAdapter(List<AldeRioInfo> data) {
        super(data);
        initItemTypes();
    }

    /** Registers the row layouts; subclasses add theirs, then call this. */
    public void initItemTypes() {
        addItemType(TYPE_HOME, R.layout.item_type_and_tag_home);
    }

    /** A home from the list carries no row type of its own: it is a home row. */
    @Override
    protected int getDefItemViewType(int position) {
        AldeRioInfo item = mData.get(position);
        if (item != null && item.getItemType() == 0) {
            item.setItemType(TYPE_HOME);
        }
        return super.getDefItemViewType(position);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, final AldeRioInfo item) {
        ImageView logo = helper.getView(R.id.home_logo);
        TextView name = helper.getView(R.id.home_name);
        TextView des = helper.getView(R.id.home_des);
        name.setText(TextUtils.isEmpty(item.getNameAddSuffix()) ? item.getName() : item.getNameAddSuffix());
        if (listMode == 1 || TextUtils.isEmpty(item.getDes())) {
            des.setVisibility(View.GONE);
        } else {
            des.setVisibility(View.VISIBLE);
            des.setText(item.getDes());
        }
        ImageLoader2.getInstance().loadImage(context(), logo, ImageUrlUtil.getImageUrl(item.getLogo()));
        helper.getView(R.id.home_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context() instanceof BaseActivity) {
                    JoinAndQuitHomePresenter.enterHome((BaseActivity) context(), item.getId());
                }
            }
        });
    }

    private Context context() {
        return context != null ? context : mContext;
    }

    /** Opens the homes of a type that carry the label. */
    public void onLabelClick(int type, String keyword) {
        Intent intent = new Intent(context(), TypeAndTagHomeListAct.class);
        intent.putExtra("type", type);
        intent.putExtra("tag", keyword);
        ActivityNavigator.startActivity(context(), intent);
    }
}
