/*
 * Empty package-private interface that EditorDocumentListFragment implements; it declares no
 * methods.
 */
package com.pelvara.app.oa.editor.ui;

interface EditorFragment {
}
