/*
 * Robolectric tests that sign in a user, open the Mine tab and check the About and product-manual
 * screens. They cover the version label, the rating intent aimed at an installed market app, the
 * toast shown when no activity can take that intent, and the network dialog that replaces every
 * About row while offline. They also check that the manual's two topic lists open pages carrying
 * their own titles and URLs.
 */
package com.yc.wanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab's About and product manual screens. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndManualTest {
    /**
     * The application's shadow records the activities that were started and lets the tests install
     * packages.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
    }

    /** Signs in a new user and taps a row of the Mine tab. */
    private Activity fromMineTab(int row, Class<? extends Activity> type) throws Exception {
        // get() waits for the signed-in main screen. The personal-centre button then shows the
        // Mine tab, whose row should start an activity of the requested type, which TestApp.next
        // returns typed as asked.
        MainActivity main = TestApp.signIn().get();
        main.findViewById(R.id.bottom_layout_personalcenter).performClick();
        main.findViewById(row).performClick();
        return TestApp.next(main, type);
    }

    @Test
    public void aboutShowsTheVersionRatesInTheFirstMarketAndOpensThePages() throws Exception {
        Activity about = fromMineTab(R.id.mine_about, AboutActivity.class);
        // The label is a fixed prefix followed by this build's version name.
        assertEquals("版本号：" + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.app_version)).getText().toString());

        // Both market packages are installed so the package manager can see them. The rating
        // intent below is expected to name the second of them and to carry the app's own package
        // id in its market URI.
        for (String market : new String[]{"com.xiaomi.market", "com.huawei.appmarket"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = market;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Activities started while signing in and navigating are cleared, so the next started
        // activity is the rating intent.
        shadowOf(app).clearNextStartedActivities();
        about.findViewById(R.id.rl_Evaluation).performClick();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.yc.wanjia", rate.getDataString());
        assertEquals("com.huawei.appmarket", rate.getPackage());

        about.findViewById(R.id.rl_privacy_policy).performClick();
        TestApp.next(about, PrivacyPolicyActivity.class);
        about.findViewById(R.id.rl_user_agreement).performClick();
        TestApp.next(about, UserAgreementActivity.class);
    }

    @Test
    public void withoutAMarketAppRatingSaysSo() throws Exception {
        Activity about = fromMineTab(R.id.mine_about, AboutActivity.class);
        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the intent. MarketUtil turns that exception into the toast checked here.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.rl_Evaluation).performClick();
        assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutANetworkTheAboutRowsShowTheNetworkNoticeInstead() throws Exception {
        Activity about = fromMineTab(R.id.mine_about, AboutActivity.class);
        // A null active network makes NetworkUtils.isNetworkAvailable() return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).clearNextStartedActivities();
        // Each row is clicked in turn, and each click must show the network dialog with its
        // message.
        for (int row : new int[]{R.id.rl_Evaluation, R.id.rl_privacy_policy, R.id.rl_user_agreement}) {
            about.findViewById(row).performClick();
            assertEquals("网络不可用，请检查网络",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        }
        // Null means that none of the three rows started an activity while offline.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void manualListsBothTopicListsAndATopicOpensItsPageUnderItsTitle() throws Exception {
        Activity manual = fromMineTab(R.id.mine_manual, ProductSpecificationActivity.class);
        RecyclerView desc = manual.findViewById(R.id.rv_desc);
        RecyclerView test = manual.findViewById(R.id.rv_test);
        // The description list holds six topics and the test list holds three.
        assertEquals(6, desc.getAdapter().getItemCount());
        assertEquals(3, test.getAdapter().getItemCount());

        // Row 1 of the description list and row 0 of the test list each open the same page
        // activity, and each shows its own title and loads its own URL.
        desc.getChildAt(1).performClick();
        UserAgreementActivity page = TestApp.next(manual, UserAgreementActivity.class);
        assertEquals("测量注意事项", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("https://portal.example/webpage/productdescript/index_02.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        test.getChildAt(0).performClick();
        page = TestApp.next(manual, UserAgreementActivity.class);
        assertEquals("高血压评判标准", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("https://portal.example/webpage/productdescript/index_07.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
