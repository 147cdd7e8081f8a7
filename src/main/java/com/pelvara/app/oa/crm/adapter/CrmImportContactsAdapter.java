/*
 * Feeds a list view of phone contacts grouped under letter headers. The item list mixes String
 * headers and PhoneContact rows, and a separate list records which positions are headers.
 * toggleSelected flips a contact's selection and notifies a listener. addImportedContacts marks
 * contacts as imported, so they show a status and leave the selection. On scroll, onScroll asks a
 * PinnedHeaderListView to configure its pinned header, which relies on getPinnedHeaderState and
 * configurePinnedHeader; both find a row's header by the first letter of its pinyin name.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.PhoneContact;
import com.pelvara.design.widget.listviewfilter.IPinnedHeader;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CrmImportContactsAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader {

    private static final int TYPE_MAX_COUNT = 2;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;

    private OnItemSelectListener mOnItemSelectListener;

    private LayoutInflater mInflater;
    /**
     * String entries are header titles and PhoneContact entries are rows. Header strings must
     * equal the letters computed in getCurrentSectionPosition, since headers are found by indexOf
     * on this list.
     */
    private ArrayList<Object> mListItems;
    /**
     * Positions in mListItems that hold headers; every type check does a contains on it.
     */
    private ArrayList<Integer> mListSectionPos;
    private int mCurrentSectionPosition;
    /**
     * Allowed header letters; any first letter not in it maps to "#".
     */
    private List<String> sectionArr;

    private List<PhoneContact> mSelectedContacts = new ArrayList<>();
    /**
     * Rows whose contact id is here show the status view and the disabled icon, whatever their
     * selection.
     */
    private Set<String> mImportedContactIds = new HashSet<>();

    public CrmImportContactsAdapter(Context context,
                                    ArrayList<Object> listItems,
                                    ArrayList<Integer> listSections,
                                    List<String> sectionArr) {
        mListItems = listItems;
        mListSectionPos = listSections;
        this.sectionArr = sectionArr;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled, so the list does not treat them as clickable items.
        return !mListSectionPos.contains(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // With two types, the list only recycles a header view into a header position and an item
        // view into an item position, which keeps the holder casts in getView valid.
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final int rowType = getItemViewType(position);
        ViewHolder holder = null;
        if (null == convertView) {
            if (rowType == TYPE_ITEM) {
                view = mInflater.inflate(R.layout.item_crm_phone_contact, parent, false);
                holder = new ItemViewHolder();
                holder.bindView(view);
            } else if (rowType == TYPE_SECTION) {
                view = mInflater.inflate(R.layout.section_row_view, parent, false);
                holder = new HeadViewHolder();
                holder.bindView(view);
            }
        } else {
            // bindView stored the holder as the view's tag when the row was inflated.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        if (rowType == TYPE_ITEM) {
            if (mListItems.get(position) != null && mListItems.get(position) instanceof PhoneContact) {
                PhoneContact phoneContact = (PhoneContact) mListItems.get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                if (TextUtils.isEmpty(phoneContact.mTitle)) {
                    itemViewHolder.nameView.setText(phoneContact.mDisplayName);
                } else {
                    // The title follows the name after two spaces and is styled smaller and in
                    // another colour. For name "Li" and title "Manager", the spans cover indexes 4
                    // to 11.
                    String name = phoneContact.mDisplayName + "  " + phoneContact.mTitle;
                    int titleStart = phoneContact.mDisplayName.length() + 2;
                    int titleEnd = name.length();
                    SpannableString spannableString = new SpannableString(name);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1d1d1d")), titleStart, titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new RelativeSizeSpan(0.67f), titleStart, titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemViewHolder.nameView.setText(spannableString);
                }

                if (TextUtils.isEmpty(phoneContact.mCompany)) {
                    itemViewHolder.companyView.setVisibility(View.GONE);
                } else {
                    itemViewHolder.companyView.setVisibility(View.VISIBLE);
                    itemViewHolder.companyView.setText(phoneContact.mCompany);
                }

                boolean isImported = mImportedContactIds.contains(phoneContact.mContactId);
                itemViewHolder.statusView.setVisibility(isImported ? View.VISIBLE : View.GONE);
                // Stores the imported flag on the row under a keyed tag, separate from the holder
                // tag, so it can be read from the view alone.
                view.setTag(R.id.crm_contact_import, isImported);
                // Imported state takes priority: such a row shows the disabled icon even if the
                // contact is in the selection.
                if (isImported) {
                    itemViewHolder.statusIcon.setImageResource(R.drawable.icon_crm_contacts_disable);
                } else {
                    if (mSelectedContacts.contains(phoneContact)) {
                        itemViewHolder.statusIcon.setImageResource(R.drawable.contacts_icon_select_pressed_yellow);
                    } else {
                        itemViewHolder.statusIcon.setImageResource(R.drawable.contacts_icon_select_normal);
                    }
                }

                String avatarUri = null;
                if (!TextUtils.isEmpty(phoneContact.mAvatarUri)) {
                    avatarUri = ImageUtil.buildUrl(phoneContact.mAvatarUri, ImageUtil.ImageType.IAMGAE_NOMARL);
                }
                itemViewHolder.avatarView.setImageURI(avatarUri);

                // The divider is hidden on the last row and on a row directly above a header. With
                // headers at 0 and 3, row 1 shows it and row 2 hides it.
                final boolean isLastPosition = position >= getCount() - 1;
                final boolean isNextSection = !isLastPosition && getItemViewType(position + 1) == TYPE_SECTION;
                if (isNextSection || isLastPosition) {
                    itemViewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    itemViewHolder.dividerView.setVisibility(View.VISIBLE);
                }
            }
        } else if (rowType == TYPE_SECTION) {
            if (mListItems.get(position) != null && mListItems.get(position) instanceof String) {
                HeadViewHolder headViewHolder = (HeadViewHolder) holder;
                String section = (String) mListItems.get(position);
                headViewHolder.titleView.setText(section);
            }
        }
        return view;
    }

    /**
     * Only item rows toggle; a header position is ignored. The listener gets the new state, true
     * once added, before the list is redrawn.
     */
    public void toggleSelected(int position) {
        final int rowType = getItemViewType(position);
        if (rowType == TYPE_ITEM) {
            PhoneContact contact = (PhoneContact) mListItems.get(position);
            boolean isSelected = false;
            if (mSelectedContacts.contains(contact)) {
                mSelectedContacts.remove(contact);
            } else {
                mSelectedContacts.add(contact);
                isSelected = true;
            }
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onContactSelected(contact, position, isSelected);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the ids, drops those contacts from the selection without calling the select listener,
     * then redraws.
     */
    public void addImportedContacts(List<String> newImportedContactIds) {
        mImportedContactIds.addAll(newImportedContactIds);
        cleanSelectedContacts(newImportedContactIds);
        notifyDataSetChanged();
    }

    private void cleanSelectedContacts(List<String> newImportedContactIds) {
        // Walks backwards so removing by index does not skip the element that shifts into place.
        for (int i = mSelectedContacts.size() - 1; i >= 0; i--) {
            if (newImportedContactIds.contains(mSelectedContacts.get(i).mContactId)) {
                mSelectedContacts.remove(i);
            }
        }
    }

    /**
     * Returns the live selection list, so later toggles change what the caller holds.
     */
    public List<PhoneContact> getSelectedContacts() {
        return mSelectedContacts;
    }

    public int getSelectedCount() {
        return mSelectedContacts.size();
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView gets its header updated; other list views are ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 1 for an empty list, a negative position or a header row, and 2 only for the row
        // just above the next header. With headers at 0 and 5, position 4 gives 2 and positions 1
        // to 3 give 1.
        if (getCount() == 0 || position < 0) {
            return 1;
        }
        if (mListSectionPos.indexOf(position) != -1) {
            return 1;
        }
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        int nextSectionPosition = getNextSectionPosition(mCurrentSectionPosition);
        // the last row before the next section pushes the pinned header up
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        TextView section = (TextView) header.findViewById(R.id.row_title);
        // A position with no matching header leaves the header text unchanged.
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        if (mCurrentSectionPosition != -1) {
            section.setText((String) mListItems.get(mCurrentSectionPosition));
        }
    }

    /**
     * An item row uses the first character of its pinyin name, upper-cased in the root locale; it
     * becomes "#" unless it is A-Z or a digit. A header row uses its own first character. A letter
     * not in sectionArr also becomes "#". The result is that string's index in mListItems, or -1.
     * For example, pinyin "zhang" gives "Z" and returns the position of the "Z" header.
     */
    public int getCurrentSectionPosition(int position) {
        int viewType = getItemViewType(position);
        String listChar = null;
        if (mListItems.isEmpty()) return -1;
        switch (viewType) {
            case TYPE_ITEM:
                listChar = ((PhoneContact) mListItems.get(position)).mPinyinName
                        .substring(0, 1).toUpperCase(Locale.ROOT);
                if (!listChar.matches("[A-Z]") && !TextUtils.isDigitsOnly(listChar))
                    listChar = "#";
                break;
            case TYPE_SECTION:
                listChar = mListItems.get(position).toString()
                        .substring(0, 1).toUpperCase(Locale.getDefault());
                break;
        }
        if (!sectionArr.contains(listChar)) {
            listChar = "#";
        }
        return mListItems.indexOf(listChar);
    }

    public int getNextSectionPosition(int mCurrentSectionPosition) {
        // Returns the header after the given one in the header list. For the last header it
        // returns that header's own position, so no row below it counts as just above a next
        // header. With headers [0, 5, 9], 5 gives 9 and 9 gives 9.
        int index = mListSectionPos.indexOf(mCurrentSectionPosition) + 1;
        if (index < mListSectionPos.size()) {
            return mListSectionPos.get(index);
        }
        return mListSectionPos.get((mListSectionPos.indexOf(mCurrentSectionPosition)));
    }

    /**
     * bindView finds a row's views and sets the holder as the view's tag, which getView reads back
     * when the row is recycled.
     */
    private interface ViewHolder {
        void bindView(View view);
    }

    private static class HeadViewHolder implements ViewHolder {

        private TextView titleView;

        @Override
        public void bindView(View view) {
            titleView = (TextView) view.findViewById(R.id.row_title);
            view.setTag(this);
        }
    }

    private static class ItemViewHolder implements ViewHolder {

        private ImageView statusIcon;
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView companyView;
        private TextView statusView;
        private View dividerView;

        @Override
        public void bindView(View view) {
            statusIcon = (ImageView) view.findViewById(R.id.img_status);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.img_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            companyView = (TextView) view.findViewById(R.id.tv_company);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            dividerView = view.findViewById(R.id.divider);
            view.setTag(this);
        }
    }

    /**
     * Called from toggleSelected with the contact's position and whether it is now selected.
     */
    public interface OnItemSelectListener {
        void onContactSelected(PhoneContact contact, int position, boolean selected);
    }
}
