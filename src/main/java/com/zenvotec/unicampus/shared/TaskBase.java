package com.zenvotec.unicampus.shared;

import android.content.res.Resources;
import android.os.AsyncTask;

/**
 * An AsyncTask that carries the arguments it runs with and reports its progress labels and its
 * end to the AsyncTaskManager it is attached to. Detached (between retainTask and
 * handleRetainedTask), it remembers its last label and whether it finished.
 */
public abstract class TaskBase<Params, Result> extends AsyncTask<Params, String, Result> {

	protected Resources mResources;
	String[] m_strArgs;
	String m_strProgress;
	boolean m_bCompleted;
	AsyncTaskManager m_manager;

	protected TaskBase(Resources resources, String[] args) {
		mResources = resources;
		m_strArgs = args;
	}

	protected TaskBase(Resources resources) {
		this(resources, null);
	}

	/** Attaches the manager; a task that already ended reports to it at once. */
	void setManager(AsyncTaskManager manager) {
		m_manager = manager;
		if (m_manager == null)
			return;
		if (m_bCompleted)
			m_manager.onComplete(this);
		else if (m_strProgress != null)
			m_manager.onProgress(m_strProgress);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		m_strProgress = values[0];
		if (m_manager != null)
			m_manager.onProgress(m_strProgress);
	}

	@Override
	protected void onPostExecute(Result result) {
		finished();
	}

	@Override
	protected void onCancelled() {
		finished();
	}

	private void finished() {
		m_bCompleted = true;
		if (m_manager != null)
			m_manager.onComplete(this);
	}
}
