package com.pelvara.app.oa.work.model;

import java.util.List;

/**
 * The feedback categories the user can file under, from "feedback/types": {"types":["审批", ...]}.
 */
public class FeedBackDate {
    public List<String> types;
}
