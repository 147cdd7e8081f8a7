/*
 * Declares UpgradeConsts with no fields or methods, so it holds no constants yet.
 */
package com.pelvara.app.oa.upgrade.model;

public class UpgradeConsts {
}
