/*
 * Tracks the user's location and, on each non-shadow draw, derives a square around it whose
 * half-side is RADIUS metres in pixels, stored as bottom-left and top-right GeoPoints. The first
 * such draw while TaxiMapViewActivity.isDraw is false sets the flag and calls excuteGetNearBy on
 * the ZoomControlMapView; getScopeCoordinates hands out the stored corners. The list holds one
 * unmarked point and no item can be tapped.
 */
package com.elvezo.bymetaxi.mapOverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.elvezo.bymetaxi.mapview.TaxiMapViewActivity;
import com.elvezo.bymetaxi.mapview.ZoomControlMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScopeOverlay extends ItemizedOverlay<OverlayItem> {
    private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
    private OverlayItem myLocationOverlayItem;
    /**
     * Kept alongside the item so draw can project it; when null the scope calculation is skipped.
     */
    GeoPoint myGeoPoint;

    private GeoPoint newBottomLeft;
    private GeoPoint newTopRight;

    float mRadius;
    private static final int RADIUS = 3000;
    Context context;

    public ScopeOverlay(Context _context, GeoPoint myGeoPoint) {
        super(null);
        context = _context;
        updateMyGeo(myGeoPoint);
    }

    public void updateMyGeo(GeoPoint myGeoPoint) {
        this.myGeoPoint = myGeoPoint;
        if (myLocationOverlayItem != null) {
            overlayItems.remove(myLocationOverlayItem);
        }
        overlayItems.remove(myLocationOverlayItem);
        myLocationOverlayItem = new OverlayItem(myGeoPoint, null, null);
        overlayItems.add(myLocationOverlayItem);
        populate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        if (!shadow) {
            if (myGeoPoint != null) {
                Projection projection = mapView.getProjection();
                Point pt = new Point();
                projection.toPixels(myGeoPoint, pt);

                // 将代表半径的屏幕像素点转化为GeoPoint
                float circleRadius = projection.metersToEquatorPixels(RADIUS);
                // metersToEquatorPixels gives the length at the equator; dividing by cos(latitude)
                // scales it for the current latitude. At 60 degrees cos is 0.5, so 3000 metres
                // spans twice as many pixels as at the equator.
                circleRadius /= Math.cos(Math.toRadians(myGeoPoint.getLatitudeE6() / 1E6));
                // Screen y grows downward, so bottom-left adds the radius to y and top-right
                // subtracts it.
                newBottomLeft = projection.fromPixels((int) (pt.x - circleRadius), (int) (pt.y + circleRadius));
                newTopRight = projection.fromPixels((int) (pt.x + circleRadius), (int) (pt.y - circleRadius));
                // The request is sent only while the flag is false, and setting it first stops
                // later draws from sending again; the cast needs this overlay to be drawn on a
                // ZoomControlMapView.
                if (!TaxiMapViewActivity.isDraw) {
                    TaxiMapViewActivity.isDraw = true;
                    ((ZoomControlMapView) mapView).excuteGetNearBy();
                }
            }
        }

    }

    /**
     * Both values are null until draw has run with a location, and reflect the projection at the
     * most recent draw.
     */
    public HashMap<String, GeoPoint> getScopeCoordinates() {
        HashMap<String, GeoPoint> scopeCoordinates = new HashMap<String, GeoPoint>();
        scopeCoordinates.put("bl_geo", newBottomLeft);
        scopeCoordinates.put("tr_geo", newTopRight);
        return scopeCoordinates;
    }

    @Override
    protected OverlayItem createItem(int index) {

        return overlayItems.get(index);
    }

    @Override
    public int size() {
        return overlayItems.size();
    }

    @Override
    protected boolean hitTest(OverlayItem inside, Drawable marker, int hitX, int hitY) {
        return false;
    }
}
