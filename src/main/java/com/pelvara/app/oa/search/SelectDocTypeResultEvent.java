/*
 * Holds one selected document type and a list of types exactly as given to the constructor,
 * exposed through getters.
 */
package com.pelvara.app.oa.search;

import java.util.ArrayList;

public class SelectDocTypeResultEvent {
    public SelectDocTypeResultEvent(String type, ArrayList<String> types){
        this.docType = type;
        this.docTypes = types;
    }
    private String docType;
    private ArrayList<String> docTypes;

    public ArrayList<String> getDocTypes() {
        return docTypes;
    }

    public String getDocType() {
        return docType;
    }
}
