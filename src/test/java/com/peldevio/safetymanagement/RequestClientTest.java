/*
 * Checks the rules the account jobs depend on: how RequestClient turns a server response into a
 * ResultPack code and triggers a relogin, where RetrofitServiceManager sends each request
 * depending on the company bound at that moment, and which parameters a request carries under each
 * flag. pack runs a call through getRequestObservable and waits for the first ResultPack it emits.
 * The routing test builds its own Api with an interceptor that records each outgoing request in
 * order. It relies on AppTest's mServer, login and bind.
 */
package com.peldevio.safetymanagement;

import android.content.Intent;

import com.peldevio.safetymanagement.activities.LoginActivity;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.http.Api;
import com.peldevio.safetymanagement.http.HttpCommonInterceptor;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.ResultPack;
import com.peldevio.safetymanagement.http.RetrofitServiceManager;
import com.peldevio.safetymanagement.http.UrlUtils;
import com.peldevio.safetymanagement.http.request.BaseRequest;
import com.peldevio.safetymanagement.http.request.IdentityRequest;
import com.peldevio.safetymanagement.http.request.LoginRequest;
import com.peldevio.safetymanagement.model.BaseResult;
import com.peldevio.safetymanagement.model.ServerConfig;
import com.peldevio.safetymanagement.utils.DBUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: result codes and relogin, and where requests go. */
public class RequestClientTest extends AppTest {

    /** Server 0 gives 1 with data and count; a refusal gives 2 with its message; an unknown token 2 and relogin; no server 3. */
    @Test
    public void resultCodesAndRelogin() throws Exception {
        login("demo", "zhangwei");
        Api api = RequestClient.getInstance(mApp).getApi();
        BaseRequest notices = new BaseRequest();
        notices.setAction("GetAfficheList");
        ResultPack<?> ok = pack(api.getNotifyList(notices.getParams(false, true)));
        assertEquals(ResultPack.CODE_SUCCESS, ok.getCode());
        // The count is the size of the data list, and the server has at least one notice.
        assertEquals(((List<?>) ok.getData()).size(), ok.getCount());
        assertTrue(ok.getCount() > 0);

        // A wrong password is a refusal: CODE_FAIL keeps the server's result code 1 and its
        // message, and no screen is started.
        ResultPack<?> refused = pack(api.login(loginParams("654321")));
        assertEquals(ResultPack.CODE_FAIL, refused.getCode());
        assertEquals(1, refused.getResultCode());
        assertEquals("密码错误", refused.getResultInfo());
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // Once the server forgets its tokens, the next call gets result code 2. RequestClient then
        // opens LoginActivity with the account filled in, using FLAG_ACTIVITY_NEW_TASK as a start
        // outside an activity needs, and clears the stored login.
        mServer.forgetTokens();
        ResultPack<?> expired = pack(api.getNotifyList(notices.getParams(false, true)));
        assertEquals(ResultPack.CODE_FAIL, expired.getCode());
        assertEquals(2, expired.getResultCode());
        Intent relogin = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertEquals("zhangwei", relogin.getStringExtra("account"));
        assertTrue((relogin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(DBUtils.getLoginInfo().isLogedIn());

        // A stopped server gives CODE_ERROR with the throwable kept, which convertErrorMessage
        // turns into the could-not-connect text.
        mServer.stop();
        ResultPack<?> down = pack(api.login(loginParams("123456")));
        assertEquals(ResultPack.CODE_ERROR, down.getCode());
        assertEquals("无法连接服务器", RequestClient.convertErrorMessage(down.getThrowable()));
    }

    /** Requests go to the bound company's url; the key lookup keeps its own address. */
    @Test
    public void requestsGoToTheBoundCompany() throws Exception {
        List<Request> sent = new ArrayList<>();
        // The recording interceptor stores each request and passes it on unchanged, so an index
        // into sent is the call order.
        Api api = new RetrofitServiceManager(null, new HttpCommonInterceptor.Builder().build(), chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }).create(Api.class);
        // The target is chosen for each request from the company bound at that time, so rebinding
        // between calls on the same Api moves the next request; blockingFirst reads the server's
        // raw code 0 without going through pack.
        bind("demo");
        assertEquals(0, api.login(loginParams("123456")).blockingFirst().getCode());
        assertTrue(sent.get(0).url().toString().startsWith(mServer.companyUrl("demo") + "?"));
        assertEquals("login", sent.get(0).url().queryParameter("action"));
        // The score setting belongs to the bound company: off for demo, on for aqtgz.
        assertFalse(BaseInfo.showScore(mApp));

        bind("aqtgz");
        api.login(loginParams("123456")).blockingFirst();
        assertTrue(sent.get(1).url().toString().startsWith(mServer.companyUrl("aqtgz") + "?"));
        assertTrue(BaseInfo.showScore(mApp));

        // The key lookup goes to the fixed key URL exactly, without the url_name header, and its
        // list gives demo the same URL the requests above were sent to.
        List<ServerConfig> companies = api.getServerUrl(UrlUtils.getKeyUrl()).blockingFirst().getDataList();
        assertEquals(UrlUtils.getKeyUrl(), sent.get(2).url().toString());
        assertNull(sent.get(2).header("url_name"));
        assertEquals(mServer.companyUrl("demo"), find(companies, "demo").getUrl());
    }

    /** Paging and sort only with the first flag, account and token only with the second, never a null value. */
    @Test
    public void requestParamsFollowTheirFlags() {
        // Stores account zhangwei with token t1, which getParams adds when its second flag is
        // true.
        BaseInfo.saveLoginInfo(mApp, "zhangwei", "t1", null);
        IdentityRequest request = new IdentityRequest();
        request.setAction("GetTrain");
        request.setIdentifyID("110101198503122012");
        request.setPage(2);
        request.setRows(20);
        request.setOrder("desc");
        Map<String, String> bare = request.getParams(false, false);
        // Copying into a TreeMap sorts the keys, so the expected string does not depend on the
        // order of the HashMap or other map returned. With both flags false, only the action and
        // IdentifyID are sent.
        assertEquals("{IdentifyID=110101198503122012, action=GetTrain}", new java.util.TreeMap<>(bare).toString());
        Map<String, String> full = request.getParams(true, true);
        assertEquals("{IdentifyID=110101198503122012, account=zhangwei, action=GetTrain, order=desc, page=2, rows=20, token=t1}",
                new java.util.TreeMap<>(full).toString());
    }

    /**
     * A login request for zhangwei with the given password; 123456 is accepted by the server and
     * 654321 refused.
     */
    private static Map<String, String> loginParams(String pwd) {
        LoginRequest request = new LoginRequest();
        request.setAccount("zhangwei");
        request.setPwd(pwd);
        return request.getParams();
    }

    private static ServerConfig find(List<ServerConfig> list, String key) {
        for (ServerConfig c : list) if (key.equals(c.getKey())) return c;
        // Throwing AssertionError fails the test with the missing key named.
        throw new AssertionError("no company " + key);
    }

    /** The pack getRequestObservable hands on, with the main looper running meanwhile. */
    private static <T> ResultPack<T> pack(Observable<BaseResult<T>> call) throws Exception {
        // The subscriber collects emitted packs; waitFor runs until the first one arrives, which
        // is then returned.
        List<ResultPack<T>> out = new ArrayList<>();
        RequestClient.getRequestObservable(call).subscribe(out::add);
        Screens.waitFor(() -> !out.isEmpty());
        return out.get(0);
    }
}
