// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// How an annotated field takes part in a table: its own column, a child object's columns, or one
// value per element of a list.
package com.bin.david.form.annotation;

public enum ColumnType {
    Own, Child, ArrayOwn, ArrayChild
}
