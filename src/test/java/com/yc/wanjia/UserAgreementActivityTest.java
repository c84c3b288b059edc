/*
 * Checks UserAgreementActivity for its two kinds of content. When opened with is_agreement false,
 * a url and a title, it shows that page under that title with JavaScript and DOM storage turned
 * on. When opened with no extras, it and PrivacyPolicyActivity load an HTML file from the app's
 * assets and show a fixed title.
 */
package com.yc.wanjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

/** The web page screen: a report or manual page with its title, or the agreement shipped in the app. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {

    @Before
    public void setUp() throws Exception {
        // No server is started: the WebView shadow only records the URL it was asked to load.
        AppState.reset();
    }

    @Test
    public void loadsTheGivenPageUnderItsTitle() {
        // The query string has to survive unchanged, since the assertion below compares the whole
        // URL.
        String url = "https://reports.example/webpage/h5/#/pages/index/daily?token=t1&phone=13800000000&memId=7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAgreementActivity.class)
                .putExtra("is_agreement", false).putExtra("url", url).putExtra("title", "血压健康日报");
        UserAgreementActivity activity = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.webview);
        // getLastLoadedUrl returns what loadUrl was called with; nothing is fetched.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertEquals("血压健康日报", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void withoutAUrlShowsTheAgreementOrPolicyShippedInTheApp() throws Exception {
        UserAgreementActivity agreement = Robolectric.setupActivity(UserAgreementActivity.class);
        // PrivacyPolicyActivity is stored as a UserAgreementActivity, so it is a subclass that
        // only changes the page and title.
        UserAgreementActivity policy = Robolectric.setupActivity(PrivacyPolicyActivity.class);

        assertEquals("file:///android_asset/user_agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.title)).getText().toString());
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("隐私政策", ((TextView) policy.findViewById(R.id.title)).getText().toString());
        // The "\A" delimiter makes next() return the whole stream as one string, so the check
        // looks at the full asset file.
        try (InputStream in = agreement.getAssets().open("privacy_policy.html")) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("隐私政策"));
        }
    }
}
