/*
 * Screen that lists the organization's departments as an indented tree so the user can pick one
 * department or, in multi-select mode, several. Callers fill a Param and call runActivity, which
 * stashes it under this class for onCreate to take back. onCreate builds the row list, either from
 * the preloaded departments or from ContactDoc, and DepAdapater draws each row with an indent
 * prefix, a dot for departments that have children, and a checkbox in multi-select mode. Taps and
 * checkbox touches change selectedIds, and the result reaches Param.callback either on a row tap
 * (single select) or on the ok menu item.
 */
package com.lanritor.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseParentOrgActivity extends BaseActivity {
    protected ListView listView;
    /**
     * Never null after onCreate, because a missing stashed Param is replaced with defaults.
     */
    Param param;

    /**
     * Row order is display order; list position i is the department shown at row i.
     */
    private List<DepartObj> departs;
    /**
     * A private copy of the caller's initial selection; callbacks receive this list itself, not a
     * copy.
     */
    protected ArrayList<Long> selectedIds = new ArrayList<>();

    public static class Param {
        public boolean multiSelect = false;   // 是否多选
        public boolean selectable = true;
        public List<Long> selectedIds = null;   // 已选中的部门
        public ISelectDeparts callback = null;  // 回调
        /**
         * When set, this list is used as the rows exactly as given, with no root organization row
         * added.
         */
        public List<DepartObj> preloadedDeparts = null;
    }

    /* ---------- Activity Launchers ---------- */
    public static void runActivity(Context context, Param param)
    {
        App.stashObject(ChooseParentOrgActivity.class, param);
        Intent intent = new Intent(context, ChooseParentOrgActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If nothing was stashed under this class, the screen falls back to a default
        // single-select Param with no callback.
        param = (Param) App.takeObject(ChooseParentOrgActivity.class);
        if (param == null) {
            param = new Param();
        }
        if (param.selectedIds != null) {
            selectedIds.addAll(param.selectedIds);
        }
        setContentView(R.layout.choose_parentorg_layout);
        initToolbar();
        if(param.multiSelect){
            setTitle(R.string.department);
        }
        else {
            setTitle(R.string.create_department);
        }
        listView = (ListView) findViewById(R.id.list_view);
        // The root organization row uses level 0, the id from ContactDoc.getOrgIdHash and the
        // account's organization name as its name.
        DepartObj org = new DepartObj();
        org.nLevel = 0;
        org.setId(ContactDoc.getOrgIdHash());
        org.setName(Account.getInstance().getOrganizationName());
        departs = new ArrayList<DepartObj>();
        if (param.preloadedDeparts != null) {
            this.departs = param.preloadedDeparts;
        }
        else  if(param.multiSelect){
           // Multi-select lists only the tree returned for the second argument 0 and shows no
           // separate root row; single select puts the root row first, then the tree returned for
           // 1.
           departs.addAll( ContactDoc.getInstance().getDepartTree(org.getId(),0));
        }
        else{
            departs.add(org);
            departs.addAll(ContactDoc.getInstance().getDepartTree(org.getId(),1));
        }

        listView.setAdapter(new DepAdapater());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                long depId = departs.get(i).getId();
                if(param.multiSelect){
                    // 多选模式下，单击checkbox部分没有回调onItemClick函数
                    if(selectedIds.contains(depId)){
                        // Long.valueOf is needed so the list removes the matching id; remove with
                        // a primitive would pick the remove-by-index overload.
                        selectedIds.remove(Long.valueOf(depId));
                        ((CheckBox)view.findViewById(R.id.checkbox)).setChecked(false);
                    }else{
                        selectedIds.add(depId);
                        ((CheckBox)view.findViewById(R.id.checkbox)).setChecked(true);
                    }
                }
                else {
                    // Single select replaces any earlier selection with the tapped id, so the
                    // callback always receives exactly one id.
                    selectedIds.clear();
                    selectedIds.add(depId);

                    if (param.callback != null) {
                        boolean shouldFinish = param.callback.onSelect(selectedIds);
                        // The callback may return false to keep the screen open; with no callback
                        // the screen always closes.
                        if (shouldFinish) {
                            finish();
                        }
                    }
                    else {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Returning true from onSelect closes the screen.
     */
    public interface ISelectDeparts {
        public boolean onSelect(List<Long> contacts);
    }

    public class DepAdapater extends BaseAdapter {

        @Override
        public int getCount() {
            return departs.size();
        }

        @Override
        public Object getItem(int i) {
            return departs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final DepartObj depart = (DepartObj) getItem(i);

            // Views are recycled: the holder is built only for a new view, and every field below
            // is rebound each time because the view may have shown another department before.
            if (view == null) {
                final ViewHolder viewHolder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.choose_parentdep_item, viewGroup, false);
                viewHolder.titleView = (TextView) view.findViewById(R.id.row_title);
                viewHolder.retractView = (TextView) view.findViewById(R.id.textview_retract);
                viewHolder.dotImage = (ImageView) view.findViewById(R.id.dot_img);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                view.setTag(viewHolder);
            }

            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            HashMap<String,String> level_Retract = getLevelAndRetract(depart);
            boolean hasSubDepart = TextUtils.equals(level_Retract.get("hasSubDepart"),"1")?true:false;
            // Level 0 rows get no dot; deeper rows show it only when the department has children,
            // and INVISIBLE keeps the space so titles stay aligned.
            if(TextUtils.equals(level_Retract.get("level"), "0")){
                viewHolder.dotImage.setVisibility(View.GONE);
            }else{
                if(hasSubDepart){
                    viewHolder.dotImage.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.dotImage.setVisibility(View.INVISIBLE);
                }
            }

            if(TextUtils.equals(level_Retract.get("level"), "0")){
                viewHolder.titleView.setTextColor(getResources().getColor(R.color.color_333333));
            }else{
                viewHolder.titleView.setTextColor(getResources().getColor(R.color.color_666666));
            }

            viewHolder.titleView.setText(level_Retract.get("fullname"));
            viewHolder.retractView.setText(level_Retract.get("retract"));
            viewHolder.checkBox.setVisibility(param.multiSelect?View.VISIBLE:View.GONE);

            if(param.multiSelect){
                viewHolder.checkBox.setChecked(selectedIds.contains(depart.getId()));
                // Returning true consumes every touch, so the checkbox never toggles by itself and
                // the row click never fires; the toggle happens here on ACTION_UP. The listener is
                // set again on each bind so it holds the department now in this row.
                viewHolder.checkBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                            long depId = depart.getId();
                            if(selectedIds.contains(depId)){
                                selectedIds.remove(Long.valueOf(depId));
                                viewHolder.checkBox.setChecked(false);
                            }else {
                                selectedIds.add(depId);
                                viewHolder.checkBox.setChecked(true);
                            }
                        }
                        return true;
                    }
                });
            }
            return view;
        }

        /**
         * Repeats the prefix string resource nLevel times; level 0 gives an empty string and level
         * 2 gives the prefix twice.
         */
        private String getDepFullname(int nLevel){
            String fullname = "";
            for(int i = 0;i<nLevel;i++){
                fullname = getResources().getString(R.string.prefix) + fullname;
            }
            return fullname;
        }

        /**
         * Packs the row data as strings: the level as a decimal string checked against "0", and
         * hasSubDepart as "1" or "0".
         */
        private HashMap<String,String> getLevelAndRetract(DepartObj depart){
            HashMap<String,String> level_Retract = new HashMap<String, String>();
            level_Retract.put("level", String.valueOf(depart.nLevel));
            level_Retract.put("retract",getDepFullname(depart.nLevel));
            level_Retract.put("fullname",depart.getFullName());
            level_Retract.put("hasSubDepart",depart.hasSubDepart() ? "1" : "0");
            return level_Retract;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hands over whatever is selected, which may be empty; the event is still passed to super.
        if (item.getItemId() == R.id.ok) {
            if (param.callback != null) {
                boolean shouldFinish = param.callback.onSelect(selectedIds);
                if (shouldFinish) {
                    finish();
                }
            }
            else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ok is forced visible whatever its state in the menu resource.
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        MenuItem okItem = menu.findItem(R.id.ok);
        okItem.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Caches the row's child views so getView does not call findViewById on recycled rows.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView retractView;
        public ImageView dotImage;
        public CheckBox checkBox;

    }
}
