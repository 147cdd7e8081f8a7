/*
 * Declares the four asynchronous editor list fetches, each reporting through an
 * OnRequestListListener, plus the relative endpoint paths they use. Three fetches take limit and
 * offset, and the recent one takes neither.
 */
package com.pelvara.app.oa.editor.data;

public interface IEditorNetHelper {

    void getAllList(int limit, int offset, EditorNetResponse.OnRequestListListener listener);

    void getRecentList(EditorNetResponse.OnRequestListListener listener);

    void getMineList(int limit, int offset, EditorNetResponse.OnRequestListListener listener);

    void getSharedList(int limit, int offset, EditorNetResponse.OnRequestListListener listener);

    final class Urls {
        static final String BASE = "editor";
        static final String ALL = BASE + "/createdAndShared";
        static final String RECENT = BASE + "/recent";
        static final String MINE = BASE + "/created";
        static final String SHARED = BASE + "/shared";
    }
}
