/*
 * Holds one like entry: the object id and type, the source user, the creation time as a string, a
 * title and content.
 */
package com.pelvara.app.oa.notification.model;

import com.facebook.common.internal.DoNotStrip;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;

@DoNotStrip
public class LikeData implements Serializable
{
    public String objectId;
    public String objectType;
    public UserMeta sourceIdInfo;
    public String createdAt;
    public String title;
    public String content;
}
