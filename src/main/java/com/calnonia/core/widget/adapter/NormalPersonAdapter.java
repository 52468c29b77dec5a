/*
 * Shows a list of AbsModel items, each row taken from a given layout or, without one, assembled in
 * code, and filled by convert. Filling goes in a fixed order: first the index divider, then the
 * name and logo unless a subclass takes them through useDegreeNameWidget, then the optional parts,
 * which only the listener fills. The adapter keeps two lists: getData() is what is shown, and
 * searchDataSource is the full list searches run over. A filter's result therefore replaces the
 * shown rows without losing the others. setData resets both lists, while publish changes only the
 * shown one and tells the filter callback.
 */
package com.calnonia.core.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.model.AbsModel;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusFameLayout;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ImageLoader2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List of people (or groups, channels) with logo and name, searchable: getFilter() keeps the
 * items whose name or pinyin contains the text, getOnlyFirstAlphaFilter() those under an index
 * letter. The screen may take over filling the name, the reputation and the swipe layout of a
 * row through OnAdapterDataFillingListener.
 */
public class NormalPersonAdapter<T extends AbsModel> extends BaseQuickAdapter<T, BaseViewHolder> implements Filterable {

    /** Lets the screen fill parts of a row itself; false leaves the part to the adapter. */
    public interface OnAdapterDataFillingListener<T> {
        default boolean onFillingContentView(BaseViewHolder helper, T item, TextView nameView) {
            return false;
        }

        default boolean onFillingReputation(BaseViewHolder helper, T item, CusFameLayout fameLayout) {
            return false;
        }

        default boolean onFillingSwipeLayout(BaseViewHolder helper, T item, SwipeLayout swipeLayout) {
            return false;
        }

        default boolean onFillingLogo(BaseViewHolder helper, T item, ImageView logoView) {
            return false;
        }

        default boolean onFillingLogoBottomIcon(BaseViewHolder helper, T item, ImageView iconView) {
            return false;
        }

        default boolean onFillingName(BaseViewHolder helper, T item, TextView nameView) {
            return false;
        }

        default boolean onFillingNameTailImg(BaseViewHolder helper, T item, ImageView tailView) {
            return false;
        }

        /** The section title of a row; previous is the item of the row before (null for the first). */
        default boolean onFillingSection(BaseViewHolder helper, T item, T previous, TextView sectionView) {
            return false;
        }

        default boolean onFillingLeftCheckBox(BaseViewHolder helper, T item, CheckBox checkBox) {
            return false;
        }

        default boolean onFillingDescription(BaseViewHolder helper, T item, TextView descriptionView) {
            return false;
        }
    }

    /** Told the items left after each filtering. */
    public interface OnFilterResultCallback<T> {
        void filterOk(List<T> results);
    }

    protected Context context;
    protected OnAdapterDataFillingListener<T> listener;
    protected OnFilterResultCallback<T> filterResultCallback;
    /** The text of the last search, for highlighting; empty without search. */
    protected String searchKey = "";
    /**
     * The list that filters read, kept apart from getData() so a narrowed result can be widened
     * again by a later search.
     */
    private List<T> searchDataSource = new ArrayList<T>();
    private int logoDp;
    private boolean smallStyle;
    private boolean singleSelection;

    /**
     * No layout id, so rows use the default row built in onCreateDefViewHolder.
     */
    public NormalPersonAdapter(Context context, List<T> data) {
        this(context, 0, data);
    }

    public NormalPersonAdapter(Context context, int layoutResId, List<T> data) {
        super(layoutResId, data);
        this.context = context;
        // Also sets mContext, the base adapter's field, so that field holds this context from
        // construction on.
        this.mContext = context;
        if (data != null) {
            // A copy: later changes to data do not reach the search list, so setData or
            // updateSearchDataSource must be called to refresh it.
            searchDataSource.addAll(data);
        }
    }

    public void setOnAdapterDataFillingListener(OnAdapterDataFillingListener<T> listener) {
        this.listener = listener;
    }

