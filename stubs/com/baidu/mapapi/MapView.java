// Stand-in for the map SDK's com.baidu.mapapi.MapView: a plain background with the overlays drawn over it, Web-Mercator arithmetic.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 18;
	static final double MAX_LAT = 85.05112878;
	private static final int BACKGROUND = 0xFFEDE9E0;

	/** A view placed on the map: its bottom centre at the point's pixel plus (x, y). */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		int x;
		int y;
		int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	// The map opens over Beijing at zoom 12 until the app moves it.
	double mCenterLat = 39.915;
	double mCenterLon = 116.404;
	private int mZoom = 12;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private MKMapViewListener mMoveListener;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Runnable mMoveFinished = new Runnable() {
		@Override
		public void run() {
			if (mMoveListener != null) {
				mMoveListener.onMapMoveFinish();
			}
			invalidate();
		}
	};

	private int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragged;
	private float mPinchStart;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return mController;
	}

	/** The one projection of this view; it always follows the current centre and zoom. */
	public Projection getProjection() {
		return mProjection;
	}

	/** The live list: what it holds is drawn in order, the last on top. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint((int) Math.round(mCenterLat * 1E6), (int) Math.round(mCenterLon * 1E6));
	}

	/** Latitude between the top and bottom edges, in micro-degrees; 0 while the view has no size. */
	public int getLatitudeSpan() {
		double world = mProjection.worldSize();
		double cy = Projection.latToY(mCenterLat, world);
		double half = getHeight() / 2.0;
		return (int) Math.round((Projection.yToLat(cy - half, world) - Projection.yToLat(cy + half, world)) * 1E6);
	}

	/** Longitude between the left and right edges, in micro-degrees; 0 while the view has no size. */
	public int getLongitudeSpan() {
		return (int) Math.round(getWidth() * 360.0 / mProjection.worldSize() * 1E6);
	}

	/** This stand-in draws no zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		mMoveListener = listener;
	}

	void moveTo(double lat, double lon) {
		lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
		lon = ((lon + 180) % 360 + 360) % 360 - 180;
		if (lat == mCenterLat && lon == mCenterLon) {
			return;
		}
		mCenterLat = lat;
		mCenterLon = lon;
		mapChanged(true);
	}

	void zoomTo(int zoom) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		if (zoom == mZoom) {
			return;
		}
		mZoom = zoom;
		mapChanged(true);
	}

	private void panBy(float dx, float dy) {
		double world = mProjection.worldSize();
		double lon = Projection.xToLon(Projection.lonToX(mCenterLon, world) - dx, world);
		double lat = Projection.yToLat(Projection.latToY(mCenterLat, world) - dy, world);
		mCenterLat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
		mCenterLon = ((lon + 180) % 360 + 360) % 360 - 180;
		mapChanged(false);
	}

	/** Views on the map follow it; a settled move is reported after the current event. */
	private void mapChanged(boolean settled) {
		if (getChildCount() > 0) {
			requestLayout();
		}
		invalidate();
		if (settled) {
			mMainHandler.removeCallbacks(mMoveFinished);
			mMainHandler.post(mMoveFinished);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragged = false;
			mPinchStart = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (ev.getPointerCount() == 2) {
				mPinchStart = spread(ev);
				mDragged = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// No panning once two fingers have been down.
			if (mPinchStart != 0) {
				break;
			}
			if (!mDragged && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
				mDragged = true;
			}
			if (mDragged) {
				panBy(ev.getX() - mLastX, ev.getY() - mLastY);
				mLastX = ev.getX();
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (mPinchStart > 0 && ev.getPointerCount() == 2) {
				// Each doubling of the fingers' spread is one zoom level.
				float end = spread(ev);
				if (end > 0) {
					int levels = (int) Math.round(Math.log(end / mPinchStart) / Math.log(2));
					zoomTo(mZoom + levels);
				}
				mPinchStart = -1;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragged) {
				tap((int) ev.getX(), (int) ev.getY());
			} else if (mPinchStart == 0) {
				mapChanged(true);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragged && mPinchStart == 0) {
				mapChanged(true);
			}
			break;
		}
		return true;
	}

	private static float spread(MotionEvent ev) {
		return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
	}

	/** The top overlay that takes the tap ends it. */
	private void tap(int x, int y) {
		ArrayList<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(x, y, this)) {
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		// A copy, so an overlay may change the list while it draws.
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point pt = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = 0;
			int top = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (lp.point != null) {
					mProjection.toPixels(lp.point, pt);
				} else {
					pt.set(0, 0);
				}
				left = pt.x + lp.x;
				top = pt.y + lp.y;
				// Any other alignment puts the child's top-left corner at the point plus (x, y),
				// whereas the SDK's LayoutParams also honours its other alignment values.
				if (lp.alignment == LayoutParams.BOTTOM_CENTER) {
					left -= w / 2;
					top -= h;
				}
			}
			child.layout(left, top, left + w, top + h);
		}
	}
}
