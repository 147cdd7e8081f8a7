/*
 * Feeds a list popup of mail folders, built from a folder list without folders 4 and 9 and without
 * the folder currently open. setData stores the current id before filtering, because the filter
 * compares against it, and then refreshes. getView recycles rows through a ViewHolder held in the
 * row's tag and shows each folder's name.
 */
package com.pelvara.app.oa.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.EmailFolder;

import java.util.ArrayList;
import java.util.List;

public class PopAdapter extends BaseAdapter {

    static class ViewHolder {

        TextView folderText;

    }

    private Context context;

    private List<EmailFolder> folderData;

    /**
     * Must be set before filtering, because filterStarAndDraft reads it.
     */
    private int currFolderId = 0;

    public PopAdapter(Context context) {

        this.context = context;

        folderData = new ArrayList<>();

    }

    public void setData(List<EmailFolder> folderData,int currId) {

        // Old entries are cleared first, so a null or empty list leaves the popup empty.
        this.folderData.clear();
        currFolderId = currId;
        filterStarAndDraft(folderData);
        notifyDataSetChanged();

    }

    private void filterStarAndDraft(List<EmailFolder> folderData) {
        if (folderData != null && folderData.size() > 0) {
            for (int i = 0; i < folderData.size(); i++) {
                EmailFolder folder = folderData.get(i);
                int id = folder.getFolderID();
                //跳过4、9号文件夹和当前文件夹
                if (id != 4 && id != 9 && id != currFolderId) {
                    this.folderData.add(folderData.get(i));
                }
            }
        }
    }

    @Override
    public int getCount() {

        return folderData.size();

    }

    @Override
    public Object getItem(int position) {

        return folderData.get(position);

    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids do not stay stable across setData calls.
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;

        ViewHolder vh;

        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // stored in the tag; otherwise the holder is read back from the tag.
        if (convertView == null) {
            vh = new ViewHolder();

            v = LayoutInflater.from(context).inflate(R.layout.mail_list_movepop_item_layout, parent, false);

            vh.folderText = (TextView) v.findViewById(R.id.folder_txt);

            v.setTag(vh);
        } else {
            v = convertView;
            vh = (ViewHolder) v.getTag();
        }

        EmailFolder folder = folderData.get(position);

        if (null != folder) {
            vh.folderText.setText(folder.getFolderName());
        }

        return v;
    }
}
