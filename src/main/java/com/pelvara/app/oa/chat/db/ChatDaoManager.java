/*
 * Base for chat DAO managers: each subclass gives the ChatHelper singleton to its parent and opens
 * connections from that helper, so all chat data lives in one database.
 */
package com.pelvara.app.oa.chat.db;

import com.pelvara.lib.sdk.db.BaseDaoSecretManager;
import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class ChatDaoManager<T> extends BaseDaoSecretManager<T> {

    public ChatDaoManager() {
        super(ChatHelper.getInstance(), ChatHelper.getInstance());
    }

    @Override
    public SQLiteDatabase openReader() {
        return openHelper.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase openWriter() {
        return openHelper.getWritableDatabase();
    }
}
