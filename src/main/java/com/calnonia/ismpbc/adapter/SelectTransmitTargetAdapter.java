/*
 * Lists the targets a message can be forwarded to. Group models (type 2) show a multi-logo view.
 * CloudContact models fetch fresh contact data through the account cache and then draw a typed
 * person logo and name. convert tags the row with its model before starting the fetch, and
 * bindContact compares that tag when the callback arrives. A late callback therefore cannot draw
 * onto a row that has since been reused for another model.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.MultiLogoView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectTransmitTargetAdapter extends NormalPersonAdapter<AbsModel> {

    public SelectTransmitTargetAdapter(Context mContext, ArrayList<AbsModel> datas) {
        super(mContext, R.layout.item_select_transmit_target_layout, datas);
    }

    /**
     * Runs from the cache callbacks, possibly after the row has scrolled away.
     */
    private void bindContact(BaseViewHolder helper, CloudContact item) {
        // A recycled row that shows another model by now is left alone.
        if (helper.itemView.getTag(R.id.cus_person_logo) != item) {
            return;
        }
        CusPersonLogoView logoView = helper.getView(R.id.cus_person_logo);
        // The contact type is the third "_"-separated part of the model UID. For example, "x_y_3"
        // gives 3, and fewer than three parts gives 0. A non-numeric third part makes parseInt
        // throw.
        String[] modelUidSplit = item.getModelUid().split("_");
        int type = modelUidSplit.length > 2 ? Integer.parseInt(modelUidSplit[2]) : 0;
        logoView.bindContactWithType(item, type);
        TextView tv_name = helper.getView(R.id.name);
        tv_name.setText(item.getName());
    }

    @Override
    public void convert(final BaseViewHolder helper, final AbsModel model) {
        super.convert(helper, model);
        // This tag must be set before the fetch below starts, since bindContact compares against
        // it.
        helper.itemView.setTag(R.id.cus_person_logo, model);
        CircularImage logo = helper.getView(R.id.logo);
        logo.setVisibility(View.GONE);
        CusPersonLogoView logoNew = helper.getView(R.id.cus_person_logo);
        MultiLogoView groupLogo = helper.getView(R.id.logo_multi);
        if (model.getModelType() == 2) {
            groupLogo.setVisibility(View.VISIBLE);
            groupLogo.setImage(model.getMultiLogos());
            logoNew.setVisibility(View.GONE);
        } else {
            groupLogo.setVisibility(View.GONE);
            logoNew.setVisibility(View.VISIBLE);
            // Only CloudContact models are fetched and bound. Other non-group models keep the
            // visible person logo without binding it here.
            if (model instanceof CloudContact)
                EntityCacheController.switchAccountCache().fetchModelFromServer(CloudContact.class, model.getId(), false, new EntityCacheController.AbsCacheCallback<CloudContact>() {
                    @Override
                    public void onError(String msg) {
                        // On a fetch error, the name and logo come from the locally cached copy
                        // when one exists.
                        CloudContact c = EntityCacheController.switchAccountCache().getModelById(CloudContact.class, model.getId());
                        if (c != null) {
                            ((CloudContact) model).setName(c.getName());
                            ((CloudContact) model).setLogo(c.getLogo());
                        }
                        bindContact(helper, (CloudContact) model);
                    }

                    @Override
                    public void onNotCached() {
                        bindContact(helper, (CloudContact) model);
                    }

                    @Override
                    public void onLoaded(CloudContact cacheableObj, boolean fromCache, JSONObject responseObj) {
                        // The fetched name and logo are written into the list's own model object,
                        // so later binds of this row reuse them.
                        if (cacheableObj != null) {
                            ((CloudContact) model).setName(cacheableObj.getName());
                            ((CloudContact) model).setLogo(cacheableObj.getLogo());
                        }
                        bindContact(helper, (CloudContact) model);
                    }
                });
        }
    }
}
