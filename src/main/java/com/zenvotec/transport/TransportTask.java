package com.zenvotec.transport;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvotec.unicampus.shared.KYCWSClient;

/**
 * One web-service request, sent as KYCWSClient.GetResponse1 sends it: execute(url) runs it off the
 * UI thread and hands the reply, with the case number, to the context (a ResponseListner).
 */
public class TransportTask extends AsyncTask<String, Void, String> {

	private final Context m_context;
	private final int m_nCase;
	private final String m_strParams;
	private ProgressDialog m_progressDialog;

	public TransportTask(Context context, int nCase, String params) {
		m_context = context;
		m_nCase = nCase;
		m_strParams = params;
	}

	/** With true, a progress dialog shows until the reply is in. */
	public void showProgress(boolean show) {
		if (show) {
			m_progressDialog = new ProgressDialog(m_context);
			m_progressDialog.setMessage("Loading...");
			m_progressDialog.setCancelable(false);
			m_progressDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... urls) {
		return new KYCWSClient(urls[0]).GetResponse1(urls[0], m_strParams);
	}

	@Override
	protected void onPostExecute(String response) {
		if (m_progressDialog != null)
			m_progressDialog.dismiss();
		try {
			((ResponseListner) m_context).onTaskComplete(response, m_nCase);
		} catch (Exception e) {
			Log.e("TransportTask", "case " + m_nCase + ": " + e);
		}
	}
}
