/*
 * Declares a package-private marker interface with no members.
 */
package com.pelvara.app.oa.graphite.ui;

interface GraphiteEditorFragment {
}
