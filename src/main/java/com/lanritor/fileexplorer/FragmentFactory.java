/*
 * Builds the fragment for a given class, unpacking positional varargs in the order each fragment
 * type needs. Wrong argument types become IllegalArgumentException. Any class not listed, and a
 * FileExplorerFragment request without exactly two args, falls through to a plain empty Fragment.
 */
package com.lanritor.fileexplorer;

import android.support.v4.app.Fragment;

class FragmentFactory {

    static Fragment create(Class clazz, Object... args) {
        if (clazz == FileCategoryFragment.class) {
            return FileCategoryFragment.newInstance();
        } else if (clazz == FileExplorerFragment.class) {
            // Unlike the FileListFragment branch, a wrong argument count here does not throw; it
            // falls through to the bare Fragment at the end.
            if (args.length == 2) {
                try {
                    String path                         = (String) args[0];
                    FileSelectionInfo selectionInfo     = (FileSelectionInfo) args[1];
                    return FileExplorerFragment.newInstance(path, selectionInfo);
                } catch (ClassCastException e) {
                    throw new IllegalArgumentException("to instantiate a FileExplorerFragment, 'args' " +
                            "must be ordered by path, and fileSelectionInfo. " +
                            "checkout your arguments order or type");
                }
            }
        } else if (clazz == FileListFragment.class) {
            if (args.length != 2) {
                throw new IllegalArgumentException("FileListFragment accepts only 2 arguments");
            }
            try {
                FileCategory fileCategory           = (FileCategory) args[0];
                FileSelectionInfo selectionInfo     = (FileSelectionInfo) args[1];
                // Only the category's type field is passed on, not the FileCategory object itself.
                return FileListFragment.newInstance(selectionInfo,
                        fileCategory.type);
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("to instantiate a FileListFragment, 'args' " +
                        "must be ordered by category, and fileSelectionInfo. " +
                        "checkout your arguments order or type");
            }
        }
        return new Fragment();
    }
}
