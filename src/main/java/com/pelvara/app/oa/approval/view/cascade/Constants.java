/*
 * Declares an empty package-private class that holds no fields or methods.
 */
package com.pelvara.app.oa.approval.view.cascade;

class Constants {
}
