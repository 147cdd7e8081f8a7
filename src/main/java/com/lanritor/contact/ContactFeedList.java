/*
 * Serializable bean holding an id, a JSON text string and a type string. The id is private behind
 * accessors, while the other two fields are also public.
 */
package com.lanritor.contact;

import com.facebook.common.internal.DoNotStrip;

import java.io.Serializable;

@DoNotStrip
public class ContactFeedList implements Serializable{

    private Long id;
    public String json_text;
    public String type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJson_text() {
        return json_text;
    }

    public void setJson_text(String json_text) {
        this.json_text = json_text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
