package com.pelvara.lib.account.model;

/**
 * The company's departments as "security/dept/manager" returns them: a flat list in tree order,
 * each department naming the ids of its ancestors (none for the root), so the depth is the number
 * of parentIds.
 */
public class DeptTree {
    private Item[] items;

    public Item[] getItems() {
        return items == null ? new Item[0] : items;
    }

    public static class Item {
        private String id;
        private String fullname;
        private String[] parentIds;

        public String getId() {
            return id;
        }

        public String getFullname() {
            return fullname;
        }

        public String[] getParentIds() {
            return parentIds;
        }
    }
}
