package com.zenvotec.transport;

/**
 * Told on the UI thread of the reply to a TransportTask, with the case number it was started with.
 */
public interface ResponseListner {
	void onTaskComplete(String response, int ncase) throws Exception;
}
