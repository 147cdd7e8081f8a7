/*
 * Holds the views of one file-list row and fills them from a File. A folder gets a folder icon and
 * an arrow, with its checkbox and size hidden. A regular file gets a checkbox set from the
 * caller's selection state, a thumbnail or type icon, and its size. The adapters create one holder
 * for each inflated row and rebind it on every getView.
 */
package com.lanritor.fileexplorer;

import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.R;

import java.io.File;

class FileItemViewHolder {

    private View itemView;
    private TextView nameView;
    private TextView dateView;
    private TextView sizeView;
    private SimpleDraweeView iconView;
    /**
     * Visible within the package, so click handlers can flip the checkbox right after changing the
     * selection without a full rebind.
     */
    CheckBox checkBox;
    private ImageView operatorView;

    FileItemViewHolder(View rootView) {
        itemView = rootView;
        nameView = (TextView) itemView.findViewById(R.id.file_name);
        dateView = (TextView) itemView.findViewById(R.id.file_date);
        sizeView = (TextView) itemView.findViewById(R.id.file_size);
        iconView = (SimpleDraweeView) itemView.findViewById(R.id.file_icon);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        operatorView = (ImageView) itemView.findViewById(R.id.file_operator);
        // An unfocusable checkbox does not take focus inside the list row, so the row's own click
        // listener handles the tap.
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
    }

    void bind(File file, boolean checked, OnSingleClickListener clickListener) {
        // A path that is neither a folder nor a regular file skips both branches and keeps the
        // icon, visibility and listener of the recycled row; only name, date and size are
        // refreshed.
        if (file.isDirectory()) {
            iconView.setImageURI(Uri.parse("res:///" + R.drawable.folder_icon_share));
            checkBox.setVisibility(View.INVISIBLE);
            sizeView.setVisibility(View.INVISIBLE);
            operatorView.setImageResource(R.drawable.details_arrow_icon);
            operatorView.setVisibility(View.VISIBLE);
            // Padding, visibility and the operator icon are set in both branches, because a
            // recycled row would otherwise keep the values of the other kind.
            nameView.setPadding(0, 0, 20, 0);
            itemView.setOnClickListener(clickListener);
        } else if (file.isFile()) {
            checkBox.setChecked(checked);
            checkBox.setVisibility(View.VISIBLE);
            if (Utility.isImageFile(file.getName())) {
                // An image file loads a 30dp thumbnail from the file and shows the placeholder
                // while loading and on failure; any other file shows an icon chosen by its name.
                SimpleImageLoader.create()
                        .setPlaceholderResId(R.drawable.photo)
                        .setFailureResId(R.drawable.photo)
                        .setResize(Utils.dpToPx(30.0F), Utils.dpToPx(30.0F))
                        .setUri(Uri.fromFile(file))
                        .setTargetView(iconView)
                        .load();
            } else {
                SimpleImageLoader.create().setResourceId(Utility.getFileIconRes(file.getName())).setTargetView(iconView).load();
            }
            operatorView.setImageResource(R.drawable.folder_cell_right_button);
            operatorView.setVisibility(View.GONE);
            sizeView.setVisibility(View.VISIBLE);
            nameView.setPadding(0, 0, 80, 0);
            itemView.setOnClickListener(clickListener);
        }
        nameView.setText(file.getName());
        // lastModified is in milliseconds since the epoch and is passed to the date formatter as a
        // string.
        dateView.setText(DateUtils.formatDateTimeNoPad(String.valueOf(file.lastModified())));
        sizeView.setText(String.valueOf(file.length()));
        // Shows the size in readable units, for example about 2 MB for 2048000 bytes.
        sizeView.setText(Formatter.formatFileSize(App.application, file.length()));
    }
}
