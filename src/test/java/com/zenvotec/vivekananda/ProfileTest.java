/*
 * Opens My Account from the last home tile for a student and for a teacher and reads each profile
 * row as "key: value". For the student, the photo the screen loads is matched against the one the
 * service serves by comparing their centre pixels, and then the enlarged photo popup is opened and
 * closed.
 */
package com.zenvotec.vivekananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.CampusTestSupport;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ProfileTest extends CampusTestSupport {

	private Profile openMyAccount(String mobile, String userId) {
		// The tile's tag is checked before clicking, so a change in tile order fails here instead
		// of opening some other screen.
		Dashboard home = openHome(mobile, userId, Dashboard.class);
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		int nLast = grid.getAdapter().getCount() - 1;
		View tile = grid.getAdapter().getView(nLast, null, grid);
		assertEquals("My Account", tile.getTag());
		grid.performItemClick(tile, nLast, nLast);
		return open(Profile.class, nextStarted(home));
	}

	private static List<String> rows(Profile profile) {
		ListView list = (ListView) profile.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Key and value are joined with ": ". Values that start with a space give the double
			// space seen in the expected rows.
			rows.add(((TextView) row.findViewById(R.id.tv_key)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.tv_value)).getText());
		}
		return rows;
	}

	private static int centrePixel(Bitmap bitmap) {
		// Integer division picks the centre, so a 96 by 96 bitmap is sampled at (48, 48).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** J14: a student's and a teacher's My Account, with the photo the school keeps. */
	@Test
	public void j14_myAccount() throws Exception {
		Profile student = openMyAccount("9000000001", "STU1001");
		List<String> rows = rows(student);
		assertEquals("Name:  Asha Rao", rows.get(0));
		assertEquals("Admission No: ADM1001", rows.get(1));
		assertEquals("Class Name:  Class 5", rows.get(2));
		assertEquals("Section:  A", rows.get(3));
		assertEquals("Institution:  Vivekananda Vidyalaya", rows.get(4));

		int nServed;
		// The photo is fetched from the service directly to get the expected centre pixel. The
		// screen loads its copy asynchronously, so await polls until the view holds a bitmap with
		// the same pixel.
		try (InputStream in = new URL("http://live.school-service.example/files/photo_STU1001.jpg").openStream()) {
			nServed = centrePixel(BitmapFactory.decodeStream(in));
		}
		final CircleImageView photo = (CircleImageView) student.findViewById(R.id.imageView1);
		await(() -> {
			Drawable drawable = photo.getDrawable();
			return drawable instanceof BitmapDrawable && centrePixel(((BitmapDrawable) drawable).getBitmap()) == nServed;
		});
		photo.performClick();
		idle();
		android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View enlarged = popup.findViewById(R.id.imageView1);
		// The enlarged photo must be at least as wide as it is tall.
		assertTrue(enlarged.getWidth() >= enlarged.getHeight());
		View close = popup.findViewById(R.id.ll);
		// The close area must have a laid-out height, and clicking it dismisses the popup.
		assertTrue(close.getHeight() > 0);
		close.performClick();
		assertFalse(popup.isShowing());

		List<String> teacher = rows(openMyAccount("9000000006", "TCH2001"));
		assertEquals(List.of("Name:  Lakshmi Iyer", "Employee Id: EMP201", "Role:  Class Teacher", "Mobile No:  9000000006",
				"Email Id: lakshmi@vvv.example"), teacher);
	}
}
