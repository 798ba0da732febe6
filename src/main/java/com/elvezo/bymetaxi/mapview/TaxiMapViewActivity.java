/*
 * Runs the passenger's main map screen. It shows the user's position, nearby vacant taxis and
 * planned routes on a Baidu MapView, and moves a ride request through idle, calling and
 * driver-confirmed states. Nearly all timed work goes through one java.util.Timer: each Task only
 * posts a Message whose what is its task type, and the main-thread handler does the work, skipping
 * it once onDestroy has marked the activity destroyed. Requests go out through PoCRequestManager
 * using the static request maps in RequestDataProvider, and results come back in
 * onRequestFinished, dispatched by worker type. Ride and appointment state is shared with other
 * screens through public static flags and UserInfoBean.
 */
package com.elvezo.bymetaxi.mapview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKMapViewListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.baidu.mapapi.RouteOverlay;
import com.elvezo.bymetaxi.adapter.UpdateMessageAdapter;
import com.elvezo.bymetaxi.autoUpdate.AutoUpdateApk;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.crashReport.NetworkErrorLog;
import com.elvezo.bymetaxi.mapOverlay.CarryTaxiOverlay;
import com.elvezo.bymetaxi.mapOverlay.MyLocationFlickerOverlay;
import com.elvezo.bymetaxi.mapOverlay.MyLocationOverlay;
import com.elvezo.bymetaxi.mapOverlay.ScopeOverlay;
import com.elvezo.bymetaxi.model.ConfirmAppointModel;
import com.elvezo.bymetaxi.model.ConfirmInfoModel;
import com.elvezo.bymetaxi.model.TaxiInfoModel;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.service.PoCService;
import com.elvezo.bymetaxi.util.BymeUtil;
import com.elvezo.bymetaxi.util.FileOperation;
import com.elvezo.bymetaxi.util.ImageOperate;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The lint suppression covers the anonymous Handler fields below; the class also takes request
 * results (listener added in onResume, removed in onPause) and appointment-cancel callbacks (added
 * in onResume, removed in onDestroy).
 */
