/*
 * Shows the about screen: a version label built from the build config, plus rows that close the
 * screen, open the privacy policy or user agreement screens, or send the user to this app's entry
 * in an app store. Every row except back first checks the network through NetworkUtils. If the
 * network is unavailable, the row shows ShowAlphaDialog type 2 instead. The store row probes a
 * fixed, ordered list of store package names with the package manager and hands the first
 * installed one to MarketUtil.
 */
package com.yc.wanjia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yc.wanjia.dialog.ShowAlphaDialog;
import com.yc.wanjia.utils.MarketUtil;
import com.yc.wanjia.utils.NetworkUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Application context set in onCreate and used for the network checks, intents and package
     * lookups, so it is not tied to this activity's window.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mContext=getApplicationContext();
        init();
    }

    private void init() {
        ImageView back = findViewById(R.id.back);
        RelativeLayout rl_Evaluation = findViewById(R.id.rl_Evaluation);
        RelativeLayout rl_privacy_policy = findViewById(R.id.rl_privacy_policy);
        RelativeLayout rl_user_agreement = findViewById(R.id.rl_user_agreement);

        back.setOnClickListener(this);
        rl_Evaluation.setOnClickListener(this);
        rl_privacy_policy.setOnClickListener(this);
        rl_user_agreement.setOnClickListener(this);

        TextView app_version =findViewById(R.id.app_version);
        // The label is the localized prefix string followed directly by VERSION_NAME, with no
        // separator added here.
        app_version.setText(getResources().getString(R.string.version_information)+BuildConfig.VERSION_NAME);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Reads versionName from the package manager for the given context's own package and falls
     * back to the literal 1.0 if the lookup throws NameNotFoundException.
     */
    private String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0";
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; the three content rows share the same network gate,
        // so with no network nothing opens and the same dialog appears.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_Evaluation:
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    goToAppStore();
                } else {
                    ShowAlphaDialog.show(2, this);
                }
                break;
            case R.id.rl_privacy_policy:
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    Intent mIntent = new Intent(mContext, PrivacyPolicyActivity.class);
                    startActivity(mIntent);
                } else {
                    ShowAlphaDialog.show(2, this);
                }
                break;
            case R.id.rl_user_agreement:
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    Intent mIntent = new Intent(mContext, UserAgreementActivity.class);
                    startActivity(mIntent);
                } else {
                    ShowAlphaDialog.show(2, this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Order matters: the first store in this chain that is installed wins, so a device with
     * several of them opens the earliest listed one. With none installed, MarketUtil receives an
     * empty store package.
     */
    private void goToAppStore() {
        Context context = MyApplication.getContext();
        String packageName = context.getPackageName();
        if (isAppInstalled("com.tencent.android.qqdownloader")) {
            MarketUtil.toMarket(mContext, packageName, "com.tencent.android.qqdownloader");
        } else if (isAppInstalled("com.qihoo.appstore")) {
            MarketUtil.toMarket(mContext, packageName, "com.qihoo.appstore");
        } else if (isAppInstalled("com.baidu.appsearch")) {
            MarketUtil.toMarket(mContext, packageName, "com.baidu.appsearch");
        } else if (isAppInstalled("com.huawei.appmarket")) {
            MarketUtil.toMarket(mContext, packageName, "com.huawei.appmarket");
        } else if (isAppInstalled("com.bbk.appstore")) {
            MarketUtil.toMarket(mContext, packageName, "com.bbk.appstore");
        } else if (isAppInstalled("com.heytap.market")) {
            MarketUtil.toMarket(mContext, packageName, "com.heytap.market");
        } else if (isAppInstalled("com.xiaomi.market")) {
            MarketUtil.toMarket(mContext, packageName, "com.xiaomi.market");
        } else {
            MarketUtil.toMarket(mContext, packageName, "");
        }
    }

    /**
     * A package counts as installed when the package manager returns info for its name; the
     * NameNotFoundException thrown otherwise is the false case, so flags of 0 are enough.
     */
    private boolean isAppInstalled(final String pkgName) {
        try {
            mContext.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
