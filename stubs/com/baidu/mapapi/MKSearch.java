// Stand-in for the map SDK's com.baidu.mapapi.MKSearch: addresses and places from Android's Geocoder, straight driving routes.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKSearch {

	/** The SDK's error code for a search that found nothing. */
	static final int ERROR_RESULT_NOT_FOUND = 100;
	private static final double EARTH_RADIUS = 6371000;

	private static int sPoiPageCapacity = 10;
	private static Geocoder sGeocoder;
	private static Context sGeocoderContext;

	private BMapManager mManager;
	private MKSearchListener mListener;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mPoiQuery;

	/** The one geocoder of the application that every search asks, so a run can set its answers (not an SDK member). */
	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sGeocoder == null || sGeocoderContext != app) {
			sGeocoder = new Geocoder(app);
			sGeocoderContext = app;
		}
		return sGeocoder;
	}

	/** POIs per page of poiSearchInCity and goToPoiPage. */
	public static void setPoiPageCapacity(int capacity) {
		sPoiPageCapacity = capacity;
	}

	public void init(BMapManager manager, MKSearchListener listener) {
		mManager = manager;
		mListener = listener;
	}

	/** Answers onGetAddrResult with the city, district and street at the point. */
	public void reverseGeocode(GeoPoint point) {
		getGeocoder(mManager.mContext).getFromLocation(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1,
				new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						MKAddrInfo info = null;
						if (!addresses.isEmpty()) {
							Address address = addresses.get(0);
							info = new MKAddrInfo();
							info.addressComponents = new MKGeocoderAddressComponent();
							String city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
							info.addressComponents.city = city != null ? city : "";
							info.addressComponents.district = address.getSubLocality() != null ? address.getSubLocality() : "";
							info.addressComponents.street = address.getThoroughfare();
						}
						final MKAddrInfo result = info;
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								mListener.onGetAddrResult(result, result != null ? 0 : ERROR_RESULT_NOT_FOUND);
							}
						});
					}

					@Override
					public void onError(String message) {
						networkFailed();
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								mListener.onGetAddrResult(null, BMapManager.ERROR_NETWORK_CONNECT);
							}
						});
					}
				});
	}

	/** Every route is a straight line, so the policy changes nothing. */
	public void setDrivingPolicy(int policy) {
	}

	/** Answers onGetDrivingRouteResult with one plan of one straight route, or null without both points. */
	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKDrivingRouteResult found = null;
		if (start != null && start.pt != null && end != null && end.pt != null) {
			MKRoute route = new MKRoute(start.pt, end.pt, distance(start.pt, end.pt));
			found = new MKDrivingRouteResult(new MKRoutePlan(route));
		}
		final MKDrivingRouteResult result = found;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetDrivingRouteResult(result, result != null ? 0 : ERROR_RESULT_NOT_FOUND);
			}
		});
	}

	/** Haversine distance in metres. */
	private static int distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	/** Answers onGetPoiResult with the first page of places named key in the city (which may be null). */
	public void poiSearchInCity(String city, String key) {
		mPoiQuery = city == null ? key : key + ", " + city;
		poiPage(1);
	}

	/** Pages count from 1, the page poiSearchInCity answers. */
	public void goToPoiPage(int page) {
		if (mPoiQuery != null) {
			poiPage(page);
		}
	}

	private void poiPage(final int page) {
		final int capacity = sPoiPageCapacity;
		getGeocoder(mManager.mContext).getFromLocationName(mPoiQuery, page * capacity, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				ArrayList<MKPoiInfo> pois = null;
				if (page > 1 || !addresses.isEmpty()) {
					pois = new ArrayList<MKPoiInfo>();
					for (int i = (page - 1) * capacity; i < Math.min(page * capacity, addresses.size()); i++) {
						Address address = addresses.get(i);
						MKPoiInfo poi = new MKPoiInfo();
						poi.name = address.getFeatureName();
						poi.address = address.getAddressLine(0);
						poi.pt = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address.getLongitude() * 1E6));
						pois.add(poi);
					}
				}
				final MKPoiResult result = pois != null ? new MKPoiResult(pois) : null;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The type argument is always 0 here, whereas the SDK passes the kind of
						// result it found.
						mListener.onGetPoiResult(result, 0, result != null ? 0 : ERROR_RESULT_NOT_FOUND);
					}
				});
			}

			@Override
			public void onError(String message) {
				networkFailed();
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onGetPoiResult(null, 0, BMapManager.ERROR_NETWORK_CONNECT);
					}
				});
			}
		});
	}

	private void networkFailed() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mManager.mGeneralListener != null) {
					mManager.mGeneralListener.onGetNetworkState(BMapManager.ERROR_NETWORK_CONNECT);
				}
			}
		});
	}
}
