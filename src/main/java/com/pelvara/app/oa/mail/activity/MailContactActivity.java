/*
 * Runs a contact picker for mail recipients that switches between the company directory
 * (ContactDoc) and personal mail contacts (MailContactDoc, fetched from the server when nothing is
 * cached). onCreate takes the launch parameters stashed by runActivity or invoke and copies any
 * preselected contacts. It then builds the views and starts loadData. loadData reads the active
 * source on a bolts background task and flattens its sections into displayItems (title strings
 * followed by their contacts), with sectionPositions holding header indices. It then swaps both
 * into the fields and refreshes ContactBookAdapter, which draws rows, check boxes and a pinned
 * section header. Picks are kept in selectedContacts, matched by email address, and handed back
 * through params.mailSelectBack on confirm, the navigation back button or the back key.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.MailContactBeanSetion;
import com.pelvara.app.oa.mail.model.MailUserContactBean;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.app.oa.mail.util.MailContactBookParam;
import com.pelvara.app.oa.mail.util.MailContactDoc;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.listviewfilter.IPinnedHeader;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailContactActivity extends EmailBaseActivity {

    protected LayoutInflater inflater;
    protected ContactBookAdapter contactAdapter;
    protected PinnedHeaderListView listView;
    /**
     * Company directory sections; assigned only by loadUserContacts, so it stays null until the
     * company tab has loaded, and startSearch passes it to the search screen.
     */
    protected ArrayList<ContactSection> sections;
    /**
     * Cached personal mail sections; once non-empty, loadMailContacts reuses this list and no
     * longer reads MailContactDoc.
     */
    protected ArrayList<MailContactBeanSetion> mailSections;
    protected MailContactBookParam params;

    protected TextView selectedCountView;
    protected RelativeLayout selectBar;
    /**
     * Indices into displayItems of the header rows used for disabling rows, underline hiding and
     * the pinned header. In the company view only collapsed sections are recorded.
     */
    protected ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
    /**
     * Flat rows for the list: String section titles mixed with UserObj, Contact or
     * MailUserContactBean items, in display order.
     */
    protected ArrayList<Object> displayItems = new ArrayList<Object>();
    /**
     * Current picks; two entries count as the same contact when their email addresses are equal.
     */
    protected ArrayList<PersonalContact> selectedContacts = new ArrayList<PersonalContact>();
    private TextView companyTab;
    private TextView userTab;
    private View companyLine;
    private View userLine;
    /**
     * True shows the company directory (set by the company tab) and false, the default, shows
     * personal mail contacts (set by the user tab); loadData branches on it.
     */
    public boolean isUserContactInfo = false;


    public static class SectionHolder {

        SectionHolder(View row) {
            ButterKnife.bind(this, row);
        }

        @BindView(R.id.row_title)
        TextView rowTitle;
    }

    /**
     * Needs params assigned first, because the select bar visibility reads it. setupAdapter runs
     * before the listeners are attached, since toggleContact calls contactAdapter.
     */
    void initViews() {

        listView = findViewById(R.id.mListView);

        selectedCountView = findViewById(R.id.selectOk_txt);

        selectBar = findViewById(R.id.selectParent);
        // This initial visibility is overwritten by updateSelectedCount below, so in the end the
        // bar shows only when something is selected.
        selectBar.setVisibility(params.isMultiSelect() ? View.VISIBLE : View.GONE);

        setupAdapter();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against positions past the flat list, so a click during a data swap
                // cannot index out of range.
                if (position >= displayItems.size()) {
                    return;
                }
                Object item = displayItems.get(position);

                // Only UserObj rows are selectable; other Contact rows reach selectContact and are
                // ignored there.
                if (item instanceof Contact) {
                    selectContact((Contact) item);

                } else if (item instanceof MailUserContactBean) {
                    MailUserContactBean contactBean = (MailUserContactBean) item;
                    // Mail contacts carry no id, so 0L is used; bindCheckBox never grays out id 0,
                    // so these rows are always selectable.
                    toggleContact(MailContactActivity.this.buildPersonalContact(0L, contactBean.getContact_name(), contactBean.getContact_email()));
                }
            }

        });

        findViewById(R.id.mSelectOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The screen closes only when a callback exists and returns true; with no
                // callback, pressing confirm leaves the activity open.
                if (params.mailSelectBack != null && params.mailSelectBack.onItemSelect(selectedContacts, params.nCallerData)) {
                    finish();
                }
            }
        });

        updateSelectedCount();

        companyTab = findViewById(R.id.contactCompany);
        userTab = findViewById(R.id.contactUser);
        companyLine = findViewById(R.id.company_line);
        userLine = findViewById(R.id.user_line);

        // Only the company tab is null-checked; when it exists, the user tab and both underline
        // views are assumed to exist too.
        if (companyTab != null) {
            companyTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before loadData, so the background task reads the new tab
                    // and loads the directory through loadUserContacts.
                    isUserContactInfo = true;
                    userLine.setVisibility(View.INVISIBLE);
                    companyLine.setVisibility(View.VISIBLE);
                    userTab.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
                    companyTab.setTextColor(getResources().getColor(R.color.mail_blue));
                    loadData();
                }
            });

            userTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userLine.setVisibility(View.VISIBLE);
                    companyLine.setVisibility(View.INVISIBLE);
                    userTab.setTextColor(getResources().getColor(R.color.mail_blue));
                    companyTab.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
                    isUserContactInfo = false;
                    loadData();
                }
            });
        }
    }

    /**
     * Non-UserObj contacts fall through with no effect, so only users with an id, full name and
     * email can be toggled.
     */
    void selectContact(Contact item) {
        if (isUserContact(item) && item instanceof UserObj) {
            UserObj user = (UserObj) item;
            toggleContact(MailContactActivity.this.buildPersonalContact(user.getId(), user.getFullName(), user.getEmail()));
        }
    }

    /**
     * 搜索页选择完成后，同步已选联系人
     */
    void setSelectCallback(MailContactBookParam sParam) {
        // Replaces the whole selection with the list the search screen returns, then refreshes
        // check boxes and the count. Returning true lets the search side finish.
        sParam.mailSelectBack = new MailContactBookParam.IMailSelect() {
            @Override
            public boolean onItemSelect(List<PersonalContact> contacts, int nCallerData) {
                selectedContacts.clear();
                selectedContacts.addAll(contacts);
                contactAdapter.notifyDataSetChanged();
                updateSelectedCount();
                return true;
            }
        };

    }

    /**
     * The parameter travels through App's stash keyed by this class rather than through Intent
     * extras; onCreate casts it to MailContactBookParam, so callers must pass that subclass.
     */
    public static void runActivity(Context context, ContactBookParam contactBookParam) {
        App.stashObject(MailContactActivity.class, contactBookParam);
        context.startActivity(new Intent(context, MailContactActivity.class));
    }


    /**
     * Builds a multi-select parameter with an empty title, the given preselection and the result
     * callback, then starts the screen.
     */
    public static void invoke(Context context, List<PersonalContact> selectedContacts, MailContactBookParam.IMailSelect select) {
        App.stashObject(MailContactActivity.class, MailContactBookParam.mailBuildMultiSelectParam("", selectedContacts, select));
        context.startActivity(new Intent(context, MailContactActivity.class));
    }

    public void startSearch() {
        // Works on a clone so changes to the title, sources and callback do not touch this
        // screen's params.
        MailContactBookParam sParam = (MailContactBookParam) params.clone();
        sParam.title = "";
        if (!params.bGlobalSearch) {
            // Limits search to the loaded directory sections unless global search is requested;
            // sections is null if the company tab was never opened.
            sParam.sourceSections = sections;
        }
        // The search screen receives this screen's own selection list object, not a copy.
        sParam.selectedObj = selectedContacts;
        sParam.selectedGrayIds = params.selectedGrayIds;
        setSelectCallback(sParam);
        MailContactSearchActivity.runSearchActivity(MailContactActivity.this, sParam);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        inflater = getLayoutInflater();
        EventBus.getDefault().register(this);

        // Takes the parameter stashed under this class by runActivity or invoke.
        MailContactBookParam pi = (MailContactBookParam) App.takeObject(MailContactActivity.class);

        // Started without a stashed parameter, the screen falls back to a multi-select setup with
        // no preselection and no callback, so confirm cannot close it.
        if (pi == null) {
            pi = MailContactBookParam.mailBuildMultiSelectParam(
                    "", null, null);
        }

        params = pi;

        // Copies the preselection into the working list rather than keeping the caller's list.
        if (pi.selectedObj != null) {
            selectedContacts.addAll(pi.selectedObj);
        }

        initViews();

        setupNavigation();

        loadData();
    }

    /**
     * Reloads the list when a MailContactBookChanged event is posted, but only while the personal
     * mail tab is active.
     */
    public void onEventMainThread(MailContactBookChanged notify) {
        if (!isUserContactInfo) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupNavigation() {
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Same rule as the confirm button: it finishes only when the callback accepts the
                // selection.
                if (params.mailSelectBack != null && params.mailSelectBack.onItemSelect(selectedContacts, params.nCallerData)) {
                    finish();
                }
            }
        });
        setNaviTitle(getString(R.string.mail_contact_select));
        setNaviRightListener(R.drawable.ic_search_black, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startSearch();
            }
        });
    }

    void loadData() {
        // Runs the source read on a bolts background task; each loader builds local lists and
        // hands the swap into the shared fields to App.runInBackground.
        Task.callInBackground(new Callable() {

            @Override
            public Object call() throws Exception {
                return loadContacts();
            }

            public Void loadContacts() {

                if (MailContactActivity.this.isUserContactInfo) {
                    loadUserContacts();
                } else {
                    loadMailContacts();
                }

                return null;
            }
        });
    }

    void loadUserContacts() {
        // A parentId of 0 is turned into -1 before building sections, and the change is written
        // back into params, so it persists for later reloads.
        if (params.parentId == 0) {
            params.parentId = -1;
        }

        final ArrayList<ContactSection> sections =
                ContactDoc.getInstance().buildAdminSections(
                        params.parentId,
                        params.bSelectMode,
                        (!params.bSelectMode || params.bUserSelectable));

        // Built in local lists and swapped in later, so the adapter never sees a half-built list.
        final ArrayList<Object> items = new ArrayList<Object>();
        final ArrayList<Integer> sectionPositions = new ArrayList<Integer>();

        for (ContactSection section : sections) {
            if (section.contacts.size() == 0) {
                continue;
            }
            // Only collapsed sections get their title index recorded. Other section titles still
            // appear as rows but are enabled and are not used as pinned headers.
            if (section.collapsed) {
                sectionPositions.add(items.size());
            }

            items.add(section.title);
            items.addAll(section.contacts);
        }

        // Replaces rows and header indices together and then notifies the adapter, keeping the two
        // lists consistent with each other.
        App.runInBackground(new Runnable() {
            @Override
            public void run() {
                MailContactActivity.this.sections =
                        sections;
                displayItems.clear();
                displayItems.addAll(items);
                MailContactActivity.this.sectionPositions.clear();
                MailContactActivity.this.sectionPositions
                        .addAll(sectionPositions);

                refreshAdapter();
            }
        });
    }

    private void loadMailContacts() {
        // Order of sources: cached field first, then MailContactDoc's sections, and only when both
        // are empty a server request.
        if (mailSections == null || mailSections.size() <= 0) {
            if (MailContactDoc.getInstance().getSections().size() > 0) {
                mailSections = MailContactDoc.getInstance().getSections();
                showMailSections(mailSections);
            } else {
                // Nothing is shown here; the reply is only stored, and the list updates when a
                // later load runs, for example through a MailContactBookChanged event.
                fetchRemoteContacts();
            }
        } else {
            showMailSections(mailSections);
        }
    }

    private void showMailSections(ArrayList<MailContactBeanSetion> secs) {
        final ArrayList<Object> items = new ArrayList<Object>();
        final ArrayList<Integer> sectionPositions = new ArrayList<Integer>();

        // Null sections are dropped. For sections A with 2 items, B with 0 and C with 1, the
        // result is items [A, a1, a2, C, c1] and header positions [0, 3].
        List<MailContactBeanSetion> sections = CollectionUtils.copyWithoutNulls(secs);
        if (sections == null) {
            sections = Collections.emptyList();
        }

        for (MailContactBeanSetion section : sections) {
            if (section.items.size() == 0) {
                continue;
            }

            // Unlike the company view, every non-empty mail section's title index is recorded as a
            // header.
            sectionPositions.add(items.size());

            items.add(section.showTitle);
            items.addAll(section.items);
        }

        App.runInBackground(new Runnable() {
            @Override
            public void run() {
                displayItems.clear();
                displayItems.addAll(items);
                MailContactActivity.this.sectionPositions.clear();
                MailContactActivity.this.sectionPositions
                        .addAll(sectionPositions);

                refreshAdapter();
            }
        });
    }

    private void fetchRemoteContacts() {
        PelvaraRestClient.get(MailContactActivity.this, MailNet.buildUrl("action/personalcontact/getAllPersonalContacts.do"), MailNet.getAuthParams(), new MailHttpCallBack() {
            @Override
            public void onMailResult(String resp, JSONObject result, JSONArray error, String message) {
                // On success the JSON result goes to MailContactDoc; failures and a null result
                // are ignored.
                if (result != null) {
                    MailContactDoc.getInstance().saveContacts(result);

                }
            }
        });
    }


    void refreshAdapter() {
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    boolean isUserContact(Contact contact) {
        return contact instanceof UserObj;
    }

    /**
     * Matches by email address only, so a null argument is never selected and different contacts
     * sharing an address show the same state.
     */
    boolean isSelected(PersonalContact obj) {
        if (obj == null) {
            return false;
        }
        for (PersonalContact search : selectedContacts) {
            if (search.getEmailAddr().equals(obj.getEmailAddr())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null name or address becomes an empty string, so later email comparisons on these contacts
     * do not hit a null.
     */
    private PersonalContact buildPersonalContact(Long id, String name, String address) {
        PersonalContact personalContact = new PersonalContact();
        personalContact.setContactName(name == null ? "" : name);
        personalContact.setEmailAddr(address == null ? "" : address);
        personalContact.setId(id);
        return personalContact;
    }


    /**
     * Selected contacts are removed by email, others appended. The count and rows are refreshed
     * either way.
     */
    void toggleContact(final PersonalContact obj) {

        if (isSelected(obj)) {
            removeContact(obj);
        } else {
            selectedContacts.add(obj);
        }
        updateSelectedCount();
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * 按邮箱地址从已选集合中删除联系人
     */
    private void removeContact(PersonalContact contact) {
        // Removes only the first entry with the same email address; an argument that is not in the
        // list changes nothing.
        int index = -1;
        for (int i = 0; i < selectedContacts.size(); i++) {
            PersonalContact selectedContact = selectedContacts.get(i);
            if (selectedContact.getEmailAddr().equals(contact.getEmailAddr())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            selectedContacts.remove(index);
        }
    }

    static class ContactUserHolder {

        ContactUserHolder(View row) {
            ButterKnife.bind(this, row);
        }

        @BindView(R.id.mNameView)
        TextView mNameView;
        @BindView(R.id.mJobTitleView)
        TextView mJobTitleView;
        @BindView(R.id.mCheckBox)
        CheckBox mCheckBox;
        @BindView(R.id.mUnderlineView)
        View mUnderlineView;

        /**
         * With showUserLikeGroup, the second line is hidden; otherwise it shows the email and is
         * hidden when the email is empty.
         */
        void bindUser(UserObj user, boolean showUserLikeGroup) {
            if (TextUtils.isEmpty(user.getFullName())) {
                mNameView.setText("未设置名称");
            } else {
                mNameView.setText(user.getFullName());
            }
            if (showUserLikeGroup) {
                mJobTitleView.setVisibility(View.GONE);
            } else {
                mJobTitleView.setText(user.getEmail());
                mJobTitleView.setVisibility(user.getEmail().length() > 0 ? View.VISIBLE : View.GONE);
            }
            // Not focusable, so a row click still reaches the list's item click listener instead
            // of being taken by the check box.
            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);

        }

        void bindUserContact(MailUserContactBean contactBean) {
            if (TextUtils.isEmpty(contactBean.getContact_name())) {
                mNameView.setText("未设置名称");
            } else {
                mNameView.setText(contactBean.getContact_name());
            }

            mJobTitleView.setText(contactBean.getContact_email());

            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);

        }
    }

    /**
     * Serves displayItems to the pinned-header list and doubles as its scroll listener, so the
     * pinned header is reconfigured on every scroll.
     */
    class ContactBookAdapter extends BaseAdapter implements
            AbsListView.OnScrollListener, IPinnedHeader {

        /**
         * Scratch results of the most recent header lookups, overwritten on each call.
         */
        protected int headerStart = 0;
        protected int nextHeader = 0;

        public ContactBookAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return displayItems.size();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Recorded header rows are disabled; titles not in sectionPositions stay enabled, and
            // a click on them finds no matching branch.
            return !sectionPositions.contains(position);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Users and mail contact beans share type 0 and reuse one row layout; other Contact
         * objects are type 1; titles and anything else are type 2.
         */
        @Override
        public int getItemViewType(int position) {
            Object obj = displayItems.get(position);
            if (obj instanceof MailUserContactBean) {
                return 0;
            }
            if (obj instanceof Contact) {
                Contact contact = (Contact) obj;
                if ((contact instanceof UserObj)) {
                    return 0;
                } else {
                    return 1;
                }
            }
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return displayItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return displayItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = convertView;
            switch (type) {
                case 0:
                    view = getUserView(position, convertView, parent);
                    break;

                case 2:
                    view = getSectionView(position, convertView, parent);
                    break;
            }

            return view;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Gives 2 only for the row just before the next header, and 1 otherwise. With headers [0,
         * 5, 9], position 4 gives 2. Position 10 gives 1, because findNextHeaderPosition returns 9
         * itself and 10 is not 8.
         */
        @Override
        public int getPinnedHeaderState(int position) {

            if (getCount() == 0) {
                return 1;
            }

            if (position < 0) {
                return 1;
            }
            if (sectionPositions.indexOf(position) != -1) {
                return 1;
            }

            headerStart = findHeaderPosition(position);
            nextHeader = findNextHeaderPosition(headerStart);
            if (nextHeader != -1 && position == nextHeader - 1) {
                return 2;
            }

            return 1;
        }

        @Override
        public void configurePinnedHeader(View header, int position) {
            TextView headerTitle = header.findViewById(R.id.row_title);

            // Uses the nearest header at or above the first visible row. With no header above, the
            // index is -1 and the title is cleared.
            headerStart = findHeaderPosition(position);

            if (headerStart >= 0 && headerStart < displayItems.size()) {
                headerTitle.setText((String) displayItems.get(headerStart));
            } else {
                headerTitle.setText("");
            }
        }

        public int findHeaderPosition(int position) {
            // Scans backwards from the position, so position 7 with headers [0, 5] returns 5; with
            // no header at or above it, the result is -1.
            for (int loop = position; loop >= 0; loop--) {
                if (sectionPositions.contains(loop)) {
                    return loop;
                }
            }

            return -1;
        }

        /**
         * Returns the header after start, or start itself when start is the last header. For a
         * start that is not a header, indexOf gives -1 and the first header is returned.
         */
        public int findNextHeaderPosition(int start) {
            int selection = sectionPositions.indexOf(start);

            ++selection;

            if (selection < sectionPositions.size()) {
                return sectionPositions.get(selection);
            }

            return start;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Only PinnedHeaderListView can reposition its header, so other list types are
            // skipped.
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view)
                        .configureHeaderView(firstVisibleItem);
            }
        }
    }

    void setupAdapter() {
        contactAdapter = new ContactBookAdapter();
        listView.setAdapter(contactAdapter);

        // One header view is inflated and styled like the section rows; the list pins it and
        // configurePinnedHeader retitles it.
        View headerView = inflater.inflate(R.layout.section_row_view, listView, false);
        final TextView rowTitle = headerView.findViewById(R.id.row_title);
        if (rowTitle != null) {
            rowTitle.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
            rowTitle.setPadding(Utils.dpToPx(16.0F), 0, 0, 0);
            rowTitle.setBackgroundDrawable(getResources().getDrawable(R.color.mail_bottom_back));
        }
        listView.setPinnedHeaderView(headerView);
        listView.setOnScrollListener(contactAdapter);

    }


    /**
     * The bar's visibility follows the selection count, even when multi-select was not requested.
     */
    protected void updateSelectedCount() {

        if (selectedContacts.size() > 0) {
            selectBar.setVisibility(View.VISIBLE);
            selectedCountView.setText("已选择" + selectedContacts.size() + "人");
        } else {
            selectBar.setVisibility(View.GONE);
        }

    }


    /**
     * 同事或邮件联系人的行视图
     */
    View getUserView(int position, View convertView, ViewGroup parent) {
        ContactUserHolder holder = null;

        // A recycled row carries its holder in the tag set below, so the views are not looked up
        // again.
        if (convertView != null) {
            holder = (ContactUserHolder) convertView.getTag();
        } else {
            convertView = inflater
                    .inflate(R.layout.mail_contacts_item_new, parent, false);
            holder = new ContactUserHolder(convertView);
            convertView.setTag(holder);
        }

        Object contactObj = displayItems.get(position);

        if (contactObj instanceof UserObj) {
            UserObj obj = (UserObj) contactObj;

            holder.bindUser(obj, params.bShowUserLikeGroup);

            bindCheckBox(holder.mCheckBox, buildPersonalContact(obj.getId(), obj.getFullName(), obj.getEmail()));

        } else if (contactObj instanceof MailUserContactBean) {
            MailUserContactBean contactBean = (MailUserContactBean) contactObj;

            holder.bindUserContact(contactBean);

            bindCheckBox(holder.mCheckBox, buildPersonalContact(0L, contactBean.getContact_name(), contactBean.getContact_email()));
        }

        // The divider is hidden when the next row is a recorded header, so with a header at 3 the
        // row at 2 has no underline.
        holder.mUnderlineView.setVisibility(sectionPositions
                .indexOf(position + 1) != -1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    View getSectionView(int position, View convertView, ViewGroup parent) {
        SectionHolder holder = null;

        if (convertView != null) {
            holder = (SectionHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(
                    R.layout.section_row_view,
                    parent,
                    false);
            convertView.setBackgroundColor(getResources().getColor(R.color.color_white));
            holder = new SectionHolder(convertView);
            convertView.setTag(holder);
        }

        // Section rows are always String titles, and recycled rows are restyled every time they
        // are bound.
        holder.rowTitle.setText((String) displayItems.get(position));
        holder.rowTitle.setTextColor(getResources().getColor(R.color.mail_list_txt_color));
        holder.rowTitle.setPadding(Utils.dpToPx(16.0F), 0, 0, 0);
        holder.rowTitle.setBackgroundDrawable(getResources().getDrawable(R.color.mail_bottom_back));
        return convertView;
    }

    void bindCheckBox(CheckBox view, final PersonalContact contact) {
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setVisibility(View.VISIBLE);
        // Clears the old listener first, because setChecked on a recycled box would otherwise fire
        // the previous row's listener and toggle the wrong contact.
        view.setOnCheckedChangeListener(null);

        // A box is disabled only for a non-zero id that params marks gray; a null contact or id 0
        // keeps it enabled.
        if (contact == null || contact.getId() == 0 || !params.isGraySelected(contact.getId())) {
            view.setEnabled(true);
            view.setChecked(isSelected(contact));
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(
                        CompoundButton buttonView,
                        boolean isChecked) {
                    // Toggles from the stored selection, not from isChecked, so the box and
                    // selectedContacts stay in step after refresh.
                    toggleContact(contact);

                }
            });
        } else {
            view.setEnabled(false);
            view.setChecked(false);  //禁选的checkbox都是非选中状态
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Reports the selection on back but ignores the callback's answer; the key is still passed
        // on, so the screen closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (params.mailSelectBack != null) {
                params.mailSelectBack.onItemSelect(selectedContacts, params.nCallerData);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Layout set in onCreate; initViews expects the list, select bar and tab views to exist in it.
     */
    int getLayoutResId() {
        return R.layout.mail_contact_activity;
    }
}
