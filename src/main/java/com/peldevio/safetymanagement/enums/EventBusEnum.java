package com.peldevio.safetymanagement.enums;

/**
 * 事件订阅枚举
 */
public enum EventBusEnum {
    /**
     * Event keys for the event bus; each trailing note names the action the event reports.
     */
    AddedProblem,//隐患上报成功
    AddedZJ, //随手拍新增成功
    AddScore
}
