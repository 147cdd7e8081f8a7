package com.pelvara.app.oa.chat.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer of "searchmsg": the total count of matches and the page of matching messages.
 */
@JsonSerializable
public class ChatMessageSearchModel implements Serializable {

    /** The server's count of all matches, may be larger than elements. */
    public String numFound;
    public List<Elements> elements = new ArrayList<>();

    public static class Elements implements Serializable {
        public String id;
        public String sourceId;
        public String sourceFullname;
        /** Sent time in milliseconds. */
        public String createAt;
        /** The message text, the keyword marked up by the server. */
        public String content;
    }
}
