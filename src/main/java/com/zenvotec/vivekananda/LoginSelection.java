/*
 * Shows three tappable images, one per kind of login, and opens the Login screen in the mode that
 * was tapped. onCreate wires each image to startLogin with a fixed mode string. startLogin passes
 * that string on to Login and closes this screen. The Back key closes it with a slide animation.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class LoginSelection extends Activity{
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_selection);
		ImageView iv_Student = (ImageView) findViewById(R.id.imageView2);
		iv_Student.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The mode string is read by Login under the key "MODE", so it must match what
				// Login expects.
				startLogin("Student");
				
			}
		});
		ImageView iv_Teacher = (ImageView) findViewById(R.id.imageView3);
		iv_Teacher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startLogin("Teacher");
			}
		});
		ImageView iv_Admin = (ImageView) findViewById(R.id.imageView4);
		iv_Admin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startLogin("Admin");
			}
		});

}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen, sliding it out to the right, and the key is still passed on to
		// the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Closes this screen before starting Login, so backing out of Login does not return here.
	 */
	public void startLogin(String strMode) {
		Intent intent = new Intent(this, Login.class);
		intent.putExtra("MODE", strMode);
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
