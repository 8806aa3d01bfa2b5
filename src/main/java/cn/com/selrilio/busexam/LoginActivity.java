/*
 * Login screen that signs in with email and password or with a QQ open id. The inputs are
 * prefilled from intent extras, falling back to stored login data. login posts to "u/login" and
 * qqLogin to "u/qq_login", both through BaseActivity.request, and onResponse handles both replies.
 * On success the session is saved and MainActivity opens. A failed QQ login goes to registration
 * carrying the open id, and other failures show a toast.
 */
package cn.com.selrilio.busexam;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selrilio.busexam.data.UserSession;

import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private Button loginButton;
	private EditText emailInput;
	private EditText passwordInput;
	private TextView registerView;
	private TextView qqLoginView;
	private String email;
	private String password;
	private String openId;

	private void login(String email, String password) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("u/login", jsonObject);
    }

	final void qqLogin(String openId) {
		// Kept so a failed QQ login can forward this id to the registration screen.
		this.openId = openId;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("open_id", openId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request("u/qq_login", jsonObject);
	}
	
	@Override
	public void onResponse(String method, JSONObject response) {
		if("u/login".equals(method) || "u/qq_login".equals(method)){
			// Cleared first so fields from an earlier session cannot survive a partial parse.
			UserSession.getInstance().clear();
			if(UserSession.getInstance().parse(response)){
				this.email = UserSession.getInstance().email;
				// Read again from the input field; for the QQ path null is passed instead.
				password = passwordInput.getText().toString();
                if("u/qq_login".equals(method)){
                    saveLoginInfo(null);
                }else{
                    saveLoginInfo(password);
                }
				Intent intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP reuses an existing MainActivity in the task rather than stacking a
				// second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else{
				// A failed QQ reply where the session userId is not 10001 opens registration;
				// every other failure only shows a toast.
				if("u/qq_login".equals(method) && UserSession.getInstance().userId != 10001){
					Intent intent = new Intent(this, RegistActivity.class);
					intent.putExtra("qqLogin", true);
					intent.putExtra("open_id", openId);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(this, "登录失败，请重试！", Toast.LENGTH_LONG).show();	
				}
			}
		}
	}

	Tencent tencent;
    public void initTencent(){
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",this);
	}
	
	public void loginWithQQ(){
		tencent.login(this, "get_simple_userinfo", new QqLoginListener(this));
	}
	
    @Override
    public void onClick(View v) {
        if (v.equals(loginButton)) {
        	// An empty email or password does nothing and shows no message.
        	if(emailInput.getText().toString().isEmpty() || passwordInput.getText().toString().isEmpty()){
        		return;
        	}
            String email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();
            login(email, password);
        }else if(v == registerView){
        	Intent intent = new Intent(this, RegistActivity.class);
			startActivity(intent);
			// This screen is finished, so Back from registration does not return here.
			finish();
        }else if(v == qqLoginView){
        	// A new Tencent instance is created on each QQ click, immediately before the login
        	// call.
        	initTencent();
        	loginWithQQ();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        this.loginButton = (Button) findViewById(R.id.loginBtn);
        loginButton.setOnClickListener(this);
        this.emailInput = (EditText) findViewById(R.id.login_email);
        this.passwordInput = (EditText) findViewById(R.id.login_password);
        this.email = getIntent().getStringExtra("email");
        this.password = getIntent().getStringExtra("password");
        // If either extra is missing, both are replaced by stored values; an intent with an email
        // but no password still ends up showing the stored email.
        if(email == null || password == null){
            this.password = loadLoginInfo();
            this.email = UserSession.getInstance().email;
        }
        // loadLoginInfo returns "" rather than null for missing entries, so the fields are usually
        // set, possibly to empty text.
        if(email != null){
            emailInput.setText(email);
        }
        if(password != null){
            passwordInput.setText(password);
        }
        this.registerView = (TextView) findViewById(R.id.regist);
      	// setFlags replaces all paint flags with underline only, rather than adding it to the
      	// existing ones.
      	registerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.registerView.setOnClickListener(this);
        this.qqLoginView = (TextView) findViewById(R.id.login_qq);
        qqLoginView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.qqLoginView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
