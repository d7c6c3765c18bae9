/*
 * Runs one web-service request on a background thread, chosen by the integer code in params[0],
 * with the service address in params[1] and, for most codes, a request payload in params[2].
 * doInBackground stores the code in m_nCase, publishes a progress label from the string resources,
 * points the shared KYCWSClient at params[1] and returns whatever the client call gives back. Code
 * 1 calls GetResponse with no map, and code 4 parses params[2] into a map for GetResponse. Code 36
 * calls SavePayment, and every other code from 2 to 52 calls GetResponse1 with params[2] as given.
 * Any other code returns null and leaves m_nCase at 0.
 */
package com.zenvotec.unicampus.shared;

import android.content.res.Resources;

import com.zenvotec.vivekananda.R;

import java.util.HashMap;

public class KYCTask extends TaskBase<String, Object> {

	/**
	 * Built with an empty URL; doInBackground calls setURL with params[1] before any request, so
	 * one task instance reuses this client and each run replaces its address.
	 */
	KYCWSClient m_WSClient = new KYCWSClient("");
	/**
	 * Public and set on every run before the request: to the case code for 1 to 52, or to 0 for an
	 * unrecognised code, so after a run it tells which request produced the result.
	 */
	public int m_nCase;

	/**
	 * Passes the resources and extra arguments up to TaskBase; the progress labels below are read
	 * through the inherited mResources.
	 */
	public KYCTask(Resources resources, String[] args) {
		super(resources, args);
	}

	public KYCTask(Resources resources) {
		super(resources);
	}