@SuppressLint("HandlerLeak")
public class TaxiMapViewActivity extends MapActivity implements
		PoCRequestManager.OnRequestFinishedListener ,AppointRecorderDetailActivity.OnAppointCancel{

	/**
	 * Dialog listing the driver's name, plate and phone once an appointment is confirmed; a new
	 * instance replaces it on each confirmation.
	 */
	private AppointDialog driverconfirmDialog;
	
	/** 定时器 */
	private Timer timer = new Timer(); 
	
	
	/** 当前活动状态：活动 */
	private static final int ACTIVITY_STATE_ACITIVE = 1001;
	
	/** 当前活动状态：销毁 */
	private static final int ACTIVITY_STATE_DESTROY =1003;
	
	/** 服务端选车超时 */
	private static final int CONFIRM_WAIT_TIME = 30 * 60 * 1000;
	
	/** 服务端定位超时 */
	private static final int LOCATE_WAIT_TIME = 3 * 60 * 1000;
	
	/** 已经叫车超时 */
	private static final int LIMITE_TIME = 30 * 1000;
	
	/** 叫车后等待选车的超时 */
	private static final int CALLING_LIMITE_TIME = 60 * 1000;
	
	/** 轮询选车信息的间隔 */
	private static final int GET_INFO_TIME = 5 * 1000;
	
	/** 定位成功消息：6 */
	private static final int LOCATION_STATUS_SUCCESS = 6;
	
	/** 定位失败消息：7 */
	private static final int LOCATION_STATUS_FAIL = 7;
	
	/* 约车超时定时任务  */
	public static HashMap<String, TimerTask> appointTaskMap = new HashMap<String, TimerTask>();
	
	/** 约车过期时间设定为2小时 */
	private static final int APPOINTMENT_EXPIRE_TIME = 1000 * 60 * 60 *2 ;
	
	/**
	 * Milliseconds taken from the appointInterval extra; it is passed as both the length and the
	 * tick interval of appointCountDownTimer, whose only work is in onFinish, and zero means no
	 * countdown is started.
	 */
	private static long  appointTimeInterval;
	
	/**  开启服务端定时任务：叫车超时 */
	private final static int TIMER_TASK_TYPE_CALLING_LIMITE_TASK = 1;
	
	/** 开启在ZoomControlMapView中重绘overlay的定时任务 */
	private final static int TIMER_TASK_TYPE_OVERLAY_TASK = 2;
	
	/** 开启MyLocationFlickerOverlay中的闪烁定时任务 */
	private final static int TIMER_TASK_TYPE_FLICKER_TASK = 3;
	
	/** 客户已经叫车下，轮询最新的选车信息 */
	private final static int TIMER_TASK_TYPE_INFO_TASK = 4;
	
	/** 开启叫车后30秒后orderdialog超时task */
	private final static int TIMER_TASK_TYPE_LIMITE_TASK = 5;
	
	/** 开启选车后,定时cancel对话框的task */
	private final static int TIMER_TASK_TYPE_CANCEL_DIALOG_TASK = 8;
	
	/** 轮询约车确认信息的task */
	private final static int TIMER_TASK_TYPE_APPOINTMENT_TASK = 9;
	
	/** 开启获取视野中空车的task */
	private final static int TIMER_TASK_TYPE_GET_NEARBY_TASK = 10;
	
	/** 约车过期task */
	private final static int TIMER_TASK_TYPE_APPOINTMENT_EXPIRE_TASK = 13;
	
	/** refresh mapOverlay 的时间 */
	private final  static int OVERLAY_OR_FLICKER_REFRESH_TIME = 500;
	
	/**
	 * Length of the slide-in and slide-out of the driver panel built in initAmination.
	 */
	private final  static int ANIMITION_TIME = 500;
	
	/** 获取车辆time */
	private final  static int GET_NEARBY_TIME = 30 * 1000;
	
	/** 用于保存定位线程Thread */
	private Thread locateThread;
	
	/** 叫车倒计时控件 */
	private RelativeLayout countDownRelativeLayout;
	
	/**
	 * Watch face inside countDownRelativeLayout; countDownTimer turns it on each tick and stops it
	 * on finish.
	 */
	private CountDownView  countDownView;
	
	/** 定时任务 ：刷新地图覆盖物 */
	private TimerTask overlayTask;
	
	/** 定时任务 ：要在MapView上闪烁的自己的位置 */
	private TimerTask flickerTask;
	
	/** 定时任务 ：叫车后获取最新的选车信息 */
	private TimerTask getInfoTask;
	
	/** 定时任务 ：叫车后系统超时提醒任务 */
	private TimerTask callingLimiteTask;
	
	/** 定时任务 :获取视野中的车辆 */
	private TimerTask getnearbyTask;
	
	/** 约车定时任务 */
	private TimerTask appointTask;
	
	/** 定时任务：超时对话框无响应时取消叫车 */
	private TimerTask limiteTask;
	
	/** 定时任务：取消dialog */
	private TimerTask dialogTask;
	
	/** taxi马上要出现的动画效果 */
	private Animation taxiShowAction = null;
	
	/** taxi马上要隐藏的动画效果 */
	private Animation taxiHiddenAction = null;
	
	/** 记录当前activity的状态 */
	private static int activityState = 0;
	
	/** mapview */
	private ZoomControlMapView mapView;
	
	/** 约车倒计时，结束时清除约车路线 */
	private AppointCountDownTimer appointCountDownTimer;
	
	/**
	 * Controller taken from mapView, used for the starting zoom and for centering on the user.
	 */
	private MapController mc;
	
	/** 搜索对象: 经纬度转换为地址 */
	private MKSearch mkSearch;
	
	/** 获取我的位置坐标的经纬值 */
	private GeoPoint myGeoPoint;
		
	/** mapview中的overlays */
	private List<Overlay> mapOverlays = null;
	
	/** 我的位置overlay */
	private MyLocationOverlay myLocationOverlay;
	
	/** 定义浮动窗口布局 */ 
    private View popView;
    
    /** 搜索半径覆盖物 */
    private ScopeOverlay scopeOverlay ;
    
    public static boolean isDraw = false;
    
    /** 记录当前的应用城市列表 */
    private String[] cityArray;
    
    /** BMapManager application */
    private BMapApp app;
    
    /**
     * Fetched once from mapView and passed to the flicker overlay on every blink.
     */
    private Projection projection;
    
    /**
     * Display density, handed to CarryTaxiOverlay and to each flicker draw.
     */
    private float screenDensity;
    
    /** 已经叫车标识 */
    public static boolean isCalling = false;
    
    /** 判断约车状态 */
    public static boolean isAppointing = false;
    
    /** 判断界面是否在 首页 */
    public static boolean isHome = true;
	
	/** locate的监听 */
	private LocationListener mLocationListener = null;
	
	/** HTTP REQUEST */
	private PoCRequestManager mRequestManager;
	
	/** 出租车覆盖物 */
	private CarryTaxiOverlay carryTaxiOverlay;
	
	/** 我的位置闪烁覆盖物 */
	private MyLocationFlickerOverlay myLocationFlickerOverlay;
	
	/** 线路规划覆盖物 */
	private RouteOverlay routeOverlay;
	
	private RouteOverlay appointRouteOverlay;
	
	/** 闪烁的画面 */
	private Drawable  myFlickerDrawable;
	
	/** 两个状态：选车未确认，已确认 */
	private static final int CONFIRM_CALLING_STATE_IDLE = 1;
	private static final int CONFIRM_CALLING_STATE_CONFIRM = 2; 
	
	private RelativeLayout myByme;
	
	private RelativeLayout settingButton;
	
	/**
	 * Left button whose meaning switches: it starts a text call while textImg is shown and
	 * recenters on the user while locateBtn is shown.
	 */
	private RelativeLayout textCallBtn;
	
	/**
	 * Its label text decides its action in callingClickListener: the text-call label opens the
	 * audio call screen, any other label asks to cancel.
	 */
	private RelativeLayout callingBtn;
	
	/** 分享菜单按钮 */
	private TextView share;
	
	/** 分享截屏视图 */
	private TextView screenShot;
	
	/** 截屏视图所在的左边布局，用于加载出现动画 */
	private RelativeLayout shareLeftRelativeLayout;
	
	/** 分享按钮，右侧布局 */
	private RelativeLayout shareRelative;
	
	/**
	 * Share entry shown once a driver is confirmed and hidden again in setIdleState.
	 */
	private RelativeLayout shareCircleBackgroudRelative;
	
	/** 新浪微博分享按钮 */
	private TextView shareWeibo;
	
	/** 微信分享按钮 */
	private TextView shareWeixin;
	
		//微信
		private IWXAPI wx;
	
	/** 已叫车状况下的 callingBtn */
	private TextView callingText;
	
	/**
	 * Label under textCallBtn, switched between the text-call and my-location strings.
	 */
	private TextView textCallTextView;
	
	private RelativeLayout locateBtn;
	
	/**
	 * Closed by dialogTask after 30,000 ms, by its own buttons, or by setConfirmState when a
	 * driver confirms while it is open.
	 */
	private Dialog cancelConfirmDialog;
	
	private TextView distanceText;
	
	private RelativeLayout routeInfo;
	
	private RelativeLayout textImg;
	
	private Button callTaxiBtn;
	
	private TextView titleText;
	
	private TextView taxiNumberTextView;
	
	/** 司机的电话 */
	private String taxiPhone;
	
	/** 司机的ID */
	private String driver_id;
	
	private TextView driver_name;
	
	private TextView driver_distance;
	
	private ImageView suggestionImage;
	
	private ImageView driverImage;
	
	private ImageView failLocateImageView;
	
	/**
	 * Phone confirmation dialog, also closed by dialogTask after 30,000 ms.
	 */
	private Dialog phoneCallDialog;
	
	private TextView locateTextView;
	
	private ProgressBar progressBar;
	
	/**
	 * Built once in initView and reused each time callingLimiteTask fires.
	 */
	private LimiteCallingDialog limiteCallingDialog;
	
	/** 出租车详细信息view */
	private RelativeLayout taxiInfo;
	
	/**
	 * Status bar for locating; hidden on success, and after a failure a tap on it starts locating
	 * again.
	 */
	private RelativeLayout locateRelativeLayout;
	
	/** 是否定位失败 */
	private boolean isLocateFail = false;
	
	/** 第一次启动定位 */
	private boolean isFirstLocation = true;
	
	/** 检测更新的标记位, 系统启动后检测一次 */
	private boolean isFirstCheckUpdate = true;
	
	/**
	 * Set by the reverse-geocode callback; false sends the out-of-range broadcast.
	 */
	private boolean inCityRange = true;
	
	/**
	 * District plus street from reverse geocoding, passed to CallingActivity as srcIM; null until
	 * the first address result.
	 */
	private String srcAddrIM;
	
	/**
	 * Set when a call starts in onNewIntent; with endCallTime, set on driver confirmation, it
	 * gives the callTime put in the screenshot bundle.
	 */
	private long startCallTime = 0;
	
	private long endCallTime = 0;
	
	/**
	 * Result of the last screenShot call, read when the Weibo or WeChat share animation ends.
	 */
	private Bundle screenShotBundle;
	
	/** 截屏音效 */
	private MediaPlayer shootMP;
	
	/** 分享截屏动画是否正在进行 */
	private boolean screenshotAnimating = false;
	
	/**
	 * One instance, restarted by startCountDown and cancelled by stopCountDown: 60,000 ms ticking
	 * every 500 ms turns the watch about 120 times, then hides it.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(CALLING_LIMITE_TIME, 500) {

		@Override
		public void onFinish() {
			countDownRelativeLayout.setVisibility(View.GONE);
			countDownView.endRolate();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			countDownView.rolate();
		}
	};
	
	/** 所在城市不在服务范围内的广播 */
	private final static String BROADCAST_CITY_OUTRANGE_ACTION = "com.elvezo.byme.cityOutRange";
	
	
	/**
	 * Only forwards to super; no request code is handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Order matters: the window feature before setContentView, the density before initMapView
	 * hands it to CarryTaxiOverlay, and initMapView before initView because the map's listener
	 * must exist before onResume registers it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityState = ACTIVITY_STATE_ACITIVE;
		// Android requires window features to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		setContentView(R.layout.main);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		screenDensity = metric.density;  
		
		mRequestManager = PoCRequestManager.from(this);
		
		cityArray = getResources().getStringArray(R.array.city);
			
		initMapView();
		
		initAmination();
		
		initView();
		
		// Starts the watcher for a first fix; location updates themselves only begin in onResume.
		checkLocationStatus();
		
		initWXSdk();
	}
	
	/**
	 * Registers the app with the WeChat SDK so that shareWxFriends can later send requests through
	 * wx.
	 */
	private void initWXSdk(){
		wx = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wx.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Picks up the result of a call or appointment made on another screen: the "response" bundle's
	 * worker type chooses the branch, and without a bundle flag stays -1 and nothing happens.
	 */
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		if(!isHome){
			setIntent(intent);
			Bundle bundle =getIntent().getBundleExtra("response");
			int flag = -1;
			if(bundle != null)
				flag = bundle.getInt("com.byme.taxi.workerType");
			switch (flag) {
			case PoCRequestManager.BYME_TAXI_WORE_TYPE_CALLING:
				// A text call shows the planned route from CallingActivity; any other call clears
				// the routes shown.
				boolean isCalling = intent.getBooleanExtra("isTextCalling", false);
				if(isCalling){
					setRoute();
				}else {
					removeRoute();
				}
				// Stored so that later nearby, cancel and feedback requests carry this call's id.
				UserInfoBean.callingId = bundle.getString("calling_id");
				setCallingState();
				// Polls the confirm state every 5,000 ms until setIdleState cancels it; the start
				// time is recorded for the screenshot's call duration.
				getInfoTask=  new Task(TIMER_TASK_TYPE_INFO_TASK);
				timer.schedule(getInfoTask, GET_INFO_TIME, GET_INFO_TIME);
				startCallTime = System.currentTimeMillis();
				break;
			case PoCRequestManager.BYME_TAXI_WORK_TYPE_CREATEAPPOINT:
				// Shows the appointment route, marks appointing and opens the plain appointment
				// dialog before the polling starts.
				setAppointRoute();
				isAppointing = true;
				new AppointDialog(this, null, R.layout.appoint_call_dialog).show();
				String appointmentId = bundle.getString("appointment_id");
				// Polling task for this id every 5,000 ms, kept in appointTaskMap so a
				// confirmation response can find and cancel it.
				appointTask = new Task(TIMER_TASK_TYPE_APPOINTMENT_TASK, appointmentId);
				appointTaskMap.put(appointmentId, appointTask);
				timer.schedule(appointTask, 5000,5000);
				// After 7,200,000 ms this expiry task stops the polling for the same id, if it is
				// still running.
				TimerTask appointExpireTask = new Task(TIMER_TASK_TYPE_APPOINTMENT_EXPIRE_TASK, appointmentId);
				timer.schedule(appointExpireTask, APPOINTMENT_EXPIRE_TIME);
				
				appointTimeInterval = intent.getLongExtra("appointInterval", 0l);
				// Any earlier countdown is cancelled so that only the latest one can clear the
				// route when it runs out.
				if(appointCountDownTimer != null)appointCountDownTimer.cancel();
				appointCountDownTimer = new AppointCountDownTimer(appointTimeInterval, appointTimeInterval);
				if(appointTimeInterval != 0l)appointCountDownTimer.start();
				break;
			}
		}
		// Reset so that the next intent is ignored until something sets isHome to false again.
		isHome = true;
	}
	
	/** 添加圆圈 */
	private void addCircleOverlay(GeoPoint myGeoPoint) {
		if (scopeOverlay == null) {
			scopeOverlay = new ScopeOverlay(TaxiMapViewActivity.this,
					myGeoPoint);
			mapOverlays.add(scopeOverlay);
			mapView.setScope(scopeOverlay);
		} else {
			scopeOverlay.updateMyGeo(myGeoPoint);
		}
	}

	/**
	 * Copies CallingActivity.route into routeOverlay after clearing both route overlays, so one
	 * route shows at a time; the distance is divided by 1000 and formatted with one decimal, so
	 * 12345 shows as 12.3.
	 */
	private void setRoute() {
		if (CallingActivity.route != null) {
			removeRoute();
			MKRoute route = CallingActivity.route;
			routeOverlay.setData(route);
			if (!mapOverlays.contains(routeOverlay)) {
				mapOverlays.add(routeOverlay);
			}
			DecimalFormat df = new DecimalFormat("#.#");			
			distanceText.setText(df.format((double) route.getDistance() / 1000));
			routeInfo.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Same as setRoute but fills appointRouteOverlay, so an appointment cancel or countdown end
	 * can take it away.
	 */
	private void setAppointRoute(){
		if(CallingActivity.route != null){
			removeRoute();
			MKRoute route = CallingActivity.route;
			appointRouteOverlay.setData(route);
			if(!mapOverlays.contains(appointRouteOverlay)){
				mapOverlays.add(appointRouteOverlay);
			}
			DecimalFormat df = new DecimalFormat("#.#");			
			distanceText.setText(df.format((double) route.getDistance() / 1000));
			routeInfo.setVisibility(View.VISIBLE);
		}
	}

	/** 清除出租车目的地路线规划 */
	private void removeRoute() {
		if (mapOverlays.contains(routeOverlay)) {
			mapOverlays.remove(routeOverlay);
		}
		if(mapOverlays.contains(appointRouteOverlay)){
			mapOverlays.remove(appointRouteOverlay);
		}
		
		routeInfo.setVisibility(View.GONE);
	}

	/** 显示定位按钮 */
	private void showLocateBtn() {
		textImg.setVisibility(View.GONE);
		locateBtn.setVisibility(View.VISIBLE);
		textCallTextView.setText(R.string.main_my_location_str);
	}
	
	/** 显示短信叫车按钮 */
	private void showTextCallBtn() {
		locateBtn.setVisibility(View.GONE);
		textImg.setVisibility(View.VISIBLE);
		textCallTextView.setText(R.string.main_text_call_str);
	}

	/** 开启中间叫车计时器 ,用于缓冲 */
	private void startCountDown() {
		countDownRelativeLayout.setVisibility(View.VISIBLE);
		showCountWatch(500, -0.5f, 0.2f);
		countDownTimer.start();
		
		
	}
	
	/** 计时器弹跳动画，幅度逐次减小直到停止 */
	private void showCountWatch(final long duration,final float fromY,final float toY) {
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, fromY,
                Animation.RELATIVE_TO_PARENT, toY);
        ta.setDuration(duration);
        ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(toY != 0){		
					if (toY >= -0.06 && toY <= 0.06) {
						showCountWatch(duration, toY, 0f);
					} else {
						showCountWatch(duration, toY,-toY*2/3);
					}
				}
			}
		});
        countDownRelativeLayout.setAnimation(ta);
	}
	
	/** 停止中间叫车计时器 ,用于缓冲 */
	private void stopCountDown() {
		countDownRelativeLayout.setVisibility(View.GONE);
		countDownView.endRolate();
		countDownTimer.cancel();
	}

	/** 检查当前的定位状态 */
	private void checkLocationStatus() {
		locateThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				long overTime = 0;
				// Elapsed time is measured only while no fix has arrived, so failure is posted
				// after about 180,000 ms with myGeoPoint still null.
				while (overTime < LOCATE_WAIT_TIME) {
					if (myGeoPoint == null) {
						try {
							overTime = System.currentTimeMillis() - currentTime;
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(LOCATION_STATUS_SUCCESS);
						return;
					}
				}
				handler.sendEmptyMessage(LOCATION_STATUS_FAIL);
			}
		});
		
		locateThread.start();
	}
	
	/**
	 * The show animation slides the driver panel down from one own-height above; the hide
	 * animation slides it up by the same amount.
	 */
	private void initAmination(){
		taxiShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
		taxiShowAction.setDuration(ANIMITION_TIME);
		
		taxiHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
		taxiHiddenAction.setDuration(ANIMITION_TIME);
	}

	/**
	 * Creates the map manager once for the whole application, and initMapActivity must run before
	 * the MapView is looked up and used.
	 */
	private void initMapView() {
		  app = (BMapApp) this.getApplication();
	        if (app.mBMapMan == null) {
		    	  app.mBMapMan = new BMapManager(getApplication());
				  app.mBMapMan.init(app.mStrKey, new BMapApp.MyGeneralListener());
	        }
	        super.initMapActivity(app.mBMapMan);
		
	      mapView = (ZoomControlMapView) findViewById(R.id.bmapsView);
	      mapView.setContext(this);
	      projection = mapView.getProjection();
	      mc = mapView.getController();		
	      mapView.setBuiltInZoomControls(false);
	      mapOverlays = mapView.getOverlays();
	      // Builds the location listener now so onResume has one to register; the map starts at
	      // zoom level 18.
	      myLocation();
	      mc.setZoom(18);
	      mapView.setMapViewListener(mapViewListener);
	      MKMapViewListener mkMapViewListener = new MKMapViewListener() {
			
			// Only after the first fix does a finished map move set the map view's moved-finish
			// state.
			@Override
			public void onMapMoveFinish() {
				if(!isFirstLocation){
					mapView.setMovedFinishState(true);
				}
			}
			
		};
	      mapView.regMapViewListener(app.mBMapMan, mkMapViewListener);
	      /** 获取 layout.xml 自定义view*/
	      popView = View.inflate(this, R.layout.paopao, null);
	      carryTaxiOverlay = new CarryTaxiOverlay(null, null, this, screenDensity);
	      mapOverlays.add(carryTaxiOverlay);
	      
	      // popView is then added to the map offset upward by the taxi drawable's height so the
	      // bubble sits above the marker, and stays hidden until a taxi gains focus.
	      carryTaxiOverlay.setOnFocusChangeListener(onFocusChangeListener);
	      // 将布局文件添加到弹出层
	      mapView.addView(
	              popView,
	              new MapView.LayoutParams(
	                      MapView.LayoutParams.WRAP_CONTENT,
	                      MapView.LayoutParams.WRAP_CONTENT,
	                      null, 0,-getResources().getDrawable(R.drawable.taxi).getIntrinsicHeight(),
	                      MapView.LayoutParams.BOTTOM_CENTER)
	      );
	      
	        // 隐藏弹出层
	      popView.setVisibility(View.GONE);
	      // Both route overlays are built empty here and only enter mapOverlays when a route is
	      // set.
	      initSearch();
	      routeOverlay = new RouteOverlay(this, mapView);
	      appointRouteOverlay = new RouteOverlay(this, mapView);
	}
	
	/* 初始化搜索*/
	private void initSearch() {
		mkSearch = new MKSearch();
        mkSearch.init(app.mBMapMan, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
				
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int error) {
				
			}
			
			@Override
			public void onGetRGCShareUrlResult(String url, int error) {
				
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error) {
				
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
				
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {
				
			}
			
			/**
			 * 坐标转换地址的回调函数
			 */
			@Override
			public void onGetAddrResult(MKAddrInfo res, int type) {
		        // A non-zero type means no address; a toast is shown and srcAddrIM and the city
		        // keep their earlier values.
		        if (type != 0) {
		        	Toast.makeText(TaxiMapViewActivity.this, "没有相关地址信息", Toast.LENGTH_SHORT).show();
		            return;
		        }
		        // The address passed on to a text call is the district with the street appended
		        // when there is one.
		        MKGeocoderAddressComponent mkgdc = res.addressComponents;
		        srcAddrIM = mkgdc.district;
		        if(mkgdc.street!=null){
		        	srcAddrIM += mkgdc.street;
		        }
		        String city = mkgdc.city;
		        UserInfoBean.city = city;
		        // Starts from false and becomes true only on an exact match; no match sends the
		        // broadcast that cityoutRangeReceiver turns into a dialog while the screen is
		        // resumed.
		        inCityRange = false;
		        for(String cityItem:cityArray){
		        	if(city.trim().equals(cityItem)){
		        		inCityRange = true;
		        		break;
		        	}
		        }
		        if(!inCityRange){
		        	Intent intent = new Intent(BROADCAST_CITY_OUTRANGE_ACTION);
					sendBroadcast(intent);
		        }
		        
			}
			
		});
	}

	/**
	 * Binds the views and their click listeners; the limit dialog is built here once and then
	 * reused.
	 */
	private void initView() {
		
		shareCircleBackgroudRelative = (RelativeLayout) findViewById(R.id.share_circle);
		
		countDownRelativeLayout = (RelativeLayout) findViewById(R.id.main_countdown_watch);
		
		countDownView = (CountDownView) findViewById(R.id.countdown__watch_view);
		
		callTaxiBtn = (Button) findViewById(R.id.main_call_taxi);
	
		titleText = (TextView) findViewById(R.id.main_title_map);

		settingButton = (RelativeLayout) findViewById(R.id.main_setting);
		
		taxiInfo = (RelativeLayout) findViewById(R.id.main_taxi_info);
		
		taxiNumberTextView = (TextView) findViewById(R.id.main_taxi_info_number);
		
		locateRelativeLayout = (RelativeLayout) findViewById(R.id.main_location_status);
		
		progressBar = (ProgressBar) findViewById(R.id.location_progress);
		
		locateTextView = (TextView)  findViewById(R.id.main_location_status_text);
		
		failLocateImageView = (ImageView)  findViewById(R.id.main_location_fail_icon);

		driver_name = (TextView) findViewById(R.id.main_driver_name);
		
		driver_distance = (TextView) findViewById(R.id.main_driver_distance);
		
		driverImage =  (ImageView) findViewById(R.id.main_taxi_portrait);
		
		callingBtn = (RelativeLayout) findViewById(R.id.main_navigation_calling_btn);

		callingText = (TextView) findViewById(R.id.main_navigation_calling_text);

		myByme = (RelativeLayout) findViewById(R.id.main_my_byme);
		
		textCallBtn = (RelativeLayout) findViewById(R.id.main_text_call_btn);
		
		locateBtn = (RelativeLayout) findViewById(R.id.main_locate);
		
		routeInfo = (RelativeLayout) findViewById(R.id.main_route_info);
		
		distanceText = (TextView) findViewById(R.id.main_distance);
		
		textImg = (RelativeLayout) findViewById(R.id.main_text_call_img);
		
		textCallTextView = (TextView) findViewById(R.id.main_text_call_text);
		
		suggestionImage = (ImageView)  findViewById(R.id.main_call_taxi_suggestion);
		
		share = (TextView) findViewById(R.id.share);
		
		screenShot = (TextView) findViewById(R.id.screenshot);
		
		shareLeftRelativeLayout = (RelativeLayout) findViewById(R.id.share_left_relative);
		
		shareRelative = (RelativeLayout) findViewById(R.id.share_relative);
		
		shareWeibo = (TextView) findViewById(R.id.weibo);
		
		shareWeixin = (TextView) findViewById(R.id.weixin);
		
		shareWeibo.setOnClickListener(shareClickListener);
		
		shareWeixin.setOnClickListener(shareClickListener);
		share.setOnClickListener(shareClickListener);
		myByme.setOnClickListener(myBymeClickListener);
		locateRelativeLayout.setOnClickListener(locateStatusClickListener);
		settingButton.setOnClickListener(setClickListener);
		callingBtn.setOnClickListener(callingClickListener);
		callTaxiBtn.setOnClickListener(callTaxiClickListener);
		textCallBtn.setOnClickListener(textCallClickListener);
		myFlickerDrawable = getResources().getDrawable(R.drawable.my_flicker);
		limiteCallingDialog = new LimiteCallingDialog(this, R.style.CallingDialog);
	}
	/**
	 * 创建定位监听，更新我的位置
	 */
	public void myLocation() {
		mLocationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					UserInfoBean.latitude = location.getLatitude();
					UserInfoBean.longitude = location.getLongitude();
					myGeoPoint = new GeoPoint(
							(int) (UserInfoBean.latitude * 1E6),
							(int) (UserInfoBean.longitude * 1E6));
					UserInfoBean.myGeoPoint = myGeoPoint;
					addCircleOverlay(myGeoPoint);
					// On the first fix only: the address is looked up, the location overlay is
					// added, the 500 ms redraw task starts and the map centres on the user; later
					// fixes only move the overlay.
					if (isFirstLocation) {
						isFirstLocation = false;
						//反向编码，得到地址信息
						mkSearch.reverseGeocode(myGeoPoint);
						addMyLocationOverlay(myGeoPoint);
						overlayTask = new Task(TIMER_TASK_TYPE_OVERLAY_TASK);
						timer.schedule(overlayTask,OVERLAY_OR_FLICKER_REFRESH_TIME, OVERLAY_OR_FLICKER_REFRESH_TIME);
						mc.setCenter(myGeoPoint);
					} else {
						updateMyLocationOverlay(myGeoPoint);
					}
				}
			}
		};
		
	}

	/**
	 * Inserted at index 0, ahead of every other overlay in the list.
	 */
	private void addMyLocationOverlay(GeoPoint myGeoPoint) {
		myLocationOverlay = new MyLocationOverlay(myGeoPoint,this);
		mapOverlays.add(0,myLocationOverlay);
	}
	
	/**
	 * Does nothing before addMyLocationOverlay has run on the first fix.
	 */
	private void updateMyLocationOverlay(GeoPoint myGeoPoint) {
		if (myLocationOverlay != null) {
			myLocationOverlay.update(myGeoPoint);
		}
	}
		
	/**
	 * Returns null when the preview view is missing or already showing; otherwise it hides the
	 * share panel, plays the shutter sound, saves the full window capture to a file and returns a
	 * 240x400 copy with the file name and call duration.
	 */
	private Bundle screenShot(TextView screenshot){
		Bundle bundle = null;
		if(screenshot  == null || screenshot.isShown())return bundle ;
		shareRelative.setVisibility(View.GONE);
		shootSound();
		
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		String filename = FileOperation.saveBitmap2File(TaxiMapViewActivity.this,bitmap);
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 240, 400, true);
		bundle = new Bundle();
		bundle.putParcelable("image", newBitmap);
		bundle.putString("filename", filename);
		// The cast applies to the difference before dividing, so a start at 10,000 ms and an end
		// at 85,000 ms gives 75 seconds.
		bundle.putInt("callTime", (int)(endCallTime - startCallTime)/1000);
		BitmapDrawable bg = new BitmapDrawable(bitmap);
		screenshot.setBackgroundDrawable(bg);
		screenshot.setVisibility(View.VISIBLE);
		
		return bundle;
	}
	
	/**
	 * Plays only when the notification volume is not zero; the player is created once, reused for
	 * later shots and released in onDestroy.
	 */
	public void shootSound() {
        AudioManager meng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = meng.getStreamVolume( AudioManager.STREAM_NOTIFICATION);
        if (volume != 0)
        {
                if (shootMP == null)
                        shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                if (shootMP != null)
                    shootMP.start();
        }
	}

	/**
	 * Opens the feedback screen with the current call id, driver id and the reason code that
	 * setIdleState received.
	 */
	private void sendFeedbackInfo(int cancel_type) {
		Intent intent = new Intent();
		intent.setClass(this, FeedBackActivity.class);
		intent.putExtra("callingId", UserInfoBean.callingId);
		intent.putExtra("driverId", driver_id);
		intent.putExtra("cancelType", cancel_type);
		startActivity(intent);
	}
	
	/** 向用户确认是否取消叫车 */
	private void confirmCancel(){
				String message = "是否确认取消呼叫！";
				String title = "取消呼叫";
				if(taxiInfo.isShown()){
					message = "是否确认结束打车！";
					title = "结束打车";
				}
				cancelConfirmDialog = new AlertDialog.Builder(
						TaxiMapViewActivity.this)
						.setTitle(title)
						.setMessage(message)
						//按返回键取消Dialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							// Closing the dialog with the back key also drops its auto-close task.
							@Override
							public void onCancel(DialogInterface dialog) {
								if(dialogTask != null){
									dialogTask.cancel();
								}
							}
						})
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										setIdleState(FeedBackActivity.CANCEL_REASON_USER);
										dialog.cancel();
									}
									
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).create();
				cancelConfirmDialog.show();
				if(dialogTask != null){
					dialogTask.cancel();
				}
				dialogTask = new Task(TIMER_TASK_TYPE_CANCEL_DIALOG_TASK);
				timer.schedule(dialogTask, LIMITE_TIME);
	}
	
	// 显示司机等信息
	private void showTaxiInfo(final String url) {
		setConfirmState();
		taxiInfo.startAnimation(taxiShowAction);
		taxiInfo.setVisibility(View.VISIBLE);
		suggestionImage.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap driver_avatar = ImageOperate.loadBitmapFromUrl(url);
				Message msg = new Message();
				msg.obj = driver_avatar;
				avatarHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/** 隐藏taxi info 界面 */
	private void hiddenTaxiInfo(int cancelType){
		taxiInfo.startAnimation(taxiHiddenAction);
		taxiInfo.setVisibility(View.GONE);
		suggestionImage.setVisibility(View.GONE);
		sendFeedbackInfo(cancelType);
	}
	
	/** 设置空闲状态 */
	private void setIdleState(final int cancelTaxiType){
		showTextCallBtn();
		removeRoute();
		
		isCalling = false;
		stopCountDown();
		if(taxiInfo.isShown()){
			shareRelative.setVisibility(View.GONE);
			shareCircleBackgroudRelative.setVisibility(View.GONE);
			screenShot.setVisibility(View.GONE);
			hiddenTaxiInfo(cancelTaxiType);
			if(getInfoTask != null){
				getInfoTask.cancel();
			}
		}
		
		if(limiteTask != null){
			limiteTask.cancel();
		}
		if(flickerTask != null){
			flickerTask.cancel();
			myLocationFlickerOverlay.stopFlicker();
		}
		if(getInfoTask != null){
			getInfoTask.cancel();
		}
		if(callingLimiteTask != null){
			callingLimiteTask.cancel();
		}
		callingText.setText(R.string.main_calling_by_text_str);
		titleText.setText(R.string.title);
		callingBtn.setBackgroundResource(R.drawable.navigation_calling_style);
		callCancelTaxi();
	}
	
	/** 设置确认选车状态 */
	private void setConfirmState(){
		endCallTime = System.currentTimeMillis();
		routeInfo.setVisibility(View.GONE);
		if(callingLimiteTask != null)callingLimiteTask.cancel();
		stopCountDown();
		callingLimiteTask = new Task(TIMER_TASK_TYPE_CALLING_LIMITE_TASK);
		timer.schedule(callingLimiteTask, CONFIRM_WAIT_TIME);
		callingText.setText(R.string.main_finish_calling_str);
		titleText.setText(R.string.calling_taxi);
		if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
			cancelConfirmDialog.cancel();
		}
	}
	
	/** 设置叫车 状态 */
	private void setCallingState(){
		showLocateBtn();
		startCountDown();
		isCalling = true;

		if (flickerTask != null) {
			flickerTask.cancel();
			myLocationFlickerOverlay.stopFlicker();
		}
		if (callingLimiteTask != null) {
			callingLimiteTask.cancel();
		}
		flickerTask = new Task(TIMER_TASK_TYPE_FLICKER_TASK);
		timer.schedule(flickerTask, OVERLAY_OR_FLICKER_REFRESH_TIME, OVERLAY_OR_FLICKER_REFRESH_TIME);

		callingLimiteTask = new Task(TIMER_TASK_TYPE_CALLING_LIMITE_TASK);
		timer.schedule(callingLimiteTask, CALLING_LIMITE_TIME);

		callingText.setText(R.string.main_cancel_calling_str);
		titleText.setText(R.string.calling_taxi);
		callingBtn.setBackgroundResource(R.drawable.cancel_calling_btn_background);
	}
	
	/**
	 * Re-sends the call request for the current phone number; LimiteCallingDialog's proceed button
	 * uses it.
	 */
	public  void repeatCallTaxi(){
		RequestDataProvider.repeatRequestMap.put("phone_num",
				UserInfoBean.phoneNumber);
		mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORE_TYPE_REPEAT);
	}
	
	/** 获取周围所有的接车信息 */
	public  void getAllInfo(GeoPoint trGeoPoint, GeoPoint blGeoPoint) {
		if(taxiInfo.isShown()){
			return ;
		}
		double trLat = trGeoPoint.getLatitudeE6() / 1E6;
		double trLong = trGeoPoint.getLongitudeE6() / 1E6;

		double blLat = blGeoPoint.getLatitudeE6() / 1E6;
		double blLong = blGeoPoint.getLongitudeE6() / 1E6;
		RequestDataProvider.nearbyRequestMap.put("phone_num",
				UserInfoBean.phoneNumber);
		RequestDataProvider.nearbyRequestMap.put("tr_lat",
				String.valueOf(trLat));
		RequestDataProvider.nearbyRequestMap.put("tr_lng",
				String.valueOf(trLong));
		RequestDataProvider.nearbyRequestMap.put("bl_lat",
				String.valueOf(blLat));
		RequestDataProvider.nearbyRequestMap.put("bl_lng",
				String.valueOf(blLong));

		RequestDataProvider.nearbyRequestMap.put("calling_id",
				UserInfoBean.callingId);
		mRequestManager
				.netServiceMethod(PoCRequestManager.BYME_TAXI_WORE_TYPE_NEARBY);
		 
	}
	
	/** 记录拨打司机电话 */
	public void phoneCallAnalysis(){
		RequestDataProvider.phoneCallRequestMap.put("phone_number",
				UserInfoBean.phoneNumber);
		RequestDataProvider.phoneCallRequestMap.put("driver_id",
				driver_id);
		mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_PHONECALL);
	}
	
	/**
	 * Only the phone number goes in the shared map; the appointment id is passed with the request
	 * type.
	 */
	public void getConfirmAppointmentInfo(String appointmentId){
		RequestDataProvider.getPointCommitInfoRequestMap.put("phone_num",
				UserInfoBean.phoneNumber);
		mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_DRIVERINFO_APPOINT,appointmentId);
	}
	
	/** 周期性的获取最新的selectTaxi的信息 */
	public void getConfirmStateInfo() {
		RequestDataProvider.confirmRequestMap.put("phone_num",
				UserInfoBean.phoneNumber);
		RequestDataProvider.confirmRequestMap.put("lat",
				String.valueOf(UserInfoBean.latitude));
		RequestDataProvider.confirmRequestMap.put("long",
				String.valueOf(UserInfoBean.longitude));
		mRequestManager
				.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_CONFIRM);
	}
	
	/** 取消已经叫车 */
	public void callCancelTaxi() {
		System.out.println(UserInfoBean.callingId);
		if(!UserInfoBean.callingId.equals("0")){
			RequestDataProvider.cancelRequestMap.put("phone_num",
					UserInfoBean.phoneNumber);
			mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORE_TYPE_CANCEL);
		}
		return;
	}
	
	/** 返回键确认退出：延迟取消叫车并停止后台服务 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    			if(!isFinishing()){
    				new AlertDialog.Builder(this).setTitle("退出系统")
    				.setMessage("请确认是否退出")
    				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    					}
    				})
    				.setPositiveButton("确认",
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog,
    									int whichButton) {
    								
    								new Thread(new Runnable() {
    									@Override
    									public void run() {
    										try {
												Thread.sleep(10000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
    										callCancelTaxi();
    									}
    								}).start();
    									
    								Intent intent = new Intent(TaxiMapViewActivity.this,PoCService.class);
    								stopService(intent);
    								finish();
    							}
    							
    						}).show();
    			}
    	}
    	return false;
    }

	private void taxiPhone(String phoneNum) {
		showPhoneCallDialog(phoneNum);
	}
	
	// 显示确认信息
	private void showPhoneCallDialog(final String phoneNum) {
		String message = "是否确认呼叫" + phoneNum + "!";
		phoneCallDialog = new AlertDialog.Builder(TaxiMapViewActivity.this)
				.setTitle("打电话")
				.setMessage(message)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if(dialogTask != null){
							dialogTask.cancel();
						}
					}
				})
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								phoneCallAnalysis();
								
								Intent intent = new Intent();
								intent.setAction("android.intent.action.CALL");
								intent.setData(Uri.parse("tel:" + phoneNum));
								startActivity(intent);
								
								dialog.cancel();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).create();
		phoneCallDialog.show();
		dialogTask = new Task(TIMER_TASK_TYPE_CANCEL_DIALOG_TASK);
		timer.schedule(dialogTask, LIMITE_TIME);
	}
	
	/**
	 * resultCode -1 is a failure: the error type goes to NetworkErrorLog, type 5 clears the taxi
	 * markers by passing a null list, and a missing payload shows a server-error toast.
	 */
	@Override
	public void onRequestFinished(int resultCode, Bundle payload) {
		if(resultCode == -1){
			if(payload != null){
				int errorType = payload.getInt("com.byme.taxi.extras.error", -1);
				//检查网络错误情况
				NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorType);
				if(errorType == 5){
					ArrayList<TaxiInfoModel> taxiInfoArray = null;
					carryTaxiOverlay.update(taxiInfoArray);
				}
			}else{
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		}else{
			int flag = payload.getInt("com.byme.taxi.workerType");
			switch (flag) {
			/** 获取附近空车状态 */
			case PoCRequestManager.BYME_TAXI_WORE_TYPE_NEARBY:
				// Fresh vacant taxis replace the markers, and any open bubble is closed since its
				// taxi may be gone.
				ArrayList<TaxiInfoModel> taxiInfoArray = payload
						.getParcelableArrayList("com.elvezo.taxi.nearby.extra.taxis");
				if(popView.isShown()){
					popView.setVisibility(View.GONE);
				}
				carryTaxiOverlay.update(taxiInfoArray);
				break;
			/** 已经选车状态 */
			case PoCRequestManager.BYME_TAXI_WORK_TYPE_CONFIRM:
				// With state 2 and coordinates present, the panel is filled only the first time,
				// while the distance and the taxi marker are refreshed on every poll; empty
				// coordinates change nothing.
				ConfirmInfoModel confirm = payload.getParcelable("com.elvezo.taxi.nearby.extra.confirm");
				int state = payload.getInt("state");
				if (state == CONFIRM_CALLING_STATE_CONFIRM) {
					if(confirm.latitude.equals("") && confirm.longitude.equals("") ){
						
					}else{
						GeoPoint driverGeoPoint = new GeoPoint((int)(Double.valueOf(confirm.latitude) * 1E6) , (int) (Double.valueOf(confirm.longitude) * 1E6));
						if(!taxiInfo.isShown()){
							taxiNumberTextView.setText(confirm.license_number);
							driver_name.setText(confirm.driver_name);
							taxiPhone = confirm.phone_number;
							driver_id = confirm.driver_id;
							showTaxiInfo(confirm.driver_avatar);
							shareCircleBackgroudRelative.setVisibility(View.VISIBLE);
						}
						if(driverGeoPoint != null && myGeoPoint != null){
							// The distance from BymeUtil is cut to an integer before display.
							driver_distance.setText(String.valueOf((int)BymeUtil.distanceCalculate(myGeoPoint,driverGeoPoint)));
						}
						carryTaxiOverlay.update(confirm);
					}
				}else if(state == CONFIRM_CALLING_STATE_IDLE){
					/** 如果已经选车成功，则返回空闲状态*/
					if(taxiInfo.isShown()){
						// A state 1 reply while the driver panel is shown means the ride ended on
						// the driver side, so the screen returns to idle with the taxi reason.
						setIdleState(FeedBackActivity.CANCEL_REASON_TAXI);
					}
				}
				break;
				// Resets callingId only when no new call started after the cancel was sent.
				case PoCRequestManager.BYME_TAXI_WORE_TYPE_CANCEL:
					if(!isCalling){
						UserInfoBean.callingId = "0";
					}
				break;
				
				/** 约车成功 */
				case PoCRequestManager.BYME_TAXI_WORK_TYPE_DRIVERINFO_APPOINT:
					// The dialog rows follow the order name, plate, phone; the polling task for
					// that appointment is then cancelled and removed, and isAppointing clears once
					// none remain.
					ConfirmAppointModel confirmModel = payload.getParcelable("com.elvezo.taxi.appointment.extra.confirm");
					if(confirmModel != null){
						
						ArrayList<String> driverInfo = new ArrayList<String>();
						driverInfo.add(confirmModel.driver_name);
						driverInfo.add(confirmModel.license_number);
						driverInfo.add(confirmModel.phone_number);
						driverconfirmDialog = new AppointDialog(this, driverInfo, R.layout.appoint_success_dialog);
						driverconfirmDialog.show();
						
						TimerTask task = appointTaskMap.get(confirmModel.appointment_id);
						if(task != null){
							task.cancel();
							appointTaskMap.remove(confirmModel.appointment_id);
							if(appointTaskMap.size() == 0){
								isAppointing = false;
							}
						}
					}
					
				break;
				
				case PoCRequestManager.BYME_TAXI_WORK_TYPE_GETVERSION:
					int Code = BymeUtil.getVersionCode(getApplicationContext());
					int serviceCode = payload.getInt("code");
					String newVersionName = payload.getString("version");
					String url = payload.getString("url");
					String updateMessages = payload.getString("updateMessage");
					
					// No url means no update dialog; isIgnoreResume is false when the server code
					// is 0 or at most one ahead, so local 12 with server 13 gives false and server
					// 15 gives true.
					if (url != null) {
						boolean isIgnoreResume = false;
						if(serviceCode == 0 || serviceCode-Code <=1){
							isIgnoreResume = false;
						}else{
							isIgnoreResume = true;
						}
						// Each line of the update message becomes one row of the list in the
						// dialog.
						List<String> list = Arrays.asList(updateMessages.split("\n"));
						doNewVersionUpdate(newVersionName,
								url,list,isIgnoreResume);
					}
					break;
			}
		}
	}

	/** 更新 */
	private void doNewVersionUpdate(String newVerName, final String url,List<String> items,final boolean isIgnoreResume) {
		View view = LayoutInflater.from(TaxiMapViewActivity.this).inflate(R.layout.update_listview, null);
		ListView list = (ListView)view.findViewById(R.id.container);
		list.setAdapter(new UpdateMessageAdapter(this, items));
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("检测到可用的新版本" + newVerName)
				.setView(view)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						
					}
				})
				.setPositiveButton("马上升级",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								FileOperation fo = new FileOperation();
								fo.deleteDirs();
								new AutoUpdateApk(getApplicationContext(),url,isIgnoreResume);
								dialog.cancel();
							}
						})
				.setNegativeButton("稍后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Shown when the out-of-range broadcast arrives; it only informs and has one closing button.
	 */
	private void cityOutRange(){
		String message = "我们暂时不支持您所在的地区\n敬请期待！";
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton("确认",new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
		}
	
	/**
	 * Called on every onResume and paired with the unregister in onPause, so the receiver is
	 * registered only while the screen is resumed.
	 */
	private void registerBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_CITY_OUTRANGE_ACTION);
		registerReceiver(cityoutRangeReceiver, filter);
	}
	
	/**
	 * Stops location updates and the map manager, detaches this listener so results that arrive
	 * while paused are not handled here, stops nearby polling and unregisters the receiver.
	 */
	@Override
	protected void onPause() {
		if (app.mBMapMan != null) {
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			app.mBMapMan.stop();
		}
		mRequestManager.removeOnRequestFinishedListener(this);
		if (getnearbyTask != null) {
			getnearbyTask.cancel();
		}
		unregisterReceiver(cityoutRangeReceiver);
		super.onPause();
	}

	/**
	 * A cancelled TimerTask cannot be scheduled again, so a new nearby task is built each time;
	 * screenshotAnimating is reset so sharing works after returning from another screen.
	 */
	@Override
	protected void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		app.mBMapMan.start();
		if (getnearbyTask != null) {
			getnearbyTask.cancel();
		}
		getnearbyTask = new Task(TIMER_TASK_TYPE_GET_NEARBY_TASK);
		timer.schedule(getnearbyTask, GET_NEARBY_TIME, GET_NEARBY_TIME);
		registerBroadcast();
		AppointRecorderDetailActivity.addAppointCancelListener(this);
		screenshotAnimating = false;
		super.onResume();
	}

	
	/**
	 * The version check runs once per instance; when phoneNumber is still "0", user data is read
	 * back from preferences, keeping current values as defaults and parsing coordinates stored as
	 * strings.
	 */
	@Override
	protected void onStart() {
		if(isFirstCheckUpdate){
			isFirstCheckUpdate = false;
			mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_GETVERSION);
		}
	    	if(UserInfoBean.phoneNumber.equals("0")){
        		SharedPreferences sharedPref = getSharedPreferences("user_info", MODE_PRIVATE);
                UserInfoBean.phoneNumber = sharedPref.getString("phone", UserInfoBean.phoneNumber);
                UserInfoBean.callingId =  sharedPref.getString("calling_id", UserInfoBean.callingId);
                UserInfoBean.latitude = Double.parseDouble(sharedPref.getString("latitude", UserInfoBean.latitude+""));
                UserInfoBean.longitude = Double.parseDouble(sharedPref.getString("longitude", UserInfoBean.longitude+""));
                UserInfoBean.device_id = sharedPref.getString("device_id", UserInfoBean.device_id);
        	}
		super.onStart();
	}
	/**
	 * Marks the screen destroyed so messages still queued are ignored, then cancels the timer and
	 * every task on it.
	 */
	@Override
	protected void onDestroy() {
		activityState = ACTIVITY_STATE_DESTROY;
		AppointRecorderDetailActivity.removeAppointCancelListener();
		timer.cancel();
		if (shootMP != null) {
			shootMP.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Shown when the calling limit is reached: proceed re-sends the call and restarts the limit,
	 * cancel returns to idle with the user reason.
	 */
	public class LimiteCallingDialog extends Dialog {
		private Button callProc;
		
		private Button callCancel;

		public LimiteCallingDialog(Context context, int theme) {
			super(context, theme);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.limite_dialog);
			callProc = (Button) findViewById(R.id.call_proc);
			callCancel = (Button) findViewById(R.id.call_cancel);
			callProc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					repeatCallTaxi();
					startCountDown();
					if (callingLimiteTask != null) {
						callingLimiteTask.cancel();
					}
					// The new limit is 30 minutes once a driver is shown and 60,000 ms otherwise,
					// and the pending auto-cancel is dropped.
					callingLimiteTask = new Task(TIMER_TASK_TYPE_CALLING_LIMITE_TASK);
					if (taxiInfo.isShown()) {
						timer.schedule(callingLimiteTask, CONFIRM_WAIT_TIME);
					} else {
						timer.schedule(callingLimiteTask, CALLING_LIMITE_TIME);
					}
					if (limiteTask != null) {
						limiteTask.cancel();
					}
					LimiteCallingDialog.this.cancel();
				}
			});
			
			callCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setIdleState(FeedBackActivity.CANCEL_REASON_USER);
					LimiteCallingDialog.this.cancel();
				}

			});
		}
	}

	/**
	 * Shares the saved screenshot by file path to the WeChat timeline with a 90x150 PNG thumbnail
	 * and a timestamp as transaction id; if WeChat is missing or lacks the API it shows a toast
	 * and clears screenshotAnimating.
	 */
	private void shareWxFriends(String path){
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(path);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), 90, 150, true);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.thumbData = output.toByteArray();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if(wx.isWXAppInstalled()){
			if(wx.isWXAppSupportAPI()){
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				wx.sendReq(req);
				
			}else{
				Toast.makeText(this, "当前您的微信版本不支持该功能", Toast.LENGTH_LONG).show();
				screenshotAnimating = false;
			}
		}else{
			Toast.makeText(this, "您还没有安装微信", Toast.LENGTH_LONG).show();
			screenshotAnimating = false;
		}
	}
	
	/**
	 * The share button toggles the panel and takes a screenshot when opening it; Weibo and WeChat
	 * first fly the preview out and then share it when the animation ends.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			 final int id = v.getId();
			switch (id) {
			case R.id.share:
				if(shareRelative.isShown()){
					shareRelative.setVisibility(View.GONE);
					screenShot.setVisibility(View.GONE);
				}else{
					screenShotBundle = screenShot(screenShot);
					shareRelative.setVisibility(View.VISIBLE);
					TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.5f,
			                Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f
			                , Animation.RELATIVE_TO_PARENT, 0.0f);
					translateAnimation . setDuration(300);
					shareLeftRelativeLayout.setAnimation(translateAnimation);
				}
				break;
			case R.id.weibo:
			case R.id.weixin:
				// The flag set at animation start keeps a second tap from starting another flight
				// and share while one is running.
				if(!screenshotAnimating){
					TranslateAnimation screenAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
			                Animation.RELATIVE_TO_PARENT, 1f,Animation.RELATIVE_TO_SELF, 0.0f
			                , Animation.RELATIVE_TO_SELF, -0.8f);
					screenAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							screenshotAnimating = true;
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							if(id == R.id.weibo){
								screenShot.setVisibility(View.GONE);
							Intent intent = new Intent(TaxiMapViewActivity.this, WeiboActivity.class);
							intent.putExtras(screenShotBundle);
							startActivity(intent);
							}else{
								shareWxFriends(screenShotBundle.getString("filename"));	
							}
						}
					});
					screenAnimation.setDuration(500);
					screenShot.setAnimation(screenAnimation);
				}
				break;
			default:
				break;
			}
		}
		
		
	};
	
	private View.OnClickListener myBymeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Registered users open their account screen; others are sent to registration.
			if(SplashScreen.isRegister){
			Intent intent = new Intent(TaxiMapViewActivity.this,MyBymeActivity.class);
			startActivity(intent);
			}else{
				//导航到注册页面
				navigatingRegisterPage();
			}
		}
	};
	
	private View.OnClickListener setClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(TaxiMapViewActivity.this, SettingActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener textCallClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// While calling, the left button only recenters on a known position; otherwise a text
			// call needs a fix and registration, and passes the address and coordinates on.
			if(locateBtn.isShown()){
				if (myGeoPoint != null) {
					mc.setCenter(myGeoPoint);
				}
			} else {
				if (myGeoPoint == null) {
					Toast.makeText(TaxiMapViewActivity.this, "正在定位中，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				} else {
					if(SplashScreen.isRegister){
					Intent intent = new Intent();
					intent.putExtra("srcIM", srcAddrIM);
					intent.putExtra("slat", UserInfoBean.latitude);
					intent.putExtra("slng", UserInfoBean.longitude);
					intent.setClass(TaxiMapViewActivity.this,CallingActivity.class);
					startActivity(intent);
					}else{
						//导航到注册页面
						navigatingRegisterPage();
					}
				}
			}
		}
	};
	
	private View.OnClickListener callingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A fix is needed first; then the button's current label picks between opening the
			// audio call screen and asking to cancel.
			if (myGeoPoint == null) {
				Toast.makeText(TaxiMapViewActivity.this, "正在定位中，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			} else {
				if(SplashScreen.isRegister){
					String flag = callingText.getText().toString().trim();
					if(flag.equals(getResources().getString(R.string.main_calling_by_text_str).trim())){
						startActivity(new Intent(TaxiMapViewActivity.this,AudioCallActivity.class));
					}else{
						confirmCancel();
					}
				}else{
					//导航到注册页面
					navigatingRegisterPage();
				}
			}
		}
	};
	
	private View.OnClickListener locateStatusClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only after a failure: location updates are requested again, the bar shows locating,
			// and a new watcher starts.
			if(isLocateFail){
				//定位失败后重新请求定位
				app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
				failLocateImageView.setVisibility(View.GONE);
				locateTextView.setText(R.string.locating);
				progressBar.setVisibility(View.VISIBLE);
				checkLocationStatus();
			}
		}
	};
	
	/** 呼叫出租车点击事件 */
	private View.OnClickListener callTaxiClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			taxiPhone(taxiPhone);
		}
	};
	
	/**
	 * Any focus change hides the bubble; a focused taxi with a title gets the bubble moved to its
	 * point with the plate shown.
	 */
	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
		@Override
		public void onFocusChanged(ItemizedOverlay<?> overlay, OverlayItem newFocus) {
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			if (newFocus != null && newFocus.getTitle() != null) {
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
				geoLP.point = newFocus.getPoint();
				TextView title = (TextView) popView.findViewById(R.id.paopao_lic_number);
				title.setText(newFocus.getTitle());
				mapView.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Runs on the UI thread the work that the timer and the locate thread post; each case matches
	 * a Task type or a location status.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(activityState == ACTIVITY_STATE_ACITIVE){
				int taskFlag = msg.what;
				switch (taskFlag) {
				// The calling limit was reached: the limit dialog opens and a 30,000 ms task ends
				// the call if nobody answers.
				case TIMER_TASK_TYPE_CALLING_LIMITE_TASK:
					if (limiteTask != null) {
						limiteTask.cancel();
					}
					limiteTask = new Task(TIMER_TASK_TYPE_LIMITE_TASK);
					timer.schedule(limiteTask, LIMITE_TIME);
					limiteCallingDialog.show();
					break;
				case TIMER_TASK_TYPE_OVERLAY_TASK:
					mapView.invalidate();
					break;
				case TIMER_TASK_TYPE_FLICKER_TASK:
					if (myLocationFlickerOverlay == null) {
						myLocationFlickerOverlay = new MyLocationFlickerOverlay(myFlickerDrawable);
					}
					// The flicker overlay goes in at index 1, right after the location overlay,
					// and only once the list holds more than one overlay.
					if (mapOverlays != null
							&& !mapOverlays.contains(myLocationFlickerOverlay)
							&& mapOverlays.size() > 1) {
						mapOverlays.add(1,myLocationFlickerOverlay);
					}
					// arg1 alternates 1 and 2 from Task, drawing the blink on and off.
					if (msg.arg1 == 1) {
						myLocationFlickerOverlay.flicker(true, myGeoPoint,
								projection, screenDensity);
					} else {
						myLocationFlickerOverlay.flicker(false, myGeoPoint,
								projection, screenDensity);
					}
					break;
				case TIMER_TASK_TYPE_INFO_TASK:
					getConfirmStateInfo();
					break;
				case TIMER_TASK_TYPE_LIMITE_TASK:
					setIdleState(FeedBackActivity.CANCEL_REASON_USER);
					if(limiteCallingDialog != null && limiteCallingDialog.isShowing()){
						limiteCallingDialog.cancel();
					}
					break;
				case TIMER_TASK_TYPE_GET_NEARBY_TASK:
					// Vacant taxis are fetched only at zoom 16 or more, while not calling, and
					// after the first fix has made the search circle.
					if (mapView.getZoomLevel() >= 16 && !isCalling
							&& scopeOverlay != null) {
						mapView.excuteGetNearBy();
					} 
					break;
				case TIMER_TASK_TYPE_CANCEL_DIALOG_TASK:
					if(cancelConfirmDialog != null && cancelConfirmDialog.isShowing()){
						cancelConfirmDialog.cancel();
					}
					if(phoneCallDialog != null && phoneCallDialog.isShowing()){
						phoneCallDialog.cancel();
					}
					break;
				case TIMER_TASK_TYPE_APPOINTMENT_TASK:
					String appointmentId = (String) msg.obj;
					getConfirmAppointmentInfo(appointmentId);
					break;
				// Two hours passed without confirmation: polling for that id stops and the map
				// entry is removed.
				case TIMER_TASK_TYPE_APPOINTMENT_EXPIRE_TASK:
					String appointId = (String) msg.obj;
					
					TimerTask appointmentTask = appointTaskMap.get(appointId);
					if(appointmentTask != null){
						appointmentTask.cancel();
						appointTaskMap.remove(appointId);
						if(appointTaskMap.size() == 0){
							isAppointing = false;
						}
					}
				break;
				case LOCATION_STATUS_SUCCESS:
					//定位成功
					locateRelativeLayout.setVisibility(View.GONE);
					isLocateFail = false;
					break;
				// The locate bar shows failure and updates stop until the bar is tapped.
				case LOCATION_STATUS_FAIL:
					isLocateFail = true;
					failLocateImageView.setVisibility(View.VISIBLE);
					locateTextView.setText(R.string.fail_locate);
					progressBar.setVisibility(View.GONE);
					//定位失败，取消定位请求
					app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sets the avatar loaded in showTaxiInfo; a null bitmap keeps the previous image.
	 */
	private Handler avatarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(activityState == ACTIVITY_STATE_ACITIVE){
				Bitmap avatarBitmap = (Bitmap) msg.obj;
				if(avatarBitmap != null){
					driverImage.setImageBitmap(avatarBitmap);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The map view reports the corners of the visible area, which getAllInfo turns into a
	 * nearby-taxi request.
	 */
	private MapViewListener mapViewListener = new MapViewListener() {

		@Override
		public void onDrawCircle(GeoPoint trGeoPoint, GeoPoint blGeoPoint) {
			getAllInfo(trGeoPoint, blGeoPoint);
		}

		@Override
		public void onClick(GeoPoint clickedPoint) {
			
		}
	};
	
	private BroadcastReceiver cityoutRangeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			cityOutRange();
		}
	};
	
	/**
	 * Only turns its type into a Message for handler, so all UI work stays on the UI thread;
	 * appointment tasks carry their id in obj.
	 */
	class Task extends TimerTask {

		int taskType;
		
		String appointmentId;
		
		boolean isShow = true;

		public Task(int taskType) {
			this.taskType = taskType;
		}
		
		public Task(int taskType,String appointmentId) {
			this.taskType = taskType;
			this.appointmentId = appointmentId;
		}

		@Override
		public void run() {
			Message message = new Message();
			switch (taskType) {
			case TIMER_TASK_TYPE_CALLING_LIMITE_TASK:
				message.what = TIMER_TASK_TYPE_CALLING_LIMITE_TASK;
				break;
			case TIMER_TASK_TYPE_OVERLAY_TASK:
				message.what = TIMER_TASK_TYPE_OVERLAY_TASK;
				break;
			case TIMER_TASK_TYPE_FLICKER_TASK:
				message.what = TIMER_TASK_TYPE_FLICKER_TASK;
				// isShow flips on each run, so the posted arg1 goes 1, 2, 1, 2.
				if (isShow) {
					message.arg1 = 1;
					isShow = false;
				} else {
					message.arg1 = 2;
					isShow = true;
				}
				break;
			case TIMER_TASK_TYPE_INFO_TASK:
				message.what = TIMER_TASK_TYPE_INFO_TASK;
				break;
			case TIMER_TASK_TYPE_LIMITE_TASK:
				message.what = TIMER_TASK_TYPE_LIMITE_TASK;
				break;
			case TIMER_TASK_TYPE_GET_NEARBY_TASK:
				message.what = TIMER_TASK_TYPE_GET_NEARBY_TASK;
				break;
			case TIMER_TASK_TYPE_CANCEL_DIALOG_TASK:
				message.what = TIMER_TASK_TYPE_CANCEL_DIALOG_TASK;
				break;
			case TIMER_TASK_TYPE_APPOINTMENT_TASK:
				message.what = TIMER_TASK_TYPE_APPOINTMENT_TASK;
				message.obj = appointmentId;
				break;
			case TIMER_TASK_TYPE_APPOINTMENT_EXPIRE_TASK:
				message.what = TIMER_TASK_TYPE_APPOINTMENT_EXPIRE_TASK;
				message.obj = appointmentId;
				break;
			}
			handler.sendMessage(message);
		}
	}


	/**
	 * Called when an appointment is cancelled on the detail screen; only the appointment route and
	 * the distance panel go away.
	 */
	@Override
	public void onAppointCancelListener() {
		if (mapOverlays.contains(appointRouteOverlay)) {
			mapOverlays.remove(appointRouteOverlay);
			routeInfo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the passcode screen in first-bind mode.
	 */
	private void navigatingRegisterPage(){
		Intent checkInIntent = new Intent();
		checkInIntent.putExtra("bind", PasscodeActivity.INTENT_MANAGE_FIRSTBIND);
    	checkInIntent.setClass(getApplicationContext(), PasscodeActivity.class);
    	startActivity(checkInIntent);
	}
	
	/**
	 * When the appointment interval runs out, onFinish calls removeRoute, which takes away both
	 * route overlays.
	 */
	public class  AppointCountDownTimer extends CountDownTimer{

		public AppointCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			removeRoute();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
	}
	
}
