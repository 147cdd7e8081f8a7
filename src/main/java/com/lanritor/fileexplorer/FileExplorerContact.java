/*
 * Declares the contracts between the explorer host and its fragments: the host shows or dismisses
 * loading, switches between category and content views and receives selection changes, while
 * fragments handle back presses and expose their selection info.
 */
package com.lanritor.fileexplorer;

import java.util.List;

interface FileExplorerContact {

    interface BaseFileExplorerContact {
        void showLoading();

        void dismissLoading();

        void showContent(FileCategory category, String path);

        void showCategory();

        void finishCurrentPage();
    }

    interface FileContentContact extends BaseFileExplorerContact {
        void onSelectedFilesChanged(List<Object> files);
    }

    interface FileCategoryContact extends BaseFileExplorerContact {
    }

    interface Fragment {
        boolean onBackPressed();
    }

    interface FileExplorerFragment extends Fragment {

        FileSelectionInfo getSelectionInfo();
    }
}
