/*
 * Contact-picking row with two sources of selected people: raw ids picked through the contact book
 * and UserMeta entries supplied by callers. createView inflates once but rebinds on every call. In
 * edit mode, a tap opens a multi-select contact book seeded with ids, and its callback replaces
 * ids and refreshes the text. When bindSettings supplied a DefaultSettingUtil, a checkbox saves
 * the current ids under settingKey. As that util's observer, onDataChanged fills ids from the
 * saved defaults while none are selected.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.DefaultSettingUtil;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactElement extends AbstractElement implements DefaultSettingUtil.Observer {

    /**
     * Caller-supplied users, appended after ids in getIds and shown by name in preference to ids.
     */
    List<UserMeta> users = new ArrayList<>();
    /**
     * Ids chosen in the contact book or loaded from saved defaults.
     */
    List<Long> ids = new ArrayList<>();
    int iconRes;
    transient View view;
    transient TextView detailView;
    boolean excludeSelf;
    transient CheckBox defaultCheckBox;

    public ContactElement(EModel model) {
        super(model);
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Keeps the given list itself, so later picks clear and refill the caller's list; null resets
     * to a new empty list.
     */
    public void setIds(List<Long> ids) {
        if (ids == null) {
            this.ids = new ArrayList<>();
            return;
        }
        this.ids = ids;
    }

    public void addIds(List<Long> ids) {
        if (ids != null) {
            this.ids.addAll(ids);
        }
    }

    public void setUsers(List<UserMeta> users) {
        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }
    }

    /**
     * Builds a fresh list of ids followed by each user's id parsed to long, e.g. ids [5] plus one
     * user with id "9" give [5, 9].
     */
    public List<Long> getIds() {
        List<Long> list = new ArrayList<>(ids);
        for (UserMeta user : users) {
            list.add(StringUtils.toLong(user.id));
        }
        return list;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when both sources are null or empty.
        return (ids == null || ids.isEmpty()) && (users == null || users.isEmpty());
    }

    @Override
    public View createView(final ViewGroup container) {
        // Inflation and click wiring happen once, but bindView runs on every call so text,
        // checkbox and arrow follow current state.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_detail_item_common, container, false);

            if(editable) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactBookParam.ISelect iSelect = new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> list, int tag) {
                                // The picker result replaces the whole selection rather than
                                // adding to it; returning true accepts it.
                                ids.clear();
                                ids.addAll(list);
                                refreshIdsText();
                                return true;
                            }
                        };
                        ContactBookParam cBParam = ContactBookParam.buildMultiSelectParam(model.getName(), ids, iSelect);
                        // Removes the id returned by ContactDoc.getOrgIdHash() from the pickable
                        // contacts.
                        if(excludeSelf){
                            cBParam.excludeIds = new ArrayList<>();
                            cBParam.excludeIds.add(Long.valueOf(ContactDoc.getOrgIdHash()));
                        }
                        ContactBookActivity.runActivity(container.getContext(), cBParam);
                    }
                });
            }
        }
        bindView();
        return view;
    }

    @Override
    public void shake() {
        if(view != null){
            Utils.shakeView(view.findViewById(R.id.items_layout));
        }
    }

    public void setExcludeSelf(boolean excludeSelf) {
        this.excludeSelf = excludeSelf;
    }

    /**
     * Acts only on true and only on views already bound, so it must follow createView; passing
     * false does not undo an earlier lock.
     */
    public void setLocked(boolean lock){
        if(lock){
            if(defaultCheckBox != null){
                defaultCheckBox.setVisibility(View.GONE);
            }
            if(detailView != null){
                int p = Utils.dpToPx(3f);
                detailView.setPadding(p, p, p, p);
                Resources r = detailView.getContext().getResources();
                detailView.setBackgroundDrawable(Utils.createRoundedDrawable(5, r.getColor(R.color.color_F3F9FF)));
                Drawable lock_icon = r.getDrawable(R.drawable.ic_admin_lock);
                lock_icon.setBounds(0, 0, lock_icon.getMinimumWidth(), lock_icon.getMinimumHeight());
                detailView.setCompoundDrawables(lock_icon, null, null, null);
            }
        }
    }

    void bindView() {
        ImageView image = (ImageView)view.findViewById(R.id.item_img);
        TextView title = (TextView)view.findViewById(R.id.item_title);
        ImageView imageRight = (ImageView)view.findViewById(R.id.item_option_icon);
        detailView = (TextView)view.findViewById(R.id.item_detail);
        image.setImageResource(iconRes);
        title.setText(model.getName());
        if (!TextUtils.isEmpty(model.getSimpleProperty())) {
            detailView.setHint(model.getSimpleProperty());
        }
        // When both sources are filled, the user names set second replace the id text.
        if (!ids.isEmpty()) {
            detailView.setText(Contact.buildIdsString(ids));
        }
        if (!users.isEmpty()) {
            detailView.setText(getUserNames());
        }

        View asteriskView = view.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            asteriskView.setVisibility(View.VISIBLE);
        } else {
            asteriskView.setVisibility(View.GONE);
        }
        // The checkbox appears only after bindSettings; checking saves the current ids under
        // settingKey, and unchecking saves an empty array.
        if(settingUtil != null) {
            defaultCheckBox = (CheckBox) view.findViewById(R.id.btn_set_default);
            defaultCheckBox.setVisibility(View.VISIBLE);
            defaultCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckChangeListener() {
                @Override
                public void onCheckChanged(CheckBox view, boolean checked) {
                    settingUtil.updateField(settingKey, checked? new JSONArray(ids) : new JSONArray(), new DefaultSettingUtil.SimpleCallBack(view));
                }
            });
        }
        if (editable) {
            imageRight.setImageResource(R.drawable.schedule_arrow_right);
        } else {
            imageRight.setVisibility(View.GONE);
        }
    }

    /**
     * Joins full names with "、", e.g. users A and B give "A、B".
     */
    private String getUserNames(){
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for(UserMeta item : users){
            if(index == 0){
                builder.append(item.fullname);
            }else{
                builder.append("、").append(item.fullname);
            }
            index++;
        }
        return builder.toString();
    }

    void refreshIdsText(){
        if(detailView != null) {
            detailView.setText(Contact.buildIdsString(ids));
        }
    }

    @Override
    public void onDataChanged(JSONObject data) {
        // Saved defaults apply only while nothing is selected, so existing picks are not
        // overwritten.
        if(ids.size() > 0){
            return;
        }
        try {
            // A missing key or a non-numeric entry throws JSONException, which is ignored; entries
            // added before the failure stay in ids.
            JSONArray array = data.getJSONArray(settingKey);
            for (int i=0; i<array.length(); i++){
                ids.add(array.getLong(i));
            }
            refreshIdsText();
            // Checks the box only when the saved defaults were non-empty, mirroring how they were
            // stored.
            if(array.length() > 0 && defaultCheckBox != null) {
                defaultCheckBox.setChecked(true);
            }
        } catch (JSONException e) {
        }
    }
}
