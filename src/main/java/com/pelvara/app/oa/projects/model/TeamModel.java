/*
 * A plain serializable record of a team, holding its id, title, leader and participant string
 * arrays, owner id and project list.
 */
package com.pelvara.app.oa.projects.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 项目列表model
 */

@JsonSerializable
public class TeamModel implements Serializable {

    public long id;
    public String title;

    public String[] leaders;
    public String[] participators;

    public long ownerId;
    public ArrayList<ProjectModel> projects;

}
