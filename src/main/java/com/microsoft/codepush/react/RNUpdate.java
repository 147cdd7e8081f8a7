/*
 * Response payload listing the modules that have updates, plus a count.
 */
package com.microsoft.codepush.react;

import java.io.Serializable;
import java.util.List;

public class RNUpdate implements Serializable {
    public List<RNModule> updates;
    public int count;
}
