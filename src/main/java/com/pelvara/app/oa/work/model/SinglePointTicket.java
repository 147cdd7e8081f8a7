/*
 * Ticket and signature pair, read and written as JSON by the matching type adapter.
 */
package com.pelvara.app.oa.work.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class SinglePointTicket implements Serializable {

    public String ticket;
    public String signature;
}
