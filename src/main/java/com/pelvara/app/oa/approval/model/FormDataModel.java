/*
 * Holds one set of form values for an approval form: an amount, an id, a property map kept in
 * insertion order, hint entries, a related record, nested child rows with a row number, a by-hand
 * flag, and task and project references. Child rows are FormDataModel instances themselves, so a
 * form can carry a tree of rows. The fluent setters return this so that calls can be chained while
 * an instance is built. Equality and hashing use the same five fields (id, amount, properties,
 * children, relate), so instances that differ only in other fields compare equal.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.associate.model.RelateModel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FormDataModel implements Serializable {

    @Expose
    public String amount;
    @Expose
    public String id;
    @Expose
    public Map<String, Object> properties = new LinkedHashMap<>();
    @Expose
    public List<HintModel> hints;

    @Expose
    public RelateModel relate;
    @Expose
    public List<FormDataModel> children = new LinkedList<>();
    @Expose
    public Integer rowno;

    @Expose
    public Boolean fromHand;

    @Expose
    public IdName task;

    @Expose
    public IdName project;

    public String getAmount() {
        return amount;
    }

    public FormDataModel setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public FormDataModel setId(String id) {
        this.id = id;
        return this;
    }

    public FormDataModel setRelate(RelateModel relate) {
        this.relate = relate;
        return this;
    }

    public FormDataModel setRowNo(int rowno) {
        this.rowno = rowno;
        return this;
    }

    public FormDataModel setFormHand(boolean fromHand) {
        this.fromHand = fromHand;
        return this;
    }

    /**
     * Compares fields one at a time and stops at the first mismatch. A null field on this side
     * matches only a null on the other side, and relate decides the result last. hints, rowno,
     * fromHand, task, project, type and name play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FormDataModel) {
            FormDataModel temp = (FormDataModel) o;
            if (this.id == null && temp.id != null) {
                return false;
            } else if (this.id != null) {
                if (!this.id.equals(temp.id)) {
                    return false;
                }
            }
            if (this.amount == null && temp.amount != null) {
                return false;
            } else if (this.amount != null) {
                if (!this.amount.equals(temp.amount)) {
                    return false;
                }
            }
            if (this.properties == null && temp.properties != null) {
                return false;
            } else if (this.properties != null) {
                if (!this.properties.equals(temp.properties)) {
                    return false;
                }
            }
            if (this.children == null && temp.children != null) {
                return false;
            } else if (this.children != null) {
                if (!this.children.equals(temp.children)) {
                    return false;
                }
            }

            if (this.relate == null && temp.relate != null) {
                return false;
            } else if (this.relate != null) {
                return this.relate.equals(temp.relate);
            }

            return true;
        }

        return false;

    }

    private String type;

    public String getTypeExpense() {
        return type;
    }

    public void setTypeExpense(String type) {
        this.type = type;
    }

    public List<HintModel> getHints() {
        return hints;
    }

    public void setHints(List<HintModel> hints) {
        this.hints = hints;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        int result = amount != null ? amount.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        result = 31 * result + (children != null ? children.hashCode() : 0);
        result = 31 * result + (relate != null ? relate.hashCode() : 0);
        return result;
    }
}
