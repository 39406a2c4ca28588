/*
 * Builds the string map that is sent as request parameters. Subclasses only override putParams,
 * and getParams then assembles a fresh map in a fixed order: action, the optional paging fields,
 * the subclass fields, the optional account fields, and finally the removal of every null value.
 */
package com.peldevio.safetymanagement.http.request;

import com.peldevio.safetymanagement.base.BaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数基类：action 及分页、排序字段
 */
public class BaseRequest {
    private String action;
    /**
     * page and rows are boxed so that an unset value is left out instead of being sent as 0.
     */
    private Integer page;
    private Integer rows;
    private String sort;
    private String order;

    /**
     * action and the subclass fields only; no paging fields and no account/token.
     */
    public Map<String, String> getParams() {
        return getParams(false, false);
    }

    /**
     * @param withPaging  加入分页及排序字段 page、rows、sort、order
     * @param withAccount 加入登录后的 account、token
     * @return 可修改的参数表，不含 null 值（Retrofit 的 QueryMap 不接受 null）
     */
    public Map<String, String> getParams(boolean withPaging, boolean withAccount) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        if (withPaging) {
            if (page != null) params.put("page", String.valueOf(page));
            if (rows != null) params.put("rows", String.valueOf(rows));
            params.put("sort", sort);
            params.put("order", order);
        }
        // Subclass values go in after action and paging, so a subclass key with the same name
        // replaces those values.
        putParams(params);
        if (withAccount) {
            BaseInfo.insertAccountInfo(params);
        }
        while (params.values().remove(null)) ;
        return params;
    }

    /**
     * 子类在此加入自己的参数
     */
    protected void putParams(Map<String, String> params) {
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
