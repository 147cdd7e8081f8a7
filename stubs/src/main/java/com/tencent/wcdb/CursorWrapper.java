// Stand-in for WCDB's com.tencent.wcdb.CursorWrapper (Tencent WCDB for Android): a WCDB cursor over a cursor
// of android.database.sqlite, to which the WCDB stand-in hands its queries.
package com.tencent.wcdb;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
