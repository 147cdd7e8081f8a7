package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.List;

/**
 * An audio channel: the channel itself and its participants.
 */
public class AudioChannelInfo implements Serializable {
    public AudioChannelList channel;
    public List<Principal> principals;
}
