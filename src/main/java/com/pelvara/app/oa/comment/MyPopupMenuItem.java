/*
 * An immutable pair of a numeric id and a display title, one per entry in MyPopupMenu.
 */
package com.pelvara.app.oa.comment;

public class MyPopupMenuItem {

    private String title;
    private int id;

    public MyPopupMenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

}
