/*
 * Carries an album name with its photo path list; the constructor stores both references as given.
 */
package com.lanritor.file.event;

import java.util.List;

public class PhotoAlbumEvent {

    public String albumName;
    public List<String> photoPaths;

    public PhotoAlbumEvent(String albumName, List<String> photoPaths) {
        this.albumName = albumName;
        this.photoPaths = photoPaths;
    }
}
