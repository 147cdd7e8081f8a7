/*
 * Holds search filter values as public fields: a title, a start and end time, a label string and
 * several lists of long ids.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

public class ODSearchType implements Serializable {
    public String title;
    public long startTime;
    public long endTime;
    public List<Long> labelIds;
    public String mLabels;
    public List<Long> contactIds;
    public List<Long> toDeparts;
    public List<Long> toIds;
    public List<Long> outdoorType;
}
