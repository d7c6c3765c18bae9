/*
 * Shows a list of students with their attendance for a class. onCreate takes a parameter map from
 * the launching intent and builds a KYCTask from case 46, the report URL and the map's text, then
 * hands it to AsyncTaskManager. When the task finishes, onTaskComplete parses the JSON into one
 * map per student in the shared list field and attaches the inner adapter. The adapter reads that
 * same field, so it is only created once the list is filled. Every failure ends in a short toast.
 */
package com.zenvotec.unicampus.attendance;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.TaskBase;
import com.zenvotec.vivekananda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassSelectedStudentList extends Activity implements
		ITaskCompleteListener {
	ListView l_view;
	List<HashMap<String, String>> list;
	HashMap<String, String> params;
	KYCTask m_task;
	AsyncTaskManager mAsyncTaskManager = null;
	AppSettings m_appSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classselectedlist);
		l_view = (ListView) findViewById(R.id.list_class);
		// The launching intent must carry a HashMap under "paramids". Its toString text becomes
		// the request parameters below, so a missing extra fails on the first use.
		params = (HashMap<String, String>) getIntent().getSerializableExtra(
				"paramids");

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// getLastNonConfigurationInstance returns whatever a previous instance of this activity
		// retained, or null on a first launch. The manager receives it before any new task is set
		// up.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_appSettings = new AppSettings(this);

		// Element 0 is the case code that onTaskComplete switches on, element 1 is the report URL
		// and element 2 is the parameters as text. The "46" here must match case 46 below, or the
		// result is ignored.
		String[] strArr = new String[] {
				"46",
				m_appSettings.getAppSetting("SettingURL")
						+ "ViewSubjectWiseAttendanceReport/?",
				params.toString() };
		setupTask(strArr);

	}

	public void setupTask(String[] strArr) {
		// Resetting first detaches any earlier task, so only the newly built task reports back to
		// this activity.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The case is read from the task that completed, which may have been retained
				// across a configuration change.
				int n_case = ((KYCTask) task).m_nCase;
				String m_strResult = task.get().toString();
				m_strResult = m_appSettings
						.convertStandardJSONString(m_strResult);
				if ((m_strResult.equalsIgnoreCase(null)
						&& m_strResult.equalsIgnoreCase(""))
						|| !m_appSettings.isJSONValid(m_strResult)) {
					ShowToast("Unable to load attendance. Please try again.");
					return;
				}

				JSONObject jObj = new JSONObject(m_strResult);

				switch (n_case) {
				case 46:
					// Each result builds a fresh list, so rows from an earlier load are dropped
					// rather than appended to.
					list = new ArrayList<HashMap<String, String>>();
					if (list != null)
						list.clear();

					JSONArray jsonArray = jObj.getJSONArray("");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject job = jsonArray.getJSONObject(i);

						HashMap<String, String> h_map = new HashMap<String, String>();

						h_map.put("SlNo", job.optString("SlNo"));
						// Server column names are matched verbatim, spaces and spelling included,
						// except the attended column, whose name ends with the number of periods
						// held. optString returns "" for an absent key, so a missing column shows
						// blank instead of throwing.
						h_map.put("RollNo", job.optString("Roll No"));
						h_map.put("StudentName", job.optString("Student Name"));
						// Scans every key for the prefix. For example, a key "Total Clasess
						// Attended 20" matches and its value is stored. If several keys match, the
						// last one iterated wins; if none matches, the map has no
						// totalClasessAttended entry.
						for (Iterator<String> keys = job.keys(); keys.hasNext();) {
							String key = keys.next();
							if (key.startsWith("Total Clasess Attended"))
								h_map.put("totalClasessAttended", job.optString(key));
						}
						h_map.put("Attendance", job.optString("Attendance (%)"));

						list.add(h_map);

					}
					// The adapter indexes the list field directly, so it is attached only after
					// the loop has filled the list.
					AttendanceAdapter aa = new AttendanceAdapter();
					l_view.setAdapter(aa);
					aa.notifyDataSetChanged();
					break;
				}

			} catch (InterruptedException e) {
				// All three failures print the stack trace and show the same toast, and the list
				// view keeps whatever it showed before.
				e.printStackTrace();
				ShowToast("Unable to load attendance. Please try again.");
			} catch (ExecutionException e) {
				e.printStackTrace();
				ShowToast("Unable to load attendance. Please try again.");
			} catch (JSONException e) {
				e.printStackTrace();
				ShowToast("Unable to load attendance. Please try again.");
			}

		}

	}

	/**
	 * Positions index straight into the outer list field, and getItem and getItemId both return
	 * the position itself.
	 */
	public class AttendanceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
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
			// A new row is inflated on every call and filled from that position's map. SlNo is
			// stored during parsing but has no view here.
			LayoutInflater inflater = getLayoutInflater();

			View view1 = inflater.inflate(R.layout.selecteclass_item, null,
					true);

			TextView tv_rollno = (TextView) view1.findViewById(R.id.tv_rollno);
			TextView tv_sname = (TextView) view1.findViewById(R.id.tv_sname);
			TextView tv_attendence = (TextView) view1
					.findViewById(R.id.tv_attendence);
			TextView tv_att_per = (TextView) view1
					.findViewById(R.id.tv_att_per);

			tv_rollno.setText(list.get(position).get("RollNo"));
			tv_sname.setText(list.get(position).get("StudentName"));
			tv_attendence.setText(list.get(position)
					.get("totalClasessAttended"));
			tv_att_per.setText(list.get(position).get("Attendance"));

			return view1;
		}

	}

	public void ShowToast(String strMsg) {
		Toast.makeText(ClassSelectedStudentList.this, strMsg, Toast.LENGTH_SHORT).show();
	}
}
