/*
 * Wraps a list of sites. Each site has an id, a site string, allow_distance held as a string, and
 * longitude and latitude as primitive doubles.
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class AttendanceSiteModel implements Serializable {
    public List<SiteModel> site_list;

    public class SiteModel implements Serializable {
        public String id;
        public String site;
        public String allow_distance;
        public double longitude;
        public double latitude;
    }
}
