/*
 * Shows a WebView that loads the account-creation page only when started with the "createaccount"
 * extra set true; otherwise the view stays empty.
 */
package com.solnolor.abridgebaron;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

	private WebView webView = null;
	
	public void close(View v) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Window features must be requested before setContentView, so these calls precede it.
	  requestWindowFeature(Window.FEATURE_LEFT_ICON);
	  requestWindowFeature(Window.FEATURE_CONTEXT_MENU);

	  setContentView(R.layout.mywebview);
	  webView = (WebView) findViewById(R.id.webView1);
	  
	  if (this.getIntent().getBooleanExtra("createaccount", false)) {
		  setTitle("Create Account");
		  webView.loadUrl("https://tournaments.example/createaccount.jsp");
	  }
	}

}
