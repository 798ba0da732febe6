/*
 * Drives the appointment time dialog of CallingActivity with real touch drags. turnTo() sends one
 * gesture of small moves until a wheel shows its target, and then lets the looper settle. The test
 * checks the wheels' start position and that the text field follows the wheels before and after
 * confirm.
 */
package com.elvezo.bymetaxi.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elvezo.bymetaxi.mapview.CallingActivity;
import com.elvezo.bymetaxi.mapview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeDialogTest {

	private static void touch(WheelView wheel, long downTime, long time, int action, float y) {
		// Every event sits at x = 20 with no meta state; each one is recycled once it has been
		// dispatched.
		MotionEvent event = MotionEvent.obtain(downTime, time, action, 20, y, 0);
		wheel.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags the wheel a few pixels at a time until it shows target, then rests and lifts the finger. */
	private static void turnTo(WheelView wheel, int target, int step) {
		// All events share this down time, so the wheel sees a single gesture from down to up.
		long down = SystemClock.uptimeMillis();
		long t = down;
		float y = 100;
		touch(wheel, down, t, MotionEvent.ACTION_DOWN, y);
		// Each move comes 10 ms later and step pixels further, and the loop stops at the target or
		// after 3000 moves, for example 12000 px with a step of 4.
		for (int i = 0; i < 3000 && wheel.getCurrentItem() != target; i++) {
			t += 10;
			y += step;
			touch(wheel, down, t, MotionEvent.ACTION_MOVE, y);
		}
		// A last move 300 ms after the others, at the same y, so the lift follows a pause rather
		// than a fast move.
		touch(wheel, down, t + 300, MotionEvent.ACTION_MOVE, y);
		touch(wheel, down, t + 600, MotionEvent.ACTION_UP, y);
		// One second of looper time lets any scrolling that follows the lift finish before the
		// item is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void wheelsSetTheAppointmentTime() {
		CallingActivity activity = Robolectric.buildActivity(CallingActivity.class).setup().get();
		activity.findViewById(R.id.calling_tab_appointment).performClick();
		EditText time = (EditText) activity.findViewById(R.id.calling_appoint_get_on_time);
		time.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView day = (WheelView) dialog.findViewById(R.id.day);
		WheelView hours = (WheelView) dialog.findViewById(R.id.hour);
		WheelView mins = (WheelView) dialog.findViewById(R.id.mins);
		// The wheels open at the quarter hour of half an hour from now.
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MINUTE, 30);
		// For example, at 10:50 the time half an hour later is 11:20, so the hour wheel shows 11
		// and the minute wheel shows 20 / 15 = 1.
		assertEquals(later.get(Calendar.HOUR_OF_DAY), hours.getCurrentItem());
		assertEquals(later.get(Calendar.MINUTE) / 15, mins.getCurrentItem());

		// Dragging up turns to later items; the minute wheel is cyclic, so it always goes up.
		turnTo(day, 1, -4);
		// A negative step turns to later items, so the direction depends on which side of 9 the
		// hour starts; if the hour is already 9, the loop ends at once.
		turnTo(hours, 9, hours.getCurrentItem() < 9 ? -4 : 4);
		// Minute item 2 stands for 30 minutes, since items go in quarter hours.
		turnTo(mins, 2, -4);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// The date is zero-padded, but the hour is not, giving "9:30".
		String expected = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 9:30";
		assertEquals(expected, time.getText().toString());
		dialog.findViewById(R.id.confirm).performClick();
		// Confirming keeps the text the wheels wrote and closes the dialog.
		assertEquals(expected, time.getText().toString());
		assertFalse(dialog.isShowing());
	}
}
