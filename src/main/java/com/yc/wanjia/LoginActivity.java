/*
 * Runs the phone-number and SMS-code login screen. Tapping the get-code button checks the number
 * and network, then attemptGetCaptcha posts the phone to the SMS endpoint, whose success callback
 * stores msgId, and starts a 60-second TimeCount on the button. Both login buttons need the
 * agreement box ticked and a non-empty msgId before userLogin sends code, msgId and phone. A
 * successful reply is parsed into SPUtil profile fields and a login status, then MainActivity
 * opens. That stored status makes onCreate forward straight to MainActivity on later launches.
 */
package com.yc.wanjia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.wanjia.customview.EditTextShakeHelper;
import com.yc.wanjia.dialog.ShowAlphaDialog;
import com.yc.wanjia.region.CharacterParserUtil;
import com.yc.wanjia.region.CountrySortModel;
import com.yc.wanjia.region.GetCountryNameSort;
import com.yc.wanjia.utils.HttpCallBack;
import com.yc.wanjia.utils.NetworkUtils;
import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends BaseDrawsActivity implements OnClickListener {

    private Button login;
    private Button Skip_login;
    private TextView login_get_captcha;

    private View mProgressView;

    private CheckBox botCheckbox;
    private TextView tv_user_agreement;
    private TextView tv_privacy_policy;

    private Context mContext;
    /**
     * Created only when the countdown starts; onDestroy cancels it, and the timer's own onFinish
     * also cancels it.
     */
    private TimeCount mTimeCount;

    /**
     * Phone number and sms verification code inputs
     */
    private EditText et_phone_num, et_captcha;

    private List<CountrySortModel> mAllCountryList;

    private GetCountryNameSort countryChangeUtil;
    private CharacterParserUtil characterParserUtil;

    /**
     * Starts empty and is filled only by the SMS success callback in sms(); both login paths
     * refuse to proceed while it is still the initial empty string.
     */
    private String msgId = "";
    /**
     * Task that starts the captcha countdown
     */
    private UserGetCaptchaTask mUserGetCaptchaTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Any stored status other than -1 opens MainActivity and closes this screen, which still
        // finishes building its views below.
        if (SPUtil.getInstance().getLoginStatus() != SPUtil.LOGIN_STATUS_DEFAULT) {// If not logged out, jump to the main page
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        // The extra defaults to false when absent, so the expiry toast shows only when the
        // starting intent sets TOKEN_ILLEGAL to true.
        if (getIntent().getBooleanExtra("TOKEN_ILLEGAL", false)) {
            Toast.makeText(getApplicationContext(), "登录已过期,请重新登录", Toast.LENGTH_SHORT).show();
        }
        setContentView(R.layout.activity_login);
        // The application context is reused for resource strings, network checks and the shake
        // helper, so none of them hold a reference to this activity.
        mContext = getApplicationContext();
        initView();
        mAllCountryList = new ArrayList<CountrySortModel>();
        countryChangeUtil = new GetCountryNameSort();
        characterParserUtil = new CharacterParserUtil();

    }

    private void initView() {
        login = findViewById(R.id.login);
        login.setOnClickListener(this);

        Skip_login = findViewById(R.id.Skip_login);
        Skip_login.setOnClickListener(this);

        login_get_captcha = findViewById(R.id.login_get_captcha);
        login_get_captcha.setOnClickListener(this);

        mProgressView = findViewById(R.id.login_progress);

        et_phone_num = findViewById(R.id.et_phone_num);
        et_captcha = findViewById(R.id.et_captcha);

        tv_user_agreement = findViewById(R.id.tv_user_agreement);
        tv_user_agreement.setOnClickListener(this);
        tv_privacy_policy = findViewById(R.id.tv_privacy_policy);
        tv_privacy_policy.setOnClickListener(this);

        botCheckbox = findViewById(R.id.checkBox);

        // Both link labels wrap the localized text in 《 》 brackets, e.g. a resource value X is
        // shown as 《X》.
        tv_user_agreement.setText("《" + mContext.getResources().getString(R.string.user_agreement) + "》");

        tv_privacy_policy.setText("《" + mContext.getResources().getString(R.string.privacy_policy) + "》");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login://登录
                // Login is refused until the agreement is ticked and an SMS request has returned a msgId.
                if (!botCheckbox.isChecked()) {
                    Toast.makeText(getApplicationContext(), "请先仔细阅读用户协议和隐私政策", Toast.LENGTH_SHORT).show();
                } else if (msgId == "") {
                    Toast.makeText(getApplicationContext(), "先获取验证码", Toast.LENGTH_SHORT).show();
                } else {
                    //登录
                    userLogin(msgId, et_captcha.getText().toString(), et_phone_num.getText().toString());
                }
                break;
            // Unlike the plain login button, this path also checks the phone format and that a
            // code was typed, and saves phone, code and msgId to SPUtil before making the same
            // userLogin call.
            case R.id.Skip_login://跳过登录功能
                if (!botCheckbox.isChecked()) {
                    Toast.makeText(getApplicationContext(), "请先仔细阅读用户协议和隐私政策", Toast.LENGTH_SHORT).show();
                } else {
                    // The agreement flag is saved as soon as the box is ticked, even if a later
                    // check on this path stops the login.
                    SPUtil.getInstance().setIsAgreeAgreement(true);
                    if (isPhoneNumberIllegal(et_phone_num.getText().toString().trim())) {
                        Toast.makeText(getApplicationContext(), "输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else {
                        if (et_captcha.getText().toString().trim().isEmpty()) {
                            Toast.makeText(getApplicationContext(), "输入验证码", Toast.LENGTH_SHORT).show();
                        } else if (msgId == "") {
                            Toast.makeText(getApplicationContext(), "请先获取验证码", Toast.LENGTH_SHORT).show();
                        } else {
                            SPUtil.getInstance().setPersonTelephone(et_phone_num.getText().toString());
                            SPUtil.getInstance().setPersonRnd(et_captcha.getText().toString());
                            SPUtil.getInstance().setPersonMSGID(msgId);
                            userLogin(msgId, et_captcha.getText().toString(), et_phone_num.getText().toString());
                        }
                    }
                }
                break;
            // The number is checked untrimmed here, so a leading or trailing space makes it 12+
            // characters and it is rejected.
            case R.id.login_get_captcha://获取验证码
                if (isPhoneNumberIllegal(et_phone_num.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    attemptGetCaptcha();
                } else {
                    ShowAlphaDialog.show(2, LoginActivity.this);
                }
                break;
            case R.id.tv_privacy_policy://隐私政策
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    startActivity(new Intent(mContext, PrivacyPolicyActivity.class));
                } else {
                    ShowAlphaDialog.show(2, LoginActivity.this);
                }
                break;
            case R.id.tv_user_agreement://用户协议
                if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                    startActivity(new Intent(mContext, UserAgreementActivity.class));
                } else {
                    ShowAlphaDialog.show(2, LoginActivity.this);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns true for numbers to reject. Example: "13812345678" passes (11 digits, second digit
     * 3), while "12812345678" fails because its second digit is 2.
     */
    private boolean isPhoneNumberIllegal(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return true;
        }

        if (phoneNumber.length() != 11) {
            return true;
        }

        // A 1, then a second digit from 3 to 9, then nine more digits.
        String reg = "^1[3-9]\\d{9}$";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(phoneNumber);
        return !m.matches();
    }

    /**
     * Requests the sms code, then checks the phone number and starts the countdown task if it is valid
     */
    private void attemptGetCaptcha() {
        // Disabled first; each failure branch below re-enables it, and on success it stays
        // disabled until TimeCount.onFinish.
        login_get_captcha.setEnabled(false);

        // Store values at the time of the request.
        String phoneNumber = et_phone_num.getText().toString();

        // sms() runs its own format check and returns with a toast on a bad number, so the request
        // is only posted for a valid 11-digit number.
        sms(phoneNumber);
        boolean cancel = false;
        View focusView = null;
        // Check for a valid phone_num.
        if (TextUtils.isEmpty(phoneNumber)) {
            focusView = et_phone_num;
            cancel = true;
        } else if (isPhoneNumberIllegal(phoneNumber)) {
            focusView = et_phone_num;
            cancel = true;
        }

        if (cancel) {
            login_get_captcha.setEnabled(true);
            EditTextShakeHelper shakeHelper = new EditTextShakeHelper(mContext);
            shakeHelper.shake(et_phone_num);
            focusView.requestFocus();
        } else {
            // With a network, the progress view shows and the task runs; its onPostExecute hides
            // progress and starts the countdown.
            if (NetworkUtils.getInstance(mContext).isNetworkAvailable()) {
                showProgress(true);
                mUserGetCaptchaTask = new UserGetCaptchaTask(phoneNumber);
                mUserGetCaptchaTask.execute((Void) null);
            } else {
                login_get_captcha.setEnabled(true);
                ShowAlphaDialog.show(2, LoginActivity.this);
            }
        }
    }

    private void sms(String phone) {
        if (isPhoneNumberIllegal(phone)) {
            Toast.makeText(getApplicationContext(), "输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Posts the phone to the SMS endpoint; the callback's data is the msgId the login request
        // later sends back with the code.
        OkHttp http = OkHttp.post(OkHttp.smsURL);
        http.add("phone", phone);
        http.buildByJson(new HttpCallBack<Object>() {
            @Override
            public void success(Object data) {
                // Overwrites any earlier msgId, so a second request replaces the first and only
                // the newest id is sent at login.
                msgId = data.toString();
            }

            @Override
            public void error(String msg) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The captcha parameter is sent to the server as "code".
     */
    private void userLogin(String msgId, String captcha, String phone) {
        // The typed code, the stored msgId and the phone are sent together; the server reply
        // decides success or error.
        OkHttp http = OkHttp.get(OkHttp.userloginURL);
        http.add("code", captcha);
        http.add("msgId", msgId);
        http.add("phone", phone);

        http.buildByJson(new HttpCallBack<Object>() {
            @Override
            public void success(final Object data) {
                String loginmsg = data.toString();

                try {
                    // The reply is read as a JSON object; id, name, nickName, age, gender, weight,
                    // height and userToken must all be present with the expected types.
                    JSONObject storeObject = new JSONObject(loginmsg);
                    String userid = storeObject.getString("id");

                    SPUtil.getInstance().setMemberId(userid);
                    SPUtil.getInstance().setMemberName(storeObject.getString("name"));
                    SPUtil.getInstance().setPersonageNicks(storeObject.getString("nickName"));
                    SPUtil.getInstance().setPersonageAge(storeObject.getInt("age"));
                    // Gender 1 is stored as true; any other number is stored as false.
                    SPUtil.getInstance().setPersonageGender(storeObject.getInt("gender") == 1 ? true : false);
                    SPUtil.getInstance().setPersonageWeight((float) storeObject.getDouble("weight"));
                    SPUtil.getInstance().setPersonageHeight(storeObject.getInt("height"));
                    SPUtil.getInstance().setMemberToken(storeObject.getString("userToken"));
                    // Any status but -1 makes onCreate skip this screen on the next launch.
                    SPUtil.getInstance().setLoginStatus(SPUtil.LOGIN_STATUS_PHONE);

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "登录异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(String msg) {
                // Only this one exact server message is shown as a toast; any other error message
                // opens GuideActivity instead.
                if (msg.equals("验证码错误")) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(LoginActivity.this, GuideActivity.class);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Counts down on the captcha button, replacing its text with the remaining seconds and
     * restoring it when done.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds by integer division, e.g. 59400 ms left shows "59".
            login_get_captcha.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            // Re-enabling here is what lets the user request a new code after the 60 seconds.
            login_get_captcha.setEnabled(true);
            login_get_captcha.setText(getResources().getString(R.string.login_get_captcha_again));
            if (mTimeCount != null) {
                mTimeCount.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick callbacks from writing to the button after the screen is
        // gone.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    /**
     * Starts the captcha countdown, or shakes the phone input on failure
     */
    public class UserGetCaptchaTask extends AsyncTask<Void, Void, Boolean> {

        private final String mPhoneNumber;

        UserGetCaptchaTask(String phoneNumber) {
            mPhoneNumber = phoneNumber;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            showProgress(false);
            if (success) {
                // 60000 ms total with a 1000 ms tick gives one label update per second on the
                // button.
                mTimeCount = new TimeCount(60000, 1000);//构造CountDownTimer对象
                mTimeCount.start();
            } else {
                login_get_captcha.setEnabled(true);
                et_phone_num.requestFocus();
                EditTextShakeHelper shakeHelper = new EditTextShakeHelper(mContext);
                shakeHelper.shake(et_phone_num);
            }
        }

        @Override
        protected void onCancelled() {
            // Restores the button and hides the progress view so a cancelled run leaves the screen
            // usable.
            login_get_captcha.setEnabled(true);
            showProgress(false);
        }
    }

    /**
     * Shows or hides the progress UI with a fade animation.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // Visibility is set before the fade so a fade-in is visible; the end listener sets it
        // again once the alpha animation finishes.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressView.setVisibility(show ? View.VISIBLE
                                : View.GONE);
                    }
                });
    }

}
