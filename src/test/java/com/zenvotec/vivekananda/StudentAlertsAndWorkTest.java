/*
 * Covers the student's content screens. These are the events grid, one event's detail and
 * slideshow with a photo saved from the gallery, and the alerts screen with the school's SMS and
 * pushed notifications and the "New" marker. They also include homework and its attachments, and
 * the feedback list with the add form whose result reloads it. The column helper reads one text
 * view from every row of a list, in adapter order.
 */
package com.zenvotec.vivekananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenvotec.CampusTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StudentAlertsAndWorkTest extends CampusTestSupport {

	private static List<String> column(ListView list, int textId) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			values.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return values;
	}

	/** J15: the school's events with their photos; one opens with its slideshow and saves a photo. */
	@Test
	public void j15_eventsAndPhotos() throws Exception {
		Events events = openTile("9000000001", "STU1001", "Events", Events.class);
		GridView grid = (GridView) events.findViewById(R.id.gridView_events);
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("Annual Sports Day", ((TextView) first.findViewById(R.id.textView1)).getText().toString());
		ImageView photo = (ImageView) first.findViewById(R.id.imageView1);
		// The grid photo loads asynchronously, so the test waits until the cell shows a decoded
		// bitmap 96 pixels wide.
		await(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96);

		first.performClick();
		Intent open = nextStarted(events);
		// The IMAGES extra lists the event's 3 photos, and the detail screen's flipper gets one
		// child for each.
		assertEquals(3, open.getStringArrayListExtra("IMAGES").size());
		ViewEvent event = open(ViewEvent.class, open);
		assertEquals("Annual Sports Day", ((TextView) event.findViewById(R.id.textView1)).getText().toString());
		assertEquals(":  R Prakash", ((TextView) event.findViewById(R.id.textView3)).getText().toString());
		assertTrue(((TextView) event.findViewById(R.id.textView7)).getText().toString().contains("Track and field"));
		ViewFlipper slides = (ViewFlipper) event.findViewById(R.id.flipper1);
		assertEquals(3, slides.getChildCount());

		// The data directory gets non-zero block counts, so any StatFs query on it during the save
		// sees free space.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		slides.performClick();
		ViewPager gallery = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.pager);
		// instantiateItem builds page 0 directly, without a layout pass, so its views can be
		// clicked.
		View page = (View) gallery.getAdapter().instantiateItem(gallery, 0);
		page.findViewById(R.id.imageView2).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The save item is run through the popup's click listener that the shadow holds, as no
		// menu is shown on screen.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_save));
		idle();
		assertEquals("Image Saved Successfully", toastText());
		// The saved file is placed under a folder named after the event title, and image0.jpg
		// matches page 0.
		File saved = new File(Environment.getExternalStorageDirectory(), "Unicampus/Annual Sports Day/image0.jpg");
		assertTrue(saved.length() > 0);
	}

	/** J16: the school's SMS and the pushed notifications are listed; opening one clears "New". */
	@Test
	public void j16_alerts() {
		// This student has no alerts, so the screen shows its quoted empty-data message.
		Messages empty = openTile("9000000004", "STU1004", "Alerts", Messages.class);
		assertEquals("\"Oops! No data found!\"", alertMessage());

		openHome("9000000001", "STU1001", Dashboard.class);
		receiveSms("VVVSCH", "School reopens on Monday.");
		// Only the SMS from the school's sender name should appear in the list, and the other
		// sender's message is left out.
		receiveSms("OTHER", "Not from the school.");
		// Starting Notifications with a MESSAGE extra records a pushed notification, which the
		// alerts screen then lists.
		Intent pushed = new Intent(empty, Notifications.class).putExtra("MESSAGE", "Fee due on 20 Dec");
		Robolectric.buildActivity(Notifications.class, pushed).setup();
		Messages alerts = Robolectric.buildActivity(Messages.class).setup().get();
		ListView sms = (ListView) alerts.findViewById(R.id.listView1);
		assertEquals(List.of("School reopens on Monday."), column(sms, R.id.tv_Body));

		// This click switches the alerts screen to its notifications list.
		click(alerts, R.id.ll_notf);
		ListView notices = (ListView) alerts.findViewById(R.id.listView2);
		assertEquals(List.of("Fee due on 20 Dec"), column(notices, R.id.tv_notification));
		View row = notices.getAdapter().getView(0, null, notices);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_NotfStatus).getVisibility());
		notices.performItemClick(row, 0, 0);
		// The row is inflated again after the click, so its status comes from the updated data.
		// The marker must now be gone.
		row = notices.getAdapter().getView(0, null, notices);
		assertEquals(View.GONE, row.findViewById(R.id.tv_NotfStatus).getVisibility());
	}

	/** J17: the class's homework, due date first; an attachment is fetched and handed to a viewer. */
	@Test
	public void j17_homework() throws Exception {
		HomeWork homework = openTile("9000000001", "STU1001", "Home Work", HomeWork.class);
		ListView list = (ListView) homework.findViewById(R.id.listView1);
		assertEquals(List.of("Plant a seed", "Read lesson 4", "Fractions worksheet"), column(list, R.id.textView2));

		// The third row has a downloadable attachment. The second row's attachment is missing on
		// the server, which leads to the toast at the end.
		list.getAdapter().getView(2, null, list).findViewById(R.id.textView2).performClick();
		ListView details = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		View attachment = null;
		// If no detail row has the key AttachmentName, attachment stays null and the click below
		// throws.
		for (int i = 0; i < details.getAdapter().getCount(); i++) {
			View row = details.getAdapter().getView(i, null, details);
			if (((TextView) row.findViewById(R.id.tv_key)).getText().toString().equals("AttachmentName"))
				attachment = row;
		}
		attachment.findViewById(R.id.tv_value).performClick();
		idle();
		Intent viewer = nextStarted(homework);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// The viewer intent points at the downloaded local file, whose content starts with the
		// homework title text.
		assertTrue(new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath())).startsWith("Fractions worksheet"));

		list.getAdapter().getView(1, null, list).findViewById(R.id.textView2).performClick();
		details = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		for (int i = 0; i < details.getAdapter().getCount(); i++) {
			View row = details.getAdapter().getView(i, null, details);
			if (((TextView) row.findViewById(R.id.tv_key)).getText().toString().equals("AttachmentName"))
				row.findViewById(R.id.tv_value).performClick();
		}
		idle();
		assertEquals("The Attachment not found", ShadowToast.getTextOfLatestToast());
	}

	/** J23 and J24: the student's feedback list; a new feedback, after the empty-field check, joins it. */
	@Test
	public void j23_j24_feedback() {
		Feedback feedback = openTile("9000000001", "STU1001", "Feedback", Feedback.class);
		ListView list = (ListView) feedback.findViewById(R.id.listView1);
		// The count before adding lets the end of the test expect exactly one more row.
		int nBefore = list.getAdapter().getCount();
		assertTrue(column(list, R.id.textView2).contains("The bus reaches our stop ten minutes late."));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("The bus reaches our stop ten minutes late.", ((TextView) details.findViewById(R.id.text_name1)).getText().toString());
		TextView ok = (TextView) details.findViewById(R.id.textView4);
		assertEquals("Ok", ok.getText().toString());
		ok.performClick();
		assertFalse(details.isShowing());

		click(feedback, R.id.add);
		Intent add = nextStarted(feedback);
		AddFeedback form = open(AddFeedback.class, add);
		type(form, R.id.editText1, "Library");
		// Only the title is filled, so the empty-field check must refuse the send.
		click(form, R.id.button1);
		assertEquals(form.getString(R.string.toast_fill_fields), toastText());
		// The text mixes digits, ':', '=' and ',' so the check below confirms it is listed exactly
		// as typed.
		type(form, R.id.editText2, "Bus 7 leaves at 3:40, stop=Agrahara gate, please wait 5 min.");
		click(form, R.id.button1);
		assertEquals("Feed Back Added Successfully.", alertMessage());
		form.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		// Both screens are driven separately here, so the form's result code is handed to the list
		// screen through the shadow, which triggers its reload.
		shadowOf(feedback).receiveResult(add, shadowOf(form).getResultCode(), null);
		idle();
		// The list view is looked up again after the reload before its rows are read.
		list = (ListView) feedback.findViewById(R.id.listView1);
		assertEquals(nBefore + 1, list.getAdapter().getCount());
		assertTrue(column(list, R.id.textView2).contains("Bus 7 leaves at 3:40, stop=Agrahara gate, please wait 5 min."));
	}
}
