/*
 * Turns a request type into an Intent for PoCService and routes the reply back to a single
 * listener. A caller gets the shared instance through from, registers an
 * OnRequestFinishedListener, then calls netServiceMethod. The Intent carries the type plus an
 * EvalReceiver. A result sent to that receiver is delivered on the Handler's thread to
 * handleResult, which passes it on to the listener. The listener is held through a static weak
 * reference, and registering a new one replaces the old one.
 */
package com.elvezo.bymetaxi.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.elvezo.bymetaxi.restfull.requestmanager.RequestManager;
import com.elvezo.bymetaxi.service.PoCService;

import java.lang.ref.WeakReference;
import java.util.EventListener;

public class PoCRequestManager extends RequestManager
{
	/**
	 * resultCode and resultData are exactly the values that reached the EvalReceiver.
	 */
	public static interface OnRequestFinishedListener extends EventListener
	{
		
		public void onRequestFinished(int resultCode, Bundle resultData);
	}
	//网络请求种类
	public static final int BYME_TAXI_WORE_TYPE_CALLING = 1;
	/**
	 * These values serve both as case labels in netServiceMethod and as the workerType extra, so
	 * they must stay distinct or the switch will not compile. REPEAT is 15 even though it sits
	 * between 2 and 3.
	 */
	public static final int BYME_TAXI_WORE_TYPE_CANCEL = 2;
	public static final int BYME_TAXI_WORE_TYPE_REPEAT = 15;
	public static final int BYME_TAXI_WORE_TYPE_NEARBY = 3;
	public static final int BYME_TAXI_WORK_TYPE_ADDUSER = 4;
	public static final int BYME_TAXI_WORK_TYPE_FEEDBACK = 5;
	public static final int BYME_TAXI_WORK_TYPE_RECORDER = 6;
	public static final int BYME_TAXI_WORK_TYPE_DETAIL = 7;
	public static final int BYME_TAXI_WORK_TYPE_UPDATE = 8;
	public static final int BYME_TAXI_WORK_TYPE_CONFIRM = 9;
	public static final int BYME_TAXI_WORK_TYPE_GETUSER = 10;
	public static final int BYME_TAXI_WORK_TYPE_GETVERSION = 11;
	public static final int BYME_TAXI_WORK_TYPE_PHONECALL = 12;
	public static final int BYME_TAXI_WORK_TYPE_GETPASSCODE = 13;
	public static final int BYME_TAXI_WORK_TYPE_VERIFYPASSCODE = 14;
	public static final int BYME_TAXI_WORK_TYPE_GETINVITECODE = 16;
	public static final int BYME_TAXI_WORK_TYPE_CREATEAPPOINT = 17;
	public static final int BYME_TAXI_WORK_TYPE_DRIVERINFO_APPOINT = 18;
	public static final int BYME_TAXI_WORK_TYPE_MY_APPOINT_LIST = 19;
	public static final int BYME_TAXI_WORK_TYPE_CANCEL_APPOINT = 20;
	public static final int BYME_TAXI_WORK_TYPE_VERIFY_INVITE_CODE = 21;
	public static final int BYME_TAXI_WORK_TYPE_SUCCESS_REGISTER = 22;
	public static final int BYME_TAXI_WORK_TYPE_RECOMMEND_PASSENGER = 23;
	public static final int BYME_TAXI_WORK_TYPE_POINTS_RECORDER = 24;//获取积分记录
	public static final int BYME_TAXI_WORK_TYPE_UPDATEUSER = 25;//用户信息更改
	
	//请求的Extra
	public static final String REQUEST_EXTRA_NEARBY_TAXIS = "com.elvezo.taxi.nearby.extra.taxis";
	public static final String REQUEST_EXTRA_RECORDER = "com.elvezo.taxi.recorder.extra.list";
	public static final String REQUEST_EXTRA_DETAIL = "com.elvezo.taxi.recorder.extra.detail";
	public static final String Request_EXTRA_CONFIRM_APPOINT = "com.elvezo.taxi.appointment.extra.confirm" ;
	public static final String REQUEST_EXTRA_APPOINT_LIST = "com.elvezo.taxi.nearby.appoint.list";
	public static final String REQUEST_EXTRA_NEARBY_CONFIRM = "com.elvezo.taxi.nearby.extra.confirm";

