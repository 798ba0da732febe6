/*
 * Supplies list rows for point-of-interest results, each showing a place's name over its address
 * in the destination_item layout. The first getView call for a position builds the row and stores
 * it in viewMap, and later calls for that position return the stored view. notifyDataSetChanged
 * empties that store before the list redraws. setData appends to the list held since construction,
 * so callers append and then call notifyDataSetChanged to see the new rows.
 */
package com.elvezo.bymetaxi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.baidu.mapapi.MKPoiInfo;
import com.elvezo.bymetaxi.mapview.R;
import com.elvezo.bymetaxi.util.BymeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class DestinationAdapter extends BaseAdapter implements Filterable {

	private Context context;

	/**
	 * Rows cached by position; each position is inflated once until notifyDataSetChanged clears
	 * the map.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	protected LayoutInflater mInflater;

	private ArrayList<MKPoiInfo> poiInfoList;

	public DestinationAdapter(Context context, ArrayList<MKPoiInfo> poiInfoList) {
		this.context = context;
		this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.poiInfoList = poiInfoList;
	}

	/**
	 * Adds each given item after those already held, in order, and does not refresh the list by
	 * itself.
	 */
	public void setData(ArrayList<MKPoiInfo> poiInfoList) {
		for (int i = 0; i < poiInfoList.size(); i++) {
			this.poiInfoList.add(poiInfoList.get(i));
		}
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return poiInfoList != null ? poiInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return poiInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the cache first makes every row rebuild from current data; otherwise a position
		// now holding a different item would keep showing the old text.
		viewMap.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; rows are looked up by position in the cache instead.
		View pv = viewMap.get(position);

		if (pv == null) {
			pv = mInflater.inflate(R.layout.destination_item, null);

			MKPoiInfo poiInfo = (MKPoiInfo) getItem(position);
			TextView destTitleTextView = (TextView) pv.findViewById(R.id.des_item_title);
			TextView destDetailTextView = (TextView) pv.findViewById(R.id.des_item_detail);

			BymeUtil.setAlpha(pv.findViewById(R.id.des_item_line));

			destTitleTextView.setText(poiInfo.name);
			destDetailTextView.setText(poiInfo.address);

			viewMap.put(position, pv);
		}

		return pv;
	}
}
