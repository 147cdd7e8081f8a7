/*
 * Captures ArrayList<OfficeAppItem> as a Gson TypeToken so the element type survives erasure.
 */
package com.pelvara.app.oa.core;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.work.model.OfficeAppItem;

import java.util.ArrayList;

class OfficeAppItemListToken extends TypeToken<ArrayList<OfficeAppItem>> {
}
