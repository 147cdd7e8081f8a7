/*
 * Plain holder for a link's url and title, read and written by CollectionLinksObjectTypeAdapter.
 */
package com.pelvara.app.oa.collection.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * Description: links 对象
 */

@JsonSerializable
public class CollectionLinksObject implements Serializable {
    public String url;
    public String title;
}
