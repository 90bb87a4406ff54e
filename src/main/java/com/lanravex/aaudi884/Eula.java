/*
 * Shows the licence text from a raw resource with its two placeholder keys filled in. The start
 * button records acceptance in a private file, then opens Home and closes this screen.
 */
package com.lanravex.aaudi884;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class Eula extends BaseActivity{
	/**
	 * Written to app-private storage with the text true once the user presses start.
	 */
	public static String acceptFileName="acceptEula.txt";
	private static String companyNameKey = "{COMPANY_NAME}";
	private static String productNameKey = "{PRODUCT_NAME}";
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula);
        this.initialize();
    }
	private void writeAcceptEula(){
		try {
			// A failed write is ignored, so the user may be asked again next time.
			OutputStreamWriter out = new OutputStreamWriter(openFileOutput(Eula.acceptFileName, MODE_PRIVATE));
		    out.write("true");
			out.close();
		} catch (IOException e) {}
	 }
	private void initialize(){
		setBackgroundPosition();
		ImageView nextButton = (ImageView) findViewById(R.id.start);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Eula.this.writeAcceptEula();
				Intent homeIntent = new Intent(Eula.this, Home.class);
				startActivity(homeIntent);
				// Finishing takes this screen off the back stack, so Back from Home does not
				// return to the licence.
				Eula.this.finish();
			}
		});
		this.setBanner(R.id.advertising_banner_view);
		String eulaContent = this.readTxt(R.raw.eula);
		TextView eulaText =(TextView)findViewById(R.id.eula_text);
		// String.replace swaps every literal occurrence of each key, not a regex match. The
		// product key takes whatever appName holds at this moment.
		eulaContent = eulaContent.replace(Eula.companyNameKey, "CompanyNameHere");
		eulaContent = eulaContent.replace(Eula.productNameKey, BaseActivity.appName);
		eulaText.setText(eulaContent);
	}
}
