/*
 * Plain holder for an album's name, folder, cover and photo paths.
 */
package com.lanritor.file.model;

import java.util.ArrayList;

public class PhotoAlbum {
    public ArrayList<String> photoPaths;
    public String albumName;
    public String folderPath;
    public String coverPath;

}
