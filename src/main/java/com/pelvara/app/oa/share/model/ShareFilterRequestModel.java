package com.pelvara.app.oa.share.model;

import java.io.Serializable;
import java.util.List;

public class ShareFilterRequestModel implements Serializable {

    public int offset;

    public int limit;

    public List<Long> tags;

    public List<Long> visitors;

    public String start;

    public String end;

}
