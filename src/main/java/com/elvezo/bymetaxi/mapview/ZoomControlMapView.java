/*
 * Extends the Baidu MapView to keep the zoom at or above level 12, to re-center on the user's
 * position 15 seconds after the last touch release, and to ask a MapViewListener to redraw a
 * circle once a pan or zoom has settled. onTouchEvent sets isTouchUp and schedules the re-center
 * on the Timer, which exists only while the view is attached. Callers set isMovedFinish through
 * setMovedFinishState. Each dispatchDraw compares the visible corners and zoom with the last
 * stored values and calls excuteGetNearBy when a change qualifies. The context, the ScopeOverlay
 * and the listener must be set before drawing or a touch release relies on them.
 */
package com.elvezo.bymetaxi.mapview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.mapOverlay.ScopeOverlay;
import com.elvezo.bymetaxi.util.BymeUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ZoomControlMapView extends MapView {

	/**
	 * Lowest zoom accepted; a lower level shows a toast and is reset to this value.
	 */
	private static final int ZOOM_LEVEL_MIN = 12;
	private int mOldZoomLevel = -1;
	private boolean isMovedFinish = false;
	private boolean isTouchUp = false;
	private boolean isZoomChanged = false;
	/**
	 * Diagonal of the visible area in kilometres, measured once at zoom 18 and used as the base
	 * for the zoom-change check.
	 */
	private float distanceExperience = 0;
	private Context context;
	private TimerTask centerTimerTask;
	private final int CENTER_TIME = 15000;
	// Runs while the view is attached to a window.
	private Timer timer;

	private MapViewListener mMapViewListener;
	private ScopeOverlay scopeOverlay;
	private GeoPoint mOldTopRight;
	private GeoPoint mOldBottomLeft;
	private GeoPoint mOldCenter;

	// Re-centers the map on the user's position
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message code is ignored; any message re-centers on the user's position if one is
			// known.
			GeoPoint myPoint = UserInfoBean.myGeoPoint;
			if (myPoint != null) {
				getController().setCenter(myPoint);
			}
			super.handleMessage(msg);
		}
	};

	public ZoomControlMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZoomControlMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoomControlMapView(Context context) {
		super(context);
	}

	public MapViewListener getMapViewListener() {
		return mMapViewListener;
	}

	public void setMapViewListener(MapViewListener value) {
		this.mMapViewListener = value;
	}

	/**
	 * @category 设置应用Context
	 */
	public void setContext(Context value) {
		this.context = value;
	}

	/**
	 * 设置绘制层的引用
	 */
	public void setScope(ScopeOverlay value) {
		this.scopeOverlay = value;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new Timer is made on every attach because the previous one was cancelled on detach and
		// cannot be reused.
		timer = new Timer();
	}

	@Override
	protected void onDetachedFromWindow() {
		// A re-center still pending would move a map that is gone.
		timer.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (null != centerTimerTask) {
				// Dragging cancels a pending re-center so the map does not jump while the user is
				// moving it.
				centerTimerTask.cancel();
			}
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			isTouchUp = true;
			if (null != centerTimerTask) {
				centerTimerTask.cancel();
			}
			centerTimerTask = new Task();
			// Each release restarts the 15000 ms countdown, so only the last release counts.
			timer.schedule(centerTimerTask, CENTER_TIME);
		}
		return super.onTouchEvent(ev);
	}

	public void setMovedFinishState(boolean value) {
		isMovedFinish = value;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int zoomLevel = this.getZoomLevel();

		// 最小缩放级别处理
		if (zoomLevel < ZOOM_LEVEL_MIN) {
			Toast.makeText(this.context, "地图已缩到最小", Toast.LENGTH_SHORT).show();
		}
		// Level 12 itself is also re-applied, without the toast.
		if (zoomLevel <= ZOOM_LEVEL_MIN) {
			this.getController().setZoom(ZOOM_LEVEL_MIN);
		}

		if (zoomLevel >= ZOOM_LEVEL_MIN) {
			if (mOldZoomLevel == -1) {
				mOldZoomLevel = zoomLevel;
			}
			GeoPoint center = this.getMapCenter();
			// Half the latitude and longitude spans, in millionths of a degree, give the corners
			// from the center.
			int upNDown = this.getLatitudeSpan() / 2;
			int leftNRight = this.getLongitudeSpan() / 2;
			int centerLat = center.getLatitudeE6();
			int centerLng = center.getLongitudeE6();
			GeoPoint bottomLeft = new GeoPoint(centerLat - upNDown,
					centerLng - leftNRight);
			GeoPoint topRight = new GeoPoint(centerLat + upNDown,
					centerLng + leftNRight);

			// 经验距离
			if (zoomLevel == 18 && distanceExperience == 0) {
				distanceExperience = BymeUtil.distanceCalculate(bottomLeft,
						topRight) / 1000.0F;
			}
			if (mOldCenter == null) {
				mOldCenter = center;
			}

			if (mOldTopRight == null) {
				mOldTopRight = topRight;
			}

			if (mOldBottomLeft == null) {
				mOldBottomLeft = bottomLeft;
			}

			// Both branches need a touch release, isMovedFinish and a listener; the first handles
			// a pure pan at an unchanged zoom, the second handles a zoom change.
			if (isTouchUp) {
				if (isMovedFinish && mMapViewListener != null) {
					if (mOldZoomLevel == zoomLevel) {
						// Only a moved top-right corner counts as a pan, and not while a zoom
						// change is still waiting to settle.
						if ((topRight.getLatitudeE6() != mOldTopRight
								.getLatitudeE6() || topRight.getLongitudeE6() != mOldTopRight
								.getLongitudeE6()) && !isZoomChanged) {
							// geo 位移
							mOldBottomLeft = bottomLeft;
							mOldTopRight = topRight;
							mOldCenter = center;
							excuteGetNearBy();
							// 执行过后将记录变量复位
							isMovedFinish = false;
							isTouchUp = false;
						}
					}
				}
				if (isMovedFinish && mMapViewListener != null) {
					if (isZoomChanged || mOldZoomLevel != zoomLevel) {
						isZoomChanged = true;

						mOldZoomLevel = zoomLevel;
						mOldBottomLeft = bottomLeft;
						mOldTopRight = topRight;
						mOldCenter = center;

						float distance = BymeUtil.distanceCalculate(bottomLeft,
								topRight) / 1000.0F;
						// The expected diagonal doubles with each level below 18: at zoom 16
						// powerInt is 4, so with distanceExperience 1.0 km the update runs only
						// when distance falls between 3.8 and 4.2 km.
						int powerInt = (int) Math.pow(2, (18 - zoomLevel));

						// Until the drawn span matches the new zoom, isZoomChanged stays true and
						// later draws retry this check.
						if ((distance > (powerInt * (distanceExperience - 0.05)) && distance < (distanceExperience + 0.05)
								* powerInt)) {
							excuteGetNearBy();
							// 执行过后将记录变量复位
							isMovedFinish = false;
							isTouchUp = false;
							isZoomChanged = false;
						}
					}
				}
			}
		}
	}

	/**
	 * 执行附近更新
	 */
	public void excuteGetNearBy() {
		HashMap<String, GeoPoint> geos = scopeOverlay.getScopeCoordinates();
		// Only the presence of "tr_geo" is checked before calling onDrawCircle with both corners.
		if (geos.get("tr_geo") != null)
			mMapViewListener.onDrawCircle(geos.get("tr_geo"),
					geos.get("bl_geo"));
	}

	class Task extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts a message and the handler moves the map.
			handler.sendEmptyMessage(1);
		}

	}
}
