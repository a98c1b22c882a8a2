/*
 * Shows the about screen by parsing the about_html string resource as HTML and setting it as the
 * text of the layout's about text view.
 */
package com.solnolor.abridgebaron;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class AboutBridgeBaronActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutbox);
		((TextView) findViewById(R.id.editTextAbout)).setText(Html.fromHtml(getString(R.string.about_html)));
	}
}
