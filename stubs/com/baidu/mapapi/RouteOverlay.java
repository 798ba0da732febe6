// Stand-in for the map SDK's com.baidu.mapapi.RouteOverlay: draws a searched route as a line.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class RouteOverlay extends Overlay {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
		mPaint.setColor(0xCC2F6FD6);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(5 * activity.getResources().getDisplayMetrics().density);
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mRoute == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point from = projection.toPixels(mRoute.mStart, null);
		Point to = projection.toPixels(mRoute.mEnd, null);
		// Draws one straight segment between the route's ends, unlike the SDK, which follows the
		// route's path.
		canvas.drawLine(from.x, from.y, to.x, to.y, mPaint);
	}
}
