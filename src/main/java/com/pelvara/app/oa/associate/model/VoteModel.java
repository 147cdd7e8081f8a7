/*
 * Holds one vote's id, title and derived page URL, and converts between it and AssociateData, one
 * at a time or by list, so votes can be stored as associations.
 */
package com.pelvara.app.oa.associate.model;

import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoteModel implements Serializable {

    private static final long serialVersionUID = 1824080744379179986L;
    private String id;
    private String title;
    private String href;
    private String url;

    public VoteModel(String id, String title) {
        this.id = id;
        this.title = title;

//          url规范:  ${host}/detailTransit/${id}?from=outside
//          host   从account类里拿
        if (TextUtils.isEmpty(id)) {
            url = "";
        } else {
            url = Account.getInstance().getSslHttpUrl() + "app/Questionnaire/index.html#/detailTransit/" + id + "?from=outside";
        }

    }

    public String getId() {
        return id;
    }

    /**
     * Never returns null, unlike the field: a missing title reads as an empty string.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    /**
     * Computed only in the constructor; calling setId later does not change it.
     */
    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof VoteModel)) {
            return false;
        }
        VoteModel temp = (VoteModel) obj;

        // Equality rests on id alone, so two votes with the same id but different titles are
        // equal; TextUtils.equals also treats two null ids as equal.
        return TextUtils.equals(id, temp.id);
    }

    public static AssociateData convertAssociate(VoteModel model) {
        AssociateData data = new AssociateData();
        // String.valueOf turns a null id into the text "null".
        data.id = String.valueOf(model.id);
        data.title = model.title;
        // The model is serialized into meta as JSON; VoteAssociateType reads a "url" key from that
        // meta.
        data.meta = Convert.toJson(model);
        return data;
    }

    public static VoteModel convertAssociate(AssociateData associateData) {
        // Only id and title are read: the URL is rebuilt from the id, and meta is ignored.
        return new VoteModel(associateData.id, associateData.title);
    }

    public static List<AssociateData> convertAssociate(List<VoteModel> associateDataList) {
        List<AssociateData> datas = new ArrayList<>();
        for (VoteModel model : associateDataList) {
            datas.add(convertAssociate(model));
        }
        return datas;
    }

    /**
     * A separate name is required because an overload taking List<AssociateData> would have the
     * same erasure as the List<VoteModel> method above.
     */
    public static List<VoteModel> convertAssociate2(List<AssociateData> voteModels) {
        List<VoteModel> datas = new ArrayList<>();
        for (AssociateData model : voteModels) {
            datas.add(convertAssociate(model));
        }
        return datas;
    }
}
