// Stand-in for the Weibo SDK's WeiboAuthListener: the answer of a sign-in, on the main thread.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** values carries "access_token" and "expires_in" (seconds). */
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
