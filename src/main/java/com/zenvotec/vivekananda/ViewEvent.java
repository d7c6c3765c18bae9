/*
 * Shows one event: its title, manager and contact rows, an HTML description, an auto-flipping
 * strip of images loaded by URL, and a side drawer menu built from the user's stored modules and
 * module type. The event data arrives as the intent extras DESC, TITLE, MANAGER and IMAGES.
 * Tapping the strip opens a dialog holding a ViewPager of the same images, and each page's icon
 * opens a popup menu whose save item checks free space, picks a target folder and starts an
 * ImageDownloader task. The page click writes m_strImageUrl and m_strImageName, and
 * ProceedDownload writes nCase; the background task reads these shared fields, so they must be set
 * before execute. Download progress and outcome are shown in one notification and a toast.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.ImageLoader;
import com.zenvotec.unicampus.shared.NetWorkStatus;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ViewEvent extends Activity {

	DrawerGarment mDrawerGarment;
	ImageView m_ivCurrent, m_ivNext;
	Typeface m_TypeFace;
	PopupMenu m_PopupMenu;
	List<ImageView> m_listImages;
	AlertClass m_alert;
	/**
	 * Holds the most recently built image or gallery dialog; the popup menu's cancel item
	 * dismisses whichever one this points to.
	 */
	Dialog m_imgDialog;
	List<String> m_LstUserModules;
	AppSettings m_appSettings;
	String m_strDesc = "", m_strTitle = "", m_strDetails = "";
	/**
	 * Stays null when the intent has no IMAGES extra; the strip's click handler checks for that
	 * before opening the gallery.
	 */
	ArrayList<String> m_lstImages = null;
	ViewFlipper flipper;
	ImageLoader imageLoader = null;
	/**
	 * id is the notification id used for every download, so a new download replaces the
	 * notification of the previous one instead of adding another.
	 */
	int nPosition = 0, id = 1;
	/**
	 * Written by a gallery page's popup click and read later by ImageDownloader on its worker
	 * thread.
	 */
	String m_strImageUrl, m_strImageName;
	// 1 = save under external storage "Unicampus" folder, 2 = save under /sdcard
	int nCase = 0;
	String m_strUserName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_event);

		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		imageLoader = new ImageLoader(this);
		m_listImages = new ArrayList<ImageView>();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			m_strDesc = b.getString("DESC");
			m_strTitle = b.getString("TITLE");
			m_strDetails = b.getString("MANAGER");
			// Unchecked cast: IMAGES must have been put as a serializable ArrayList of URL
			// strings, or this throws ClassCastException.
			m_lstImages = (ArrayList<String>) getIntent().getSerializableExtra(
					"IMAGES");
		}

		flipper = (ViewFlipper) findViewById(R.id.flipper1);
		if (m_lstImages != null && m_lstImages.size() > 0) {
			// Network state is checked once here; when offline no image views are added and the
			// flipper stays empty for the life of the activity.
			if (NetWorkStatus.getNetWorkStatus()) {
				for (int i = 0; i < m_lstImages.size(); i++) {
					ImageView image = new ImageView(this);
					LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					image.setScaleType(ScaleType.FIT_XY);
					imageLoader.DisplayImage(m_lstImages.get(i), image,
							R.drawable.no_image_available);
					flipper.addView(image);
				}
			} else {
				m_alert.ShowToast("Loading Images Failed!!!");
			}
		}

		flipper.setInAnimation(this, R.anim.slide_in_right);
		flipper.setOutAnimation(this, R.anim.slide_out_left);

		// With auto start the flipper begins cycling through its children, using the slide
		// animations set above, as soon as it is attached to the window.
		flipper.setAutoStart(true);
		flipper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No IMAGES extra means nothing to page through, so the tap is ignored.
				if (m_lstImages == null) {
					return;
				}
				if (NetWorkStatus.getNetWorkStatus()) {
					showGalleryPopup(m_lstImages, 0);
				} else {
					m_alert.ShowToast("Loading Images Failed!!!");
				}
			}
		});

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.title_activity_view_event));
		tv_title.setTypeface(m_TypeFace);

		TextView tv_event_title = (TextView) findViewById(R.id.textView1);
		tv_event_title.setText(m_strTitle);
		tv_event_title.setTypeface(m_TypeFace);

		TextView tv_m = (TextView) findViewById(R.id.textView2);
		tv_m.setTypeface(m_TypeFace);

		TextView tv_manager = (TextView) findViewById(R.id.textView3);
		tv_manager.setTypeface(m_TypeFace);

		TextView tv_c = (TextView) findViewById(R.id.textView4);
		tv_c.setTypeface(m_TypeFace);

		TextView tv_contact = (TextView) findViewById(R.id.textView5);
		tv_contact.setTypeface(m_TypeFace);

		TextView tv_ms = (TextView) findViewById(R.id.textView6);
		tv_ms.setTypeface(m_TypeFace);
		// MANAGER is read as pipe-separated fields, for example "name|contact": the first field
		// fills the manager row and the second the contact row, so the value needs at least one
		// '|'. split takes a regex, hence the escaped pipe.
		if (m_strDetails != null && !m_strDetails.equalsIgnoreCase("")) {
			String[] data = m_strDetails.split("\\|");
			tv_manager.setText(":  " + data[0]);
			tv_manager.setTypeface(m_TypeFace);
			tv_contact.setText(":  " + data[1]);
			tv_contact.setTypeface(m_TypeFace);
		}

		TextView tv_message = (TextView) findViewById(R.id.textView7);
		// The description is parsed as HTML, so markup in it is rendered. The two &nbsp; entities
		// indent the first line.
		tv_message.setText(Html.fromHtml("&nbsp; &nbsp;" + m_strDesc));
		tv_message.setTypeface(m_TypeFace);

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		// The stored module number picks which drawer menu is built below: 0, 6, 11 or any other
		// value each get their own item set.
		int nModule = m_appSettings.getModule("MODULE");

		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		// Must run after the list is created on the line above, because getUserModules adds to
		// m_LstUserModules without creating it.
		getUserModules();
		if (m_LstUserModules != null) {
			// In this layout most items appear only when their module name was stored for the
			// user; My account, Transport and Logout are always added last.
			if (nModule == 0) {

				if (m_LstUserModules.contains("Alerts")) {
					strMenuItems.add(getString(R.string.txt_dash_al));
					menuIcons.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					strMenuItems.add(getString(R.string.txt_dash_hw));
					menuIcons.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					strMenuItems.add(getString(R.string.txt_dash_fd));
					menuIcons.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					strMenuItems.add(getString(R.string.txt_dash_at));
					menuIcons.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					strMenuItems.add(getString(R.string.txt_dash_tt));
					menuIcons.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) {
					strMenuItems.add(getString(R.string.txt_dash_ex));
					menuIcons.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {
					strMenuItems.add(getString(R.string.txt_dash_fb));
					menuIcons.add(R.drawable.feedback_ic);
				}

				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);

				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);

				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			} else if (nModule == 6) {
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_hw));
				menuIcons.add(R.drawable.home_work_ic);
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			} else if (nModule == 11) {
				strMenuItems.add(getString(R.string.analytics));
				menuIcons.add(R.drawable.analytics);
				strMenuItems.add(getString(R.string.txt_dash_ev));
				menuIcons.add(R.drawable.events_ic);
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);

				String m_strUserType = m_appSettings.getAppSetting("USER_TYPE");
				// Only a USER_TYPE of USER_PARTNER, compared case-insensitively, adds the My
				// institute entry between My account and Transport.
				if (m_strUserType != null
						&& m_strUserType.equalsIgnoreCase("USER_PARTNER")) {
					strMenuItems.add(getString(R.string.myinstitute));
					menuIcons.add(R.drawable.my_institute_32x32);
				}
				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			} else {
				// Every other module number gets optional Events and Fee Management entries, then
				// a fixed set of five items.
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Fee Management")) {
					strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
				}
				strMenuItems.add(getString(R.string.communication));
				menuIcons.add(R.drawable.comunication_32x32);

				strMenuItems.add(getString(R.string.analytics));
				menuIcons.add(R.drawable.analytics);

				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);

				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);

				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
		}
		// Labels and icons were added in pairs, so the item at each index lines up with its icon
		// at the same index.
		listView_slider.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(this,
				false, mDrawerGarment, 11,
				getString(R.string.txt_dash_ev)));

		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar).findViewById(
				R.id.header);
		final ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);

		TextView tv_menu = (TextView) findViewById(R.id.options);

		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);

		ImageView iv_home = (ImageView) findViewById(R.id.home);
		iv_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				// finish runs first so this screen leaves the stack; CLEAR_TOP then drops any
				// activities above an existing Dashboard in the task before showing it.
				Intent intent = new Intent(ViewEvent.this, Dashboard.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		btnSlide.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first closes an open drawer and reports the key as not handled; only with the
		// drawer closed does it finish with the reverse slide animation. Any other key returns
		// false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the automatic flipping started by setAutoStart once the activity is destroyed.
		if (flipper != null) {
			flipper.stopFlipping();
		}
	}

	/**
	 * Reads the key username + "_MODULES" and expects module names separated by colons; for
	 * example "Alerts: Events" yields "Alerts" and "Events" after trimming. A value without a
	 * colon is added whole and untrimmed, and a null or empty value leaves the list empty, so the
	 * drawer shows only its unconditional items. The list must already exist before this is
	 * called.
	 */
	public void getUserModules() {
		if (m_LstUserModules != null)
			m_LstUserModules.clear();
		String strInput = m_appSettings
				.getAppSetting(m_strUserName + "_MODULES");
		if (strInput != null && !strInput.equalsIgnoreCase("")) {
			if (strInput.contains(":")) {
				String[] values = strInput.trim().split(":");
				if (values != null && values.length > 0) {
					for (String str : values) {
						m_LstUserModules.add(str.trim());
					}
				}
			} else {
				m_LstUserModules.add(strInput);
			}
		}
	}

	/**
	 * A ready bitmap is shown directly; without one the path is handed to the image loader with
	 * the events icon as fallback.
	 */
	public void showImagePopup(Bitmap bitmap, String strPath) {
		m_imgDialog = new Dialog(ViewEvent.this, R.style.LightThemeSelector);
		m_imgDialog.setCancelable(false);
		m_imgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_image, null, false);
		m_imgDialog.setCanceledOnTouchOutside(true);
		m_imgDialog.setContentView(view);
		m_imgDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));
		ImageView iv_Event = (ImageView) m_imgDialog
				.findViewById(R.id.imageView1);
		if (bitmap != null) {
			iv_Event.setImageBitmap(bitmap);
		} else {
			imageLoader.DisplayImage(strPath, iv_Event,
					R.drawable.events_home_ic_latest);
		}
		m_imgDialog.show();
	}

	/**
	 * The back key cannot cancel the dialog, but touching outside it closes it. The position
	 * argument does not pick a starting page; the pager opens at its first page.
	 */
	public void showGalleryPopup(List<String> lstValues, int position) {
		m_imgDialog = new Dialog(ViewEvent.this, R.style.LightThemeSelector);
		m_imgDialog.setCancelable(false);
		m_imgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.events_popup, null, false);
		m_imgDialog.setCanceledOnTouchOutside(true);
		m_imgDialog.setContentView(view);
		m_imgDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		ViewPager pager = (ViewPager) m_imgDialog.findViewById(R.id.pager);
		ViewPagerAdapter adapter = new ViewPagerAdapter(lstValues);
		pager.setAdapter(adapter);
		m_imgDialog.show();
	}

	/**
	 * Supplies one page per URL in lstValues, each inflated from pager_row with the image and a
	 * menu icon.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		ImageLoader imageLoader;
		LayoutInflater inflater = null;
		List<String> lstValues;

		public ViewPagerAdapter(List<String> lstValues) {
			this.lstValues = lstValues;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The key returned by instantiateItem is the inflated page view itself, so identity
			// comparison is enough; the cast requires pager_row's root to be a RelativeLayout.
			return arg0 == ((RelativeLayout) arg1);
		}

		@Override
		public int getCount() {
			return lstValues.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The image is only requested when the network is up; offline the page still appears
			// with an empty image view and a toast.
			View vi = inflater.inflate(R.layout.pager_row, null);
			ImageView imageView = (ImageView) vi.findViewById(R.id.imageView1);
			final ImageView popup = (ImageView) vi.findViewById(R.id.imageView2);
			imageView.setScaleType(ScaleType.FIT_XY);
			if (NetWorkStatus.getNetWorkStatus()) {
				imageLoader.DisplayImage(lstValues.get(position), imageView,
						R.drawable.no_image_available);
			} else {
				m_alert.ShowToast("Loading Images Failed!!!");
			}
			popup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// position indexes m_lstImages here, which matches the pager's list because
					// showGalleryPopup is called with m_lstImages. The file name is built from the
					// page index, for example page 2 gives "image2.jpg", so saving the same page
					// again overwrites the earlier file.
					m_strImageUrl = m_lstImages.get(position);
					m_strImageName = "image" + position + ".jpg";
					m_PopupMenu = new PopupMenu(getApplicationContext(), popup);
					m_PopupMenu.inflate(R.menu.view_event);
					m_PopupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									boolean bRet = false;
									switch (item.getItemId()) {
									// Cancel dismisses the whole gallery dialog, not just the
									// popup menu.
									case R.id.item_cancel:
										if (m_imgDialog != null
												&& m_imgDialog.isShowing()) {
											m_imgDialog.dismiss();
										}
										bRet = true;
										break;
									// Save needs the network; ProceedDownload then reads the URL
									// and name just stored by the click handler above.
									case R.id.item_save:
										if (NetWorkStatus.getNetWorkStatus()) {
											ProceedDownload();
										} else {
											m_alert.ShowToast("Loading Images Failed!!!");
										}
										bRet = true;
										break;
									default:
										bRet = false;
										break;
									}
									return bRet;
								}
							});
					m_PopupMenu.show();
				}
			});
			((ViewPager) container).addView(vi, 0);
			return vi;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}
	}

	/**
	 * Free space of the data partition in whole megabytes: block size times available blocks,
	 * divided by 1048576 bytes per MB with integer truncation. For example 4096-byte blocks with
	 * 262144 available give 1073741824 bytes, which is 1024 MB. Both factors are cast to long
	 * first so the product cannot overflow int.
	 */
	public long GetInternalFreeSize() {
		long mbAvailable = 0;
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		mbAvailable = ((long) stat.getBlockSize() * (long) stat
				.getAvailableBlocks()) / 1048576;
		Log.e("", "Available Internal MB : " + mbAvailable);
		return mbAvailable;
	}

	/**
	 * Same calculation for external storage; returns 0 when external storage is not mounted, which
	 * ProceedDownload treats as too little space.
	 */
	public long GetSDCardFreeSize() {
		long mbAvailable = 0;
		boolean isSDPresent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDPresent) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			mbAvailable = ((long) stat.getBlockSize() * (long) stat
					.getAvailableBlocks()) / 1048576;
			Log.e("", "Available SDCard MB : " + mbAvailable);
		}
		return mbAvailable;
	}

	public void ProceedDownload() {
		// Refuses only when both areas have under 10 MB. Otherwise nCase is 1 when internal space
		// exceeds 10 MB and 2 otherwise, so internal 10 MB with 50 MB external picks case 2, as
		// does internal 5 MB with external 50 MB.
		if (GetInternalFreeSize() < 10 && GetSDCardFreeSize() < 10) {
			m_alert.ShowToast("Device Memory is not Sufficient, Delete some files and try again!");
		} else {
			if (GetInternalFreeSize() > 10) {
				nCase = 1;
			} else {
				nCase = 2;
			}
			new ImageDownloader().execute();
		}
	}

	/**
	 * Downloads m_strImageUrl into a folder named after the event title, showing progress in a
	 * notification; the result is 1 on success and null on any exception.
	 */
	private class ImageDownloader extends AsyncTask<Void, Integer, Integer> {

		NotificationManager mNotifyManager;
		NotificationCompat.Builder mBuilder;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(ViewEvent.this);
			mBuilder.setContentTitle("Downloading image...")
					.setContentText("Download in progress")
					.setSmallIcon(R.drawable.download_ic);

			// Starts the notification as a determinate bar at 0 of 100 before the worker thread
			// runs.
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id, mBuilder.build());
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Each published percentage updates the same notification id, replacing its previous
			// state.
			mBuilder.setProgress(100, values[0], false);
			mNotifyManager.notify(id, mBuilder.build());
			super.onProgressUpdate(values);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			URL url = null;
			File myDir = null;
			HttpURLConnection httpConn = null;
			InputStream inputStream = null;
			URLConnection ucon = null;
			FileOutputStream fos = null;
			try {
				url = new URL(m_strImageUrl);
				File baseDir = null;
				// The folder is the event title under the chosen base, for example title "Sports
				// Day" in case 1 gives Unicampus/Sports Day below external storage.
				if (nCase == 1) {
					String sdCard = Environment.getExternalStorageDirectory().toString();
					baseDir = new File(sdCard, "Unicampus");
					myDir = new File(sdCard, "Unicampus/" + m_strTitle);
				} else {
					baseDir = new File("/sdcard/");
					myDir = new File("/sdcard/" + m_strTitle);
				}
				// The title is used as a path segment, so a title such as "../x" would resolve
				// outside the base folder; the check rejects it, and the IOException ends in the
				// failure notification.
				if (!isInsideFolder(baseDir, myDir)) {
					throw new IOException("Invalid folder name: " + m_strTitle);
				}
				// mkdirs creates the title folder together with any missing parent such as
				// Unicampus.
				if (!myDir.exists()) {
					myDir.mkdirs();
					Log.v("", "create dir");
				}
				File file = new File(myDir, m_strImageName);
				Log.d("file===========path", "" + file);
				// An existing file of the same name is deleted first so the new download replaces
				// it.
				if (file.exists()) {
					file.delete();
				}

				ucon = url.openConnection();
				httpConn = (HttpURLConnection) ucon;
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				inputStream = httpConn.getInputStream();
				int respCode = httpConn.getResponseCode();
				if (respCode == 200) {
					inputStream = httpConn.getInputStream();
				}
				fos = new FileOutputStream(file);
				// Content length is -1 when the server does not send it; then no progress is
				// published and the bar stays at 0 until completion.
				int totalSize = httpConn.getContentLength();
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				long total = 0;
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					total += bufferLength;
					if (totalSize > 0) {
						// Progress is computed in long arithmetic: 51200 bytes read of 204800
						// gives 5120000 / 204800 = 25 percent.
						publishProgress((int) ((total * 100) / totalSize));
					}
					fos.write(buffer, 0, bufferLength);
				}
				inputStream.close();
				fos.close();
				if (nCase == 1) {
					Log.d("Unicampus", "Image Saved in Internal Storage...");
				} else {
					Log.d("Unicampus", "Image Saved in SDCard...");
				}
				// Only this return yields a non-null result; every exception falls through to the
				// null return below.
				return 1;
			} catch (IOException io) {
				io.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block closes both streams and disconnects on every path, including
				// after the explicit closes on success.
				closeQuietly(fos);
				closeQuietly(inputStream);
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A null result clears the progress bar and reports failure in both the notification
			// and a toast.
			if (result == null) {
				mBuilder.setContentTitle("Failed");
				mBuilder.setContentText("Download failed");
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id, mBuilder.build());
				m_alert.ShowToast("Image could not be saved");
				return;
			}
			mBuilder.setContentTitle("Done");
			mBuilder.setContentText("Download complete");
			mBuilder.setProgress(100, 100, false);
			mNotifyManager.notify(id, mBuilder.build());
			m_alert.ShowToast("Image Saved Successfully");
		}
	}

	/**
	 * Compares canonical paths, which resolve "..", "." and symbolic links, so the test reflects
	 * where the directory really is.
	 */
	private static boolean isInsideFolder(File baseDir, File dir)
			throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String dirPath = dir.getCanonicalPath();
		// Appending the separator keeps a sibling with a shared prefix from passing: with base
		// /sdcard/Unicampus, /sdcard/Unicampus2 fails while /sdcard/Unicampus/Event passes. The
		// base folder itself also counts as inside.
		return dirPath.equals(basePath)
				|| dirPath.startsWith(basePath + File.separator);
	}

	/**
	 * Null-tolerant close; a close error is only printed, so cleanup never throws.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronous version of the download into Unicampus/folder below external storage, with the
	 * same path check and overwrite rule. It reports no progress or result; every exception is
	 * printed and swallowed.
	 */
	private void DownloadImageToInternal(String downloadUrl, String folder,
			String imageName) {
		URL url = null;
		File myDir = null;
		HttpURLConnection httpConn = null;
		InputStream inputStream = null;
		URLConnection ucon = null;
		try {
			url = new URL(downloadUrl);
			String sdCard = Environment.getExternalStorageDirectory()
					.toString();
			myDir = new File(sdCard, "Unicampus/" + folder);
			if (!isInsideFolder(new File(sdCard, "Unicampus"), myDir)) {
				throw new IOException("Invalid folder name: " + folder);
			}

			if (!myDir.exists()) {
				myDir.mkdirs();
				Log.v("", "inside mkdir");
			}

			String fname = imageName;
			File file = new File(myDir, fname);
			Log.d("file===========path", "" + file);
			if (file.exists()) {
				file.delete();
			}

			ucon = url.openConnection();
			httpConn = (HttpURLConnection) ucon;
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			inputStream = httpConn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, bufferLength);
			}
			inputStream.close();
			fos.close();
			Log.d("test", "Image Saved in Internal Storage..");
		} catch (IOException io) {
			io.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronous download into a folder below /sdcard, guarded by the same containment check;
	 * like the internal variant it returns nothing and only prints any exception.
	 */
	public void DownloadImageToSDCard(String downloadUrl, String folder,
			String imageName) {
		URL url = null;
		File myDir = null;
		HttpURLConnection httpConn = null;
		InputStream inputStream = null;
		URLConnection ucon = null;
		try {
			url = new URL(downloadUrl);
			myDir = new File("/sdcard/" + folder);
			if (!isInsideFolder(new File("/sdcard/"), myDir)) {
				throw new IOException("Invalid folder name: " + folder);
			}

			if (!myDir.exists()) {
				myDir.mkdirs();
			}

			String fname = imageName;
			File file = new File(myDir, fname);
			Log.d("file===========path", "" + file);
			if (file.exists()) {
				file.delete();
			}

			ucon = url.openConnection();
			httpConn = (HttpURLConnection) ucon;
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			inputStream = httpConn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, bufferLength);
			}
			inputStream.close();
			fos.close();
		} catch (IOException io) {
			io.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
