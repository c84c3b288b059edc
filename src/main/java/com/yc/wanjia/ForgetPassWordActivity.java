/*
 * Lets a user reset a forgotten password by SMS code in two steps: request a code, then submit the
 * code with a new password. Tapping the get-code button checks the phone number and the network,
 * then calls requestCode. requestCode posts the number to the SMS endpoint, which stores the
 * returned message id in verifyMsgId, and runs PhoneVerifyTask, which starts the 60-second resend
 * countdown. Submit re-checks the phone, the code, verifyMsgId and the password rules before
 * resetPassword posts all four values. On success it marks the account as having a password and
 * closes the screen.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yc.wanjia.customview.EditTextShakeHelper;
import com.yc.wanjia.region.GetCountryNameSort;
import com.yc.wanjia.region.CountrySortModel;
import com.yc.wanjia.region.CharacterParserUtil;
import com.yc.wanjia.dialog.ShowAlphaDialog;
import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.NetworkUtils;
import com.yc.wanjia.utils.HttpCallBack;
import com.yc.wanjia.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPassWordActivity extends BaseDrawsActivity implements View.OnClickListener {

	private Button submitButton;
	private TextView getCodeButton;
	private View loadingView;
	private EditText phoneInput;
	private EditText codeInput;
	private EditText newPasswordInput;
	/**
	 * Null until the first successful code request; kept here so onDestroy can cancel it.
	 */
	private ResendCountDownTimer countDownTimer;
	private List<CountrySortModel> regionList;
	private GetCountryNameSort regionSelector;
	private CharacterParserUtil characterParserUtil;
	private Context appContext;
	/**
	 * Holds the id returned by the SMS endpoint and is sent back with the reset request; submit
	 * refuses to proceed while it is still empty, so a code must be requested first.
	 */
	private String verifyMsgId = "";

	private ForgetPassWordActivity.PhoneVerifyTask phoneVerifyTask = null;

	/**
	 * Shows the remaining seconds on the get-code button, then re-enables it with the resend label
	 * when time runs out.
	 */
	class ResendCountDownTimer extends CountDownTimer{

		public ResendCountDownTimer(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			getCodeButton.setEnabled(true);
			getCodeButton.setText(getResources().getString(R.string.resend_string));
			if (countDownTimer != null)
				countDownTimer.cancel();
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, for example 45300 ms left shows "45".
			getCodeButton.setText(millisUntilFinished / 1000 +"");
		}
	}

	/**
	 * Disables the button for the duration of the request; every failure branch below re-enables
	 * it. The SMS request is sent through sendVerifyCode before these checks, which decide only
	 * the button, shake and loading state.
	 */
	private void requestCode(){
		View focusView = null;
		getCodeButton.setEnabled(false);
		String phone = phoneInput.getText().toString();
		sendVerifyCode(phone);
		boolean cancel;
		if (TextUtils.isEmpty(phone)) {
			focusView = phoneInput;
			cancel = true;
		} else if (isInvalidPhone(phone)) {
			focusView = phoneInput;
			cancel = true;
		} else cancel = false;
		if (cancel) {
			getCodeButton.setEnabled(true);
			new EditTextShakeHelper(appContext).shake(phoneInput);
			focusView.requestFocus();
		} else {
			if(NetworkUtils.getInstance(appContext).isNetworkAvailable()){
				setLoading(true);
				phoneVerifyTask = new PhoneVerifyTask(phone);
				phoneVerifyTask.execute((Void) null);
			}else {
				getCodeButton.setEnabled(true);
				// Dialog type 2 is the same one onClick shows when there is no network.
				ShowAlphaDialog.show(2, this);
			}
		}
	}

	private void initViews(){
		submitButton = findViewById(R.id.sub_btn);
		submitButton.setOnClickListener(this);
		getCodeButton = findViewById(R.id.get_code_btn);
		getCodeButton.setOnClickListener(this);
		TextView backView = findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		loadingView = findViewById(R.id.form_progress);
		phoneInput = findViewById(R.id.phone);
		codeInput = findViewById(R.id.code);
		newPasswordInput = findViewById(R.id.old_password);
		Intent intent = getIntent();
		backView.setText(intent.getBooleanExtra("isFromLogin",true)?"返回登录":"返回");

	}
	/**
	 * Requires 6 to 20 characters with at least one ASCII letter and one digit, for example
	 * "abc123" passes, "abcdef" fails the digit lookahead and "a1" fails the length check.
	 */
	private boolean isValidPassword(String password) {
		if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) return false;
		if (!password.matches("^(?=.*[A-Za-z])(?=.*\\d).+$")) return false;
		return true;
	}
	/**
	 * Returns true when the number is unusable; a valid one has 11 characters, starts with 1 and
	 * has a second digit from 3 to 9, for example "13812345678" passes and "12812345678" fails.
	 */
	private boolean isInvalidPhone(String phone) {
		if (phone == null || phone.isEmpty())
			return true;
		if(phone.length() != 11)
			return true;
		String regex = "^1[3|4|5|6|7|8|9]\\d{9}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phone);
		return !m.matches();
	}
	private void resetPassword(final String msgId,final String verifyCode,final String phoneNo,final String password){

		OkHttp request = OkHttp.post(OkHttp.resetPasswordURL);
		request.add("verifyCode",verifyCode);
		request.add("msgId",msgId);
		request.add("phoneNo",phoneNo);
		request.add("password",password);
		// The response must be JSON containing an "id" key; if it is missing, getString throws,
		// the catch shows the exception message and the screen stays open.
		request.buildByJson(new HttpCallBack<Object>() {
			@Override
			public void error(String message) {
				showToast(message);
			}

			@Override
			public void success(Object obj) {
				String respone = obj.toString();
				try {
					JSONObject job = new JSONObject(respone);
					String id = job.getString("id");
					SPUtil.getInstance().setHasPassword(true);
					showToast("密码重置成功");
					finish();
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
		});
	}

	/**
	 * Sets visibility both immediately and when the fade ends, so the view ends in the requested
	 * state whatever the animation's final alpha.
	 */
	private void setLoading(final boolean show) {
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
		loadingView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * An invalid number shows a toast and sends nothing; an error response keeps any earlier
	 * verifyMsgId.
	 */
	private void sendVerifyCode(final String phone) {
		if (isInvalidPhone(phone)) {
			showToast("输入正确的手机号码");
			return;
		}
		OkHttp request = OkHttp.post(OkHttp.smsURL);
		request.add("phone", phone);
		request.buildByJson(new HttpCallBack<Object>() {
			@Override
			public void error(String message) {
				showToast(message);
			}

			@Override
			public void success(Object obj) {
				// The whole response body is stored as the message id.
				verifyMsgId = obj.toString();
			}
		});
	}

	/**
	 * doInBackground returns true, so onPostExecute takes the success branch and starts a 60000 ms
	 * countdown that ticks every 1000 ms.
	 */
	public class PhoneVerifyTask extends AsyncTask<Void, Void, Boolean> {
		private final String phone;
		PhoneVerifyTask(String phone) {this.phone = phone;}

		@Override
		protected Boolean doInBackground(Void... params) {
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			setLoading(false);
			if (success) {
				countDownTimer = new ResendCountDownTimer(60*1000, 1000);
				countDownTimer.start();
			}
			else {
				getCodeButton.setEnabled(true);
				phoneInput.requestFocus();
				new EditTextShakeHelper(appContext).shake(phoneInput);
			}
		}

		/**
		 * Restores the same state as the failure path: button enabled, spinner hidden.
		 */
		@Override
		protected void onCancelled() {
			getCodeButton.setEnabled(true);
			setLoading(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明导航栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.activity_findpassword);
		appContext = getApplicationContext();
		initViews();
		regionList = new ArrayList<>();
		regionSelector = new GetCountryNameSort();
		characterParserUtil = new CharacterParserUtil();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so its callbacks no longer update the button once the activity is
		// destroyed.
		if (countDownTimer != null)
			countDownTimer.cancel();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.sub_btn://提交
				String phone = phoneInput.getText().toString();
				if (isInvalidPhone(phone)) {
					showToast("输入正确的手机号码");
				} else {
					String verifyCode = codeInput.getText().toString().trim();
					if (TextUtils.isEmpty(verifyCode)) {
						showToast("输入验证码");
					} else	if(TextUtils.isEmpty(verifyMsgId)){
						showToast("请先获取验证码");
					}else{
						String password = newPasswordInput.getText().toString().trim();
						if (TextUtils.isEmpty(password)) {
							showToast("请输入新的登录密码");
						} else if (!isValidPassword(password)) {
							showToast("密码6–20位数字和字母组合");
						} else {
							resetPassword(verifyMsgId,verifyCode,phone,password);
						}
					}

				}
			break;

			case R.id.btn_back:
				finish();
				break;

			case R.id.get_code_btn://获取验证码
				// Checks the phone and the network here, and requestCode checks both again before
				// starting the countdown.
				if (isInvalidPhone(phoneInput.getText().toString())) {
					showToast("输入正确的手机号码");
				}else {
					if(NetworkUtils.getInstance(appContext).isNetworkAvailable()){
						requestCode();
					}else{
						ShowAlphaDialog.show(2, this);
					}

				}

			break;
		}

	}
}
