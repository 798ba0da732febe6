/*
 * Lets the user pick a place, either from saved history or from a paged city POI search, and
 * returns its name and coordinates to the caller as an OK result. onCreate makes sure the shared
 * map manager and database exist, creates the history table if it is missing, and shows stored
 * history when there is any. Typing resets the page to 1 and starts a city search. The search
 * listener stores the results in poiInfo and sends a broadcast, and poiListReceiver, registered in
 * onResume and unregistered in onPause, uses it to build or refresh the list adapter.
 * isHistoryRecorder tells the click handler whether the rows are history maps or POI objects.
 */
package com.elvezo.bymetaxi.mapview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.elvezo.bymetaxi.adapter.DestinationAdapter;
import com.elvezo.bymetaxi.adapter.HistoryDestAdapter;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.databaseOperation.DBService;
import com.elvezo.bymetaxi.xList.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class DestinationActivity extends Activity implements XListView.IXListViewListener {
	public static final int CALL_STYLE_CALLING = 2001;
	public static final int CALL_SYTLE_CARPOOL = 2002;
	private static final String BROADCAST_POILIST_ACTION = "com.elvezo.byme.poilist";
	/**
	 * Table of places the user has picked; its columns are listed in volumn.
	 */
	private static final String HISTORY_DEST_TABLE_NAME = "history_test";
	private BMapApp app;
	// contain widget object used in destination layout
	private EditText destinationTextView;
	private XListView listView;
	private RelativeLayout desBackLayout;
	private RelativeLayout tipsLayout;
	private TextView titleTextView;
	private DestinationAdapter destinationAdapter;
	// handle poi search info
	private MKSearch mkSearch;
	/**
	 * Latest page of POI results, written by onGetPoiResult and read by poiListReceiver; it is a
	 * field because the result reaches the receiver only through a broadcast that carries no data.
	 */
	ArrayList<MKPoiInfo> poiInfo;
	private String destinationStr;
	private double latitude;
	private double longitude;
	/**
	 * Current result page: 1 marks a fresh search, so the receiver builds a new adapter, and above
	 * 1 marks load-more, so the existing adapter is refreshed.
	 */
	private int page = 1;
	/**
	 * Column names in the same order as the values inserted in onItemClick: name, latitude,
	 * longitude and address, all stored as strings.
	 */
	private String[] volumn = new String[] { "destination", "latitude",
			"longitude", "detail" };
	public boolean isCurrentDestination = true;
	public AutoCompleteTextView callingDestination;

	/**
	 * True while the list shows history rows (HashMap) instead of MKPoiInfo; the click handler
	 * picks its cast by this flag.
	 */
	private boolean isHistoryRecorder = false;

	TextWatcher textWatcher = new TextWatcher() {
		private CharSequence tem;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the latest text so afterTextChanged can search for it.
			tem = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reset before searching so the receiver treats the answer as a first page and
			// replaces the adapter.
			page = 1;
			mkSearch.poiSearchInCity(UserInfoBean.city, tem.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.destination);
		// 使用地图sdk前需先初始化BMapManager. BMapManager是全局的，可为多个MapView共用
		app = (BMapApp) this.getApplication();
		// The manager lives on the application object and is shared, so it is created and
		// initialised only once.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this.getApplication());
			app.mBMapMan.init(app.mStrKey, new BMapApp.MyGeneralListener());
		}

		// Must run after the manager exists, because the search is initialised with app.mBMapMan.
		initRouteService();
		if (app.db == null) {
			app.db = new DBService(this.getApplication());
		}
		boolean isTableExist = app.db.tabIsExist(HISTORY_DEST_TABLE_NAME);
		if (!isTableExist) {
			app.db.creatDB(HISTORY_DEST_TABLE_NAME, volumn);
		}
		// initHistoryData uses listView and tipsLayout, so initView has to run first.
		initView();
		initModifyType();
		initHistoryData();
	}

	private void initView() {
		destinationTextView = (EditText) findViewById(R.id.destination_edit);
		desBackLayout = (RelativeLayout) findViewById(R.id.destination_back);
		listView = (XListView) findViewById(R.id.destination_list);
		tipsLayout = (RelativeLayout) findViewById(R.id.destinaion_tips);
		titleTextView = (TextView) findViewById(R.id.destination_title_text);
		listView.setOnItemClickListener(destinationItemClickListener);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		desBackLayout.setOnClickListener(backClickListener);
		destinationTextView.addTextChangedListener(textWatcher);

	}

	/**
	 * 依据输入类型的不同，改变其相关内容。
	 */
	private void initModifyType() {
		// With no flag, this defaults to choosing a calling destination; source flags get the
		// source title and hint, destination flags the destination wording.
		int flag = getIntent().getIntExtra("flag", CallingActivity.MODIFY_FLAG_CALLING_DES);
		switch (flag) {
		case CallingActivity.MODIFY_FLAG_APPOINT_SRC:
		case CallingActivity.MODIFY_FLAG_CALLING_SRC:
			titleTextView.setText(R.string.destination_title_src);
			destinationTextView.setHint(R.string.destination_hint_src);
			break;
		case CallingActivity.MODIFY_FLAG_APPOINT_DES:
		case CallingActivity.MODIFY_FLAG_CALLING_DES:
			titleTextView.setText(R.string.destination_title_des);
			destinationTextView.setHint(R.string.destination_hint_des);
			break;
		default:
			break;
		}
	}

	/**
	 * 从数据库中获取历史数据
	 */
	private void initHistoryData() {
		ArrayList<HashMap<String, String>> historyList = app.db.findAll(
				HISTORY_DEST_TABLE_NAME, volumn);
		// When history exists, pull-to-load is turned off because no search is running to page
		// through; otherwise the tips panel is shown.
		if (historyList.size() != 0) {
			isHistoryRecorder = true;
			listView.setPullLoadEnable(false);
			HistoryDestAdapter destinationAdapter = new HistoryDestAdapter(this,
					historyList);
			listView.setAdapter(destinationAdapter);
			tipsLayout.setVisibility(View.GONE);
		} else {

			listView.setPullLoadEnable(true);
			tipsLayout.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 初始化poi搜索服务及其listener
	 */
	private void initRouteService() {
		// 设定poi的每页数目，注意此方法会影响到多次访问的MKSearch.poiSearchNearBy()、poiSearchInCity()、
		// poiSearchInbounds()
		MKSearch.setPoiPageCapacity(10);
		// Page capacity is set to 10 before the search object is created, so each goToPoiPage from
		// onLoadMore fetches ten more places.
		mkSearch = new MKSearch();

		// poi搜索用于获取关于自动补全信息的回调
		mkSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {

			}

			/**
			 * poiSearchInCity()和goToPoiPage()方法的结果回调函数
			 */
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// An error code, a null result or a null list stops the load-more spinner and
				// shows a toast, and the current list stays as it is.
				if (error != 0 || res == null || res.getAllPoi() == null) {
					listView.stopLoadMore();
					Toast.makeText(DestinationActivity.this, "请您确认地址是否正确或者检查网络配置！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				poiInfo = res.getAllPoi();
				if (poiInfo.size() == 0) {
					listView.stopLoadMore();
					Toast.makeText(DestinationActivity.this, "没有其他相关的地址信息！",
							Toast.LENGTH_SHORT).show();
				} else {
					tipsLayout.setVisibility(View.GONE);
					// The results reach poiListReceiver only through this broadcast, which is
					// received only between onResume and onPause.
					Intent intent = new Intent(BROADCAST_POILIST_ACTION);
					sendBroadcast(intent);
				}

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {

			}

			@Override
			public void onGetRGCShareUrlResult(String url, int error) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
				
			}
		});
	}

	/**
	 * 注册poi搜索结果接收的广播
	 */
	private void registerPOIBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_POILIST_ACTION);
		registerReceiver(poiListReceiver, filter);

	}

	private void intentForResult() {
		// Returns the chosen name as "des" and the coordinates in degrees as "lat" and "lng" with
		// RESULT_OK, then closes the screen.
		Intent callIntent = new Intent();
		callIntent.putExtra("des", destinationStr);
		callIntent.putExtra("lat", latitude);
		callIntent.putExtra("lng", longitude);
		callIntent.setClass(this, CallingActivity.class);
		setResult(Activity.RESULT_OK, callIntent);
		finish();

	}

	// /////////////////////////////////listeners//////////////////////////////////////
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();

		}
	};
	/**
	 * poiListReceiver 用于接收poi搜索结果的广播，加载更多时刷新已有的DestinationAdapter，
	 * 首页结果则新建DestinationAdapter
	 */
	private BroadcastReceiver poiListReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// For page > 1 (from onLoadMore), the existing adapter gets the new page. Otherwise a
			// new adapter replaces any history adapter, and isHistoryRecorder is cleared so that
			// clicks are read as MKPoiInfo.
			if (page > 1) {
				listView.stopLoadMore();
				if (destinationAdapter != null) {
					destinationAdapter.setData(poiInfo);
					destinationAdapter.notifyDataSetChanged();
				}
			} else {

				listView.setPullLoadEnable(true);
				destinationAdapter = new DestinationAdapter(
						DestinationActivity.this, poiInfo);
				listView.setAdapter(destinationAdapter);
				isHistoryRecorder = false;
			}

		}
	};
	/**
	 * 判断用户选择的地址位置是否存在，若不存在地址为非法地址。
	 * 存在地址，则返回该地址的相关信息给调用该destinationActiviyt的对象；
	 * 若在历史记录条中，则从该表中获取该条数据，并将该地址信息返回给调用该destinationActiviyt的对象
	 */
	private AdapterView.OnItemClickListener destinationItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if(!isHistoryRecorder){
				MKPoiInfo poiInfoDes = (MKPoiInfo) adapterView
						.getItemAtPosition(position);
				// A null item shows a toast and returns nothing to the caller.
				if (poiInfoDes == null) {
					Toast.makeText(DestinationActivity.this, "该地址不存在！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				destinationStr = poiInfoDes.name;
				GeoPoint geo = poiInfoDes.pt;
				String destinationAddr = poiInfoDes.address;
				// A null address is stored as an empty string so the detail column always has a
				// value.
				destinationAddr = destinationAddr == null ? "" : destinationAddr;
				// Converts E6 integer coordinates to degrees, e.g. 39915000 / 1e6 = 39.915.
				latitude = geo.getLatitudeE6() / 1e6;
				longitude = geo.getLongitudeE6() / 1e6;
				// If the name is already in history, its row is deleted before the insert below,
				// so re-picking a place does not add a second row; the loop stops at the first
				// match because the delete is keyed by name.
				String[] getDistinationStr = app.db
						.findHistoryData(HISTORY_DEST_TABLE_NAME);
				for (int i = 0; i < getDistinationStr.length; i++) {
					if (getDistinationStr[i].equals(destinationStr)) {
						app.db.delete(HISTORY_DEST_TABLE_NAME, volumn[0], destinationStr);
						break;
					}
				}

				String[] value = new String[] { destinationStr,
						String.valueOf(latitude), String.valueOf(longitude),
						destinationAddr };
				app.db.insertHistory(HISTORY_DEST_TABLE_NAME, value);
			}else{
				// History rows are string maps keyed by volumn; the coordinates are parsed back
				// from the strings written with String.valueOf.
				@SuppressWarnings("unchecked")
				HashMap<String, String> hashMap = (HashMap<String, String>) adapterView
				.getItemAtPosition(position);
				destinationStr = hashMap.get(volumn[0]);
				latitude = Double.valueOf(hashMap.get(volumn[1]));
				longitude = Double.valueOf(hashMap.get(volumn[2]));
			}

			destinationTextView.setText(destinationStr);
			intentForResult();
		}
	};

	@Override
	protected void onPause() {
		// Stops the shared map manager while paused; onResume starts it again.
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
		unregisterReceiver(poiListReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		app.mBMapMan.start();
		// Pairs with unregisterReceiver in onPause, so search results that arrive while paused are
		// not shown.
		registerPOIBroadcast();
		super.onResume();

	}

	@Override
	public void onLoadMore() {
		// Advances the page before requesting it, so the answer reaches the receiver with page > 1
		// and refreshes the current adapter.
		page++;
		mkSearch.goToPoiPage(page);

	}
}
