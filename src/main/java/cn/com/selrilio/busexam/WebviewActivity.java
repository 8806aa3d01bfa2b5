/*
 * Shows a web page in its own screen. onCreate reads the title, url and exit-button flag from the
 * intent, installs the loading and progress clients, and loads the url. The exit button sends
 * u/logout with the session's user id and token. A success answer clears the saved login state,
 * finishes every screen and opens LoginActivity; a refusal toasts the server's message. Pay
 * commands run on an AliPayThread, and onPaySuccess reloads the page.
 */
package cn.com.selrilio.busexam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import cn.com.selrilio.busexam.data.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the "url" extra under the "title" extra; links that aren't http:// or https:// are pay commands.
 * With "isShowExitBtn" an exit button logs out.
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener {
	final PaymentHandler handler = new PaymentHandler(this);
	WebView webView;
	Button exitButton;

	void handleUrlCommand(String command) {
		new AliPayThread(this, command).start();
	}

	void onPaySuccess() {
		webView.reload();
	}

	@Override
	public void onClick(View v) {
		if (v == exitButton) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_id", UserSession.getInstance().userId);
				jsonObject.put("token", UserSession.getInstance().token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			request("u/logout", jsonObject);
		}
	}

	@Override
	public void onResponse(String method, JSONObject response) {
		if ("u/logout".equals(method)) {
			// parseLogout also stores the answer's message, which the else branch toasts.
			if (UserSession.getInstance().parseLogout(response)) {
				saveLoginState(false);
				finishAll();
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Toast.makeText(this, UserSession.getInstance().getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature((long) Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_webview);
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new UrlLoadingWebViewClient(this));
		webView.setWebChromeClient(new ProgressWebChromeClient(this));
		exitButton = (Button) findViewById(R.id.webview_exit);
		exitButton.setOnClickListener(this);
		// Hidden unless the starting intent set isShowExitBtn, which defaults to false.
		exitButton.setVisibility(getIntent().getBooleanExtra("isShowExitBtn", false) ? View.VISIBLE : View.GONE);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
