/*
 * Backs a contact-picking list. contacts is the list shown, filteredContacts is the source the
 * Filter searches, and the Filter's results replace contacts when published. Each row gets a
 * section header when its group differs from the row before, a type badge, an optional check box
 * whose state lives in checkedMap keyed by contact id, and one or several logo images.
 * sectionIndex maps each first letter A to Z, or '#', to the first row starting with it, for
 * getPositionForSection. It is built in the constructor and rebuilt on each notifyDataSetChanged
 * when autoRefreshIndex is set.
 */
package app.contact.select;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.account.BaseApplication;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;

/**
 * 联系人选择器
 */
public class ContactSelectAdapter extends BaseAdapter implements Filterable,
        SectionIndexer, AbsListView.OnScrollListener {
    /**
     * Section number n in getPositionForSection is the letter at index n. There are 27 entries, so
     * buildSectionIndex stops once it has found all of them.
     */
    static char[] SECTION_LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
            'V', 'W', 'X', 'Y', 'Z', '#'};

    /**
     * Upper-cased text of the last filter run, also passed along when each name is drawn.
     */
    private String filterText = "";
    private Context context;
    private boolean showCheckBox = false;
    /**
     * Rows currently shown. getCount, getItem and getView read this list, and publishResults
     * replaces it.
     */
    private ArrayList<CloudContact> contacts;
    /**
     * Full list the Filter searches; an empty filter text restores it as is.
     */
    private ArrayList<CloudContact> filteredContacts;
    /**
     * First-letter key to first row index, kept in order of first appearance.
     */
    private LinkedHashMap<Character, Integer> sectionIndex;
    /**
     * Contact id to checked flag; a missing id reads as unchecked.
     */
    private HashMap<Long, Boolean> checkedMap;

    private LayoutInflater inflater;

    /**
     * When true, notifyDataSetChanged rebuilds sectionIndex before notifying.
     */
    private boolean autoRefreshIndex = true;
    private boolean showDelete = false;

    /**
     * When true, section headers and type badges follow group rules instead of contact kinds.
     */
    private boolean isGroupMode;
    //把自己放到第一行
    private boolean selfFirst;

    /**
     * Both lists start as the same instance passed in, so an empty filter shows the full list
     * again. The index is built once here whatever autoRefreshIndex is.
     */
    public ContactSelectAdapter(Context context, ArrayList<CloudContact> contacts, boolean autoRefreshIndex, boolean showCheckBox, boolean isGroup) {
        this.context = context;
        this.contacts = contacts;
        this.showCheckBox = showCheckBox;
        this.autoRefreshIndex = autoRefreshIndex;
        this.filteredContacts = contacts;
        this.inflater = LayoutInflater.from(context);

        sectionIndex = new LinkedHashMap<>();
        checkedMap = new HashMap<>();
        buildSectionIndex();


    }

    /**
     * 根据联系人分组显示分组标题
     */
    private void setSectionHeader(final int position, CloudContact contact, LinearLayout TypeDesLL, TextView TypeDesView) {
        // Hidden first because a recycled row may still show the header from an earlier position.
        TypeDesLL.setVisibility(View.GONE);
        // Previous row of the shown list. It is null only at row 0, where the conditions below
        // stop before reading it.
        CloudContact lastContact = position == 0 ? null : contacts.get(position - 1);
        // In group mode only rows 0 and 1 can have a header. Row 0 is labelled as self or member,
        // and row 1 gets the member label only when row 0 is the current account.
        if (isGroupMode) {
            if (position == 0) {
                TypeDesLL.setVisibility(View.VISIBLE);
                if (contact.getAccountId() == BaseApplication.getInstance().getAccountId()) {
                    TypeDesView.setText("自己");
                } else {
                    TypeDesView.setText("群成员");
                }
            } else if (position == 1) {
                if (lastContact != null && lastContact.getAccountId() == BaseApplication.getInstance().getAccountId()) {
                    TypeDesLL.setVisibility(View.VISIBLE);
                    TypeDesView.setText("群成员");
                }
            }
        } else {
            // Example with selfFirst: rows self, starred A, starred B, friend C get headers at 0
            // (self), 1 (forced by selfFirst) and 3, where the starred flag changes. B shares A's
            // group and shows none.
            if (position == 0
                    || (selfFirst && position == 1)
                    || lastContact.isOften() != contact
                    .isOften()
                    || (lastContact.getContactType() != 0 && contact
                    .getContactType() == 0)) {
                TypeDesLL.setVisibility(View.VISIBLE);
                // Labels are picked in order: current account when selfFirst, then starred, then
                // positive contact type, then type 0.
                if (contact.getAccountId() == BaseApplication.getInstance().getAccountId() && selfFirst) {
                    TypeDesView.setText("自己");
                } else if (contact.isOften()) {
                    TypeDesView.setText("星标好友");
                } else if (contact.getContactType() > 0) {
                    TypeDesView.setText("好友");
                } else if (contact.getContactType() == 0) {
                    TypeDesView.setText("手机联系人");
                }
            }
        }
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public Filter getFilter() {
        // Each call returns a new Filter, and all of them read and write this adapter's fields.
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return super.convertResultToString(resultValue);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Upper-cased with the default locale so the name match ignores case. fAlpha and
                // sort key are compared against this upper-cased text as they are.
                filterText = constraint.toString().toUpperCase(Locale.getDefault());
                FilterResults results = new FilterResults();
                ArrayList<CloudContact> contactRet = new ArrayList<>();
                if (filterText.equals("")) {
                    // Empty text returns the whole source list itself, without moving the current
                    // account to the top.
                    results.values = filteredContacts;
                    results.count = filteredContacts.size();
                } else {
                    // A null or empty source with non-empty text leaves results.values null, which
                    // publishResults turns into an empty list.
                    if (filteredContacts != null && filteredContacts.size() > 0) {
                        for (int i = 0; i < filteredContacts.size(); i++) {
                            // Tries name, then fAlpha, then sort key. The else-if chain adds each
                            // contact at most once, in source order.
                            if (filteredContacts.get(i).getName().toUpperCase(Locale.getDefault()).contains(filterText)) {
                                contactRet.add(filteredContacts.get(i));
                            } else if (StringUtils.isNotEmpty(filteredContacts.get(i).getfAlpha())
                                    && filteredContacts.get(i).getfAlpha().contains(filterText)) {
                                contactRet.add(filteredContacts.get(i));
                            } else if (StringUtils.isNotEmpty(filteredContacts.get(i).getSort_key())
                                    && filteredContacts.get(i).getSort_key()
                                    .contains(filterText)) {
                                contactRet.add(filteredContacts.get(i));
                            }
                        }
                        // Example: matches [A, B, self, C] become [self, A, B, C]. Only the first
                        // entry with the current account id is moved.
                        if (isGroupMode || selfFirst) {
                            for (int i = 0; i < contactRet.size(); i++) {
                                if (contactRet.get(i).getAccountId() == BaseApplication.getInstance().getAccountId()) {
                                    //把自己移动到第一个位置
                                    contactRet.add(0, contactRet.remove(i));
                                    break;
                                }
                            }
                        }
                        results.values = contactRet;
                        results.count = contactRet.size();
                    }
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread after performFiltering. The shown list becomes the result
                // list itself, so an empty filter makes contacts and filteredContacts the same
                // instance.
                contacts = (ArrayList<CloudContact>) results.values;
                if (contacts == null)
                    contacts = new ArrayList<>();
                // Empty results invalidate the view instead of notifying a change, so sectionIndex
                // is not rebuilt on that path.
                if (contacts != null && contacts.size() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // The parameter shadows the field, hence this.sectionIndex. Example: section 1 is 'B'; if
        // the first B contact is at row 5 it returns 5. It returns -1 when no contact starts with
        // B or the number is outside 0 to 26.
        if (sectionIndex >= 0
                && sectionIndex < SECTION_LETTERS.length
                && this.sectionIndex
                .containsKey(SECTION_LETTERS[sectionIndex])) {
            return this.sectionIndex
                    .get(SECTION_LETTERS[sectionIndex]);
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return -1;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public CloudContact getItem(int position) {
        return contacts.get(position);
    }

    public ArrayList<CloudContact> getContacts() {
        return contacts;
    }

    public final LinkedHashMap<Character, Integer> getSectionIndex() {
        return sectionIndex;
    }

    public void buildSectionIndex() {
        // A null or empty list returns early and keeps whatever index was built before.
        if (contacts == null || contacts.size() == 0)
            return;
        sectionIndex.clear();

        for (int countIndex = 0; countIndex < contacts.size(); countIndex++) {
            if (contacts.get(countIndex) != null) {
                // Any top char outside A to Z, such as lower case or a digit, goes to '#'.
                char c = contacts.get(countIndex).getTopChar();
                if (c > 'Z' || c < 'A') {
                    c = '#';
                }
                // Only the first row of each key is kept. Example: top chars A, A, B, 3 give A to
                // 0, B to 2 and # to 3.
                if (!sectionIndex.containsKey(c)) {
                    sectionIndex.put(c, countIndex);
                }
                // 27 keys means every entry of SECTION_LETTERS is found, so later rows cannot add
                // any.
                if (sectionIndex.size() == 27) {
                    break;
                }
            }
        }
    }

    /**
     * Replaces the source searched by later filter runs. The shown list and index stay as they are
     * until a filter run or notify call.
     */
    public void setFilteredContacts(ArrayList<CloudContact> filteredContacts) {
        this.filteredContacts = filteredContacts;
    }

    @Override
    public void notifyDataSetChanged() {
        // The index is rebuilt before listeners are told, so they see positions for the new list.
        if (autoRefreshIndex) {
            buildSectionIndex();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Does not rebuild the index or notify; call notifyDataSetChanged afterwards.
     */
    public void setContacts(ArrayList<CloudContact> contacts) {
        this.contacts = contacts;
    }

    /**
     * Set before filtering and drawing. It moves the current account to the top of filter results,
     * gives row 1 its own header and hides the badge for the current account.
     */
    public void setSelfFirst(boolean selfFirst) {
        this.selfFirst = selfFirst;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CloudContact contact = getItem(position);
        ViewHolder holder;
        // New rows are inflated once and their views cached in a ViewHolder tag. Recycled rows
        // reuse it, so every view state below is set again on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    LayoutIds.item_plugin_select_contact, null);
            holder.nameView = (TextView) convertView
                    .findViewById(IdRes.tv_select_contact_name);
            holder.logoView = (CircularImage) convertView
                    .findViewById(IdRes.iv_select_contact_logo);
            holder.multiLogo = (MultiLogoView) convertView.findViewById(IdRes.groupLogo);

            holder.checkBox = (CheckBox) convertView
                    .findViewById(IdRes.cb_select_contact_check);
            holder.deleteView = (ImageView) convertView
                    .findViewById(IdRes.iv_select_contact_del);
            holder.sectionLayout = (LinearLayout) convertView
                    .findViewById(IdRes.section);
            LinearLayout sectionDividerLine = (LinearLayout) convertView
                    .findViewById(IdRes.section_divier_line);
            holder.sectionText = (TextView) convertView
                    .findViewById(IdRes.setctionText);

            holder.dividerLayout = (LinearLayout) convertView
                    .findViewById(IdRes.ll_select_contact_devide);
            holder.typeView = (TextView) convertView
                    .findViewById(IdRes.contact_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text is cleared first so a recycled row does not keep an earlier label; only the
        // invitable icon gets text.
        holder.typeView.setText("");
        int resId = contact.getContactTypeIconRes();
        holder.typeView.setBackgroundResource(contact.getContactTypeIconRes());
        if (resId == DrawableIds.contact_type_invitable) {
            holder.typeView.setText("邀请");
        }
        holder.typeView.setVisibility(View.VISIBLE);
        // Group mode, and the current account when selfFirst, hide the badge.
        if (isGroupMode) {
            holder.typeView.setVisibility(View.GONE);
        }
        if (selfFirst && contact.getAccountId() == BaseApplication.getInstance().getAccountId()) {
            holder.typeView.setVisibility(View.GONE);
        }

        setSectionHeader(position, contact, holder.sectionLayout,
                holder.sectionText);
        if (showDelete) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Check state is read by the row's contact id, so it follows the contact and not the
            // recycled view.
            if (checkedMap
                    .containsKey(contacts.get(position).getId())
                    && checkedMap.get(contacts
                    .get(position).getId())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.dividerLayout.setVisibility(View.VISIBLE);
        ContactHelper.drawContactName(context, contact, holder.nameView, filterText);

        String logo = contact.getLogo();
        // A comma in the logo string means several images, which are split and shown in the
        // multi-logo view; otherwise a single image is loaded.
        if (logo.contains(",")) {
            holder.multiLogo.setVisibility(View.VISIBLE);
            holder.logoView.setVisibility(View.GONE);
            String[] logos = logo.split(",");
            holder.multiLogo.setImage(logos);
        } else {
            holder.multiLogo.setVisibility(View.GONE);
            holder.logoView.setVisibility(View.VISIBLE);
            // The cast requires the adapter to be built with an Activity context, or it throws
            // ClassCastException.
            ImageLoader2.getInstance().loadImage((Activity) context,
                    holder.logoView, contact.getLogo());

        }
        return convertView;
    }

    /**
     * Holds one row's child views so findViewById runs only when the row is inflated.
     */
    class ViewHolder {
        TextView nameView;
        CircularImage logoView;
        MultiLogoView multiLogo;

        CheckBox checkBox;
        ImageView deleteView;
        LinearLayout sectionLayout;
        TextView sectionText;

        LinearLayout dividerLayout;

        TextView typeView;
    }

    /**
     * Returns the live map, so changes made through it show on the next redraw.
     */
    public HashMap<Long, Boolean> getCheckedMap() {
        return checkedMap;
    }

    /**
     * 设置勾选状态
     */
    public void setChecked(CloudContact contact, boolean checked) {
        // Keyed by id, so contacts with equal ids share one state. notifyDataSetChanged redraws
        // the check boxes and, with autoRefreshIndex, rebuilds the index.
        checkedMap.put(contact.getId(), checked);
        notifyDataSetChanged();
    }
}
