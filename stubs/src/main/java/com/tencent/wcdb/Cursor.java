// Stand-in for WCDB's com.tencent.wcdb.Cursor (Tencent WCDB for Android; its native library can't load under
// the JVM). As in WCDB, the cursor is Android's cursor interface.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
