/*
 * Shows a list of contacts, either the ones named by ID or the members of one department's
 * sections, and sends taps on them to listeners from the caller or to default detail and chat
 * screens. A caller builds a ContactListParam and calls runActivity, which stashes it for onCreate
 * to take back. onCreate then binds views, wires click handlers, attaches the adapter, calls the
 * setupSearchView hook and fills the contacts field through loadContacts. The adapter reads that
 * same contacts list, so code that changes it must call notifyDataSetChanged afterwards.
 * startSearch opens the search subclass with a copy of the parameters that links back to this
 * screen.
 */
package com.lanritor.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.module.Router;

import java.util.ArrayList;

public class ContactListActivity extends BaseActivity {
    @BindView(R.style.Theme_AppCompat_Dialog_MinWidth)
    ListView mListView;

    protected ContactListParam param;
    protected ArrayList<Contact> contacts = new ArrayList<>();
    protected ContactListAdapter adapter;

    /**
     * Stashes the parameters under the ContactListActivity class key before starting
     * param.activityClass, so subclasses started this way find them in the same slot when their
     * inherited onCreate takes them; param must not be null, since its activityClass is read.
     */
    public static void runActivity(Context context, ContactListParam param) {
        App.stashObject(ContactListActivity.class, param);

        Intent intent = new Intent(context, param.activityClass);
        context.startActivity(intent);
    }

