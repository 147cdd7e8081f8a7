/*
 * Holds the workbench apps in three lists: main, more and hidden. Each starts empty. The getters
 * return the live lists, so callers add, remove or reorder items in place.
 */
package com.pelvara.app.oa.work.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Workbench implements Serializable {
    private List<OfficeAppItem> mainConsoleComponentList = new ArrayList<>();
    private List<OfficeAppItem> moreConsoleComponentList = new ArrayList<>();
    private List<OfficeAppItem> hiddenConsoleComponentList = new ArrayList<>();

    public List<OfficeAppItem> getHiddenConsoleComponentList() {
        return hiddenConsoleComponentList;
    }

    public List<OfficeAppItem> getMoreConsoleComponentList() {
        return moreConsoleComponentList;
    }

    public List<OfficeAppItem> getMainConsoleComponentList() {
        return mainConsoleComponentList;
    }

    /**
     * Each list in the copy is a new list holding the same OfficeAppItem objects. Reordering,
     * adding or removing in one workbench leaves the other unchanged, but changes made to an item
     * show up in both.
     */
    public Workbench deepClone() {
        Workbench workbench = new Workbench();
        workbench.getMainConsoleComponentList().addAll(mainConsoleComponentList);
        workbench.getMoreConsoleComponentList().addAll(moreConsoleComponentList);
        workbench.getHiddenConsoleComponentList().addAll(hiddenConsoleComponentList);
        return workbench;
    }

}
