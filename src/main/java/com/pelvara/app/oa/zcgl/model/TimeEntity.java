package com.pelvara.app.oa.zcgl.model;

import java.io.Serializable;

/**
 * The server's object id of an asset record (it carries the record's creation time). Kept only so the
 * records read and pass on whole; nothing reads into it.
 */
public class TimeEntity implements Serializable {
}
