/*
 * Runs a swipeable onboarding walkthrough and then routes the user onward. onCreate asks for
 * runtime permissions and recreates an audit log file. It then either forwards an incoming
 * "message" extra to Messages or SingleLogin, or skips straight to SingleLogin once the
 * APP_INSTALL preferences hold INSTALL. Otherwise setUpView binds WalkThroughAdapter pages to the
 * ViewPager and wires the Next and Skip labels, and setTab sends page changes to btnAction. The
 * Next handler and btnAction both write nItem, which keeps the Next button in step with swipes.
 */
package com.zenvotec.vivekananda;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.workthrough.viewpager.WalkThroughAdapter;

import java.io.File;
import java.io.IOException;

public class WalkThrough extends FragmentActivity
{
	private ViewPager _mViewPager;
	private Button _btn1, _btn2, _btn3, _btn4, _btn5,_btn6;
	private WalkThroughAdapter _adapter;
	private TextView tv_Skip, tv_Next;
	/**
	 * nItem is the page index the Next button advances from, and nSize is the adapter's page
	 * count, read once in setUpView.
	 */
	private int nItem = 0, nSize = 0;
	/**
	 * Holds the current text of the Next label, which decides whether a tap advances a page or
	 * leaves the walkthrough.
	 */
	private String strMessage = "";

