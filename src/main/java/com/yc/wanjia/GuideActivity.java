/*
 * Runs a four-page profile setup (gender, height, weight, then birth year and month) in a
 * ViewPager whose adapter shows views inflated once in onCreate. Each ruler scroll and gender tap
 * writes its value straight to SPUtil, so the stored profile holds the latest choice rather than
 * being gathered at the end. The skip buttons on every page and the final forward arrow clear the
 * first-open flag and call register(). register() posts the stored profile and, on success,
 * replaces it with the server's copy and opens MainActivity. Backing out goes through doFinish(),
 * which opens MainActivity only when the screen came from the splash.
 */
package com.yc.wanjia;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yc.wanjia.customview.ScaleViewHorizontal;
import com.yc.wanjia.customview.ScaleViewHorizontalDecimal;
import com.yc.wanjia.customview.ScaleViewVertical;
import com.yc.wanjia.customview.ScaleViewVerticalFt;
import com.yc.wanjia.dialog.CustomAutoQuitDialog;
import com.yc.wanjia.utils.HttpCallBack;
import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.utils.UnitUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class GuideActivity extends BaseDrawsActivity implements View.OnClickListener {
    private final String TAG = "GuideActivity";
    private Context mContext;
    private ViewPager mViewPager;
    private FrameLayout mMain;

    private Button gender_jump;
    private ImageView iv_gender_go, iv_gender_back;
    private ImageView guide_male, guide_female;

    private Button height_jump;
    private ImageView iv_height_go, iv_height_back;
    private ScaleViewVertical scale_ver;
    private TextView tv_height;
    private TextView tv_height_unit;
    private ScaleViewVerticalFt scale_ver_ft;//英制的ft

    private Button weight_jump;
    private ImageView iv_weight_go, iv_weight_back;
    private TextView tv_weight;
    private TextView tv_weight_unit;
    private ScaleViewHorizontal scale_hor_weight;
    private TextView tv_weight_decimal;
    private TextView tv_weight_unit_decimal;
    private ScaleViewHorizontalDecimal scale_hor_weight_decimal;
    /**
     * Weight as the rulers show it, in kilograms or pounds depending on weightMetric: mWeight is
     * the whole part, mWeightDecimal the tenths and mTotalWeight their sum.
     */
    private float mTotalWeight = 60, mWeight = 60, mWeightDecimal = 0;
    private final int UPDATA_WEIGHT_MSG = 101;

    private Button age_jump;
    private ImageView iv_age_go, iv_age_back;
    private TextView tv_age;
    private ScaleViewHorizontal scale_hor_age;
    private TextView tv_age_month;
    private ScaleViewHorizontalDecimal scale_hor_age_month;

    private LayoutInflater mInflater;
    private ArrayList<View> mPageViews;

    /**
     * When true, ruler weights are taken as kilograms; when false they are taken as pounds and
     * converted before saving.
     */
    private boolean weightMetric = true;
    private boolean heightMetric = true;//度量衡  true  公制

    /**
     * True stands for male: it selects the male "press" drawable and register() sends it as gender
     * 1.
     */
    private boolean currentGender = true;

    /**
     * Set from the intent extra in onCreate; doFinish() uses it to decide whether to open
     * MainActivity before finishing.
     */
    private boolean isFromSplash = false;

    /**
     * Bounds in centimetres for the metric height ruler, used in onCreate.
     */
    private final int MAX_HEIGHT = 241;
    private final int MIN_HEIGHT = 91;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        // The flag arrives under the same key that doFinish() passes on to MainActivity.
        isFromSplash = this.getIntent().getBooleanExtra("start_activity_from_splash_key", false);
        mInflater = LayoutInflater.from(this);
        mPageViews = new ArrayList<>();
        // Pages are inflated once and kept in mPageViews in order 0 gender, 1 height, 2 weight, 3
        // age; the arrow handlers in onClick rely on these indices.
        View view0 = mInflater.inflate(R.layout.activity_guide_0, null);
        View view1 = mInflater.inflate(R.layout.activity_guide_1, null);
        View view2 = mInflater.inflate(R.layout.activity_guide_2, null);
        View view3 = mInflater.inflate(R.layout.activity_guide_3, null);
        mPageViews.add(view0);
        mPageViews.add(view1);
        mPageViews.add(view2);
        mPageViews.add(view3);
        mMain = (FrameLayout) mInflater.inflate(R.layout.activity_guide, null);
        mViewPager = mMain.findViewById(R.id.guidePages);
        // The adapter must be set before setContentView so the first page is ready when the layout
        // is shown.
        mViewPager.setAdapter(mPageAdapter);
        setContentView(mMain);

        // Below API 23 the header gets an explicit background colour; on newer levels the layout's
        // own styling is left alone.
        if (isAndroid_5()) {
            FrameLayout guide_head_layout = findViewById(R.id.guide_head_layout);
            guide_head_layout.setBackgroundColor(getResources().getColor(R.color.setting_bg_color));
        }
        gender_jump = view0.findViewById(R.id.gender_jump);
        gender_jump.setOnClickListener(this);
        iv_gender_go = view0.findViewById(R.id.iv_gender_go);
        iv_gender_back = view0.findViewById(R.id.iv_gender_back);
        iv_gender_go.setOnClickListener(this);
        iv_gender_back.setOnClickListener(this);
        guide_male = view0.findViewById(R.id.guide_male);
        guide_female = view0.findViewById(R.id.guide_female);
        guide_male.setOnClickListener(this);
        guide_female.setOnClickListener(this);
        // The saved gender picks which of the two images starts highlighted, so returning to this
        // screen shows the earlier choice.
        currentGender = SPUtil.getInstance().getPersonageGender();
        if (currentGender) {
            guide_male.setBackgroundResource(R.drawable.guide_male_press);
            guide_female.setBackgroundResource(R.drawable.guide_female);
        } else {
            guide_male.setBackgroundResource(R.drawable.guide_male);
            guide_female.setBackgroundResource(R.drawable.guide_female_press);
        }

        height_jump = view1.findViewById(R.id.height_jump);
        height_jump.setOnClickListener(this);
        iv_height_go = view1.findViewById(R.id.iv_height_go);
        iv_height_back = view1.findViewById(R.id.iv_height_back);
        iv_height_back.setOnClickListener(this);
        iv_height_go.setOnClickListener(this);

        weight_jump = view2.findViewById(R.id.weight_jump);
        weight_jump.setOnClickListener(this);
        iv_weight_back = view2.findViewById(R.id.iv_weight_back);
        iv_weight_go = view2.findViewById(R.id.iv_weight_go);
        iv_weight_back.setOnClickListener(this);
        iv_weight_go.setOnClickListener(this);

        age_jump = view3.findViewById(R.id.age_jump);
        age_jump.setOnClickListener(this);
        iv_age_back = view3.findViewById(R.id.iv_age_back);
        iv_age_go = view3.findViewById(R.id.iv_age_go);
        iv_age_back.setOnClickListener(this);
        iv_age_go.setOnClickListener(this);

        tv_weight = view2.findViewById(R.id.tv_weight);
        tv_weight_unit = view2.findViewById(R.id.tv_weight_unit);
        scale_hor_weight = view2.findViewById(R.id.scale_hor_weight);
        tv_weight_decimal = view2.findViewById(R.id.tv_weight_decimal);
        tv_weight_unit_decimal = view2.findViewById(R.id.tv_weight_unit_decimal);
        scale_hor_weight_decimal = view2.findViewById(R.id.scale_hor_weight_decimal);
        // The stored weight seeds the whole-number ruler, which is truncated to an int and ranges
        // from 20 to 300.
        mWeight = SPUtil.getInstance().getPersonageWeight();
        final int minWeight = 20;
        scale_hor_weight.setCountScale((int) mWeight, minWeight, 300);

        // The lambda receives only whole ticks, so mWeight holds an integer value after the first
        // scroll.
        scale_hor_weight.setOnScrollListener((int scale) -> {
            tv_weight.setText(scale + "");
            mWeight = scale;
            // The total is rebuilt from both rulers on every scroll, so whole and decimal parts
            // stay in step. It is stored in kilograms. When weightMetric is off, the value is
            // read as pounds and converted first.
            mTotalWeight = mWeight + mWeightDecimal;
            if (weightMetric) {
                SPUtil.getInstance().setPersonageWeight(mTotalWeight);
            } else {
                SPUtil.getInstance().setPersonageWeight(UnitUtils.poundToKgFloat(mTotalWeight));
            }
        });
        // The fractional part of the stored weight drives the second ruler. For example, 62.5
        // gives 0.5, which becomes tick 5 on the 0..9 ruler. The tick is rounded, so a float such
        // as 62.3 (stored as 62.29999) still shows tick 3.
        mWeightDecimal = mWeight - (int) mWeight;
        scale_hor_weight_decimal.setHasDecimal(true);
        // Math.min keeps the rounded tick at or below 9; for example, a fraction of 0.97 rounds to
        // 10 and is clamped to 9.
        scale_hor_weight_decimal.setCountScale(Math.min(9, Math.round(mWeightDecimal * 10)), 0, 9);

        // Each decimal tick is one tenth: tick 5 with the whole ruler at 62 gives mTotalWeight
        // 62.5, saved as-is in metric mode or converted from pounds otherwise.
        scale_hor_weight_decimal.setOnScrollListener((int scale) -> {
            tv_weight_decimal.setText("0." + scale);
            mWeightDecimal = scale / 10f;
            // Casting mWeight to int drops any fraction left over from the initial stored weight,
            // so the old decimal is not counted twice.
            mTotalWeight = (int) mWeight + mWeightDecimal;
            if (weightMetric) {
                SPUtil.getInstance().setPersonageWeight(mTotalWeight);
            } else {
                SPUtil.getInstance().setPersonageWeight(UnitUtils.poundToKgFloat(mTotalWeight));
            }
        });

        tv_height = view1.findViewById(R.id.tv_height);
        tv_height_unit = view1.findViewById(R.id.tv_height_unit);
        scale_ver = view1.findViewById(R.id.scale_ver);
        int height = SPUtil.getInstance().getPersonageHeight();

        // The stored height in centimetres seeds the metric ruler, limited to 91..241.
        scale_ver.setCountScale(height, MIN_HEIGHT, MAX_HEIGHT);
        // Each scroll saves the centimetre value directly, with no conversion.
        scale_ver.setOnScrollListener_Ver((int scale) -> {
            Log.i(TAG, "scale--ver=" + scale);
            tv_height.setText(scale + "");
            SPUtil.getInstance().setPersonageHeight(scale);
        });
        scale_ver_ft = view1.findViewById(R.id.scale_ver_ft);

        // The feet ruler reports a plain tick number; numToFt turns it into a feet-inches string,
        // which is parsed back into its two parts for UnitUtils.footToCm. For example, tick 75
        // gives 6'7", so "6" and "7" are passed.
        scale_ver_ft.setOnScrollListener_VerFt((int scale) -> {
            String ftReport = numToFt(scale);
            Log.i(TAG, "scale--ver--ft=" + scale + ",ft=" + ftReport);
            tv_height.setText(ftReport);
            String foot = ftReport.substring(0, ftReport.indexOf("'"));
            String inch = ftReport.substring(ftReport.indexOf("'") + 1, ftReport.indexOf("\""));
            SPUtil.getInstance().setPersonageHeight(UnitUtils.footToCm(foot, inch));
        });
        tv_age = view3.findViewById(R.id.tv_age);
        scale_hor_age = view3.findViewById(R.id.scale_hor_age);
        // The year ruler spans 1920..2010 and starts at the birth year worked out from the saved
        // age.
        scale_hor_age.setCountScale(ageToYear(), 1920, 2010);
        scale_hor_age.setOnScrollListener((int scale) -> {
            Log.i(TAG, "scale_hor_age--scale=" + scale);
            // A scroll value outside the ruler's range is replaced by 1998 before it is shown and
            // saved.
            if (scale < 1920 || scale > 2010) {
                scale = 1998;
            }
            tv_age.setText(scale + "");
            // Only the age in years is stored, computed against the current calendar year.
            SPUtil.getInstance().setPersonageAge(yearToAge(scale));
        });
        tv_age_month = view3.findViewById(R.id.tv_age_month);
        scale_hor_age_month = view3.findViewById(R.id.scale_hor_age_month);
        int month = SPUtil.getInstance().getPersonageAgeMonth();
        scale_hor_age_month.setHasDecimal(false);
        // The month ruler shows whole months 1..12 with no decimal ticks.
        scale_hor_age_month.setCountScale(month, 1, 12);
        scale_hor_age_month.setOnScrollListener((int scale) -> {
            // Clamps stray values into 1..12, so 0 is saved as 1 and 13 as 12.
            if (scale < 1) {
                scale = 1;
            } else if (scale > 12) {
                scale = 12;
            }
            tv_age_month.setText(scale + "");
            SPUtil.getInstance().setPersonageAgeMonth(scale);
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Shows the auto-quit dialog only when this activity is on top of the task; for alphaType 2
     * the builder is also given the network-disabled message.
     */
    private void showAlphaDismissDialog(int alphaType) {
        CustomAutoQuitDialog.Builder builder = new CustomAutoQuitDialog.Builder(
                GuideActivity.this);
        if (isRunningActivity()) {
            builder.create().show();
            if (alphaType == 2) {
                builder.setMessage(getResources().getString(R.string.network_disable));
            }
        }
    }

    /**
     * Compares the class name of the top activity in the most recent task with this class's name;
     * contains() means a match is also reported when the top activity's name is a substring of
     * this one's.
     */
    private boolean isRunningActivity() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        String contextActivity = this.getClass().getName();
        if (contextActivity.contains(runningActivity)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Back does not simply pop the screen; it follows the same route as the gender page's back
     * arrow.
     */
    @Override
    public void onBackPressed() {
        doFinish();
    }

    /**
     * Sends the saved profile together with the msgId, phone and verification code held in SPUtil.
     * On success, the server's copy of the profile replaces the local values, the login status is
     * set to LOGIN_STATUS_PHONE, and the activity hands over to MainActivity.
     */
    private void register() {
        //提交注册 返回个人信息的报文头
        int age = SPUtil.getInstance().getPersonageAge();
        // SPUtil stores gender as a boolean; the request sends it as 1 for true and 0 for false.
        int gender = SPUtil.getInstance().getPersonageGender() == true ? 1 : 0;
        int height = SPUtil.getInstance().getPersonageHeight();
        String msgId = SPUtil.getInstance().getPersonMSGID();
        String phone = SPUtil.getInstance().getPersonTelephone();
        String verifyCode = SPUtil.getInstance().getPersonRnd();
        float weight = SPUtil.getInstance().getPersonageWeight();
        OkHttp okHttp = OkHttp.post(OkHttp.userregisterURL);
        okHttp.add("age", age);
        okHttp.add("gender", gender);
        okHttp.add("height", height);
        okHttp.add("msgId", msgId);
        okHttp.add("phone", phone);
        okHttp.add("verifyCode", verifyCode);
        okHttp.add("weight", weight);
        // A missing or mistyped field in the response throws inside the try, so the toast appears
        // and the activity stays open. Fields written before the failing one stay saved.
        okHttp.buildByJson(new HttpCallBack<Object>() {
            @Override
            public void success(Object returnData) {
                String result = returnData.toString();
                try {
                    JSONObject profile = new JSONObject(result);
                    String id = profile.getString("id");
                    SPUtil.getInstance().setMemberId(id);
                    SPUtil.getInstance().setMemberName(profile.getString("name"));
                    SPUtil.getInstance().setPersonageNicks(profile.getString("nickName"));
                    SPUtil.getInstance().setPersonageAge(profile.getInt("age"));
                    SPUtil.getInstance().setPersonageGender(profile.getInt("gender") == 1);
                    SPUtil.getInstance().setPersonageWeight((float) profile.getDouble("weight"));
                    SPUtil.getInstance().setPersonageHeight(profile.getInt("height"));
                    SPUtil.getInstance().setMemberToken(profile.getString("userToken"));

                    // The login status is set before MainActivity starts, so it is already in
                    // place when that screen opens.
                    SPUtil.getInstance().setLoginStatus(SPUtil.LOGIN_STATUS_PHONE);
                    Intent toMain = new Intent(mContext, MainActivity.class);
                    toMain.putExtra("is_visibility_next", true);
                    GuideActivity.this.startActivity(toMain);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "登录异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(String err) {
                Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens MainActivity only when launched from the splash. The splash key is passed on only
     * while the first-open flag is still set; a completed registration clears it first in onClick.
     */
    private void doFinish() {
        if (isFromSplash) {
            Intent intent = new Intent(mContext,
                    MainActivity.class);
            if (SPUtil.getInstance().getFirstOpenApp()) {
                intent.putExtra("start_activity_from_splash_key", true);
            }
            GuideActivity.this.startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each page's skip button and the age page's forward arrow all end the flow the same
            // way: clear the first-open flag, then submit the stored profile.
            case R.id.gender_jump://进入下一页时 设置是首次打开app
            case R.id.height_jump:
            case R.id.weight_jump:
            case R.id.age_jump:
            case R.id.iv_age_go:
                //提交注册 返回个人信息的报文头
                SPUtil.getInstance().setFirstOpenApp(false);//置false 完成注册提交
                register();
                break;
            // The gender is saved again on leaving page 0, so the default read in onCreate is
            // written even if neither image was tapped.
            case R.id.iv_gender_go:
                mViewPager.setCurrentItem(1, false);
                SPUtil.getInstance().setPersonageGender(currentGender);
                break;
            case R.id.iv_gender_back:
                doFinish();
                break;
            // A tap swaps both images so exactly one looks pressed, and saves the choice at once.
            case R.id.guide_male:
                currentGender = true;
                guide_male.setBackgroundResource(R.drawable.guide_male_press);
                guide_female.setBackgroundResource(R.drawable.guide_female);
                SPUtil.getInstance().setPersonageGender(currentGender);
                break;
            case R.id.guide_female:
                currentGender = false;
                guide_female.setBackgroundResource(R.drawable.guide_female_press);
                guide_male.setBackgroundResource(R.drawable.guide_male);
                SPUtil.getInstance().setPersonageGender(currentGender);
                break;
            //============================================================================前一页
            case R.id.iv_height_back:
                // Back arrows step to the previous index in mPageViews: height to 0, weight to 1,
                // age to 2. Passing false skips the scroll animation.
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.iv_age_back:
                mViewPager.setCurrentItem(2, false);
                break;
            case R.id.iv_weight_back:
                mViewPager.setCurrentItem(1, false);
                break;

            //============================================================================下一页
            case R.id.iv_weight_go:
                // Forward arrows step to the next index; the age page's forward arrow is handled
                // above by register().
                mViewPager.setCurrentItem(3, false);
                break;
            case R.id.iv_height_go:
                mViewPager.setCurrentItem(2, false);
                break;
            default:
                break;
        }
    }

    /**
     * Tick 20 stands for 2'0" and each tick adds one inch: inches are (num − 20) mod 12 and feet
     * are 2 plus (num − 20) / 12. For example, 75 gives 55, so 6'7".
     */
    private String numToFt(int num) {
        int inch = (num - 20) % 12;
        int footOffset = (num - 20) / 12;
        String ft = String.valueOf(footOffset + 2) + "'" + inch + "\"";
        Log.i(TAG, "a=" + inch + ",b=" + footOffset + ",c=" + ft);
        return ft;
    }

    /**
     * Reverses numToFt by parsing feet before the apostrophe and inches before the double quote:
     * 6'7" gives (6 − 2) × 12 + 7 + 20 = 75.
     */
    private int ftToNum(String FtStr) {
        String foot = FtStr.substring(0, FtStr.indexOf("'"));
        String inch = FtStr.substring(FtStr.indexOf("'") + 1, FtStr.indexOf("\""));
        int num = (Integer.valueOf(foot) - 2) * 12 + Integer.valueOf(inch) + 20;

        Log.i(TAG, "***a=" + foot + ",b=" + inch + ",c=" + num);
        return num;
    }

    /**
     * The result is the current calendar year minus the ruler year, with the birth month ignored.
     */
    private int yearToAge(int year) {
        Calendar calendar = Calendar.getInstance();
        int nowyear = calendar.get(Calendar.YEAR);
        int age = nowyear - year;
        Log.i(TAG, "age=" + age + ",nowyear=" + nowyear + ",rulerYear=" + year);
        return age;
    }

    /**
     * A stored age outside 8..98 is replaced by 20 before being turned into a birth year. For
     * example, age 30 gives the current year minus 30.
     */
    private int ageToYear() {
        int ageElse = SPUtil.getInstance().getPersonageAge();
        //判断年龄 是否合法
        if (ageElse < 8 || ageElse > 98) {
            ageElse = 20;
        }
        Calendar calendar = Calendar.getInstance();
        int nowyear = calendar.get(Calendar.YEAR);
        int year = nowyear - ageElse;
        Log.i(TAG, "year=" + year + ",nowyear=" + nowyear + ",age=" + ageElse);
        return year;
    }

    /**
     * True only below Marshmallow (API level 23). On those levels the header background is set
     * explicitly.
     */
    private boolean isAndroid_5() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * The adapter adds and removes the pre-inflated views instead of creating new ones. A page
     * keeps its ruler position after it is detached, because the view lives on in mPageViews.
     */
    private PagerAdapter mPageAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a view to its page.
            return view == object;
        }

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // The adapter saves no state of its own; the page values are already stored in SPUtil
            // as they change.
            return null;
        }

    };

}
