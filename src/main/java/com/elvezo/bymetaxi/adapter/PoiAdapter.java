/*
 * Lists point-of-interest search results with each row's name and address, inflated from the item
 * layout. Rows are cached by position in viewMap and reused until notifyDataSetChanged clears the
 * cache, so any data change must be followed by that call to show. setData only appends to the
 * list given at construction.
 */
package com.elvezo.bymetaxi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.MKPoiInfo;
import com.elvezo.bymetaxi.mapview.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PoiAdapter extends BaseAdapter {

	private Context context;

	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	protected LayoutInflater mInflater;

	private ArrayList<MKPoiInfo> poiInfoList;

	public PoiAdapter(Context context, ArrayList<MKPoiInfo> poiInfoList) {
		this.context = context;
		this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.poiInfoList = poiInfoList;
	}

	/**
	 * Appends every incoming result after those already held; for example, 5 held plus 3 passed
	 * gives getCount() of 8.
	 */
	public void setData(ArrayList<MKPoiInfo> poiInfoList) {
		for (int i = 0; i < poiInfoList.size(); i++) {
			this.poiInfoList.add(poiInfoList.get(i));
		}
	}

	@Override
	public int getCount() {
		// Zero rows when no list was given.
		return poiInfoList != null ? poiInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return poiInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id follows the slot rather than the item when
		// data changes.
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		viewMap.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cached row for this position if it was built since the last cache clear; convertView is
		// ignored.
		View pv = viewMap.get(position);

		if (pv == null) {
			pv = mInflater.inflate(R.layout.item, null);

			MKPoiInfo poiInfo = (MKPoiInfo) getItem(position);
			TextView poiName = (TextView) pv.findViewById(R.id.poi_name);
			TextView poiAddress = (TextView) pv.findViewById(R.id.poi_address);

			poiName.setText(poiInfo.name);
			poiAddress.setText(poiInfo.address);

			viewMap.put(position, pv);
		}

		return pv;
	}

}
