/*
 * Checks the first launch. The walkthrough asks for SMS permission and pages through five screens
 * with Next, and Skip hands over to SingleLogin, which asks for the same permission. A second
 * launch in the same test goes straight to SingleLogin.
 */
package com.zenvotec.vivekananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WalkThroughTest {

	/** J1: the first launch shows five pages; Next walks them, "Got it" on the last, Skip signs in. */
	@Test
	public void j1_firstRunWalkthroughThenSignIn() {
		WalkThrough walkThrough = Robolectric.buildActivity(WalkThrough.class).setup().get();
		assertTrue(Arrays.asList(shadowOf(walkThrough).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECEIVE_SMS));
		ViewPager pager = (ViewPager) walkThrough.findViewById(R.id.viewPager);
		TextView next = (TextView) walkThrough.findViewById(R.id.tv_next);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(walkThrough.getString(R.string.txt_next), next.getText().toString());

		// Five clicks from page 0: four move to the last page (index 4) and the fifth leaves it
		// there, with the label changed to txt_got.
		for (int i = 0; i < 5; i++)
			next.performClick();
		assertEquals(4, pager.getCurrentItem());
		assertEquals(walkThrough.getString(R.string.txt_got), next.getText().toString());

		walkThrough.findViewById(R.id.tv_skip).performClick();
		Intent signIn = shadowOf(walkThrough).getNextStartedActivity();
		assertEquals(SingleLogin.class.getName(), signIn.getComponent().getClassName());
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class, signIn).setup().get();
		assertTrue(Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECEIVE_SMS));
		assertTrue(walkThrough.isFinishing());

		// The second build skips the pages and starts SingleLogin at once.
		WalkThrough later = Robolectric.buildActivity(WalkThrough.class).setup().get();
		assertEquals(SingleLogin.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}
}
