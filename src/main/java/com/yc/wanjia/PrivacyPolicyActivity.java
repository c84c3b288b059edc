package com.yc.wanjia;

/** The privacy policy page, shipped in assets; the same screen as the user agreement. */
public class PrivacyPolicyActivity extends UserAgreementActivity {

    /**
     * Ignores is_agreement: without a url, this page always shows the privacy policy.
     */
    @Override
    protected String defaultUrl(boolean isAgreement) {
        return "file:///android_asset/privacy_policy.html";
    }

    @Override
    protected int defaultTitle() {
        return R.string.privacy_policy;
    }
}
