/*
 * Shows a titleless screen headed "Counseling Team" whose body is three justified paragraphs from
 * string resources, wrapped in inline-styled HTML and rendered in a WebView.
 */
package com.nortazo.edudiscussion;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortazo.R;

public class CareerExpertProfile extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if the feature is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.career_expert_profile);
		TextView mTextView = (TextView) findViewById(com.nortazo.careermaker.R.id.center_text2);
		TextView mExpertView = (TextView) findViewById(R.id.tvExpertText);
		mTextView.setText("Counseling Team");
		WebView webView = (WebView) findViewById(R.id.wvExpertProfile);
		// The string resources are inserted without escaping, so any HTML tags in them are
		// rendered as markup.
		String applyInfo = "<html><body style='color:#666666; font-size:16px;' >"
				+ "<p align=\"justify\">" + getString(R.string.exp_text1)
				+ "</p>"
				+ "<p align=\"justify\">" + getString(R.string.exp_text2)
				+ "</p> <p align=\"justify\">" + getString(R.string.exp_text3)
				+ "</p>" + " </body></html>";

		// loadDataWithBaseURL takes the content as it is, so the '#' of the colour does not start
		// a fragment that would cut the page off.
		webView.loadDataWithBaseURL(null, applyInfo, "text/html", "utf-8", null);

	}
}
