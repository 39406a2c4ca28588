package com.peldevio.safetymanagement.enums;

/**
 * Describe:通用fragment activity的类型枚举
 */
public enum CommonFragmentActivityType {
    /**
     * This value travels as its ordinal in the "type" extra, so reordering constants changes which
     * screen opens.
     */
    QrShare,//二维码分享页
    TrainRecord,//培训
    TrainContent,//培训内容
    GradeList,//成绩列表
    GradeDetail //成绩详情
}
