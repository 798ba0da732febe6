/*
 * Abstract base that declares handleResult, the one callback through which a subclass gets each
 * request's code and bundle.
 */
package com.elvezo.bymetaxi.restfull.requestmanager;

import android.os.Bundle;

/**
 * Base of the application's request managers: a manager starts the request service with a
 * ResultReceiver and gets each request's result code and data back in handleResult.
 */
public abstract class RequestManager {

	protected abstract void handleResult(int resultCode, Bundle resultData);
}