    public void setOnFilterResultCallback(OnFilterResultCallback<T> callback) {
        this.filterResultCallback = callback;
    }

    /** The full list that searches run over. */
    public void updateSearchDataSource(List<T> source) {
        // Copies the list, so the caller's later edits do not change what searches see; null
        // becomes an empty list, after which every search finds nothing.
        searchDataSource = source == null ? new ArrayList<T>() : new ArrayList<T>(source);
    }

    public List<T> getSearchDataSource() {
        // The live list, not a copy, so edits to it change what the next search covers.
        return searchDataSource;
    }

    public String getSearchKey() {
        return searchKey;
    }

    /** Shows the list (and searches in it from now on). */
    public void setData(List<T> data) {
        // getData() is the base adapter's shown list, cleared and refilled in place; the search
        // list is then replaced by a copy of the same items.
        getData().clear();
        if (data != null) {
            getData().addAll(data);
        }
        updateSearchDataSource(data);
        notifyDataSetChanged();
    }

    /** The size of the logos, dp; 0 keeps the layout's. */
    public void setLogoDp(int logoDp) {
        this.logoDp = logoDp;
    }

    /** The compact rows of pickers. */
    public void setSmallStyle(boolean smallStyle) {
        this.smallStyle = smallStyle;
    }

    public boolean isSmallStyle() {
        return smallStyle;
    }

    /** Only one row can be checked at a time. */
    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    public boolean isSingleSelection() {
        return singleSelection;
    }

    /**
     * Without a layout of its own, a row is a logo (in logo_frame, with the person logo beside it
     * for subclasses) and a name (or the name-and-degree widget) side by side, between a top and a
     * bottom line that subclasses show, over a delete button that lists with swiping rows reveal.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // A given layout is inflated by the base adapter; the rest of this method builds the
        // default row.
        if (mLayoutResId != 0) {
            return super.onCreateDefViewHolder(parent, viewType);
        }
        Context c = parent.getContext();
        float density = c.getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(c);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View lineTop = new View(c);
        lineTop.setId(R.id.line_top);
        lineTop.setVisibility(View.GONE);
        item.addView(lineTop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout row = new LinearLayout(c);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setId(R.id.content_frame);
        // 12 dp of side padding, with half of it top and bottom; the same 12 dp separates the logo
        // from the text.
        int pad = (int) (12 * density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        item.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        android.widget.FrameLayout logoFrame = new android.widget.FrameLayout(c);
        logoFrame.setId(R.id.logo_frame);
        CircularImage logo = new CircularImage(c);
        logo.setId(R.id.logo);
        // Both logos take the same 40 dp square in the frame, stacked one over the other.
        int size = (int) (40 * density);
        logoFrame.addView(logo, new android.widget.FrameLayout.LayoutParams(size, size));
        CusPersonLogoView personLogo = new CusPersonLogoView(c);
        personLogo.setId(R.id.cus_person_logo);
        personLogo.setVisibility(View.GONE);
        logoFrame.addView(personLogo, new android.widget.FrameLayout.LayoutParams(size, size));
        row.addView(logoFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(c);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Both name widgets are created; convert fills the plain name unless a subclass fills the
        // name-and-degree widget through useDegreeNameWidget.
        CusAutoSizeNameAndRelationDegreeView nameView = new CusAutoSizeNameAndRelationDegreeView(c);
        nameView.setId(R.id.nameView);
        texts.addView(nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(c);
        name.setId(R.id.name);
        name.setTextSize(16);
        texts.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the text column take all the width the logo leaves.
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textsParams.leftMargin = pad;
        row.addView(texts, textsParams);
        View lineBottom = new View(c);
        lineBottom.setId(R.id.line_bottom);
        lineBottom.setVisibility(View.GONE);
        item.addView(lineBottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // the row slides over a delete button where a list enables it (onFillingSwipeLayout)
        SwipeLayout swipe = new SwipeLayout(c);
        swipe.setId(R.id.swipe_layout);
        // Off by default, so plain lists never reveal the button.
        swipe.setSwipeEnabled(false);
        swipe.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView delete = new TextView(c);
        delete.setId(R.id.delete_button);
        delete.setText("删除");
        delete.setGravity(android.view.Gravity.CENTER);
        // The 72 dp button is added first and the row after it, so the row lies on top of the
        // button until swiped.
        swipe.addView(delete, new android.widget.FrameLayout.LayoutParams((int) (72 * density), ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.Gravity.END));
        swipe.addView(item, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The SwipeLayout is the holder's root view, so R.id.swipe_layout is found on the row
        // itself.
        return createBaseViewHolder(swipe);
    }

    /**
     * A row that holds the name-and-degree widget (R.id.nameView) and the person logo
     * (R.id.cus_person_logo) may be filled by a subclass through them: true means it did so.
     */
    protected boolean useDegreeNameWidget(T item, CusAutoSizeNameAndRelationDegreeView nameAndDegreeView, CusPersonLogoView logoView) {
        // Returns false here, so by default the plain name and logo views are filled.
        return false;
    }

