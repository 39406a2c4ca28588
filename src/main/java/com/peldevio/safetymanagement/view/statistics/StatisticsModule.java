package com.peldevio.safetymanagement.view.statistics;

/**
 * 培训统计界面
 */
public class StatisticsModule {
}
