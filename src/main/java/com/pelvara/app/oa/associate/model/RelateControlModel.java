/*
 * Holds seven per-category integer settings and lazily groups them into lookup structures.
 * setDistributeTypes wraps each setting in a Type and files it in the zero, one or two list when
 * its value is 0, 1 or 2. It also registers every Type by its English key in totalTypes. The
 * getters for those structures rebuild them from the integers whenever the requested one is null
 * or empty, so callers never need to call setDistributeTypes first. copy produces an independent
 * model by cloning every Type, so edits to one model's groups do not reach the other.
 */
package com.pelvara.app.oa.associate.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RelateControlModel implements Serializable {

    @Expose
    private int approval;
    @Expose
    private int contract;

    @Expose
    private int customer;
    @Expose
    private int outdoor;
    @Expose
    private int project;
    @Expose
    private int report;

    @Expose
    private int task;

    private int max = -1;

    /**
     * Derived from the integers by setDistributeTypes; keys are the English type strings, in the
     * fixed order of the add calls.
     */
    private LinkedHashMap<String, Type> totalTypes;
    private List<Type> zero;
    private List<Type> one;
    private List<Type> two;

    /**
     * Deep copy: a null input gives null, and null source collections become empty ones, which the
     * lazy getters later treat as not built and refill from the copied integers.
     */
    public static RelateControlModel copy(RelateControlModel model) {
        if (model == null) {
            return null;
        }

        RelateControlModel res = new RelateControlModel();
        res.approval = model.approval;
        res.contract = model.contract;
        res.customer = model.customer;
        res.outdoor = model.outdoor;
        res.project = model.project;
        res.report = model.report;
        res.task = model.task;
        res.max = model.max;

        LinkedHashMap<String, Type> totalTypes = new LinkedHashMap<>();
        List<Type> zero = new ArrayList<>();
        List<Type> one = new ArrayList<>();
        List<Type> two = new ArrayList<>();

        if (model.totalTypes != null) {
            for (Map.Entry<String, Type> entry : model.totalTypes.entrySet()) {
                totalTypes.put(entry.getKey(), entry.getValue().clone());
            }
        }

        if (model.zero != null) {
            for (Type type : model.zero) {
                zero.add(type.clone());
            }
        }

        if (model.one != null) {
            for (Type type : model.one) {
                one.add(type.clone());
            }
        }

        if (model.two != null) {
            for (Type type : model.two) {
                two.add(type.clone());
            }
        }

        res.totalTypes = totalTypes;
        res.zero = zero;
        res.one = one;
        res.two = two;
        return res;
    }

    public int getApproval() {
        return approval;
    }

    public void setApproval(int approval) {
        this.approval = approval;
    }

    public int getContract() {
        return contract;
    }

    public void setContract(int contract) {
        this.contract = contract;
    }

    public int getCustomer() {
        return customer;
    }

    public void setCustomer(int customer) {
        this.customer = customer;
    }

    public int getOutdoor() {
        return outdoor;
    }

    public void setOutdoor(int outdoor) {
        this.outdoor = outdoor;
    }

    public int getProject() {
        return project;
    }

    public void setProject(int project) {
        this.project = project;
    }

    public int getReport() {
        return report;
    }

    public void setReport(int report) {
        this.report = report;
    }

    public int getTask() {
        return task;
    }

    public void setTask(int task) {
        this.task = task;
    }

    public Type getType(String type) {
        if (totalTypes == null || totalTypes.isEmpty()) {
            setDistributeTypes();
        }
        // Returns null when the key is not one of the seven registered strings.
        return totalTypes.get(type);
    }

    /**
     * Always replaces all four collections with fresh ones, so lists handed out earlier are no
     * longer updated; the setters do not call this, so groups already built keep the old values
     * until a rebuild is triggered.
     */
    public void setDistributeTypes() {
        totalTypes = new LinkedHashMap<>();
        one = new ArrayList<>();
        two = new ArrayList<>();
        zero = new ArrayList<>();
        add("审批", "approval", approval);
        add("合同", "contract", contract);
        add("客户", "customer", customer);
        add("外勤", "outdoor", outdoor);
        add("项目", "project", project);
        add("汇报", "report", report);
        add("任务", "task", task);
    }

    // Sorts the type into the zero/one/two list by its value and registers it by key
    private void add(String cnName, String type, int value) {
        Type item = new Type(cnName, type, value);
        // Values other than 0, 1 or 2 land in no list but are still put in totalTypes; e.g. report
        // = 3 is found by getType("report") yet appears in none of getZero, getOne or getTwo.
        switch (item.value) {
            case 0:
                zero.add(item);
                break;
            case 1:
                one.add(item);
                break;
            case 2:
                two.add(item);
                break;
        }
        totalTypes.put(type, item);
    }

    public LinkedHashMap<String, Type> getTotalTypes() {
        if (totalTypes == null || totalTypes.isEmpty()) {
            setDistributeTypes();
        }
        return totalTypes;
    }

    /**
     * An empty group triggers a rebuild on every call; e.g. if no setting equals 0, each getZero
     * call recreates all four collections and still returns an empty list.
     */
    public List<Type> getZero() {
        if (zero == null || zero.isEmpty()) {
            setDistributeTypes();
        }
        return zero;
    }

    public List<Type> getOne() {
        if (one == null || one.isEmpty()) {
            setDistributeTypes();
        }
        return one;
    }

    public List<Type> getTwo() {
        if (two == null || two.isEmpty()) {
            setDistributeTypes();
        }
        return two;
    }

    /**
     * Inner, non-static class, so each instance is tied to an enclosing model; clone builds the
     * copy field by field instead of calling Object.clone.
     */
    public class Type implements Serializable, Cloneable {
        public String name;
        public String type;
        public int value;

        public Type() {
        }

        public Type(String name, String type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }


        @Override
        @NonNull
        protected Type clone() {
            Type cloned = new Type();
            cloned.name = name;
            cloned.type = type;
            cloned.value = value;
            return cloned;
        }
    }
}
