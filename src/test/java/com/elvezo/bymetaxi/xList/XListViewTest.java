/*
 * Searches on DestinationActivity, then taps the XListView footer. The test checks that the hint
 * switches to loading at once, and that once the looper has run the screen's onLoadMore, it shows
 * a no-more-results toast and restores the hint.
 */
package com.elvezo.bymetaxi.xList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvezo.bymetaxi.mapview.DestinationActivity;
import com.elvezo.bymetaxi.mapview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	@Test
	public void footerTapAsksForTheNextPage() {
		DestinationActivity activity = Robolectric.buildActivity(DestinationActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.destination_list);
		((EditText) activity.findViewById(R.id.destination_edit)).setText("西单");
		shadowOf(Looper.getMainLooper()).idle();

		// The tap goes to the hint's parent, the footer view itself.
		TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		((View) hint.getParent()).performClick();
		// The loading text is set during the click, before the looper runs the page request.
		assertEquals("正在加载...", hint.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();

		// The screen's onLoadMore asked for page 2, found nothing more and stopped the footer.
		assertEquals("没有其他相关的地址信息！", ShadowToast.getTextOfLatestToast());
		assertEquals("查看更多", hint.getText().toString());
	}
}
