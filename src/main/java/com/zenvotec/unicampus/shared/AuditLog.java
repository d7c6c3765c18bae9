package com.zenvotec.unicampus.shared;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends lines to the audit log file whose path the launcher screen hands over (its folder is
 * made at once, so that the screen can create the file). Writing never
 * fails the caller: without a path, or when the file can't be written, the line is dropped.
 */
public class AuditLog {

	private static String s_strFilePath;

	public AuditLog(Context context, String filePath) {
		s_strFilePath = filePath;
		new File(filePath).getParentFile().mkdirs();
	}

	public static synchronized void AuditLogWriter(String user, String logPath, String classInfo, String message) {
		if (s_strFilePath == null)
			return;
		String strTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
		try (FileWriter writer = new FileWriter(s_strFilePath, true)) {
			writer.write(strTime + " " + user + logPath + classInfo + message + "\n");
		} catch (Exception e) {
			// The log is best effort.
		}
	}
}
