/*
 * The file categories the explorer can show, each with an int type code and a display name set in
 * the constructor. All is -1 and Image through Apk are 0 to 5. type(int) maps a code back to its
 * constant, and any unknown code gives All.
 */
package com.lanritor.fileexplorer;

/**
 * 文件类型常量类
 *
 */

enum FileCategory {
    All(-1),
    Image(0),
    Doc(1),
    Audio(2),
    Video(3),
    Rar(4),
    Apk(5);

    private FileCategory(int v) {
        this.type = v;
        switch (v) {
            case -1:
                name = "本地文件";
                break;
            case 0:
                name = "图片";
                break;
            case 1:
                name = "文档";
                break;
            case 2:
                name = "音乐";
                break;
            case 3:
                name = "视频";
                break;
            case 4:
                name = "压缩包";
                break;
            case 5:
                name = "安装包";
                break;
            default:
                name = "本地文件";
                break;
        }
    }

    /**
     * Image through Apk must stay numbered 0 to 5 with no gaps, because FileCategoryFragment uses
     * type as an index into its count views.
     */
    int type;
    String name;

    /**
     * This is the inverse of the constructor's numbering, so type(3) gives Video and type(9) gives
     * All.
     */
    static FileCategory type(int type) {
        switch (type) {
            case -1:
                return FileCategory.All;
            case 0:
                return FileCategory.Image;
            case 1:
                return FileCategory.Doc;
            case 2:
                return FileCategory.Audio;
            case 3:
                return FileCategory.Video;
            case 4:
                return FileCategory.Rar;
            case 5:
                return FileCategory.Apk;
            default:
                return FileCategory.All;
        }
    }
}
