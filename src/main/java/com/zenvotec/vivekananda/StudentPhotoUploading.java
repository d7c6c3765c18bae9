/*
 * Runs a screen where the user picks a class, then a section, then a student, sees that student's
 * profile, and replaces the student's photo from the camera or the gallery. onCreate asks for
 * classes. Each later pick sends the next request through setupTask, and every reply comes back to
 * onTaskComplete. That method chooses its branch by the task's case code, refills the matching
 * list and rebinds the next dropdown. Each pick clears the choices below it, so the steps must run
 * in order. m_hshSectionMap is shared state: it ends up holding the chosen student's row, and the
 * photo upload reads UserID from it for both the file name and the URL.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the listener for its own AsyncTaskManager, so every server reply started by
 * setupTask arrives in onTaskComplete.
 */
public class StudentPhotoUploading extends Activity implements ITaskCompleteListener
{
	// ListView Declarations
	ListAdapter m_adapter;
	ListView m_listView;
	/**
	 * The first three lists hold the plain display strings for the dropdowns. m_lstProfile holds
	 * "Label|Value" rows that ListAdapter splits on the bar.
	 */
	List<String> m_lstClassItems,m_lstSectionItems,m_lstNames,m_lstProfile;
	/**
	 * Classes and sections are keyed by display name, so a later row with the same name replaces
	 * an earlier one. Students are keyed by their list position as a string.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassAllItems,m_lstSectionAllItems,m_lstNameAllItems;
	AutoCompleteTextView m_autoClass,m_autoSection,m_autoName;
	LinearLayout ll_profile;
	
	//Util Class Declarations
	KYCTask m_task;	
	AsyncTaskManager mAsyncTaskManager = null;
	AlertClass m_alert;
	AppSettings m_appSettings;
	
	//Variable declarations
	String m_strPartnerID = "",m_strUserName= "",m_strAcademicYearID="",strClassname ="",strClassID ="",strName = "";
	int nModule;
	/**
	 * m_hshSectionMap holds the section row after a section pick, then is replaced by the student
	 * row after a student pick. UploadImage reads UserID from it.
	 */
	HashMap<String, String> m_hshMap,m_hshNames,m_hshSectionMap;
	HashMap<String, String> m_hshClassMap = null;
	Typeface m_TypeFace;
	/**
	 * Request codes that let onActivityResult tell a gallery result from a camera result.
	 */
	private static final int SELECT_PICTURE = 100;
	CircleImageView m_iv_PhotoImg;
	private static final int CAMERA_REQUEST = 200;
	/**
	 * m_strImageUrl is filled from the profile's PhotoPath and read by LoadImage.
	 */
	String m_strImageUrl = "",strSectionName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentphotoupload);
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands the object kept from the previous instance across a configuration change to the
		// task manager before any new request is made.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		// This font is applied to the dropdowns, the profile rows and the alert dialog.
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		
		//Get Shared Preference 
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		nModule = m_appSettings.getModule("MODULE");
		
		//List Declarations
		m_lstClassItems = new ArrayList<String>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstNames = new ArrayList<String>();
		m_lstProfile = new ArrayList<String>();
		
		m_lstClassAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstNameAllItems = new HashMap<String, HashMap<String, String>>();
		
		// Get Controls
		m_autoClass = (AutoCompleteTextView) findViewById(R.id.actv_class);
		// TYPE_NULL keeps the soft keyboard from opening, so the three fields work only as pick
		// lists.
		m_autoClass.setInputType(InputType.TYPE_NULL);
		
		m_autoSection = (AutoCompleteTextView) findViewById(R.id.actv_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		
		m_autoName = (AutoCompleteTextView) findViewById(R.id.actv_name);
		m_autoName.setInputType(InputType.TYPE_NULL);
		
		m_listView = (ListView) findViewById(R.id.listView1);
		m_iv_PhotoImg = (CircleImageView) findViewById(R.id.imageView1);
		ll_profile = (LinearLayout) findViewById(R.id.ll_profile);
		
		// Tapping the photo opens the camera or gallery chooser. The chosen image returns in
		// onActivityResult.
		m_iv_PhotoImg.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				show_UploadChooser();
				
			}
		});
		
		// The class request starts the whole chain. With no network, nothing loads and the class
		// list stays empty.
		if(NetWorkStatus.getNetWorkStatus())
		{
			GetClasses(m_strPartnerID);
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A cancelled pick does not return RESULT_OK, so nothing is shown or uploaded. requestCode
		// then selects the gallery branch or the camera branch.
		if (resultCode == RESULT_OK) 
		{
			if (requestCode == SELECT_PICTURE) 
			{
				Uri selectedImageUri = data.getData();
				if (null != selectedImageUri) 
				{
					try 
					{
						// Decodes the full image behind the content URI. An IOException is only
						// printed, so the photo stays as it was and no upload starts.
						final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
						m_iv_PhotoImg.setImageBitmap(bitmap);
						// The upload runs off the UI thread. Its reply, or the error text of a
						// failed upload, is shown when it ends.
						new AsyncTask<String, Object, String>()
						{

							@Override
							protected String doInBackground(String... arg0)
							{
								
								// strUrl is passed empty because UploadImage builds its own URL.
								// For example, strName "X" with UserID "42" gives the file name
								// "X_42.jpg".
								return UploadImage("",strName+"_"+m_hshSectionMap.get("UserID")+".jpg",bitmap,null);
							}
							
							@Override
							protected void onPostExecute(String strResult)
							{
								ShowToast(strResult);
							}
							
						}.execute("");
						
						} 
						catch (IOException e)
						{
							e.printStackTrace();
						}

						}
						
				}
				else  if(requestCode == CAMERA_REQUEST)
				{
					// ACTION_IMAGE_CAPTURE with no output URI returns only a small thumbnail in
					// the "data" extra, and that thumbnail is what gets uploaded.
					final Bitmap photo_Bitmap = (Bitmap) data.getExtras().get("data");
					m_iv_PhotoImg.setImageBitmap(photo_Bitmap);
					new AsyncTask<String, Object, String>()
					{

						@Override
						protected String doInBackground(String... arg0)
						{
							
							// Uses the same file naming as the gallery branch, so the selected
							// student's UserID must already be in m_hshSectionMap.
							return UploadImage("",strName+"_"+m_hshSectionMap.get("UserID")+".jpg",photo_Bitmap,null);
						}
						
						@Override
						protected void onPostExecute(String strResult)
						{
							ShowToast(strResult);
						}
						
					}.execute("");
				}
				
				}
				
		}
	
	public String getPathFromURI(Uri contentUri) {
		  String res = null;
		  String[] proj = { MediaStore.Images.Media.DATA };
		  @SuppressWarnings("deprecation")
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		  if (cursor.moveToFirst()) {;
		   int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		   res = cursor.getString(column_index);
		  }
		  cursor.close();
		  return res;
		 }
	
	/*############################################################################
	#####Classes Autocomplete Spinner
	############################################################################*/
	public void spinnerValues()
	{
		// The adapter is bound to the m_lstClassItems list itself. Each class reply refills that
		// list and calls this method again to rebind it.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1, m_lstClassItems);
		// A threshold of 1, together with the touch listener, lets the whole list open on a tap,
		// even though no text can be typed.
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(adapter);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(getResources().getColor(R.color.black));
		//Establish the touch listener to show the dropdown
		m_autoClass.setOnTouchListener(new OnTouchListener() 
		{
		
			// Returning false lets the touch continue to the view's normal handling after the
			// dropdown opens.
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				m_autoClass.showDropDown();
				return false;
			}
		});
		
		m_autoClass.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				if(NetWorkStatus.getNetWorkStatus())
				{
					strClassname = (String) parent.getItemAtPosition(position);
					
					// Looks the class up by its display name, which is the key that case 25
					// stored.
					m_hshClassMap = m_lstClassAllItems.get(strClassname);
					strClassID = m_hshClassMap.get("ClassId");
					
					// Hides the old profile and clears the section and student choices, so nothing
					// from a previous class stays selected.
					if(ll_profile != null)
					{
						ll_profile.setVisibility(View.GONE);
					}
					if(m_autoSection != null)
					{
						m_autoSection.setText("");
					}
					if(m_autoName != null)
					{
						m_autoName.setText("");
					}
					
					if(m_lstSectionItems != null)
					{
						m_lstSectionItems.clear();
					}
					if(m_lstNames != null)
					{
						m_lstNames.clear();
					}
					strName = "";
					strSectionName = "";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ClassId", strClassID);
					params.put("PartnerID", m_strPartnerID);
					// The array holds the case code, the endpoint URL and the params.
					// HashMap.toString gives the "{key=value, ...}" form with no fixed key order.
					// Code 26 sends the reply to the section branch.
					String[] strArr = new String[]{"26",m_appSettings.getAppSetting("SettingURL")+"LoadSections/?", params.toString()};
					setupTask(strArr);
				}
				else
				{
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
				
			}
			
		});
	}
	
	public void spinnerSectionValues()
	{
		// Bound to m_lstSectionItems, which case 26 refills before calling this method.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1, m_lstSectionItems);
		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(adapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(getResources().getColor(R.color.black));
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoSection.setEnabled(true);
		m_autoSection.setOnTouchListener(new OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				m_autoSection.showDropDown();
				return false;
			}
		});
		
		m_autoSection.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				if(NetWorkStatus.getNetWorkStatus())
				{
					
					strSectionName = (String) parent.getItemAtPosition(position);
					m_hshSectionMap = new HashMap<String, String>();
					// The fresh map from the line above is replaced at once by the stored section
					// row looked up by name.
					m_hshSectionMap = m_lstSectionAllItems.get(strSectionName);
					if(ll_profile != null)
					{
						ll_profile.setVisibility(View.GONE);
					}
					// A new section resets only the student choice and the profile. The class
					// choice is kept.
					if(m_autoName != null)
					{
						m_autoName.setText("");
					}
					if(m_lstNames != null)
					{
						m_lstNames.clear();
					}
					HashMap<String, String> params = new HashMap<String, String>();
					// Uses the class ID from the earlier class pick, so a class must be picked
					// before a section.
					params.put("ClassId", strClassID);
					params.put("SectionId", m_hshSectionMap.get("SectionId"));
					params.put("PartnerID", m_strPartnerID);
					params.put("AcademicYearID", m_strAcademicYearID);
					
					// Code 33 sends the reply to the student-list branch.
					String[] strArr = new String[]{"33",m_appSettings.getAppSetting("SettingURL")+"GetStudentByClass/?", params.toString()};
					setupTask(strArr);
				}
				else
				{
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			
				
			}
			
		});
		
	}
	
	
	// Names  Spinner
	private void spinnerNamesValues()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1, m_lstNames);
		m_autoName.setThreshold(1);
		m_autoName.setSingleLine();
		m_autoName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoName.setAdapter(adapter);
		m_autoName.setTypeface(m_TypeFace);
		m_autoName.setTextColor(getResources().getColor(R.color.black));
		m_autoName.setInputType(InputType.TYPE_NULL);
		m_autoName.setEnabled(true);
		
		m_autoName.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoName.showDropDown();
				return false;
			}
		});
		
		m_autoName.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Students are looked up by position, not by name, which matches how case 33 keyed
				// them. Two students with the same name each resolve to their own row.
				strName = (String) parent.getItemAtPosition(position);
				m_hshSectionMap = new HashMap<String, String>();
				// Replaces the section row in m_hshSectionMap with the student row. From here on,
				// the upload's UserID comes from the student.
				m_hshSectionMap = m_lstNameAllItems.get(String.valueOf(position));
				
				if(ll_profile != null)
				{
					ll_profile.setVisibility(View.GONE);
				}
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("UserId", m_hshSectionMap.get("UserID"));
				params.put("partnerId", m_strPartnerID);
				params.put("acdemicId", m_strAcademicYearID);
				
				// Code 3 sends the reply to the profile branch, which shows the rows and loads the
				// photo.
				String[] strArr = new String[]{"3",m_appSettings.getAppSetting("SettingURL")+"GetUserProfile/?", params.toString()};
				setupTask(strArr);
			}
			
		});
		
	}
	
	/*################################################################################
	####Get Classes
	################################################################################*/
	private void GetClasses(String m_strPartnerID)
	{
		if(NetWorkStatus.getNetWorkStatus())
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PartnerID", m_strPartnerID);
			// Code 25 sends the reply to the class branch, which builds the first dropdown.
			String[] strArr = new String[]{"25",m_appSettings.getAppSetting("SettingURL")+"LoadClasses/?", params.toString()};
			setupTask(strArr);
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}
	
	public void setupTask(String [] strArr)
	{
		// The manager is reset before it takes the new task, and m_task always points at the
		// latest request.
		mAsyncTaskManager.resetTask();
		// onTaskComplete later reads m_nCase from this task to choose how to parse the reply.
		m_task = new KYCTask(getResources(),strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) 
	{
		if(task.isCancelled())
		{
			ShowToast(getString(R.string.task_cancelled));
		}
		else
		{
			try
			{
				// The case is read from the task that completed, which may have been retained
				// across a configuration change. Codes used here: 25 classes, 26 sections, 33
				// students, 3 profile.
				int nCase = ((KYCTask) task).m_nCase;
				// The reply is passed through convertStandardJSONString before any check is made
				// on it.
				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				// A null or empty reply shows "Server Problem" and changes no lists.
				if(strResult != null && !strResult.equalsIgnoreCase(""))
				{
					
				    // The no-data marker is checked before JSON validity and is shown in the
				    // custom dialog rather than the shared alert.
				    if(!strResult.contains("Oops! No data found!"))
					{
						if(m_appSettings.isJSONValid(strResult))
						{
							JSONObject jObj = new JSONObject(strResult);
							// Profile branch: rebuilds m_lstProfile from the reply, then shows it.
							if(nCase == 3)
							{
								if(m_lstProfile != null)
								{
									m_lstProfile.clear();
								}
								ll_profile.setVisibility(View.VISIBLE);
								JSONArray jArr = jObj.getJSONArray("Table1");
								
								// Only the first row of Table1 is used for the profile.
								JSONObject jj = jArr.getJSONObject(0);
								m_lstProfile.add("Name"+"|"+(capitalize(jj.getString("Name"))));
								
								// When the module is 11, the admission number, class and section
								// rows are left out.
								if(nModule != 11)
								{
									m_lstProfile.add("Admission No"+"|"+(jj.getString("EnrollNo")));
									m_lstProfile.add("Class Name"+"|"+(capitalize(jj.getString("ClassName"))));
									m_lstProfile.add("Section"+"|"+(capitalize(jj.getString("SectionName"))));
								}
								
								m_lstProfile.add("Institution"+"|"+(capitalize(jj.getString("SchoolName"))));
								m_lstProfile.add("Institution Adress"+"|"+(capitalize(jj.getString("SchoolAdress"))));
								m_lstProfile.add("Academic Year"+"|"+(jj.getString("AcademicYear")));
								
								try
								{
									// If there is no PhotoPath key, the default image is set as
									// the background instead of loading a photo.
									if(jj.has("PhotoPath"))
									{
										m_strImageUrl = jj.getString("PhotoPath");
										LoadImage(m_iv_PhotoImg);
									}
									else
									{
										m_iv_PhotoImg.setBackgroundResource(R.drawable.def_image);
									}
									
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								
								
								// A new adapter is made on each profile reply, over the same
								// m_lstProfile list.
								m_adapter = new ListAdapter();
								m_listView.setAdapter(m_adapter);
								
							}
							else if(nCase == 25)
							{
								m_lstClassItems.clear();
								m_lstClassAllItems.clear();
								JSONArray jArr = jObj.getJSONArray("Table1");
								for(int i=0;i<jArr.length();i++)
								{
									m_hshMap = new HashMap<String, String>();
									JSONObject jj = jArr.getJSONObject(i);
									Iterator<String> itr = jj.keys();
									while (itr.hasNext())
									{
										String key = itr.next();
										String value = jj.getString(key);
										m_hshMap.put(key, value);
									}
									
									// Class names are added to the list only once, but the map put
									// below always runs, so the last row with a given name wins.
									if(!m_lstClassItems.contains(jj.getString("ClassName")))
									{
										m_lstClassItems.add(jj.getString("ClassName"));
									}
									
									m_lstClassAllItems.put(jj.getString("ClassName"), m_hshMap);
								}
								spinnerValues();
							}
							else  if(nCase == 26)
							{
								m_lstSectionItems.clear();
								m_lstSectionAllItems.clear();
								JSONArray jArr = jObj.getJSONArray("Table1");
								for(int i=0;i<jArr.length();i++)
								{
									m_hshMap = new HashMap<String, String>();
									JSONObject jj = jArr.getJSONObject(i);
									Iterator<String> itr = jj.keys();
									while (itr.hasNext())
									{
										String key = itr.next();
										String value = jj.getString(key);
										m_hshMap.put(key, value);
									}
									
									// Section names are not deduplicated in the list. The map
									// keeps only the last row for each name.
									m_lstSectionItems.add(jj.getString("SectionName"));
									m_lstSectionAllItems.put(jj.getString("SectionName"), m_hshMap);
								}
								spinnerSectionValues();
							}
							else  if(nCase == 33)
							{
								m_lstNames.clear();
								m_lstNameAllItems.clear();
								JSONArray jArr = jObj.getJSONArray("Table1");
								for(int i=0;i<jArr.length();i++)
								{
									m_hshNames = new HashMap<String, String>();
									JSONObject jj = jArr.getJSONObject(i);
									Iterator<String> itr = jj.keys();
									while (itr.hasNext())
									{
										String key = itr.next();
										String value = jj.getString(key);
										m_hshNames.put(key, value);
									}
									
									// Rows are kept by their place in the list, so students with
									// the same name each keep their own UserID.
									m_lstNames.add(jj.getString("StudentName"));
									
									
									// Keys "0", "1", … match the dropdown positions used by the
									// student pick.
									m_lstNameAllItems.put(String.valueOf(i), m_hshNames);
								}
								spinnerNamesValues();
							}
						}
						else
						{
							// A reply that is not valid JSON is shown to the user as plain text.
							m_alert.showAlert("Alert",strResult);
						}
					}
					else
					{
						showAlert("Alert",strResult,0);
					}
				}
				else
				{
					m_alert.showAlert("Alert","Server Problem");
				}
			}
			catch(Exception e)
			{
				// A parse error is only printed. Any list being rebuilt keeps whatever it reached
				// before the error, and its dropdown is not rebound.
				e.printStackTrace();
			}
		}
		
	}
	
	
	/*################################################################################
	####List Adapter for Listview
	################################################################################*/
	public class ListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// The row count follows m_lstProfile, which case 3 refills before it creates this
			// adapter.
			return m_lstProfile.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and does not reuse convertView.
			View view = getLayoutInflater().inflate(R.layout.profile_row, null,true);
			TextView tv_key = (TextView) view.findViewById(R.id.tv_key);
			TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
			
			// For example, "Section|A" shows key "Section" and value "A". "Name|" splits to one
			// element because Java drops trailing empty strings, so "--" is shown. A value
			// containing another bar is cut at that bar.
			String[] data = m_lstProfile.get(position).trim().split("\\|");
			tv_key.setText(data[0]);
			tv_key.setTypeface(m_TypeFace);
			if(data.length > 1)
			{
				tv_value.setText(data[1]);
			}
			else
			{
				tv_value.setText("--");
			}
			tv_value.setTypeface(m_TypeFace);
			
			return view;
		}
	}
	
	public void ShowToast(String strMsg)
	{
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The dialog cannot be closed with back or by touching outside it; only OK dismisses it. The
	 * title view is filled in but kept hidden.
	 */
	public void showAlert(String Title,String msg,int nCase)
	{
		final Dialog dialog = new Dialog(this,R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View  view = li.inflate(R.layout.custom_alert, null, false);
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		
		TextView tv_Title = (TextView)dialog.findViewById(R.id.textView3);
		tv_Title.setText(Title);
		tv_Title.setVisibility(View.GONE);
		tv_Title.setTypeface(m_TypeFace);
		TextView tv_Msg = (TextView)dialog.findViewById(R.id.textView1);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeFace);
		TextView tv_Ok = (TextView)dialog.findViewById(R.id.textView2);
		tv_Ok.setText(getResources().getString(R.string.common_ok).toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
								
		tv_Ok.setOnClickListener(new OnClickListener()
		{
				@Override
				public void onClick(View v)
				{
						dialog.dismiss();	
				}
		});
		dialog.show();
		
	}
	
	public void LoadImage(ImageView iv)
	{
		
		// With no network or no URL, the default image is set as the background and nothing is
		// fetched.
		if(NetWorkStatus.getNetWorkStatus())
		{
			if(m_strImageUrl != null && !m_strImageUrl.equalsIgnoreCase(""))
			{
				universalImageUpload(m_strImageUrl,iv,StudentPhotoUploading.this);
			}
			else
			{
				m_iv_PhotoImg.setBackgroundResource(R.drawable.def_image);
			}
			
	   }
		else
		{
			m_iv_PhotoImg.setBackgroundResource(R.drawable.def_image);	
		}
				
    }
	
	/**
	 * Capitalizes each space-separated word and puts a space before each one, so "grade five"
	 * becomes " Grade Five" with a leading space. Empty pieces from repeated spaces are skipped.
	 */
	public  String capitalize(String text) 
	{
		String strName = "";
		String[] words = text.split(" ");
		for (String word : words)
		{
			if (word == null || word.length() <= 0) continue;
			word = word.trim().substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
			strName += " "+ word;
		}
		return strName;
	}
	
	/*######################################################################
	 ## To do Upload Image   
	 ########################################################################*/
	 public String UploadImage(String strUrl,String strFileName,Bitmap bitmap,byte[] fpData)
	 {
		 
		 String shortname="";
			shortname =  m_appSettings.getAppSetting("shortname");
		   
		    // For example, UserID "42" and shortname "abc" give SettingURL +
		    // "UploadImage/42.jpg/abc/PI".
		    String url=m_appSettings.getAppSetting("SettingURL")+"UploadImage/"+m_hshSectionMap.get("UserID")+".jpg"+"/"+shortname+"/PI";
		 
			StringBuilder strResp = new StringBuilder();
			// The audit log gets the URL before the request and the response text after it.
			AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"), ":Unicampus", ":UploadImage"+" : ",url);
			byte[] data;
			try
			{
					if (bitmap != null) 
					{
						
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// A bitmap is compressed as JPEG at quality 75. With no bitmap, fpData is
						// sent as it is.
						bitmap.compress(CompressFormat.JPEG, 75, bos);
						 data = bos.toByteArray();
					} 
					else 
					{
						data = fpData;
					}
					
					
		           HttpClient httpClient = new DefaultHttpClient();
		           HttpPost postRequest = new HttpPost(url);
		           ByteArrayBody bab = new ByteArrayBody(data, strFileName);
		           MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		           reqEntity.addPart("uploaded", bab);
		           postRequest.setEntity(reqEntity);
		           postRequest.setEntity(new ByteArrayEntity(data));
		           // This call blocks, which is why both callers run UploadImage inside
		           // doInBackground and not on the UI thread.
		           HttpResponse response = httpClient.execute(postRequest);
		           BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		           String sResponse;
		           // Response lines are joined with no separator between them.
		           while ((sResponse = reader.readLine()) != null) 
		           {
		                strResp =  strResp.append(sResponse);
		           }
				AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"), ":Unicampus", ":UploadImage response: ",strResp.toString());
			 }
			 catch (Exception e)
			 {
				   Log.e(e.getClass().getName(), e.getMessage());
				   // On failure, the exception message is returned in place of the reply, and
				   // callers show it in the same toast as a success reply.
				   return e.getLocalizedMessage();
			 }
		        return strResp.toString();
	 }
	
	private void show_UploadChooser()
	{
		// A plain dialog offering two sources. Each choice dismisses the dialog before starting
		// its activity.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.uploadchooser);
		TextView tv_camera = (TextView) dialog.findViewById(R.id.tv_camera);
		TextView tv_gallery = (TextView) dialog.findViewById(R.id.tv_gallery);
		tv_camera.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// No output file is given, so the camera returns the thumbnail that
				// onActivityResult uploads.
				startActivityForResult(cameraIntent, CAMERA_REQUEST);
			}
		});
		
		tv_gallery.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				Intent intent = new Intent();
				  // Show only images, no videos or anything else
				  intent.setType("image/*");
				  intent.setAction(Intent.ACTION_GET_CONTENT);
				  // Always show the chooser (if there are multiple options available)
				  startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
				
			}
		});
		
		dialog.show();
		
	}
	
	public static void  universalImageUpload(String imagepath,ImageView imageview,Context ctx)
	{
		    // The default image is shown while the photo loads and again if loading fails.
		    DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.def_image)
			.showImageOnLoading(R.drawable.def_image)
			.build();

			// The shared loader is initialized with the default configuration before each display
			// call, using the context passed in.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ctx));
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(imagepath,imageview, options);	
	}

}
