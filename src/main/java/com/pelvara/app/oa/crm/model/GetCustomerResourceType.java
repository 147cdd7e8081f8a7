/*
 * Bundles the six parameters of one open sea list request. The only constructor takes all six, so
 * every instance starts fully set, and each setter changes one value without touching the others.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * The query of an open sea customer list: the open sea id (-1 all), order, paging and keyword.
 */
public class GetCustomerResourceType implements Serializable {
    private long id;
    private int orderType;
    private int orderDirection;
    /**
     * offset and limit page through the list; for example, offset 20 and limit 20 ask for the
     * second page of twenty.
     */
    private int offset;
    private int limit;
    /**
     * The keyword is stored as given, with no trimming and no null check.
     */
    private String item;

    public GetCustomerResourceType(long id, int orderType, int orderDirection, int offset, int limit, String item) {
        this.id = id;
        this.orderType = orderType;
        this.orderDirection = orderDirection;
        this.offset = offset;
        this.limit = limit;
        this.item = item;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getOrderDirection() {
        return orderDirection;
    }

    public void setOrderDirection(int orderDirection) {
        this.orderDirection = orderDirection;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Only offset changes here, so a caller can reuse the object for the next page by raising
     * offset by limit.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
