/*
 * Holds one scoring rule, mapped by Gson from the JSON keys named in its annotations. It is
 * Serializable so the selection screen can return it as an intent extra. The int fields default to
 * 0 when their keys are absent, which makes isBreakScore true in that case.
 */
package com.peldevio.safetymanagement.view.listselect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubItem implements Serializable {

    /**
     * Each SerializedName gives the JSON key that Gson maps to the field below it.
     */
    @SerializedName("ID")
    private String id;//标准ID
    @SerializedName("Classify")
    private String classify;
    @SerializedName("RuleContent")
    private String content;//标准内容
    @SerializedName("CheckType")
    private int breakType;//类型--0：违反，1：表扬
    @SerializedName("Times")
    private int times;//本场扣分最大次数
    @SerializedName("OneTimeScore")
    private int onceScore;//每次扣分数量
    @SerializedName("StandardScore")
    private int standardScore;//标准扣分

    /**
     * No-argument constructor for Gson to build instances before filling the fields.
     */
    public SubItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getBreakType() {
        return breakType;
    }

    public void setBreakType(int breakType) {
        this.breakType = breakType;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getOnceScore() {
        return onceScore;
    }

    public void setOnceScore(int onceScore) {
        this.onceScore = onceScore;
    }

    public int getStandardScore() {
        return standardScore;
    }

    public void setStandardScore(int standardScore) {
        this.standardScore = standardScore;
    }

    /**
     * Only breakType 0 counts as a deduction; 1, or any other value, returns false.
     */
    public boolean isBreakScore() {
        return breakType == 0;
    }
}
