/* Stand-in for the Chartboost ad SDK, which is not served here: no network, no ad is shown. */
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.StartError;

public interface StartCallback {
	void onStartCompleted(StartError startError);
}