    int getLayoutId() {
        return R.layout.contact_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, which looks up mListView in it;
        // getLayoutId lets a subclass swap the layout.
        setContentView(getLayoutId());
        initToolbar();
        ButterKnife.bind(this);
        // Takes the object stashed by runActivity; when the screen is started another way nothing
        // is stashed, and the defaults from createDefault are used instead.
        param = (ContactListParam) App.takeObject(ContactListActivity.class);
        if (param == null) {
            param = ContactListParam.createDefault();
        }
        setTitle(param.title);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Positions index straight into contacts, which the adapter also reads, so there
                // are no header rows to offset.
                Contact contact = contacts.get(pos);
                if (contact != null) {
                    OnClickContact(contact, ContactListActivity.this);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                Contact contact = contacts.get(pos);
                if (contact != null) {
                    OnLongClickContact(contact, ContactListActivity.this);
                }
                // Returning true marks the long press as consumed even when no contact was found,
                // so a normal click does not follow it.
                return true;
            }
        });
        // The adapter must exist before setupSearchView and loadContacts run, so that their
        // changes to the lists reach the view.
        adapter = new ContactListAdapter();
        mListView.setAdapter(adapter);

        setupSearchView();

        loadContacts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contact_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        // Forces the search action visible here; the search subclass hides the same item again in
        // onPrepareOptionsMenu.
        searchItem.setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // Still passes every item on to the superclass, so other menu items keep their default
            // handling.
            startSearch();
        }
        return super.onOptionsItemSelected(item);
    }

    public void startSearch() {

        // Works on a clone so this screen's own parameters stay unchanged; clone copies the title,
        // departId, the selectedIds reference and the listeners, and the lines below replace the
        // title, target class and listeners and add the back-link.
        ContactListParam param = (ContactListParam) this.param.clone();
        param.title = "";
        param.activityClass = ContactListSearchActivity.class;
        // These listeners send taps in the search screen back to this activity's handlers and
        // return true, so no default action follows there.
        param.clickListener = new ContactListParam.IClick() {
            @Override
            public boolean onClick(Contact contact, Context context) {
                OnClickContact(contact, context);
                return true;
            }
        };

        param.longClickListener = new ContactListParam.ILongClick() {
            @Override
            public boolean onLongClick(Contact contact, Context context) {
                OnLongClickContact(contact, context);
                return true;
            }
        };

        // The search subclass checks this back-link and, when it is set, hands clicks, long clicks
        // and row building to this activity.
        param.activity = ContactListActivity.this;
        runActivity(ContactListActivity.this, param);
    }

    /**
     * Rebuilds contacts from scratch; clearing first keeps repeated calls from duplicating rows.
     */
    protected void loadContacts() {

        contacts.clear();

        // Explicit IDs take priority, and departId is ignored in that case.
        if (param.selectedIds != null) {
            contacts.addAll(
                    ContactDoc.getInstance().getContactsByIds(param.selectedIds));
        } else {
            // A departId of 0 is rewritten to -1 in the shared param object itself, so a later
            // startSearch clone carries -1. Positive IDs must name a valid department or the
            // screen closes, and other negative values such as the default -3 go straight to
            // buildSections.
            if (param.departId == 0) {
                param.departId = -1;
            } else if (param.departId > 0) {
                DepartObj depart = ContactDoc.getInstance().getDepart(param.departId);
                if (!DepartObj.isValidDepart(depart)) {
                    finish();
                    // Returns before notifying the adapter, leaving contacts empty while the
                    // activity finishes.
                    return;
                }
            }

            ArrayList<ContactSection> sections =
                    ContactDoc.getInstance().buildSections(param.departId, false, true);
            // Sections are flattened into one list in section order; the boundaries are not kept,
            // so no section titles are shown.
            for (ContactSection section : sections) {
                contacts.addAll(section.contacts);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A listener that returns true has handled the tap. False, or no listener, falls through to
     * the default: a UserObj opens its detail screen, a GroupObj opens its chat room by ID, name
     * and target type, and any other contact type does nothing. The default screens are started
     * from this activity even when context is another one, as with taps routed from the search
     * screen.
     */
    public void OnClickContact(Contact contact, Context context) {
        if (param.clickListener != null) {
            boolean result = param.clickListener.onClick(contact, context);
            if (result) {
                return;
            }
        }
        if (contact instanceof UserObj) {
            UserContactDetailActivity.runActivity(this, contact.getSId());
        } else if (contact instanceof GroupObj) {
            Router.openChatRoom(this, contact.getSId(),
                    contact.getFullName(), ((GroupObj) contact).getTargetType());
        }
    }

    /**
     * Unlike clicks, long clicks have no default action, and the listener's return value is
     * ignored.
     */
    public void OnLongClickContact(Contact contact, Context context) {
        if (param.longClickListener != null) {
            param.longClickListener.onLongClick(contact, context);
        }
    }

    /**
     * Reuses the holder kept in convertView's tag; the adapter's two view types ensure that a
     * recycled view passed here was built by this method.
     */
    protected View getUserItemView(Contact contact, View convertView, ViewGroup parent,
                                   LayoutInflater inflater) {
        ContactUserHolder holder = null;
        if (convertView != null) {
            holder = (ContactUserHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.contacts_item_new, parent, false);
            holder = new ContactUserHolder(convertView);
            convertView.setTag(holder);
        }
        // Only a UserObj is bound, and always in searching mode, so the job title and status icon
        // stay hidden in this list.
        if (contact instanceof UserObj) {
            UserObj user = (UserObj) contact;
            holder.bind(user, true);
            bindAvatar(holder.mAvatarView, holder.mDepartText, user);
            holder.mManagerView.setVisibility(View.GONE);
            bindCheckBox(holder.mCheckBox, user);
        }
        return convertView;
    }

    protected View getDepartItemView(Contact contact, View convertView, ViewGroup parent,
                                     LayoutInflater inflater) {
        DepartHolder holder = null;
        if (convertView != null) {
            holder = (DepartHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.contacts_depart_item, parent, false);
            holder = new DepartHolder(convertView);
            convertView.setTag(holder);
        }

        holder.bind(contact);
        bindAvatar(holder.mAvatarView, holder.mDepartText, contact);
        bindCheckBox(holder.mCheckbox, contact);

        // Narrows the index strip to a 1 dp width on every department row.
        ViewGroup.LayoutParams params = holder.indexView.getLayoutParams();
        params.width = Utils.dpToPx(1.0F);
        holder.indexView.setLayoutParams(params);


        return convertView;
    }

    /**
     * Hook for subclasses; in this class every row's check box is hidden, so nothing can be
     * selected.
     */
    protected void bindCheckBox(CheckBox checkBox, Contact contact) {
        checkBox.setVisibility(View.GONE);
    }

    /**
     * Chooses the avatar by contact kind. It resets countView to INVISIBLE first, because rows are
     * recycled and a department row may have left it showing.
     */
    protected void bindAvatar(SimpleDraweeView avatarView, TextView countView, Contact obj) {
        long id = obj.getId();
        countView.setVisibility(View.INVISIBLE);
        if (obj.isUser()) {
            ViewUtil.loadContactAvatar(avatarView, obj);
        } else {
            // The contact with id -22 always gets the group icon; this is checked before the group
            // and department cases.
            if (id == -22) {
                avatarView.setImageURI(Uri.parse("res:///" + R.drawable.contacts_icon_group));

            } else if (obj.isGroup() && !((GroupObj) obj).isDepartGroup()) {
                avatarView.setImageURI(Uri.parse("res:///" + R.drawable.contacts_icon_group));
                avatarView.setImageURI(ImageUtil.buildUrl(obj.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));

            } else {
                // Remaining non-user contacts, including department groups, get the department
                // icon with the first character of their trimmed name drawn over it: " Sales "
                // shows "S", and a blank name shows a fixed fallback character.
                avatarView.setImageURI(Uri.parse("res:///"
                        + R.drawable.department_icon_default));

                countView.setVisibility(View.VISIBLE);
                String name = obj.getFullName().trim();
                if (name.length() > 0) {
                    countView.setText(String.valueOf(name.trim().charAt(0)));
                } else {
                    countView.setText("部");
                }
            }
        }
    }

    /**
     * Adapter over the activity's contacts field, read live rather than copied, so every change to
     * that list must be followed by notifyDataSetChanged.
     */
    class ContactListAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getContact(position);
        }

        @Override
        public int getCount() {
            return contacts == null ? 0 : contacts.size();
        }

        public Contact getContact(int position) {
            return contacts == null ? null : contacts.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Users use type 0 and every other contact type 1; both values must stay below
            // getViewTypeCount's 2 so that ListView recycles each row only into a row of the same
            // kind.
            if (contacts.get(position).isUser()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup menu) {
            // The third parameter, named menu, is the ListView parent. Rows are built by the
            // activity's protected getUserItemView or getDepartItemView, so subclasses change row
            // views by overriding those.
            int type = getItemViewType(position);
            Contact contact = contacts.get(position);
            View view = convertView;

            if (type == 0) {
                view = getUserItemView(contact, convertView, menu, getLayoutInflater());
            } else if (type == 1) {
                view = getDepartItemView(contact, convertView, menu, getLayoutInflater());
            }

            return view;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the ID, so IDs do not stay with a contact when the list
            // changes.
            return position;
        }
    }

    /**
     * Empty hook called from onCreate after the adapter is attached and before loadContacts; the
     * search subclass fills it in.
     */
    protected void setupSearchView() {

    }

    /**
     * View holder for non-user rows; ButterKnife binds its views once in the constructor, and it
     * is kept in the row's tag.
     */
    static class DepartHolder {
        @BindView(R.style.TextAppearance_Widget_AppCompat_ExpandedMenu_Item)
        SimpleDraweeView mAvatarView;
        @BindView(R.style.Theme_AppCompat_Light)
        TextView mNameView;
        @BindView(R.style.Theme_AppCompat_CompactMenu)
        TextView mDepartText;
        @BindView(R.style.Theme_AppCompat_Light_Dialog)
        TextView mNumber;
        @BindView(R.style.Theme_Design_BottomSheetDialog)
        View mUnderline;
        @BindView(R.style.Theme_AppCompat_Light_Dialog_Alert)
        ImageView mRightArrow;
        @BindView(R.style.ShowcaseButton)
        LinearLayout indexView;
        @BindView(com.pelvara.app.oa.R.style.Theme_Agora_Dialog)
        CheckBox mCheckbox;

        DepartHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Sets only the name and hides the number and arrow; the avatar, count text and check box
         * are bound separately by the activity.
         */
        void bind(Contact contact) {
            mNameView.setText(contact.getFullName());
            mNumber.setVisibility(View.GONE);
            mRightArrow.setVisibility(View.GONE);
        }
    }

    static class ContactUserHolder {
        @BindView(R.style.TextAppearance_Widget_AppCompat_ExpandedMenu_Item)
        SimpleDraweeView mAvatarView;
        @BindView(R.style.Theme_AppCompat_Light)
        TextView mNameView;
        @BindView(R.style.Theme_AppCompat_CompactMenu)
        TextView mDepartText;
        @BindView(R.style.Theme_AppCompat_Dialog_Alert)
        TextView mJobTitleView;
        @BindView(R.style.Theme_AppCompat_DialogWhenLarge)
        TextView mManagerView;
        @BindView(R.style.Widget_AppCompat_Button_Borderless_Colored)
        RelativeLayout photoLayout;
        @BindView(R.style.TextAppearance_Widget_AppCompat_Toolbar_Title)
        CheckBox mCheckBox;
        @BindView(R.style.Widget_AppCompat_SearchView)
        RelativeLayout rowLayout;
        @BindView(R.style.Theme_Design_Light)
        View mUnderlineView;
        @BindView(R.style.Theme_CustomDialogActivity)
        ImageView mStatusIcon;

        ContactUserHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * When isSearching is true, the job title and status icon are hidden and left unset.
         * Otherwise the job title shows only when it is non-empty, and the status icon only when
         * getStatusIconRes returns a resource.
         */
        void bind(UserObj user, boolean isSearching) {
            if (TextUtils.isEmpty(user.getFullName())) {
                // Users without a full name show a fixed placeholder instead of a blank name.
                mNameView.setText("未设置名称");
            } else {
                mNameView.setText(user.getFullName());
            }

            if (isSearching) {
                mJobTitleView.setVisibility(View.GONE);
                mStatusIcon.setVisibility(View.GONE);
            } else {
                mJobTitleView.setText(user.getJobTitle());
                mJobTitleView.setVisibility(user.getJobTitle().length() > 0 ? View.VISIBLE : View.GONE);

                int icon = getStatusIconRes(user);
                if (icon != 0) {
                    mStatusIcon.setImageResource(icon);
                    mStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    mStatusIcon.setVisibility(View.GONE);
                }
            }

            // A focusable check box inside a ListView row would take focus and stop the list's
            // item click listener from firing.
            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);
        }

        /**
         * Picks one icon in a fixed priority: root, then unactivated, then blocked, then admin. A
         * root user who is also blocked gets the root icon, and 0 means no icon.
         */
        int getStatusIconRes(UserObj user) {
            int iconRes = 0;
            if (user.isRoot()) {
                iconRes = R.drawable.contact_status_root;
            } else if (user.isUnActivated()) {
                iconRes = R.drawable.contact_status_unactivated;
            } else if (user.isBlocked()) {
                iconRes = R.drawable.contact_status_block;
            } else if (user.isAdmin()) {
                iconRes = R.drawable.contact_status_admin;
            }

            return iconRes;
        }

    }

}