    /** Shows the index letter of the item over the row when it differs from the preceding item's. */
    protected void fillDivider(BaseViewHolder holder, TextView dividerView, T item, T precedingItem) {
        // E.g. items with letters A, A, B show the divider on the first and third rows only; the
        // first row always shows it.
        char letter = item.getTopChar();
        if (precedingItem == null || precedingItem.getTopChar() != letter) {
            dividerView.setVisibility(View.VISIBLE);
            dividerView.setText(String.valueOf(letter));
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        // Views a row lacks come back as null and fail the instanceof checks, so each part is
        // skipped on layouts without it. The default row has no divider, section, check box, tail,
        // description or fame view.
        View dividerView = helper.getView(R.id.divider);
        if (dividerView instanceof TextView) {
            // The adapter position counts header views, so they are subtracted to index getData();
            // the bound check guards against a position past the data.
            int position = helper.getAdapterPosition() - getHeaderLayoutCount();
            T preceding = position > 0 && position - 1 < getData().size() ? getData().get(position - 1) : null;
            fillDivider(helper, (TextView) dividerView, item, preceding);
        }
        View degreeView = helper.getView(R.id.nameView);
        View personLogoView = helper.getView(R.id.cus_person_logo);
        // Only a row with both widgets asks the subclass; when the subclass fills them, the plain
        // name and logo are left alone.
        boolean degreeWidgetUsed = degreeView instanceof CusAutoSizeNameAndRelationDegreeView && personLogoView instanceof CusPersonLogoView
                && useDegreeNameWidget(item, (CusAutoSizeNameAndRelationDegreeView) degreeView, (CusPersonLogoView) personLogoView);
        View nameView = helper.getView(R.id.name);
        if (!degreeWidgetUsed && nameView instanceof TextView) {
            TextView name = (TextView) nameView;
            // onFillingContentView is asked first and onFillingName only if it declines; the
            // item's own name is set only when both decline.
            if (listener == null || !(listener.onFillingContentView(helper, item, name) || listener.onFillingName(helper, item, name))) {
                name.setText(item.getName());
            }
        }
        View logoView = helper.getView(R.id.logo);
        // Unless the listener fills the logo, it is loaded from the item's logo or cleared, so a
        // recycled row never keeps the previous item's picture.
        if (!degreeWidgetUsed && logoView instanceof ImageView && (listener == null || !listener.onFillingLogo(helper, item, (ImageView) logoView))) {
            if (!TextUtils.isEmpty(item.getLogo())) {
                ImageLoader2.getInstance().loadImage(context, (ImageView) logoView, item.getLogo());
            } else {
                ((ImageView) logoView).setImageDrawable(null);
            }
            // E.g. logoDp 48 on a density-3 screen gives 144 px. The params change only when the
            // width differs, so an unchanged size does not trigger another layout.
            if (logoDp > 0) {
                ViewGroup.LayoutParams params = logoView.getLayoutParams();
                int size = (int) (logoDp * context.getResources().getDisplayMetrics().density);
                if (params != null && params.width != size) {
                    params.width = size;
                    params.height = size;
                    logoView.setLayoutParams(params);
                }
            }
        }
        // Without a listener these parts are not touched at all, so they keep whatever the layout
        // or an earlier bind gave them.
        if (listener != null) {
            View sectionView = helper.getView(R.id.section);
            if (sectionView instanceof TextView) {
                int position = helper.getAdapterPosition() - getHeaderLayoutCount();
                T previous = position > 0 && position - 1 < getData().size() ? getData().get(position - 1) : null;
                // The previous item is found the same way as for the divider.
                listener.onFillingSection(helper, item, previous, (TextView) sectionView);
            }
            View checkBox = helper.getView(R.id.cb_select_contact_check);
            if (checkBox instanceof CheckBox) {
                listener.onFillingLeftCheckBox(helper, item, (CheckBox) checkBox);
            }
            View tail = helper.getView(R.id.name_tail);
            if (tail instanceof ImageView) {
                listener.onFillingNameTailImg(helper, item, (ImageView) tail);
            }
            View description = helper.getView(R.id.description);
            if (description instanceof TextView) {
                listener.onFillingDescription(helper, item, (TextView) description);
            }
        }
        View fameView = helper.getView(R.id.fame_container);
        if (fameView instanceof CusFameLayout && listener != null) {
            listener.onFillingReputation(helper, item, (CusFameLayout) fameView);
        }
        View swipeView = helper.getView(R.id.swipe_layout);
        if (swipeView instanceof SwipeLayout && listener != null) {
            listener.onFillingSwipeLayout(helper, item, (SwipeLayout) swipeView);
        }
    }

    private void publish(List<T> results) {
        // Replaces only the shown list; searchDataSource stays whole for the next search.
        getData().clear();
        getData().addAll(results);
        notifyDataSetChanged();
        // Told the same list that is now shown.
        if (filterResultCallback != null) {
            filterResultCallback.filterOk(results);
        }
    }

    private static boolean matches(AbsModel item, String key) {
        String name = item.getName();
        // The key arrives trimmed and lowercased, and names are lowercased with the same default
        // locale, so case does not matter.
        if (name != null && name.toLowerCase(Locale.getDefault()).contains(key)) {
            return true;
        }
        String pinyin = item.getSort_key();
        // Spaces are dropped from the pinyin so a key typed without them still matches; e.g. 'ab
        // cd' becomes 'abcd' and matches 'bc'.
        return pinyin != null && pinyin.replace(" ", "").toLowerCase(Locale.getDefault()).contains(key);
    }

    /** Keeps the items whose name or pinyin contains the text; empty text keeps all. */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this on a worker thread. The key is trimmed and lowercased to fit
                // what matches() compares against.
                String key = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                List<T> result = new ArrayList<T>();
                for (T item : new ArrayList<T>(searchDataSource)) {
                    if (key.isEmpty() || matches(item, key)) {
                        result.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread. The key is kept in its typed case, only trimmed, for
                // highlighting.
                searchKey = constraint == null ? "" : constraint.toString().trim();
                // The cast is unchecked; the values are the list performFiltering built.
                publish((List<T>) results.values);
            }
        };
    }

    /** Keeps the items whose index letter is the text ("#" for those without a letter). */
    public Filter getOnlyFirstAlphaFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Only the first character of the text counts, uppercased: 'b' keeps items whose
                // top char is 'B', and empty text keeps all.
                String letter = constraint == null ? "" : constraint.toString().trim().toUpperCase(Locale.getDefault());
                List<T> result = new ArrayList<T>();
                for (T item : new ArrayList<T>(searchDataSource)) {
                    if (letter.isEmpty() || letter.charAt(0) == item.getTopChar()) {
                        result.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A letter filter is not a text search, so no highlighting key is kept.
                searchKey = "";
                publish((List<T>) results.values);
            }
        };
    }
}