	SharedPreferences m_SharedPrefs;
	Typeface m_TypeFace;
	AppSettings m_appSettings;
	NetWorkStatus m_Network;
	AuditLog auditLog;
	/**
	 * Raw AppSettings values; login and remember are compared case-insensitively against "true",
	 * and a null value counts as not set.
	 */
	String m_strLogin="",m_strModule="",m_strMessage="",m_strRemember="";
	int m_permissionCount=0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.walkthrough);

		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		
		// checking_perinssions returns zero only when every permission it tests is granted, so any
		// denial triggers the request.
		m_permissionCount = checking_perinssions();
		if (m_permissionCount != 0) 
			request_to_runtimepermissions();
		
		m_Network=new NetWorkStatus(WalkThrough.this);
		
		try{
			// The AuditLog object gets the path before the file is recreated, and the log starts
			// empty on every launch because an existing file is deleted first.
			File filepath = new File(Environment.getExternalStorageDirectory(), "Unicampus/");
			File file=new File(filepath, "AuditLog.txt");
			auditLog=new AuditLog(this, file.getAbsolutePath());
			if(file.exists())
				file.delete();
			file.createNewFile();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
				
		m_appSettings=new AppSettings(WalkThrough.this);
		m_strLogin=m_appSettings.getAppSetting("IS_LOGIN");
		m_strModule=m_appSettings.getAppSetting("MODULE");
		m_strRemember=m_appSettings.getAppSetting("REMEMBER");
		
		m_SharedPrefs =getSharedPreferences("APP_INSTALL", 0);
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey("message")) 
		{
			m_strMessage=extras.getString("message");
			Intent _intent;
			// Messages is chosen only when both REMEMBER and IS_LOGIN read "true"; any other
			// combination, including missing values, goes through SingleLogin with the same MODULE
			// and MESSAGE extras.
			if(m_strRemember!=null && m_strRemember.equalsIgnoreCase("true") && m_strLogin!=null && m_strLogin.equalsIgnoreCase("true"))
				_intent = new Intent(WalkThrough.this, Messages.class);
			else
				_intent = new Intent(WalkThrough.this, SingleLogin.class);
			_intent.putExtra("MODULE",m_strModule);
			_intent.putExtra("MESSAGE",m_strMessage);
			startActivity(_intent);
			finish();
			overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
		} 
		else
		{
			// INSTALL is written below on every run, so only the first launch without a "message"
			// extra shows the walkthrough.
			if(m_SharedPrefs.contains("INSTALL"))
				GotoNextIntent();
		}
		
		// finish() does not return from onCreate, so the flag is committed and the views are built
		// on every path, including the redirect paths.
		Editor _editor = m_SharedPrefs.edit();
		_editor.putString("INSTALL", "INSTALL");
		_editor.commit();
		
		setUpView();
		setTab();
	}
	/**
	 * Sums checkSelfPermission results for seven permissions, adding only the denied ones;
	 * PERMISSION_DENIED is -1 and PERMISSION_GRANTED is 0, so two denials give -2 and the result
	 * counts the denials as a negative number.
	 */
	private int checking_perinssions() {
		int permissionCheck = 0;
		if (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissionCheck += ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissionCheck += ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			permissionCheck += ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.INTERNET);
		}
		if (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissionCheck += ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_NETWORK_STATE);
		}
		if (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissionCheck += ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			permissionCheck += ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.GET_ACCOUNTS);
		}
		if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
			permissionCheck += ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WAKE_LOCK);
		}
		return permissionCheck;
	}

	/**
	 * This request uses code 111, and it also asks for READ_PHONE_STATE,
	 * ACCESS_COARSE_LOCATION and RECEIVE_SMS, which the check above does not test.
	 */
	private void request_to_runtimepermissions() {
		ActivityCompat.requestPermissions(WalkThrough.this,
				new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.INTERNET,
						Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.GET_ACCOUNTS,
						Manifest.permission.WAKE_LOCK,
						Manifest.permission.RECEIVE_SMS},
				111);}

	/**
	 * Runs only on API 23 and above, where runtime permissions exist. It adds up the check results
	 * for nine permissions and asks for all nine under request code 1001 if the sum is not zero.
	 */
	public void check_SD_CARD_Permissions() {
		int permissionCheck;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionCheck = ActivityCompat.checkSelfPermission(WalkThrough.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permissionCheck += ActivityCompat.checkSelfPermission(WalkThrough.this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			permissionCheck += ActivityCompat.checkSelfPermission(WalkThrough.this,
					Manifest.permission.READ_PHONE_STATE);
			permissionCheck += ActivityCompat.checkSelfPermission(WalkThrough.this,
					Manifest.permission.INTERNET);
			permissionCheck += ActivityCompat.checkSelfPermission(WalkThrough.this,
					Manifest.permission.ACCESS_NETWORK_STATE);
			permissionCheck += ActivityCompat.checkSelfPermission(WalkThrough.this,
					Manifest.permission.ACCESS_FINE_LOCATION);
			permissionCheck += ActivityCompat.checkSelfPermission(WalkThrough.this,
					Manifest.permission.ACCESS_COARSE_LOCATION);
			permissionCheck += ActivityCompat.checkSelfPermission(WalkThrough.this,
					Manifest.permission.GET_ACCOUNTS);
			permissionCheck += ActivityCompat.checkSelfPermission(WalkThrough.this,
					Manifest.permission.WAKE_LOCK);

			// With PERMISSION_GRANTED equal to 0, a sum of zero means every one of the nine
			// permissions is granted.
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(WalkThrough.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.READ_PHONE_STATE,
								Manifest.permission.INTERNET,
								Manifest.permission.ACCESS_NETWORK_STATE,
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION,
								Manifest.permission.GET_ACCOUNTS,
								Manifest.permission.WAKE_LOCK},
						1001);
			}
		}
	}

	private void setUpView()
	{
		_mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// The adapter supplies the pages, and its count sets the upper bound that the Next handler
		// clamps to.
		_adapter = new WalkThroughAdapter(getApplicationContext(),getSupportFragmentManager());
		_mViewPager.setAdapter(_adapter);
		_mViewPager.setCurrentItem(nItem);
		nSize=_adapter.getCount();

		_btn1 = (Button) findViewById(R.id.btn1);
		_btn2 = (Button) findViewById(R.id.btn2);
		_btn3 = (Button) findViewById(R.id.btn3);
		_btn4 = (Button) findViewById(R.id.btn4);
		_btn5 = (Button) findViewById(R.id.btn5);
		_btn6 = (Button) findViewById(R.id.btn6);
		
		// Only five indicator dots are used, because btnAction handles positions 0 to 4 and never
		// touches the sixth.
		_btn6.setVisibility(View.GONE);

		tv_Skip=(TextView)findViewById(R.id.tv_skip);
		tv_Skip.setTypeface(m_TypeFace);
		
		tv_Next=(TextView)findViewById(R.id.tv_next);
		tv_Next.setTypeface(m_TypeFace);

		tv_Next.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				strMessage=tv_Next.getText().toString();
				// btnAction sets the label to txt_got on position 4, so tapping there leaves the
				// walkthrough instead of paging.
				if(!strMessage.equalsIgnoreCase(getString(R.string.txt_got)))
				{
					nItem=nItem+1;
					// This clamps the index to the last page. With nSize 5 and nItem 4, the
					// increment gives 5, which is clamped back to 4.
					if(nItem>=nSize)
						nItem=nSize-1;
					// Changing the page fires onPageSelected, which runs btnAction and sets nItem
					// again to the same value.
					_mViewPager.setCurrentItem(nItem);
				}
				else
					GotoNextIntent();
			}
		});
		tv_Skip.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				GotoNextIntent();
			}
		});
	}
	
	/**
	 * The back key closes the walkthrough. The event is still passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// The slide runs left-to-right here, the reverse of the forward transitions used by
			// GotoNextIntent.
			overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);	
	}
	
	/**
	 * Opens SingleLogin with no extras and closes the walkthrough so that Back does not return to
	 * it.
	 */
	public void GotoNextIntent()
	{
		Intent _intent = new Intent(WalkThrough.this, SingleLogin.class);
		startActivity(_intent);
		finish();
		overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * Does the same as GotoNextIntent but passes the module and message through as the MODULE and
	 * MESSAGE extras that SingleLogin receives in onCreate.
	 */
	public void GotoLoginIntent(String _strModule,String _strMessage)
	{
		Intent _intent = new Intent(WalkThrough.this, SingleLogin.class);
		_intent.putExtra("MODULE",_strModule);
		_intent.putExtra("MESSAGE",_strMessage);
		startActivity(_intent);
		finish();
		overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	private void setTab()
	{
		// Only onPageSelected acts, so nItem follows swipes as well as Next taps; the scroll
		// callbacks are left empty.
		_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int arg0)
			{
				btnAction(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{}
		});
	}
	/**
	 * Records the page as nItem, fills the matching dot with round_blue and the other four with
	 * round_white, and labels Next as txt_next, or as txt_got on page 4. Any position above 4
	 * changes neither the dots nor the label, though nItem is still updated.
	 */
	private void btnAction(int scrollNumber)
	{
		nItem=scrollNumber;
		switch (scrollNumber) {
			case 0:
				_btn1.setBackgroundResource(R.drawable.round_blue);
				_btn2.setBackgroundResource(R.drawable.round_white);
				_btn3.setBackgroundResource(R.drawable.round_white);
				_btn4.setBackgroundResource(R.drawable.round_white);
				_btn5.setBackgroundResource(R.drawable.round_white);
				tv_Next.setText(getString(R.string.txt_next));
				break;
			case 1:
				_btn1.setBackgroundResource(R.drawable.round_white);
				_btn2.setBackgroundResource(R.drawable.round_blue);
				_btn3.setBackgroundResource(R.drawable.round_white);
				_btn4.setBackgroundResource(R.drawable.round_white);
				_btn5.setBackgroundResource(R.drawable.round_white);
				tv_Next.setText(getString(R.string.txt_next));
				break;
			case 2:
				_btn1.setBackgroundResource(R.drawable.round_white);
				_btn2.setBackgroundResource(R.drawable.round_white);
				_btn3.setBackgroundResource(R.drawable.round_blue);
				_btn4.setBackgroundResource(R.drawable.round_white);
				_btn5.setBackgroundResource(R.drawable.round_white);
				tv_Next.setText(getString(R.string.txt_next));
				break;
			case 3:
				_btn1.setBackgroundResource(R.drawable.round_white);
				_btn2.setBackgroundResource(R.drawable.round_white);
				_btn3.setBackgroundResource(R.drawable.round_white);
				_btn4.setBackgroundResource(R.drawable.round_blue);
				_btn5.setBackgroundResource(R.drawable.round_white);
				tv_Next.setText(getString(R.string.txt_next));
				break;
			case 4:
				_btn1.setBackgroundResource(R.drawable.round_white);
				_btn2.setBackgroundResource(R.drawable.round_white);
				_btn3.setBackgroundResource(R.drawable.round_white);
				_btn4.setBackgroundResource(R.drawable.round_white);
				_btn5.setBackgroundResource(R.drawable.round_blue);
				tv_Next.setText(getString(R.string.txt_got));
				break;
		}
	}
}
