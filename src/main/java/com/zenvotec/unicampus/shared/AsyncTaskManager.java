package com.zenvotec.unicampus.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Runs one KYCTask at a time behind a progress dialog that shows the task's labels, and hands the
 * finished (or cancelled) task to the listener. Back cancels the task.
 */
public class AsyncTaskManager implements DialogInterface.OnCancelListener {

	private final ITaskCompleteListener m_listener;
	private final ProgressDialog m_progressDialog;
	private TaskBase<?, ?> m_task;

	public AsyncTaskManager(Context context, ITaskCompleteListener listener) {
		m_listener = listener;
		m_progressDialog = new ProgressDialog(context);
		m_progressDialog.setIndeterminate(true);
		m_progressDialog.setCancelable(true);
		m_progressDialog.setOnCancelListener(this);
	}

	public void setupTask(KYCTask task) {
		m_task = task;
		m_progressDialog.setMessage("");
		m_progressDialog.show();
		task.setManager(this);
		task.execute(task.m_strArgs);
	}

	void onProgress(String message) {
		m_progressDialog.setMessage(message);
		if (!m_progressDialog.isShowing())
			m_progressDialog.show();
	}

	void onComplete(TaskBase<?, ?> task) {
		// The listener may start the next task, so this one is forgotten first.
		task.m_manager = null;
		m_task = null;
		m_progressDialog.dismiss();
		m_listener.onTaskComplete(task);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		TaskBase<?, ?> task = (TaskBase<?, ?>) retainTask();
		if (task == null)
			return;
		task.cancel(true);
		m_listener.onTaskComplete(task);
	}

	/**
	 * Forgets the previous task: it still finishes its request (a screen may send several in a
	 * row), but no longer reports here.
	 */
	public void resetTask() {
		retainTask();
	}

	/** Detaches the running task so that the next instance of the activity can take it over. */
	public Object retainTask() {
		TaskBase<?, ?> task = m_task;
		if (task != null)
			task.m_manager = null;
		m_task = null;
		m_progressDialog.dismiss();
		return task;
	}

	public void handleRetainedTask(Object instance) {
		if (instance instanceof TaskBase) {
			m_task = (TaskBase<?, ?>) instance;
			m_task.setManager(this);
		}
	}
}
