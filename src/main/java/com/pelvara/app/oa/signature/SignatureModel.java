package com.pelvara.app.oa.signature;

import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;

/**
 * One saved signature of the current user, as the server lists it under "signature/list": its id (the
 * path of "signature/{id}" that deletes it) and the uploaded image file.
 */
public class SignatureModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private CommonFileModel signature;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The signature's image; its path is what the list shows and the editor opens.
     */
    public CommonFileModel getSignature() {
        return signature;
    }

    public void setSignature(CommonFileModel signature) {
        this.signature = signature;
    }
}
