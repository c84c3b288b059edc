/*
 * Sets a first login password or changes an existing one, choosing the mode once at creation from
 * the stored hasPassword flag. In change mode the old-password row and the forgot-password link
 * are shown, and the request also carries the old password. The button validates the fields, then
 * submitPassword posts with the member token in the URL. On success it stores the returned token,
 * marks that a password exists and closes the screen.
 */
package com.yc.wanjia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.HttpCallBack;
import com.yc.wanjia.utils.SPUtil;

import org.json.JSONObject;

public class SetPassWordActivity extends BaseDrawsActivity implements View.OnClickListener{

	private boolean isModifyMode;//判断当前是否是修改密码
	private EditText oldPasswordInput;//原始登录密码
	private EditText newPasswordInput;//新登录密码
	private EditText confirmPasswordInput;//确认密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);
		ImageView backView = findViewById(R.id.auth_back);
		backView.setOnClickListener(this);
		Button sureButton = findViewById(R.id.next_btn);
		TextView forgetPasswordView = findViewById(R.id.forget_password);

		//原始登录密码
		oldPasswordInput = findViewById(R.id.old_password);
		//新登录密码
		newPasswordInput = findViewById(R.id.new_password);
		//确认密码
		confirmPasswordInput = findViewById(R.id.new_password_2);

		RelativeLayout oldInputView = findViewById(R.id.old_psw);//原始登录密码
		TextView titleView = findViewById(R.id.top);
		sureButton.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);

		// Assigns and tests in one step; the flag is read only here, so the mode stays fixed for
		// the activity's lifetime even after a successful set.
		if (isModifyMode = SPUtil.getInstance().hasPassword()){
			titleView.setText("修改密码");
			oldInputView.setVisibility(View.VISIBLE);
			forgetPasswordView.setVisibility(View.VISIBLE);
		}else{
			titleView.setText("设置密码");
			oldInputView.setVisibility(View.GONE);
			forgetPasswordView.setVisibility(View.GONE);
		}

	}

	private boolean isValidPassword(String password) {
		if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) return false;
		if (!password.matches("^(?=.*[A-Za-z])(?=.*\\d).+$")) return false;
		return true;
	}

	/**
	 * 提交修改密码
	 */
	private void submitPassword(final String oldPassword,final String password){
		// The token goes in the query string; the JSON body holds newPwd, plus oldPwd only in
		// change mode.
		OkHttp request = OkHttp.post(OkHttp.setPasswordURL + "?token=" + SPUtil.getInstance().getMemberToken());

		request.add("newPwd",password);
		if(isModifyMode){
			request.add("oldPwd",oldPassword);
		}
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
					// A response without "userToken" throws, so the catch shows the message and
					// the screen stays open.
					String userToken = job.getString("userToken");
					SPUtil.getInstance().setMemberToken(userToken);
					SPUtil.getInstance().setHasPassword(true);
					showToast(isModifyMode?"密码修改成功":"密码设置成功");
					finish();
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}
		});
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.auth_back:
				finish();
			break;

			case R.id.next_btn:
				// The old password is only checked for being non-empty; strength rules apply to
				// the new one alone.
				if (isModifyMode) {
					String oldPassword = oldPasswordInput.getText().toString();
					if(TextUtils.isEmpty(oldPassword)) {
						showToast("请输入原始密码");
						return;
					}
				}
				String password = newPasswordInput.getText().toString();
				String passwordConfirm = confirmPasswordInput.getText().toString();
				// Checks run in order: empty new, empty confirm, mismatch, then strength, so
				// "abc123" against "abc124" reports a mismatch.
				if (TextUtils.isEmpty(password)) {
					showToast("请输入密码");
					return;
				} else if(TextUtils.isEmpty(passwordConfirm)){
					showToast("请再次输入密码");
					return;
				}else if(!passwordConfirm.equals(password)){
					showToast("密码不一致,请重新输入");
					return;
				}else if (!isValidPassword(password) || !isValidPassword(passwordConfirm)) {
					showToast("密码6–20位数字和字母组合");
					return;
				} else {
					// Re-reads both fields; in set mode the hidden old-password text is passed but
					// not sent.
					submitPassword(oldPasswordInput.getText().toString(),newPasswordInput.getText().toString());
				}
			break;

			case R.id.forget_password:
				Intent intent = new Intent(SetPassWordActivity.this, ForgetPassWordActivity.class);
				// Passing false makes ForgetPassWordActivity label its back button "返回" instead of
				// "返回登录".
				intent.putExtra("isFromLogin",false);
				startActivity(intent);
			break;
		}
	}
}
