/*
 * A registration screen. Once the agreement box is ticked, it sends the email, password and
 * nickname as JSON to "u/reg". onResponse then opens MainActivity on success or shows the
 * session's message. The "qqLogin" extra only changes the heading, and any "open_id" extra is sent
 * with the form.
 */
package cn.com.selrilio.busexam;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selrilio.busexam.data.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

	TextView titleText;
	EditText emailInput;
	EditText passwordInput;
	EditText usernameInput;
	Button submitButton;
	TextView loginLink;
	TextView protocolLink;
	CheckBox agreementCheckBox;
	boolean fromQqLogin;
	String openId;

	/**
	 * A JSONException is only printed, and the request is still sent with the fields put so far;
	 * open_id is left out when null.
	 */
	private void registerUser(String email, String password, String nickname,
			String openId) {
		JSONObject json = new JSONObject();
		try {
			json.put("email", email);
			json.put("password", password);
			json.put("nickname", nickname);
			if (openId != null)
				json.put("open_id", openId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		request("u/reg", json);
	}

	@Override
	public void onResponse(String url, JSONObject jsonObject) {

		// saveLoginInfo receives the text currently in the password field. MainActivity is started
		// and this screen finished before the toast is shown.
		if (UserSession.getInstance().isSuccess(jsonObject)) {
			// Stores the account from the response; the password is not kept.
			saveLoginInfo(passwordInput.getText().toString());
			Intent intent = new Intent(RegistActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, UserSession.getInstance().getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View view) {
		if (view.equals(submitButton)) {
			// With the box unticked, a tap does nothing and shows no message.
			if (agreementCheckBox.isChecked())
				registerUser(emailInput.getText().toString(), passwordInput
						.getText().toString(), usernameInput.getText()
						.toString(), openId);
		} else if (loginLink == view) {
			// Finishing here replaces this screen with the login screen instead of stacking the
			// two.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else if (protocolLink == view) {
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("title", "用户协议");
			intent.putExtra("url",
					"http://appadmin.example/wap_service/page/4");
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		getSupportActionBar().hide();

		titleText = (TextView) findViewById(R.id.regTxtTitle);

		emailInput = (EditText) findViewById(R.id.reg_email);
		passwordInput = (EditText) findViewById(R.id.reg_password);
		usernameInput = (EditText) findViewById(R.id.reg_username);

		submitButton = (Button) findViewById(R.id.reg_sub);
		submitButton.setOnClickListener(this);

		loginLink = (TextView) findViewById(R.id.reg_Login);
		// Paint.setFlags replaces every flag with the underline flag, clearing any others the
		// paint had; the same applies to protocolLink below.
		loginLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		loginLink.setOnClickListener(this);

		protocolLink = (TextView) findViewById(R.id.reg_services_protocal);
		protocolLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		protocolLink.setOnClickListener(this);

		agreementCheckBox = (CheckBox) findViewById(R.id.reg_checkbox);

		// Missing extras give false and null, so a plain launch shows the new-user heading and
		// registers without open_id.
		fromQqLogin = getIntent().getBooleanExtra("qqLogin", false);
		openId = getIntent().getStringExtra("open_id");

		if (fromQqLogin) {
			titleText.setText("请补充信息");
		} else {
			titleText.setText("注册新用户");
		}

	}

}
