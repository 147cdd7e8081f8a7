/*
 * Tree node built from nested maps, typically parsed JSON. fromMap reads the keys id, name, level
 * and children into fields, recursing into each child map, and keeps every other key in extras.
 * index is never filled by fromMap and must be set separately. hasChildren treats both a null and
 * an empty children list as a leaf.
 */
package com.pelvara.app.oa.approval.nc.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形结构的item
 */
public class TreeModel {
    private String nodeId;
    private String name;
    private int level;
    private int index;
    private List<TreeModel> children = new ArrayList<>();
    //额外信息，即id/name/level/children以外的字段
    private Map<String, Object> extras = new HashMap<>();

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<TreeModel> getChildren() {
        return children;
    }

    public void setChildren(List<TreeModel> children) {
        this.children = children;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    /**
     * Example: {"id":"7","name":"A","level":"2","code":"x"} gives nodeId "7", name "A", level 2
     * and extras {code=x}. A null map yields a node with null id and name, level 0 and the initial
     * empty children and extras.
     */
    public static TreeModel fromMap(Map<String, Object> map) {
        TreeModel treeModel = new TreeModel();
        if (map != null) {
            Map<String, Object> extras = new HashMap<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                switch (key) {
                    case "id":
                        // id and name must be Strings or null; any other type throws
                        // ClassCastException, which is not caught here.
                        treeModel.setNodeId((String) entry.getValue());
                        break;
                    case "name":
                        treeModel.setName((String) entry.getValue());
                        break;
                    case "level":
                        // level must be a numeric String such as "2"; a boxed number fails the
                        // cast, and null or non-numeric text makes parseInt throw.
                        treeModel.setLevel(Integer.parseInt((String) entry.getValue()));
                        break;
                    case "children":
                        List children;
                        try {
                            // A value that is not a List is treated as empty, which leaves the
                            // node's initial empty children list in place.
                            children = (List) entry.getValue();
                        } catch (ClassCastException e) {
                            children = new ArrayList();
                        }
                        if (children != null && children.size () > 0) {
                            List<TreeModel> list = new ArrayList<>();
                            for (Object o : children) {
                                // Each child must itself be a Map, or the cast throws; children
                                // are converted depth-first through the same rules.
                                list.add(fromMap((Map<String, Object>) o));
                            }
                            treeModel.setChildren(list);
                        }
                        break;
                    default:
                        extras.put(entry.getKey(), entry.getValue());
                        break;
                }
            }
            // extras is replaced with a new map holding only the unrecognised keys, so any extras
            // set earlier are discarded.
            treeModel.setExtras(extras);
        }
        return treeModel;
    }
}
