/*
 * Two states, open and closed, carrying no further data.
 */
package com.pelvara.app.oa.projects.contract.view;

public enum State {
    OPEN, CLOSE
}
