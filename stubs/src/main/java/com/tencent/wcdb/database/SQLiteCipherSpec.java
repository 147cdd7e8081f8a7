// Stand-in for WCDB's com.tencent.wcdb.database.SQLiteCipherSpec (Tencent WCDB for Android): the cipher
// settings of an encrypted database. The stand-in keeps databases plain, so the settings are not used.
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
}
