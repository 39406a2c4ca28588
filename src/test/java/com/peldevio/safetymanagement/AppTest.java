package com.peldevio.safetymanagement;

import android.Manifest;
import android.app.Application;

import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.base.BaseInfo;
import com.peldevio.safetymanagement.http.RequestClient;
import com.peldevio.safetymanagement.http.UrlUtils;
import com.peldevio.safetymanagement.http.request.LoginRequest;
import com.peldevio.safetymanagement.model.BaseResult;
import com.peldevio.safetymanagement.model.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the backend stand-in on a free port, the app pointed at it by the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer mServer;
    protected Application mApp;

    @Before
    public void startStandIn() throws Exception {
        mServer = new StandInServer().start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.port()));
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void stopStandIn() {
        mServer.stop();
        // Process-wide state of the app that a new process would not have.
        BaseApplication.liteDataBase = null;
        BaseApplication.hasCheckedUpdate = false;
        BaseInfo.saveLoginInfo(null, null, null, null);
        // FileProvider caches its roots (the storage folders), which differ from test to test.
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
            // Screens of earlier tests would stay registered with the default EventBus.
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The company binding that the key dialog (J2) saves. */
    protected void bind(String key) {
        BaseInfo.saveServerUrl(mApp, key, mServer.companyUrl(key));
        UrlUtils.setUrl(mServer.companyUrl(key));
    }

    /** Binds the company and logs in through the app's own request, as LoginActivity keeps the result. */
    protected Login login(String key, String account) {
        bind(key);
        LoginRequest request = new LoginRequest();
        request.setAccount(account);
        request.setPwd("123456");
        BaseResult<Login> result = RequestClient.getInstance(mApp).getApi().login(request.getParams()).blockingFirst();
        Login login = result.getResult();
        BaseInfo.saveLoginInfo(mApp, login.getAccount(), login.getToken(), login);
        login.setPasswd("123456");
        login.setRememberPasswd(true);
        login.setLogedIn(true);
        BaseApplication.liteDataBase.save(login);
        return login;
    }

    /** The bytes the stand-in serves for a stored file's reference (at /files/<ref>). */
    protected byte[] served(String ref) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(mServer.baseUrl() + "/files/" + ref).openStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
