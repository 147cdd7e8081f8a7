package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

/**
 * One day's field trace as the server answers it: the stay points in time order and the total
 * distance travelled, shown as text.
 */
public class FieldLocationAll implements Serializable {

    private List<FieldStay> stayPoints;
    private String totalDistance;

    public List<FieldStay> getStayPoints() {
        return stayPoints;
    }

    public void setStayPoints(List<FieldStay> stayPoints) {
        this.stayPoints = stayPoints;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }
}
