/*
 * Shows CloudContact rows with a name, an avatar and a checkbox for picking friends, and keeps the
 * checked state in a map keyed by row position. The map exists because recycled row views cannot
 * hold state. setPositionChecked records a choice and redraws the list; getCheckedStates hands the
 * live map to callers.
 */
package app.account2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import app.config.ServerUrls;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ContactSelectAdapter extends AbsViewHolderAdapter<CloudContact> {

    // 用来控制CheckBox的选中状况
    private HashMap<Integer, Boolean> isSelected;

    public ContactSelectAdapter(Context ctx) {
        super(ctx);
        context = ctx;
        isSelected = new HashMap<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_verifition_friend;
    }

    @Override
    public void convert(BaseViewHodler viewHodler, CloudContact item) {
        ImageView logo = viewHodler.getView(R.id.iv_icon);
        TextView tv_showNum = viewHodler.getView(R.id.tv_showNum);
        TextView tv_title = viewHodler.getView(R.id.tv_title);
        CheckBox cb = viewHodler.getView(R.id.cb_select_contact_check);
        tv_title.setText(item.getName());
        ImageLoader2.getInstance().loadImage(context, logo, ImageUrlUtil.buildImageUrl(item.getLogo(), ServerUrls.domainUrl));
        int position = getPosition();
        // A missing key counts as unchecked. State follows the position, not the contact, so
        // reordering the list keeps checks on the same rows.
        if (isSelected.containsKey(position) && isSelected.get(position)) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
    }

    /**
     * Returns the map itself, so a caller's edits show after the next redraw.
     */
    public HashMap<Integer, Boolean> getCheckedStates() {
        return isSelected;
    }

    public void setPositionChecked(int position, boolean checked) {
        isSelected.put(position, checked);
        notifyDataSetChanged();
    }

}
