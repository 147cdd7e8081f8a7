// Stand-in for WCDB's com.tencent.wcdb.repair.RepairKit (Tencent WCDB for Android): its backup of a database's
// master table (the schema: type, name, table and SQL of each table, index, trigger and view), which WCDB's
// repair reads to recover a corrupt file. The stand-in writes the backup as plain text, one tab-separated
// object a line.
package com.tencent.wcdb.repair;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class RepairKit {

    public static class MasterInfo {

        /**
         * Saves the master table of db to the file at path.
         *
         * @param key the key to encrypt the backup with; the stand-in keeps it plain
         * @return whether the backup was written
         */
        public static boolean save(SQLiteDatabase db, String path, byte[] key) {
            if (db == null || path == null) {
                return false;
            }
            File file = new File(path);
            File tmp = new File(path + ".tmp");
            Cursor cursor = db.rawQuery("SELECT type, name, tbl_name, sql FROM sqlite_master"
                    + " WHERE name NOT LIKE 'sqlite_%'", null);
            try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                while (cursor.moveToNext()) {
                    for (int i = 0; i < 4; i++) {
                        String value = cursor.getString(i);
                        out.write(value == null ? "" : value.replace("\\", "\\\\").replace("\t", "\\t")
                                .replace("\n", "\\n"));
                        out.write(i < 3 ? '\t' : '\n');
                    }
                }
            } catch (IOException e) {
                tmp.delete();
                return false;
            } finally {
                cursor.close();
            }
            return tmp.renameTo(file) || (file.delete() && tmp.renameTo(file));
        }
    }
}
