/*
 * Holds one CRM contact and converts it to and from the generic associate record used to link it
 * to other records. Going out, id and name travel in the associate's own id and title fields, and
 * the @Expose fields, serialized with Gson, go into meta. Coming back, meta is parsed first and
 * then id and title overwrite what it held. The list methods pass each element, in order, through
 * those single-item methods and return an empty list for a null input.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A CRM contact: a person at a customer.
 */
public class ContactModel extends CrmModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    @Expose
    private long customerId;
    @Expose
    private String customerName;
    /**
     * name goes into meta and is also copied to AssociateData.title; when reading back, title wins
     * over the meta copy.
     */
    @Expose
    private String name;
    @Expose
    private String phone;
    @Expose
    private String title;
    private String email;
    private String department;
    private String address;
    private String description;
    private String card;
    private long createdAt;
    private long updatedAt;
    private List<String> operations;
    private ArrayList<CrmCustomFieldModel> crmCustomFieldModels;

    public ContactModel() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<String> getOperations() {
        return operations;
    }

    public void setOperations(List<String> operations) {
        this.operations = operations;
    }

    public ArrayList<CrmCustomFieldModel> getCrmCustomFieldModels() {
        return crmCustomFieldModels;
    }

    public void setCrmCustomFieldModels(ArrayList<CrmCustomFieldModel> crmCustomFieldModels) {
        this.crmCustomFieldModels = crmCustomFieldModels;
    }

    /**
     * The contact as associate data: id and name, with the exposed fields as meta.
     */
    public static AssociateData convertAssociate(ContactModel c) {
        // A null contact still gives an empty AssociateData rather than null, so the list variant
        // never adds null entries.
        AssociateData a = new AssociateData();
        if (c != null) {
            a.id = String.valueOf(c.getId());
            a.title = c.getName();
            // The builder drops every field without @Expose, so meta carries the exposed ones such
            // as customerId, customerName, name, phone and title, but not email, department or the
            // custom fields.
            a.meta = Convert.buildGson(new GsonBuilder().excludeFieldsWithoutExposeAnnotation()).toJson(c);
        }
        return a;
    }

    /**
     * Reverse of the method above; a null input gives a fresh ContactModel.
     */
    public static ContactModel convertAssociate(AssociateData a) {
        ContactModel c = new ContactModel();
        if (a == null) {
            return c;
        }
        if (a.meta != null) {
            // When meta parses to null, the fresh model from above is kept, so this method does
            // not return null for a non-null input with meta.
            ContactModel parsed = Convert.fromJson(a.meta, ContactModel.class);
            if (parsed != null) {
                c = parsed;
            }
        }
        // These run after parsing, so the associate's id and title override the values in meta;
        // for example, id "42" with a meta name "A" and title "B" gives id 42 and name "B".
        c.setId(StringUtils.toLong(a.id));
        c.setName(a.title);
        return c;
    }

    /**
     * Keeps the input order; a null list gives an empty list, not null.
     */
    public static List<AssociateData> convertAssociate(List<ContactModel> cs) {
        List<AssociateData> datas = new ArrayList<>();
        if (cs != null) {
            for (ContactModel c : cs) {
                datas.add(convertAssociate(c));
            }
        }
        return datas;
    }

    /**
     * Needs its own name because an overload taking List<AssociateData> would have the same
     * erasure as the List<ContactModel> method above and would not compile.
     */
    public static List<ContactModel> convertAssociate2(List<AssociateData> datas) {
        List<ContactModel> contacts = new ArrayList<>();
        if (datas != null) {
            for (AssociateData a : datas) {
                contacts.add(convertAssociate(a));
            }
        }
        return contacts;
    }
}
