package com.lanritor.contact;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of "addressbook/sync/v2": the contacts changed since the last sync and the server time
 * of this version, sent back as "updatedAt" on the next sync.
 */
@JsonSerializable
public class AddressBookListModel implements Serializable {
    public String updatedAt;
    public List<AddressBookModel> items;
}
