package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

/**
 * A project offered in the project picker, with the task board picked in it (if any) and the
 * boards already known for it (null when not yet fetched).
 */
public class SelectProjectModel implements Serializable {
    public long id;
    public String title;
    public String bgSmallUrl;
    public Board board;
    public List<Board> boards;

    /**
     * A task board of a project.
     */
    public static class Board implements Serializable {
        public long id;
        public String title;

        public Board() {
        }

        public Board(long id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
