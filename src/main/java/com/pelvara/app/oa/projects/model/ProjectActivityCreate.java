/*
 * Pairs a string id with a BasicCreateModel under projectNews, marked for both Java serialization
 * and JSON serialization.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.core.model.BasicCreateModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class ProjectActivityCreate implements Serializable{

    public String id;
    public BasicCreateModel projectNews;

}
