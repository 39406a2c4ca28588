package com.peldevio.safetymanagement.http;

/**
 * 请求结果返回包装类<br/>
 * {@link #getThrowable()} 不为null时为网络请求出错<br/>
 * {@link #getCode()} 为 {@link #CODE_FAIL} 时为网络请求失败 {@link #getResultCode()} {@link #getResultInfo()} 为失败错误码信息 <br/>
 * {@link #getCode()} 为 {@link #CODE_SUCCESS} 时为请求成功{@link #getData()}为数据 {@link #getResultInfo()}为返回提示信息 <br/>
 *
 */
public class ResultPack<M> {
    /**
     * These are the wrapper's own states, kept apart from the server's result code held in
     * resultCode.
     */
    public static final int CODE_SUCCESS = 1; //请求成功
    public static final int CODE_FAIL = 2;   //请求后,返回的响应提示错误
    public static final int CODE_ERROR = 3;  //请求出错,如网络异常,400错误等

    // 当前请求返回结果的状态码(请求返回结果是否正确)
    private int code;

    //请求结果数据
    private M data;

    //当前请求返回数据的总条数
    private int count;

    //网络请求失败或出错时的状态码
    private int resultCode;
    //网络请求正常返回状态下的提示信息
    private String resultInfo;
    //网络请求发生错误时的错误信息
    private Throwable throwable;

    /**
     * This leaves code at 0, which matches none of the three states.
     */
    public ResultPack() {}

    /**
     * 网络请求发生错误时使用
     *
     * @param throwable
     */
    public ResultPack(Throwable throwable) {
        // data and resultInfo stay null, and resultCode stays 0.
        this.code = CODE_ERROR;
        this.throwable = throwable;
    }

    /**
     * 网络请求正常并数据完整
     *
     * @param data
     * @param count
     * @param resultInfo
     */
    public ResultPack(M data, int count, String resultInfo) {
        // resultCode stays 0 and throwable stays null.
        this.data = data;
        this.count = count;
        this.resultInfo = resultInfo;
        this.code = CODE_SUCCESS;
    }

    /**
     * 网络请求正常返回状态下的状态错误使用
     *
     * @param resultCode
     * @param resultInfo
     */
    public ResultPack(int resultCode, String resultInfo) {
        // data stays null here.
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
        this.code = CODE_FAIL;
    }

    /**
     * 网络请求正常返回状态下的状态错误使用
     *
     * @param resultCode
     * @param data
     * @param resultInfo
     */
    public ResultPack(int resultCode, M data, String resultInfo) {
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
        this.code = CODE_FAIL;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public M getData() {
        return data;
    }

    public void setData(M data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    //拷贝信息
    public void copyInfoTo(ResultPack resultPack) {
        // Copies status and error fields but not data or count, so the target keeps its own
        // payload. The raw type lets packs of different data types share status.
        resultPack.setCode(this.getCode());
        resultPack.setResultCode(this.getResultCode());
        resultPack.setResultInfo(this.getResultInfo());
        resultPack.setThrowable(this.getThrowable());
    }
}
