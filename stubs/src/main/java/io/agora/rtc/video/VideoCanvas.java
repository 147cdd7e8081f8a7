// Stand-in for Agora's io.agora.rtc.video.VideoCanvas (Agora RTC SDK, not to be had): the view a user's video
// would be rendered into, with its render mode and uid.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
