/*
 * Holds one CRM customer record and converts it to and from AssociateData. Most members are plain
 * fields with getters and setters, and the conversion methods are the only logic. Going out, the
 * id becomes the AssociateData id as text, the name becomes its title, and a JSON copy of the
 * @Expose fields becomes its meta. Coming back, meta is parsed into a new model and then id and
 * title are written over whatever it held. The list forms map element by element and return an
 * empty list, never null, for null input.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerModel extends CrmModel implements Serializable {

    private static final long serialVersionUID = -2310581867208734740L;
    private long id;
    private String phone;
    private String qq;
    private String description;
    private String weChat;
    private String fax;
    private String address;
    private String url;
    private String zipcode;
    @Expose
    private String name;
    private UserMeta ownerInfo;
    private int level;
    private int source;
    private int category;
    private int status;
    private long openseaId;
    public long createdAt;
    public UserMeta createdByIdInfo;
    public String attachments;
    public List<CommonFileModel> newAttachments;
    public long followupAt;
    private double openSeaScore;
    public int fallAtCommentDays;
    public int fallAtDealDays;
    private double openSeaStar;
    public int isForbiddenModify;
    public float customerScore;
    public long bindAt;
    public int dealStatus;
    public long fallAtDeal;
    public long fallAtComment;
    public long updatedAt;

    public List<String> getOperations() {
        return operations;
    }

    public void setOperations(List<String> operations) {
        this.operations = operations;
    }

    /**
     * Starts as an empty list, but setOperations stores whatever it is given, null included, so
     * getOperations can return null after a set.
     */
    private List<String> operations = new ArrayList<>();
    @Expose
    private String coordinate;
    private ArrayList<CrmCustomFieldModel> crmCustomFieldModels;
    @Expose
    private PoiData poiData;
    @Expose
    private String place;
    private String distance;
    /**
     * Created once and never replaced: setContact copies into this same list, so the instance
     * returned by getContact stays the model's list across sets.
     */
    @Expose
    private List<ContactModel> contacts = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public String getWeChat() {
        return weChat;
    }

    public String getFax() {
        return fax;
    }

    public String getAddress() {
        return address;
    }

    public String getUrl() {
        return url;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerInfo(UserMeta userModel) {
        this.ownerInfo = userModel;
    }

    public UserMeta getOwnerInfo() {
        return ownerInfo;
    }

    public int getLevel() {
        return level;
    }

    public int getSource() {
        return source;
    }

    public int getCategory() {
        return category;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getOpenseaId() {
        return openseaId;
    }

    public void setOpenseaId(long openseaId) {
        this.openseaId = openseaId;
    }

    public double getOpennSeaScore() {
        return openSeaScore;
    }

    public void setOpenSeaScore(double openSeaScore) {
        this.openSeaScore = openSeaScore;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public double getOpenSeaStar() {
        return openSeaStar;
    }

    public void setOpenSeaStar(double openSeaStar) {
        this.openSeaStar = openSeaStar;
    }

    public ArrayList<CrmCustomFieldModel> getCrmCustomFieldModels() {
        return crmCustomFieldModels;
    }

    public void setCrmCustomFieldModels(ArrayList<CrmCustomFieldModel> crmCustomFieldModels) {
        this.crmCustomFieldModels = crmCustomFieldModels;
    }

    public PoiData getPoiData() {
        return poiData;
    }

    public void setPoiData(PoiData poiData) {
        this.poiData = poiData;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change this model.
     */
    public List<ContactModel> getContact() {
        return contacts;
    }

    /**
     * contacts must not be null: ArrayList.addAll throws NullPointerException on null, and by then
     * the current list is already cleared. Passing the list from getContact back in empties it,
     * since clear runs before the copy.
     */
    public void setContact(List<ContactModel> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
    }

    /**
     * A null customer yields an AssociateData with its fields left at their defaults. Example: id
     * 42 and name "North" give id "42", title "North", and meta holding the JSON of the exposed
     * fields.
     */
    public static AssociateData convertAssociate(CustomerModel c) {
        AssociateData a = new AssociateData();
        if (c != null) {
            a.id = String.valueOf(c.getId());
            a.title = c.getName();
            // The builder excludes every field that lacks @Expose, so from this class the JSON
            // carries name, coordinate, poiData, place and contacts and drops the rest, such as
            // phone and id.
            a.meta = Convert.buildGson(new GsonBuilder().excludeFieldsWithoutExposeAnnotation()).toJson(c);
        }
        return a;
    }

    /**
     * A null input returns a fresh empty model, never null; when meta is null only id and name are
     * set.
     */
    public static CustomerModel convertAssociate(AssociateData a) {
        CustomerModel c = new CustomerModel();
        if (a == null) {
            return c;
        }
        if (a.meta != null) {
            // Replaces the empty model made above with one parsed from meta; the id and name set
            // next override any parsed values, so AssociateData's id and title win.
            c = Convert.fromJson(a.meta, CustomerModel.class);
        }
        c.setId(StringUtils.toLong(a.id));
        c.setName(a.title);
        return c;
    }

    /**
     * Null input gives an empty list; a null element becomes an AssociateData with default fields,
     * so the output keeps one entry per input entry in the same order.
     */
    public static List<AssociateData> convertAssociate(List<CustomerModel> cs) {
        List<AssociateData> datas = new ArrayList<>();
        if (cs != null) {
            for (CustomerModel c : cs) {
                datas.add(convertAssociate(c));
            }
        }
        return datas;
    }

    /**
     * Cannot share the name convertAssociate with the list form above, as both parameters erase to
     * List; a null element becomes an empty CustomerModel.
     */
    public static List<CustomerModel> convertAssociate2(List<AssociateData> datas) {
        List<CustomerModel> customers = new ArrayList<>();
        if (datas != null) {
            for (AssociateData a : datas) {
                customers.add(convertAssociate(a));
            }
        }
        return customers;
    }
}