	/**
	 * params must hold at least two elements for every code, since params[1] is read before the
	 * switch, and three for codes 2 to 52. A missing element throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric params[0] throws NumberFormatException
	 * from parseInt; neither is caught here.
	 */
	@Override
	protected Object doInBackground(String... params) {
		Object objRet = null;
		// The numeric code drives everything below; for example {"4", url, "{id=7}"} takes the map
		// branch, while {"36", url, data} goes to SavePayment.
		int nCase = Integer.parseInt(params[0]);
		// Runs before the switch, so the client address changes even when the code is unknown and
		// no request is made.
		m_WSClient.setURL(params[1]);
		boolean bServerup = true;
		// do processing work here. don't touch the UI at all!
		switch (nCase) {
		// The only code that sends no payload: GetResponse gets params[1] and a null map, and the
		// cast gives that null the HashMap type.
		case 1:
			m_nCase = 1;
			// Every case publishes its label before the blocking client call, so the label goes
			// out before the request starts.
			publishProgress(new String[] {
					mResources.getString(R.string.task_organizations) });
			if (bServerup)
				objRet = m_WSClient.GetResponse(params[1], (HashMap<String, String>) null);
			else
				objRet = "Server Problem";
			break;
		case 2:
			m_nCase = 2;
			publishProgress(new String[] { mResources.getString(R.string.task_login) });
			// From here on, params[2] is handed to GetResponse1 unchanged as a single string,
			// unlike code 4, which turns it into a map first.
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 3:
			m_nCase = 3;
			publishProgress(new String[] { mResources.getString(R.string.task_profile) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 4:
			m_nCase = 4;
			publishProgress(new String[] { mResources.getString(R.string.task_academic) });
			// Expects params[2] in the form Map.toString produces, for example {id=7, term=2};
			// dropping the first and last characters removes the braces and gives id=7, term=2. A
			// string shorter than two characters makes substring throw. The trimmed text is
			// written back into params[2].
			params[2] = params[2].substring(1, params[2].length() - 1);
			// Splitting on commas gives the pairs "id=7" and " term=2"; trim below removes the
			// space left after each comma, so the map holds id to 7 and term to 2.
			String[] keyValuePairs = params[2].split(",");
			HashMap<String, String> map = new HashMap<String, String>();
			for (String pair : keyValuePairs) {
				// A pair without =, including the single empty piece left from {}, has no entry[1]
				// and throws ArrayIndexOutOfBoundsException. A value containing = keeps only the
				// text up to the next =, so a=b=c stores a to b. A comma inside a value leaves a
				// piece without = and throws. A repeated key keeps its last value.
				String[] entry = pair.split("=");
				map.put(entry[0].trim(), entry[1].trim());
			}
			if (bServerup)
				objRet = m_WSClient.GetResponse(params[1], map);
			else
				objRet = "Server Problem";
			break;
		case 5:
			m_nCase = 5;
			publishProgress(new String[] { mResources.getString(R.string.task_feeDetails) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 6:
			m_nCase = 6;
			publishProgress(new String[] { mResources.getString(R.string.task_paymentDetails) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 7:
			m_nCase = 7;
			publishProgress(new String[] { mResources.getString(R.string.task_Feedback) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 8:
			m_nCase = 8;
			publishProgress(new String[] { mResources.getString(R.string.task_Timetable) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 9:
			m_nCase = 9;
			publishProgress(new String[] { mResources.getString(R.string.task_Event) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 10:
			m_nCase = 10;
			publishProgress(new String[] { mResources.getString(R.string.task_loginDetails) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 11:
			m_nCase = 11;
			publishProgress(new String[] { mResources.getString(R.string.task_homework) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 12:
			m_nCase = 12;
			publishProgress(new String[] { mResources.getString(R.string.task_msgs) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 13:
			m_nCase = 13;
			publishProgress(new String[] { mResources.getString(R.string.task_attendance) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 14:
			m_nCase = 14;
			publishProgress(new String[] { mResources.getString(R.string.task_notifications) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 15:
			m_nCase = 15;
			publishProgress(new String[] { mResources.getString(R.string.task_starting) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 16:
			m_nCase = 16;
			publishProgress(new String[] { mResources.getString(R.string.task_validate_otp) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 17:
			m_nCase = 17;
			publishProgress(new String[] { mResources.getString(R.string.task_submit_password) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 18:
			m_nCase = 18;
			publishProgress(new String[] { mResources.getString(R.string.task_change_password) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 19:
			m_nCase = 19;
			publishProgress(new String[] { mResources.getString(R.string.task_submit_feedback) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 20:
			m_nCase = 20;
			publishProgress(new String[] { mResources.getString(R.string.task_validate_user) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 21:
			m_nCase = 21;
			publishProgress(new String[] { mResources.getString(R.string.task_get_exams) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 22:
			m_nCase = 22;
			publishProgress(new String[] { mResources.getString(R.string.task_get_schedules) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 23:
			m_nCase = 23;
			// Shares the schedules label with code 22, so the progress text alone cannot tell
			// these two requests apart; m_nCase does.
			publishProgress(new String[] { mResources.getString(R.string.task_get_schedules) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 24:
			m_nCase = 24;
			publishProgress(new String[] { mResources.getString(R.string.task_get_users) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 25:
			m_nCase = 25;
			publishProgress(new String[] { mResources.getString(R.string.task_get_classes) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 26:
			m_nCase = 26;
			publishProgress(new String[] { mResources.getString(R.string.task_get_sections) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 27:
			m_nCase = 27;
			publishProgress(new String[] { mResources.getString(R.string.task_get_bookmarks) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 28:
			m_nCase = 28;
			publishProgress(new String[] { mResources.getString(R.string.task_add_bookmarks) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 29:
			m_nCase = 29;
			// Codes 29 to 33 all publish the same task_get_stdlist label and make the same
			// GetResponse1 call, differing only in the code kept in m_nCase.
			publishProgress(new String[] { mResources.getString(R.string.task_get_stdlist) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 30:
			m_nCase = 30;
			publishProgress(new String[] { mResources.getString(R.string.task_get_stdlist) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 31:
			m_nCase = 31;
			publishProgress(new String[] { mResources.getString(R.string.task_get_stdlist) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 32:
			m_nCase = 32;
			publishProgress(new String[] { mResources.getString(R.string.task_get_stdlist) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 33:
			m_nCase = 33;
			publishProgress(new String[] { mResources.getString(R.string.task_get_stdlist) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 34:
			m_nCase = 34;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payHist) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 35:
			m_nCase = 35;
			publishProgress(new String[] { mResources.getString(R.string.task_get_banks) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 36:
			m_nCase = 36;
			// The only code that goes through SavePayment instead of GetResponse1; it publishes
			// the task_get_payment label that codes 37 to 52 also use.
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.SavePayment(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 37:
			m_nCase = 37;
			// From here to code 52, every case is the same GetResponse1 call under the
			// task_get_payment label, so their results differ only by what params[1] and params[2]
			// carry.
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 38:
			m_nCase = 38;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 39:
			m_nCase = 39;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 40:
			m_nCase = 40;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 41:
			m_nCase = 41;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 42:
			m_nCase = 42;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 43:
			m_nCase = 43;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		case 44:
			m_nCase = 44;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 45:
			m_nCase = 45;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 46:
			m_nCase = 46;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 47:
			m_nCase = 47;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 48:
			m_nCase = 48;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 49:
			m_nCase = 49;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 50:
			m_nCase = 50;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 51:
			m_nCase = 51;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;
		case 52:
			m_nCase = 52;
			publishProgress(new String[] { mResources.getString(R.string.task_get_payment) });
			if (bServerup)
				objRet = m_WSClient.GetResponse1(params[1], params[2]);
			else
				objRet = "Server Problem";
			break;

		// Any code outside 1 to 52, including 0 and negatives, makes no request and publishes no
		// progress, so objRet stays null.
		default:
			m_nCase = 0;
			break;
		}
		// Null for an unknown code; otherwise exactly what the client call returned, passed on
		// without any check or conversion.
		return objRet;
	}
}
