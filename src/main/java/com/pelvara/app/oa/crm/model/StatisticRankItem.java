/*
 * Holds one ranking row: position, rating, amount as text, count, and the principal's id and user
 * info.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class StatisticRankItem implements Serializable {
    public int index;
    public int rating;
    public String amount;
    public int count;
    public int principalId;
    public UserMeta principalIdInfo;
}
