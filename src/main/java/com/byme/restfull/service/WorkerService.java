/*
 * Runs each started intent's work on a fixed-size thread pool that is made in onCreate and shut
 * down in onDestroy. It counts unfinished intents so the service stops itself after the last one.
 * onStartCommand raises the pending count and records the newest start id under the service's
 * lock, then queues a task that calls the subclass's onHandleIntent and lowers the count in a
 * finally block. Subclasses report back through the protected send methods, which all end in
 * sendResult and the ResultReceiver carried in the intent.
 */
package com.byme.restfull.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service running each started intent's onHandleIntent on a fixed pool of worker threads; it stops
 * itself once no intent is left. Results go back through the ResultReceiver the intent carries:
 * code 0 on success, -1 on failure with the error type under EXTRA_ERROR.
 */
public abstract class WorkerService extends Service {

	private static final String INTENT_EXTRA_RECEIVER = "com.byme.taxi.receiver";
	private static final String INTENT_EXTRA_WORKER_TYPE = "com.byme.taxi.workerType";
	private static final String EXTRA_ERROR = "com.byme.taxi.extras.error";

	private static final int SUCCESS_CODE = 0;
	private static final int ERROR_CODE = -1;

	/**
	 * Error types that sendFailure puts under EXTRA_ERROR, one for each of the send...Failure
	 * methods below.
	 */
	private static final int ERROR_TYPE_CONNEXION = 1;
	private static final int ERROR_TYPE_DATA = 2;
	private static final int ERROR_TYPE_USER_PERMISSION = 3;
	private static final int ERROR_TYPE_SERVICE_REFUSE = 4;
	private static final int ERROR_TYPE_RESPONSE_NULL = 5;
	private static final int ERROR_TYPE_REQUEST_PARAM = 6;

	private final int mMaxThreads;
	private ExecutorService mThreadPool;
	/**
	 * mPending and mLastStartId are changed by the main thread and by pool threads, always under
	 * the lock on this service object.
	 */
	private int mPending;
	private int mLastStartId;

	public WorkerService(int maxThreads) {
		mMaxThreads = maxThreads;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The pool exists only after onCreate, so onStartCommand depends on onCreate running
		// first, which the platform does for a started service.
		mThreadPool = Executors.newFixedThreadPool(mMaxThreads);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		synchronized (this) {
			mPending++;
			// Keeping only the newest start id means stopSelf(mLastStartId) stops the service only
			// when no later start has arrived.
			mLastStartId = startId;
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The finally block runs even if onHandleIntent throws, so the count still
					// drops. For example, two queued intents make mPending 2, and only the second
					// one to finish brings it to 0.
					onHandleIntent(intent);
				} finally {
					synchronized (WorkerService.this) {
						// The last intent done: stopSelf(startId) leaves the service running if
						// a newer start came in meanwhile.
						if (--mPending == 0) {
							stopSelf(mLastStartId);
						}
					}
				}
			}
		});
		// START_NOT_STICKY means the service is not recreated if its process is killed while it is
		// running.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// shutdown lets tasks already queued run but accepts no new ones.
		mThreadPool.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	/** Runs on a pool thread for each intent given to startService. */
	protected abstract void onHandleIntent(Intent intent);

	/**
	 * Sends code 0 with data, using a new bundle when data is null, and adds the request's worker
	 * type (0 when the intent has none) unless data already holds one.
	 */
	protected void sendSuccess(Intent intent, Bundle data) {
		// Screens read the worker type of every success at once: a worker that returned nothing
		// still tells which request ended.
		if (data == null) {
			data = new Bundle();
		}
		if (!data.containsKey(INTENT_EXTRA_WORKER_TYPE)) {
			data.putInt(INTENT_EXTRA_WORKER_TYPE, intent.getIntExtra(INTENT_EXTRA_WORKER_TYPE, 0));
		}
		sendResult(intent, data, SUCCESS_CODE);
	}

	protected void sendConnexionFailure(Intent intent, Bundle data) {
		sendFailure(intent, data, ERROR_TYPE_CONNEXION);
	}

	protected void sendDataFailure(Intent intent, Bundle data) {
		sendFailure(intent, data, ERROR_TYPE_DATA);
	}

	protected void sendUserPermissionFailure(Intent intent, Bundle data) {
		sendFailure(intent, data, ERROR_TYPE_USER_PERMISSION);
	}

	protected void sendServiceRefuseFailure(Intent intent, Bundle data) {
		sendFailure(intent, data, ERROR_TYPE_SERVICE_REFUSE);
	}

	protected void sendResponseNullResult(Intent intent, Bundle data) {
		sendFailure(intent, data, ERROR_TYPE_RESPONSE_NULL);
	}

	protected void sendRequestParamFailure(Intent intent, Bundle data) {
		sendFailure(intent, data, ERROR_TYPE_REQUEST_PARAM);
	}

	/**
	 * Always writes the error type into data, replacing any EXTRA_ERROR already there; a null data
	 * gets a fresh bundle.
	 */
	private void sendFailure(Intent intent, Bundle data, int errorType) {
		if (data == null) {
			data = new Bundle();
		}
		data.putInt(EXTRA_ERROR, errorType);
		sendResult(intent, data, ERROR_CODE);
	}

	private void sendResult(Intent intent, Bundle data, int code) {
		// An intent without a receiver gets no result: nothing is sent and nothing is thrown.
		ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(INTENT_EXTRA_RECEIVER);
		if (receiver != null) {
			receiver.send(code, data);
		}
	}
}
