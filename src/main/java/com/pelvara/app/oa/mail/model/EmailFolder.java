/*
 * Describes one mail folder with its id, name, mail counts, size text and a subscribe value,
 * parsed from server JSON through JSONUtils. fromJsonArray builds the folder list and skips null
 * entries; PopAdapter later filters that list by getFolderID. Name, unread count and marked count
 * have setters, so they can be changed locally without a new fetch.
 */
package com.pelvara.app.oa.mail.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailFolder implements Serializable {
    private int folderID;
    private String folderName;
    private int totalNum;
    private int unreadNum;
    private int markedNum;
    private String totalSize;
    private int subscribe;

    public static EmailFolder fromJson(JSONObject jsonObject) {
        EmailFolder folder = new EmailFolder();

        // dir_id becomes the folder id that PopAdapter compares with 4, 9 and the current folder;
        // mail_num, unread_num and flag_num give the total, unread and marked counts.
        folder.folderID = JSONUtils.getInteger(jsonObject, "dir_id");
        folder.folderName = JSONUtils.getString(jsonObject, "name");
        folder.totalNum = JSONUtils.getInteger(jsonObject, "mail_num");
        folder.unreadNum = JSONUtils.getInteger(jsonObject, "unread_num");
        folder.markedNum = JSONUtils.getInteger(jsonObject, "flag_num");
        // mail_size is kept as a string and not parsed into a number.
        folder.totalSize = JSONUtils.getString(jsonObject, "mail_size");
        folder.subscribe = JSONUtils.getInteger(jsonObject, "subscribe");

        return folder;
    }

    public static ArrayList<EmailFolder> fromJsonArray(JSONArray jsonArray) {
        ArrayList<EmailFolder> folders = new ArrayList<>();
        if (null != jsonArray) {
            // A JSONException stops the loop and is logged; folders parsed before the bad entry
            // are still returned.
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!jsonArray.isNull(i)) {
                        folders.add(fromJson(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                PelvaraLog.error(EmailFolder.class.getName(), e.toString());
            }
        }
        return folders;
    }

    public int getFolderID() {
        return folderID;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public int getMarkedNum() {
        return markedNum;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public void setMarkedNum(int markedNum) {
        this.markedNum = markedNum;
    }
}
