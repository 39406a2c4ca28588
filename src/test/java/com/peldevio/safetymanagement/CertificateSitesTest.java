/*
 * Covers the certificate query part of the app: the list of query sites reached from the main
 * screen, the province screen for a department, and the in-app web page. Each test logs in with
 * the shared helper. It then either clicks through from MainActivity or builds an activity
 * directly with the intent extras that activity reads. It checks the next started activity, its
 * extras, toasts and WebView state.
 */
package com.peldevio.safetymanagement;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldevio.safetymanagement.activities.MainActivity;
import com.peldevio.safetymanagement.base.BaseApplication;
import com.peldevio.safetymanagement.model.CertDept;
import com.peldevio.safetymanagement.view.certificatelist.CertProvinceView;
import com.peldevio.safetymanagement.view.certificatelist.CertificateListActivity;
import com.peldevio.safetymanagement.view.certificatemain.CertificateMainActivity;
import com.peldevio.safetymanagement.view.weblink.WebLinkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29-J31: the certificate query sites from the search tab. */
public class CertificateSitesTest extends AppTest {

    /**
     * Reads a URL with Proxy.NO_PROXY, going around the proxy properties AppTest sets, to see what
     * a site URL really serves.
     */
    private String page(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openConnection(Proxy.NO_PROXY).getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token; an empty body would throw instead.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void bodiesOpenListLinkOrSayUrlEmpty() throws Exception {
        login("aqtgz", "zhangwei");
        // Marks the update check as done, so the main screen opens without the update dialog.
        BaseApplication.hasCheckedUpdate = true;
        // The sites are copied out and removed, so the first load finds none and shows the no-data
        // view; they go back in before the retry.
        List<Store.CertSite> sites = new ArrayList<>(mServer.store().certSites);
        mServer.store().certSites.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_button_1).performClick();
        Screens.waitFor(() -> main.findViewById(R.id.cert_search) != null);
        main.findViewById(R.id.cert_search).performClick();
        CertificateMainActivity certs = Screens.next(CertificateMainActivity.class);
        View noData = certs.findViewById(R.id.no_data);
        Screens.waitFor(() -> noData.getVisibility() == View.VISIBLE);

        // tapping the no-data view loads again
        mServer.store().certSites.addAll(sites);
        noData.performClick();
        RecyclerView rows = certs.findViewById(R.id.rv_list);
        Screens.waitFor(() -> rows.getChildCount() == 4);
        assertEquals(View.GONE, noData.getVisibility());
        assertTrue(Screens.texts(rows).contains("住房和城乡建设厅"));

        // Row 0 has a URL and opens WebLinkActivity with its name as the title. Row 3 has no URL
        // and only shows a toast. Row 1 is a department and opens CertificateListActivity with its
        // CertDept in the data extra.
        rows.getChildAt(0).performClick();
        WebLinkActivity web = Screens.next(WebLinkActivity.class);
        assertEquals("应急管理部特种作业", web.getIntent().getStringExtra("title"));
        assertEquals(mServer.baseUrl() + "/site/tzzy", web.getIntent().getStringExtra("url"));

        rows.getChildAt(3).performClick();
        assertEquals("网址为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());

        rows.getChildAt(1).performClick();
        CertificateListActivity list = Screens.next(CertificateListActivity.class);
        assertEquals("住房和城乡建设厅", ((CertDept) list.getIntent().getSerializableExtra("data")).getName());
    }

    @Test
    public void areasShowProvinceTiles() throws Exception {
        login("aqtgz", "zhangwei");
        // A department marked hasChild is built from JSON and passed in the data extra, which the
        // screen reads for its title and list.
        CertDept dept = new Gson().fromJson("{\"name\":\"住房和城乡建设厅\",\"hasChild\":true}", CertDept.class);
        CertificateListActivity list = Robolectric.buildActivity(CertificateListActivity.class,
                new Intent(mApp, CertificateListActivity.class).putExtra("data", dept)).setup().get();
        ViewGroup cards = list.findViewById(R.id.ll_list);
        // Two region cards are expected, each a heading followed by its provinces.
        Screens.waitFor(() -> cards.getChildCount() == 2);
        assertEquals("住房和城乡建设厅", ((TextView) list.findViewById(R.id.main_title)).getText().toString());
        String texts = Screens.texts(cards);
        assertTrue(texts, texts.startsWith("华北\n北京市\n天津市\n华东\n上海市\n江苏省\n浙江省"));

        List<CertProvinceView> tiles = new ArrayList<>();
        collect(cards, tiles);
        // Tiles are collected in layout order, so these are the first region's first two
        // provinces. In this data the linked tile and the unlinked tile differ in text colour, and
        // only the first opens a page.
        CertProvinceView beijing = tiles.get(0), tianjin = tiles.get(1);
        assertNotEquals(((TextView) beijing.getChildAt(0)).getCurrentTextColor(),
                ((TextView) tianjin.getChildAt(0)).getCurrentTextColor());
        tianjin.performClick();
        assertNull(shadowOf(mApp).getNextStartedActivity());
        beijing.performClick();
        WebLinkActivity web = Screens.next(WebLinkActivity.class);
        assertEquals("北京市", web.getIntent().getStringExtra("title"));
        // The served page is read to check that the link carries both the department and the
        // province.
        assertTrue(page(web.getIntent().getStringExtra("url")).contains("住房和城乡建设厅 北京市 证书查询"));

        // without a body the screen says so and closes
        CertificateListActivity bad = Robolectric.buildActivity(CertificateListActivity.class).setup().get();
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }

    private static void collect(View v, List<CertProvinceView> out) {
        // Walks the view tree depth first, in child order, collecting every CertProvinceView
        // without looking inside one.
        if (v instanceof CertProvinceView) out.add((CertProvinceView) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void webLinkLoadsUrlAndGoesBackInPageFirst() throws Exception {
        login("aqtgz", "zhangwei");
        String url = mServer.baseUrl() + "/site/tzzy";
        WebLinkActivity web = Robolectric.buildActivity(WebLinkActivity.class, new Intent(mApp, WebLinkActivity.class)
                .putExtra("title", "应急管理部特种作业").putExtra("url", url)).setup().get();
        assertEquals("应急管理部特种作业", ((TextView) web.findViewById(R.id.main_title)).getText().toString());
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getDomStorageEnabled());
        // a secure page runs no script fetched over plain http
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

        // the page's query form leads to its result page; back returns there before closing
        shadowOf(view).pushEntryToHistory(url);
        // No page really loads under Robolectric, so history is built by hand: the start page,
        // then the result page, which leaves one back step.
        view.loadUrl(url + "?q=GZ-2018-1001");
        shadowOf(view).pushEntryToHistory(url + "?q=GZ-2018-1001");
        web.onBackPressed();
        // The first Back calls goBack while the WebView has history; the second Back finishes the
        // screen.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(!web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // Without a url extra, the screen shows a toast and finishes, just as a site row with no
        // URL only shows the toast.
        WebLinkActivity empty = Robolectric.buildActivity(WebLinkActivity.class,
                new Intent(mApp, WebLinkActivity.class).putExtra("title", "x")).setup().get();
        assertEquals("网址为空", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }
}
