/*
 * Bottom-sheet variant of the folder list, used to pick a target folder. It replaces the base
 * dialog's account headers and folder list with its own list and a cancel area, and passes the
 * chosen folder ID to the OnPopItemClickListener. Setting the selected folder type loads cached
 * folders, and a refresh with no folders fetches them from the server. A failed fetch shows a
 * toast instead of falling back to the cache.
 */
package com.pelvara.app.oa.mail.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.adapter.PopAdapter;
import com.pelvara.app.oa.mail.model.EmailFolder;
import com.pelvara.design.OnSingleClickListener;

public class FolderDialog extends FolderListDialog {
    private PopAdapter popAdapter;
    private int selectedFolderType;
    public FolderDialog(Context context, OnPopItemClickListener listener) {
        super(context);
        // Set after the base constructor, so it overrides the base dialog's right-side gravity and
        // slide animation.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimationSlideBottom);

        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Sets the height to two thirds of the display, so a 1920 px display gives 1280 px. The
        // context must be an Activity.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, display.getHeight() * 2 / 3);
    }

    /**
     * The stored type is passed to the adapter on each refresh, and setting it also starts a load
     * from the cache.
     */
    public void setSelectedFolderType(int folderType) {
        this.selectedFolderType = folderType;
        loadCachedFolders();
    }

    @Override
    public void initViews() {


        RelativeLayout cancelView = (RelativeLayout) findViewById(R.id.layout);
        cancelView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });

        ListView lv = (ListView) findViewById(R.id.moveListView);
        popAdapter = new PopAdapter(context);
        lv.setAdapter(popAdapter);
        // Ignores rows without a folder, and closes the dialog before notifying the listener.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmailFolder emailFolder = (EmailFolder) parent.getItemAtPosition(position);
                if (emailFolder != null) {
                    dismiss();
                    if (listener != null) {
                        listener.onFolderSelected(emailFolder.getFolderID());
                    }
                }
            }
        });
    }

    @Override
    public void onLoadFailed() {
        Toast.makeText(context, context.getString(R.string.network_failed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void refreshList() {
        if (popAdapter != null && folders != null && folders.size() > 0) {
            popAdapter.setData(folders, selectedFolderType);
        } else {
            fetchFolders();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mail_list_movepop_layout;
    }

}
