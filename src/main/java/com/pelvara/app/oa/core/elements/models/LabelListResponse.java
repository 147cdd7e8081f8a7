package com.pelvara.app.oa.core.elements.models;

import java.util.List;

/**
 * The company's labels, as the "tag" endpoint returns them: {"items":[{label}, ...]}.
 */
public class LabelListResponse {
    public List<LabelModel> items;
}
