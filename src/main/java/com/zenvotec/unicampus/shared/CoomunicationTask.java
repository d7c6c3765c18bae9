package com.zenvotec.unicampus.shared;

import android.content.Context;

import com.zenvotec.transport.TransportTask;

import java.util.HashMap;

/**
 * The bulk-SMS screen's request: a TransportTask whose parameters come as a map.
 */
public class CoomunicationTask extends TransportTask {

	public CoomunicationTask(Context context, int nCase, HashMap<String, String> params) {
		super(context, nCase, params.toString());
	}
}
