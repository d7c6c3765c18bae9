package com.zenvotec.unicampus.shared;

/**
 * Told on the UI thread once a task that an AsyncTaskManager runs has finished or was cancelled.
 */
public interface ITaskCompleteListener {
	void onTaskComplete(TaskBase<?, ?> task);
}
