/*
 * Holds an item with a type, name and id, plus an optional NumberInfo whose elements stay as
 * untyped maps from JSON. Static helpers turn those maps into typed objects. getDisplayElement
 * keeps only the elements whose "eleType" string parses to 6 and copies their seqNum, value name
 * and well-formed options into NumberElement objects. getOptions then maps one such NumberElement
 * to MutiSelectModel entries made of id and text.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonSerializable
public class AllTypeModel implements Serializable {

    public int type;
    public String name;
    public long id;
    public NumberInfo numberInfo;

    /**
     * Returns 0 when numberInfo is absent, so a missing NumberInfo cannot be told apart from an
     * explicit type 0.
     */
    public int getNumberInfoType() {
        return numberInfo == null ? 0 : numberInfo.type;
    }

    @JsonSerializable
    public static class NumberInfo implements Serializable {

        public int type;
        public List<Map> elements;
    }

    /**
     * A seqNum is only read when it is stored as a String; an absent key, a null map, or a value
     * of any other object type gives -1.
     */
    public static int getElementSeqNum(Map element) {
        if (element != null && element.get("seqNum") instanceof String) {
            return StringUtils.toInt((String) element.get("seqNum"));
        }
        else {
            return -1;
        }
    }

    /**
     * Uses the same rule for eleType. The -1 result falls outside type 6, so getDisplayElement
     * drops such elements.
     */
    public static int getElementEleType(Map element) {
        if (element != null && element.get("eleType") instanceof String) {
            return StringUtils.toInt((String) element.get("eleType"));
        }
        else {
            return -1;
        }
    }

    public static class NumberElement implements Serializable {
        public int seqNum;
        public int eleType;

        public ElementValue value;
    }

    public static class ElementValue implements Serializable{
        public String name;
        public List<ElementOptions> options;
    }

    public static class ElementOptions implements Serializable {
        public int id;
        public String text;
    }

    /**
     * Always returns a new mutable list. The list is empty when the element is null, is not type
     * 6, has no value, or has null or empty options. Ids are turned back into strings; for
     * example, option id 3 with text "A" becomes MutiSelectModel("3", "A").
     */
    public static List<MutiSelectModel> getOptions(NumberElement element) {
        List<MutiSelectModel> results = new ArrayList<>();
        if (element == null || element.eleType != 6) {
            return results;
        }
        ElementValue value = element.value;
        if (value == null) {
            return results;
        }
        List<ElementOptions> options = value.options;
        if (CollectionUtils.isNullOrEmptyList(options)) {
            return results;
        }

        for (ElementOptions item : options) {
            results.add(new MutiSelectModel(String.valueOf(item.id), item.text));
        }

        return results;
    }

    /**
     * The elements list itself must be non-null or the loop throws NullPointerException. A null
     * entry inside the list is skipped, because getElementEleType returns -1 for it.
     */
    public static List<NumberElement> getDisplayElement(List<Map> elements) {
        List<NumberElement> displayElements = new ArrayList<>();
        for (Map item : elements) {
            int eleType = getElementEleType(item);
            if (eleType == 6) {
                NumberElement display = new NumberElement();
                display.seqNum = getElementSeqNum(item);
                display.eleType = 6;
                display.value = new ElementValue();
                display.value.options = new ArrayList<>();
                // When "value" is missing or is not a map, the element is still added, with a null
                // name and an empty options list.
                Object value = item.get("value");
                if (value instanceof Map) {
                    // The name must be a String or absent; a value of any other type makes this
                    // cast throw ClassCastException.
                    display.value.name = (String) ((Map) value).get("name");
                    Object options = ((Map) value).get("options");
                    if (options instanceof List) {
                        for (Object option : (List) options) {
                            if (option instanceof Map) {
                                Object oid = ((Map) option).get("id");
                                Object txt = ((Map) option).get("text");
                                // An option is kept only when both its id and text are strings, so
                                // an option such as {"id":"3"} with no text is dropped silently.
                                if (oid instanceof String && txt instanceof String) {
                                    ElementOptions op = new ElementOptions();
                                    op.id = StringUtils.toInt((String) oid);
                                    op.text = (String) txt;
                                    display.value.options.add(op);
                                }
                            }
                        }
                    }
                }

                displayElements.add(display);
            }
        }
        return displayElements;
    }
}
