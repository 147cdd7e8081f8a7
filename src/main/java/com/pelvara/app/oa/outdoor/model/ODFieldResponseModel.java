package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * The field-trace status the server answers: result "0", "1" or "2" as text (1 = tracing is on).
 */
public class ODFieldResponseModel implements Serializable {

    public String result;
}
