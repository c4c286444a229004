/* Stand-in for the Chartboost ad SDK, which is not served here: no network, no ad is shown. */
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.callbacks.StartCallback;

public class Chartboost {
	/** Answers at once that the SDK started, with no error. */
	public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
		callback.onStartCompleted(null);
	}
}