	// 反馈回来消息通知
	private static WeakReference<OnRequestFinishedListener> mListener;
	/**
	 * Unlike the static mListener, this context belongs to the single instance, and it is the one
	 * given on the first from call.
	 */
	private Context mContext;
	private static PoCRequestManager sInstance;
	/**
	 * new Handler() binds to the Looper of the thread that constructs the manager. The first from
	 * call must therefore run on a thread with a Looper, or construction throws, and replies are
	 * delivered on that thread.
	 */
	private Handler mHandler = new Handler();
	private EvalReceiver mEvalReceiver = new EvalReceiver(mHandler);
	
	/**
	 * Lazily creates the singleton. Later calls return it and ignore their context argument.
	 */
	public static PoCRequestManager from(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new PoCRequestManager(context);
		}
		return sInstance;
	}
	
	private PoCRequestManager(Context context)
	{
		mContext = context;
		// Starts with an empty reference rather than null, so add and remove can lock on it
		// straight away.
		mListener = new WeakReference<PoCRequestManager.OnRequestFinishedListener>(null);
	}
	
	/**
	 * Only one listener is kept. Adding A then B leaves B, and adding A twice keeps the same
	 * reference. If A was garbage-collected, the cleared reference is replaced with the new
	 * listener.
	 */
	public void addOnRequestFinishedListener(OnRequestFinishedListener listener)
	{
		if (mListener == null)
		{
			mListener = new WeakReference<PoCRequestManager.OnRequestFinishedListener>(listener);
		}
		synchronized (mListener)
		{
			if (mListener.get() != null)
			{
				if (!mListener.get().equals(listener))
				{
					mListener = new WeakReference<PoCRequestManager.OnRequestFinishedListener>(listener);
				}
			}
			else
			{
				mListener = new WeakReference<PoCRequestManager.OnRequestFinishedListener>(listener);
			}
		}
		
	}
	
	/**
	 * Clears the reference only when the given listener is the one held, so removing an old
	 * listener does not drop a newer one.
	 */
	public void removeOnRequestFinishedListener(OnRequestFinishedListener listener)
	{
		synchronized (mListener)
		{
			if (mListener.get() != null && mListener.get().equals(listener))
			{
				mListener.clear();
			}
		}

	}
	
	/**
	 * If the listener was removed or garbage-collected, the result is dropped without any error.
	 */
	protected synchronized void handleResult(int resultCode, Bundle resultData)
	{
		if (mListener != null)
		{
			if (mListener.get() != null)
			{
				mListener.get().onRequestFinished(resultCode, resultData);
			}
		}
	}
	
	/**
	 * This overload handles only BYME_TAXI_WORK_TYPE_DRIVERINFO_APPOINT (18), adding the
	 * appointment id. For any other type no service is started.
	 */
	public void netServiceMethod(int workType, String appintmentId)
	{
		Intent intent = new Intent(mContext, PoCService.class);
		// The ResultReceiver travels inside the Intent so the service can send its reply back to
		// this manager.
		intent.putExtra("com.byme.taxi.receiver", mEvalReceiver);
		
		switch (workType) {
		case BYME_TAXI_WORK_TYPE_DRIVERINFO_APPOINT:
			
			intent.putExtra("com.byme.taxi.workerType",
					BYME_TAXI_WORK_TYPE_DRIVERINFO_APPOINT);
			intent.putExtra("appointment_id", appintmentId);
			mContext.startService(intent);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Each case writes its own type as the workerType extra, for example 15 for
	 * BYME_TAXI_WORE_TYPE_REPEAT. A type with no case, including 18, still reaches startService
	 * below, but without a workerType extra.
	 */
	public void netServiceMethod(int workType)
	{
		Intent intent = new Intent(mContext, PoCService.class);
		intent.putExtra("com.byme.taxi.receiver", mEvalReceiver);
		
		switch (workType)
		{
			case BYME_TAXI_WORE_TYPE_CALLING:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORE_TYPE_CALLING);
				break;
			case BYME_TAXI_WORE_TYPE_CANCEL:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORE_TYPE_CANCEL);
				break;
			case BYME_TAXI_WORE_TYPE_NEARBY:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORE_TYPE_NEARBY);
				break;
			case BYME_TAXI_WORK_TYPE_ADDUSER:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_ADDUSER);
				break;
			case BYME_TAXI_WORK_TYPE_FEEDBACK:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_FEEDBACK);
				break;
			case BYME_TAXI_WORK_TYPE_RECORDER:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_RECORDER);
				break;
			case BYME_TAXI_WORK_TYPE_DETAIL:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_DETAIL);
				break;
			case BYME_TAXI_WORK_TYPE_UPDATE:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_UPDATE);
				break;
			case BYME_TAXI_WORK_TYPE_CONFIRM:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_CONFIRM);
				break;
			case BYME_TAXI_WORK_TYPE_GETUSER:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_GETUSER);
				break;
			case BYME_TAXI_WORE_TYPE_REPEAT:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORE_TYPE_REPEAT);
				break;
			case BYME_TAXI_WORK_TYPE_GETVERSION:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_GETVERSION);
				break;
			case BYME_TAXI_WORK_TYPE_PHONECALL:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_PHONECALL);
				break;
			case BYME_TAXI_WORK_TYPE_GETPASSCODE:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_GETPASSCODE);
				break;
			case BYME_TAXI_WORK_TYPE_VERIFYPASSCODE:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_VERIFYPASSCODE);
				break;
			case BYME_TAXI_WORK_TYPE_GETINVITECODE:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_GETINVITECODE);
				break;
			case BYME_TAXI_WORK_TYPE_CREATEAPPOINT:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_CREATEAPPOINT);
				break;
				
			case BYME_TAXI_WORK_TYPE_MY_APPOINT_LIST:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_MY_APPOINT_LIST);
				break;
			case BYME_TAXI_WORK_TYPE_CANCEL_APPOINT:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_CANCEL_APPOINT);
				break;
			case BYME_TAXI_WORK_TYPE_VERIFY_INVITE_CODE:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_VERIFY_INVITE_CODE);
				break;
			case BYME_TAXI_WORK_TYPE_SUCCESS_REGISTER:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_SUCCESS_REGISTER);
				break;
			case BYME_TAXI_WORK_TYPE_RECOMMEND_PASSENGER:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_RECOMMEND_PASSENGER);
				break;
            case BYME_TAXI_WORK_TYPE_POINTS_RECORDER:
                intent.putExtra("com.byme.taxi.workerType",
                        BYME_TAXI_WORK_TYPE_POINTS_RECORDER);
                break;
			case BYME_TAXI_WORK_TYPE_UPDATEUSER:
				intent.putExtra("com.byme.taxi.workerType",
						BYME_TAXI_WORK_TYPE_UPDATEUSER);
				break;



			default:
				break;
		}
		mContext.startService(intent);
	}
	
	
	/**
	 * Being a non-static inner class, each receiver holds its manager and calls that manager's
	 * handleResult.
	 */
	private class EvalReceiver extends ResultReceiver
	{
		
		@Override
		public void onReceiveResult(final int resultCode, final Bundle resultData)
		{
			handleResult(resultCode,resultData);
		}
		
		public EvalReceiver(Handler handler)
		{
			// Passing the handler makes ResultReceiver post onReceiveResult to that handler's
			// thread instead of the thread that calls send.
			super(handler);
		}
	}
	
}
