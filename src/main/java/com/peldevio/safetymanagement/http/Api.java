/*
 * Declares the Retrofit endpoints of the backend as RxJava Observables. Every call except
 * getServerUrl uses the relative path ".", so it goes to the base URL itself. The calls then
 * differ only by their query map, such as the action name ZjFragment sets through IdRequest, or by
 * the body they post. Most responses are wrapped in BaseResult with a typed data field.
 * getSfyzResult and getServerUrl return their own result types. getServerUrl takes a full URL for
 * each call through @Url and adds a fixed url_name header.
 */
package com.peldevio.safetymanagement.http;

import com.peldevio.safetymanagement.model.BaseResult;
import com.peldevio.safetymanagement.model.CertArea;
import com.peldevio.safetymanagement.model.CertDept;
import com.peldevio.safetymanagement.model.DownloadLink;
import com.peldevio.safetymanagement.model.Grade;
import com.peldevio.safetymanagement.model.Login;
import com.peldevio.safetymanagement.model.NotifyBean;
import com.peldevio.safetymanagement.model.Person;
import com.peldevio.safetymanagement.model.Problem;
import com.peldevio.safetymanagement.model.Record;
import com.peldevio.safetymanagement.model.SafetyLogDetail;
import com.peldevio.safetymanagement.model.ServerConfigResult;
import com.peldevio.safetymanagement.model.SfyzResult;
import com.peldevio.safetymanagement.model.Train;
import com.peldevio.safetymanagement.model.TrainContentResult;
import com.peldevio.safetymanagement.model.TrainRecord;
import com.peldevio.safetymanagement.model.UpdateInfo;
import com.peldevio.safetymanagement.model.ZJ;
import com.peldevio.safetymanagement.model.result.StatisticsChartData;
import com.peldevio.safetymanagement.model.result.StatisticsData;
import com.peldevio.safetymanagement.view.addscore.CurrentScore;
import com.peldevio.safetymanagement.view.listselect.RawClassifyItem;
import com.peldevio.safetymanagement.view.scoredetail.ScoreDetailResult;
import com.peldevio.safetymanagement.view.scorehistory.ScoreHistory;
import com.peldevio.safetymanagement.view.scoremanager.model.result.RawScorePerson;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 网络请求
 */
public interface Api {

    /**
     * Returns SfyzResult directly instead of a BaseResult wrapper, so callers read that type's own
     * fields.
     */
    @GET(".")
    Observable<SfyzResult> getSfyzResult(@QueryMap Map<String,String> params);

    /**
     * Generic POST that sends the given query parameters together with a caller-built raw request
     * body, and reads the data field as a String.
     */
    @POST(".")
    Observable<BaseResult<String>> normalPost(@QueryMap Map<String,String> params, @Body RequestBody requestBody);

    /**
     * Generic GET for calls whose data field is read as a plain String; the action and arguments
     * come entirely from the map.
     */
    @GET(".")
    Observable<BaseResult<String>> normalRequest(@QueryMap Map<String,String> params);

    //读取服务器的地址
    @POST
    @Headers("url_name:ignore")
    Observable<ServerConfigResult> getServerUrl(@Url String url);

    //登录
    @GET(".")
    Observable<BaseResult<Login>> login(@QueryMap Map<String,String> params);

    //查询个人记录
    @GET(".")
    Observable<BaseResult<Record>> getPersonRecord(@QueryMap Map<String,String> params);

    //查询个人的三违记录
    @GET(".")
    Observable<BaseResult<ArrayList<Problem>>> getPersonProblems(@QueryMap Map<String,String> params);

    //查询个人的教育培训信息
    @GET(".")
    Observable<BaseResult<ArrayList<Train>>> getPersonTrains(@QueryMap Map<String,String> params);

    //查询个人的教育培训记录
    @GET(".")
    Observable<BaseResult<TrainRecord>> getPersonTrainRecord(@QueryMap Map<String, String> params);

    //获取个人 ZJ 列表
    @GET(".")
    Observable<BaseResult<ArrayList<ZJ>>> getPersonZjs(@QueryMap Map<String,String> params);

    //获取证书区域
    @GET(".")
    Observable<BaseResult<List<CertArea>>> getCertAreas(@QueryMap Map<String,String> params);

    //获取证书部门
    @GET(".")
    Observable<BaseResult<List<CertDept>>> getCertDepts(@QueryMap Map<String,String> params);

    //培训统计数据
    @GET(".")
    Observable<BaseResult<StatisticsData>> getTrainStatisticsData(@QueryMap Map<String,String> params);
    //培训统计图表数据
    @GET(".")
    Observable<BaseResult<StatisticsChartData>> getTrainStatisticsChartData(@QueryMap Map<String,String> params);

    //获取消息列表
    @GET(".")
    Observable<BaseResult<List<NotifyBean>>> getNotifyList(@QueryMap Map<String,String> params);
    //获取消息内容
    @GET(".")
    Observable<BaseResult<NotifyBean>> getNotifyDetail(@QueryMap Map<String,String> params);

    //获取教育培训记录答题详情
    @GET(".")
    Observable<BaseResult<TrainContentResult>> getTrainRecordContent(@QueryMap Map<String,String> params);

    //获取教育培训记录等级列表
    @GET(".")
    Observable<BaseResult<List<Grade>>> getTrainRecordGradeList(@QueryMap Map<String,String> params);

    //获取教育培训记录下载链接
    @GET(".")
    Observable<BaseResult<DownloadLink>> getTrainRecordDownloadLink(@QueryMap Map<String,String> params);

    //获取更新信息
    @GET(".")
    Observable<BaseResult<UpdateInfo>> getUpdateInfo(@QueryMap Map<String,String> params);

    //上传安全计划
    @POST(".")
    Observable<BaseResult<String>> postSafetyPlan(@QueryMap Map<String,String> params);

    //上传安全检查
    @POST(".")
    Observable<BaseResult<String>> postSafetyCheck(@Body MultipartBody multipartBody);

    //上传安全例会
    @POST(".")
    Observable<BaseResult<String>> postTeamMeeting(@Body MultipartBody multipartBody);

    //上传安全日活动
    @POST(".")
    Observable<BaseResult<String>> postSafetyActive(@Body MultipartBody multipartBody);

    //获取安全日志详情信息
    @GET(".")
    Observable<BaseResult<SafetyLogDetail>> getSafetyLogDetail(@QueryMap Map<String,String> params);
    //获取安全日志分享链接
    @GET(".")
    Observable<BaseResult<Map<String,String>>> getSafetyLogShareUrl(@QueryMap Map<String,String> params);

    //查询个人
    @GET(".")
    Observable<BaseResult<ArrayList<Person>>> searchPerson(@QueryMap Map<String,String> params);

    //获取个人评分人的列表
    @GET(".")
    Observable<BaseResult<List<RawScorePerson>>> getScorePerson(@QueryMap Map<String,String> params);

    //获取个人评分类别
    @GET(".")
    Observable<BaseResult<List<RawClassifyItem>>> getPersonScoreClassifys(@QueryMap Map<String,String> params);
    //获取个人当前类别评分
    @GET(".")
    Observable<BaseResult<CurrentScore>> getPersonCurrentClassifyScore(@QueryMap Map<String,String> params);
    //获取评分详情
    @GET(".")
    Observable<BaseResult<ScoreDetailResult>> getPersonScoreDetail(@QueryMap Map<String,String> params);
    //获取评分记录
    @GET(".")
    Observable<BaseResult<List<ScoreHistory>>> getPersonScoreHistory(@QueryMap Map<String,String> params);

}
