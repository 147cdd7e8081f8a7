/*
 * Describes one allowed punch location: coordinates, the allowed distance, an id and a name. The
 * boxed Double fields stay null when their keys are absent from the JSON.
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class AttendancePlaceModel implements Serializable {

    private static final long serialVersionUID = 4395822371790748218L;
    public Double longitude;
    public Double latitude;
    public Double allow_distance;
    public String id;
    public String name;

}
