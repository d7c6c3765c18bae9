/*
 * Builds the app's dialogs and custom toast around one Context, which the button handlers cast to
 * Activity so they can finish it, set its result or close its task. The constructor loads a Roboto
 * Light typeface from assets once and applies it to the custom TextViews. It also creates an
 * AppSettings, which only the logout dialog uses. showAlert replaces server and network error text
 * with a generic message. It keeps bIsShowing true from when its dialog opens until OK is tapped,
 * so callers can poll getAlertShowing.
 */
package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.vivekananda.R;

public class AlertClass {
	Typeface m_Typeface;
	private Context mContext;
	protected static final int RESULT_CLOSE_ALL = 0;
	/**
	 * Set true by showAlert before its dialog opens and false by its OK handler. No other dialog
	 * in this class changes it.
	 */
	boolean bIsShowing = false;




	AppSettings m_appSettings;

	public AlertClass(Context c) {
		mContext = c;

		m_appSettings=new AppSettings(mContext);

		// Loaded once per instance and reused by showAlert, LogoutAlert and ShowToast.
		m_Typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light_1.ttf");
		

	}

	public boolean getAlertShowing() {

		return bIsShowing;
	}

	public void setAlertShowing(boolean bIsShowing) {

		this.bIsShowing = bIsShowing;

	}

	/**
	 * Shows a non-cancellable confirm dialog whose actions depend on the button labels passed in.
	 * Callers must use the exact words matched below, compared ignoring case.
	 */
	public void exitAlert(String msg, final String positive, final String negative) {

		AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		build.setMessage(msg);

		build.setCancelable(false);

		build.setPositiveButton(positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Save finishes the Activity. A positive label other than Save or Yes runs no code
				// here, so the dialog just closes.
				if (positive.equalsIgnoreCase("Save")) {

					((Activity) mContext).finish();

				}

				// The result is set before finish, so the Activity that started this one receives
				// code RESULT_CLOSE_ALL, which is 0.
				if (positive.equalsIgnoreCase("Yes")) {

					((Activity) mContext).setResult(AlertClass.RESULT_CLOSE_ALL);

					((Activity) mContext).finish();

				}

			}

		});

		build.setNegativeButton(negative, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Discard closes the Activity without saving. No only cancels the dialog and
				// leaves the user on the screen.
				if (negative.equalsIgnoreCase("Discard")) {
					((Activity) mContext).finish();
				}

				if (negative.equalsIgnoreCase("No")) {

					dialog.cancel();

				}

			}
		});

		build.create();

		build.show();

	}

	public void editAlert(String Title) {


		// Single-entry list. Tapping it only shows a toast with the chosen label, item[which], and
		// opens nothing.
		final CharSequence item[] = new CharSequence[] { "Edit" };

		Log.i("Tag", "Inside edit Alert");

		AlertDialog.Builder build = new AlertDialog.Builder(mContext);

		build.setTitle(Title);

		build.setIcon(R.drawable.edit);

		build.setInverseBackgroundForced(true);
		build.setItems(item, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Toast.makeText(mContext, item[which], Toast.LENGTH_SHORT).show();

			}
		});

		build.create();

		build.show();

	}

	/**
	 * msg must not be null, because contains is called on it before anything else.
	 */
	public void showAlert(String Title, String msg) {

		// Replace raw server/network error text with a generic message
		if(msg.contains("<?xml") || msg.contains("<?xml version"))
		{
			msg = "Server Problem! try later";
		}

		// Matching is by plain substring, so "Unable to resolve host" or "connect timed out" both
		// become the generic text. So does any message that merely contains "host".
		if(msg.contains("resolve") || msg.contains("host") || msg.contains("timed out") || msg.contains("timedout"))
		{
			msg = "Server Problem! try later";
		}

		if(msg.contains("<!DOCTYPE html"))
		{
			msg = "Server Problem! try later";
		}

		final Dialog dialog           = new Dialog(mContext,R.style.LightThemeSelector);
		dialog.setCancelable(false);
		
		


		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		
	
		View layout = null;


		// custom_alert must provide textView1 for the message, textView2 for OK and textView3 for
		// the title. They are looked up on the dialog after setContentView.
		layout 				  = ((LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_alert,null,false);

		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setContentView(layout);


		// A transparent window background means only the inflated layout is drawn, not the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));




		TextView tv_Title   		  = (TextView) dialog.findViewById(R.id.textView3);
		tv_Title.setText(Title);

		// The title is set but hidden, so only the message is visible.
		tv_Title.setVisibility(View.GONE);
		tv_Title.setTypeface(m_Typeface);


		TextView tv_Msg 	  		  = (TextView) dialog.findViewById(R.id.textView1);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_Typeface);

		TextView tv_Ok  	 		  = (TextView) dialog.findViewById(R.id.textView2);

		tv_Ok.setText(mContext.getResources().getString(R.string.common_ok).toUpperCase());

		tv_Ok.setTypeface(m_Typeface);


		// The flag goes up before show, and only the OK handler clears it, since back presses and
		// outside touches cannot cancel this dialog.
		setAlertShowing(true);

		tv_Ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				setAlertShowing(false);

				dialog.dismiss();

			}
		});


		dialog.show();

	}

	/**
	 * nCase 1 also stores IS_LOGIN as false when Yes is tapped. Any other value just closes the
	 * task.
	 */
	public void LogoutAlert(String msg, final int nCase) {

		final Dialog dialog           = new Dialog(mContext,R.style.LightThemeSelector);
		dialog.setCancelable(false);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


		View layout = null;



		layout 				  = ((LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.logout_alert,null,false);

		dialog.setCanceledOnTouchOutside(false);

		dialog.setContentView(layout);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));





		TextView tv_Msg 	  		  = (TextView) dialog.findViewById(R.id.textView1);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_Typeface);

		TextView tv_Yes  	 		  = (TextView) dialog.findViewById(R.id.textView3);
	
		tv_Yes.setTypeface(m_Typeface);	


		tv_Yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Dismiss first, then finishAffinity closes this Activity and the ones below it in
				// its task that share its affinity. The slide animation applies to that exit.
				dialog.dismiss();

				if(nCase == 1) //Set Login to false
				{
					m_appSettings.setAppSetting("IS_LOGIN", "false");
				}
				
				((Activity)mContext).finishAffinity();

				((Activity)mContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				
			}
		});




		TextView tv_No  	 		  = (TextView) dialog.findViewById(R.id.textView2);
		tv_No.setTypeface(m_Typeface);	




		tv_No.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

			}
		});



		dialog.show();

	}

	/**
	 * Custom-layout toast, shown for the long duration at the bottom. The toast layout must
	 * contain textView1.
	 */
	public void ShowToast(String strmsg)
	{
		LayoutInflater inflater = ((LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE));
		View toastRoot			= inflater.inflate(R.layout.toast, null);

		TextView tv_msg		    = (TextView) toastRoot.findViewById(R.id.textView1);

		tv_msg.setText(strmsg);
		tv_msg.setTypeface(m_Typeface);

		Toast toast = new Toast(mContext);
		toast.setView(toastRoot);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);  
		toast.show();

	}
}
