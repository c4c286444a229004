/* Stand-in for the Chartboost ad SDK, which is not served here: no network, no ad is shown. */
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.*;

public interface InterstitialCallback {
	void onAdLoaded(CacheEvent event, CacheError error);
	void onAdClicked(ClickEvent event, ClickError error);
	void onAdDismiss(DismissEvent event);
	void onAdRequestedToShow(ShowEvent event);
	void onAdShown(ShowEvent event, ShowError error);
	void onImpressionRecorded(ImpressionEvent event);
}
