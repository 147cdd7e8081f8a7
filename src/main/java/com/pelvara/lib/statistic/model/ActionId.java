/*
 * Declares an empty model class with no fields or methods.
 */
package com.pelvara.lib.statistic.model;

public class ActionId {
}
