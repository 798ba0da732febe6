/*
 * Adds a footer row to a ListView that pages in more data. A tap on the footer, or a scroll that
 * ends idle with the footer row on screen, calls startLoadMore. That method sets mPullLoading,
 * shows the spinner and the loading hint, and calls the listener's onLoadMore. Further loads are
 * blocked until the caller answers with stopLoadMore, or until setPullLoadEnable resets the
 * footer. The view is its own scroll listener, so a later setOnScrollListener on it replaces this
 * paging.
 */
package com.elvezo.bymetaxi.xList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvezo.bymetaxi.mapview.R;

/**
 * A ListView with a load-more footer. Tapping the footer, or scrolling the list to its end, asks
 * the listener for the next page; the footer shows "loading" until stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private View mFooterView;
	private TextView mHintView;
	private ProgressBar mProgressBar;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/** Set while the user drags or flings, so a layout alone never starts a load. */
	private boolean mUserScrolled;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Not selectable, so item clicks never reach the footer and getItemAtPosition.
		addFooterView(mFooterView, null, false);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setOnScrollListener(this);
		// Paging starts disabled, so neither taps nor scrolls load anything until
		// setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Shows the footer in its normal state, or hides it (it then takes no height).
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also drops a pending-load flag, so the next tap or scroll can start a load at once even
		// if stopLoadMore never came.
		mPullLoading = false;
		mProgressBar.setVisibility(View.GONE);
		mHintView.setText(R.string.xlistview_footer_hint_normal);
		// Only the hint text is hidden; the footer row itself stays in the adapter, so getCount
		// still includes it.
		mHintView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Puts the footer back to normal once the page asked for has arrived (or failed).
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		// Both the footer tap and the idle scroll end here, so a second load can never start while
		// one is pending or while paging is off.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mProgressBar.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.xlistview_footer_hint_loading);
		// With no listener the footer still switches to loading and stays so until stopLoadMore or
		// setPullLoadEnable.
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			mUserScrolled = true;
		} else if (mUserScrolled) {
			mUserScrolled = false;
			// The footer is the last adapter position, so this holds only when the footer row is
			// at least partly visible; e.g. 10 rows plus the footer give getCount 11, and the load
			// starts when the last visible position is 10.
			if (getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
