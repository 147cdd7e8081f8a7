package com.pelvara.lib.sdk.db;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：数据库表的描述，用于生成建表语句和比较已有表的结构</p>
 */
public class TableEntity {

    public String tableName;
    private final List<ColumnEntity> list;

    public TableEntity(String tableName) {
        this.tableName = tableName;
        list = new ArrayList<>();
    }

    public TableEntity addColumn(ColumnEntity columnEntity) {
        list.add(columnEntity);
        return this;
    }

    /**
     * 建表语句, e.g. {@code CREATE TABLE IF NOT EXISTS chat_version(key TEXT PRIMARY KEY, version TEXT)}.
     * A column marked primary gets PRIMARY KEY (and AUTOINCREMENT when asked); NOT NULL is added where set.
     */
    public String getCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append('(');
        for (int i = 0; i < list.size(); i++) {
            ColumnEntity columnEntity = list.get(i);
            if (i > 0) sb.append(", ");
            sb.append(columnEntity.columnName).append(' ').append(columnEntity.columnType);
            if (columnEntity.isPrimary) {
                sb.append(" PRIMARY KEY");
                if (columnEntity.isAutoincrement) sb.append(" AUTOINCREMENT");
            }
            if (columnEntity.isNotNull) sb.append(" NOT NULL");
        }
        sb.append(')');
        return sb.toString();
    }

    public String getColumnName(int position) {
        return list.get(position).columnName;
    }

    public int getColumnCount() {
        return list.size();
    }
}
