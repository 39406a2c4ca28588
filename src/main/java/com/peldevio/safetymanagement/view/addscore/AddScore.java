/*
 * Mutable holder of one add-score entry: person and department ids, the chosen standard and
 * content, whether it deducts points, the standard value and its description, the current score
 * and the count entered. It only stores values and computes nothing, so any total derived from
 * standardValue, inputNum and nowScore must be worked out by its callers.
 */
package com.peldevio.safetymanagement.view.addscore;

/**
 * State of the add-score form, shared by the activity, presenter and model.
 */
public class AddScore {

    private String personId;
    private String deptId;
    private String classify;//考核标准
    private String content;//考核内容
    private boolean isBreak;//是否扣分项
    /**
     * The int fields stay 0 until set, so an unset value or count reads as zero rather than
     * missing.
     */
    private int standardValue;//标准分值
    private String standard;//扣分/加分说明
    private int nowScore;//当前分值
    private int inputNum;//违反/遵守次数

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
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

    public boolean isBreak() {
        return isBreak;
    }

    public void setBreak(boolean isBreak) {
        this.isBreak = isBreak;
    }

    public int getStandardValue() {
        return standardValue;
    }

    public void setStandardValue(int standardValue) {
        this.standardValue = standardValue;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public int getNowScore() {
        return nowScore;
    }

    public void setNowScore(int nowScore) {
        this.nowScore = nowScore;
    }

    public int getInputNum() {
        return inputNum;
    }

    public void setInputNum(int inputNum) {
        this.inputNum = inputNum;
    }
}
