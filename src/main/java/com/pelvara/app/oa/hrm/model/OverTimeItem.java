package com.pelvara.app.oa.hrm.model;

public class OverTimeItem {
}
