/*
 * Lists one folder at a time: fill rebuilds the row labels and the parallel m_lstFiles list in the
 * same order, and onListItemClick uses the clicked position to pick the File, refilling to descend
 * or climb, or returning the chosen file to the caller.
 */
package com.zenvotec.unicampus.filechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses external storage: folders, and the files whose extension is in "filterFileExtension".
 * Picking a file returns its path as "fileSelected" and its name as "filename".
 */
public class FileChooser extends ListActivity {

	/**
	 * Null when the caller passed no filter, in which case every file is listed.
	 */
	private List<String> m_lstExtensions;
	private final List<File> m_lstFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_lstExtensions = getIntent().getStringArrayListExtra("filterFileExtension");
		fill(Environment.getExternalStorageDirectory());
	}

	private void fill(File dir) {
		setTitle(dir.getAbsolutePath());
		List<File> dirs = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		// listFiles gives null for an unreadable folder; then only the ".." row, if any, appears.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory())
					dirs.add(child);
				else if (accepted(child.getName()))
					files.add(child);
			}
		}
		Collections.sort(dirs);
		Collections.sort(files);
		m_lstFiles.clear();
		List<String> names = new ArrayList<String>();
		// A folder without a parent, such as the filesystem root, gets no ".." row.
		if (dir.getParentFile() != null) {
			m_lstFiles.add(dir.getParentFile());
			names.add("..");
		}
		for (File d : dirs) {
			m_lstFiles.add(d);
			names.add(d.getName() + "/");
		}
		for (File f : files) {
			m_lstFiles.add(f);
			names.add(f.getName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private boolean accepted(String name) {
		if (m_lstExtensions == null)
			return true;
		for (String ext : m_lstExtensions) {
			// A case-insensitive suffix test: ".pdf" accepts "Notes.PDF".
			if (name.toLowerCase().endsWith(ext.toLowerCase()))
				return true;
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows and m_lstFiles were filled in the same order, so the position indexes both.
		File file = m_lstFiles.get(position);
		if (file.isDirectory()) {
			fill(file);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("fileSelected", file.getAbsolutePath());
		intent.putExtra("filename", file.getName());
		setResult(RESULT_OK, intent);
		finish();
	}
}
