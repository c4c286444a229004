/* Stand-in for the Chartboost ad SDK, which is not served here: no network, no ad is shown. */
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public class Interstitial {
	private final InterstitialCallback callback;

	public Interstitial(String location, InterstitialCallback callback, Mediation mediation) {
		this.callback = callback;
	}

	/** There is no ad to load here: answers with a cache error. */
	public void cache() {
		callback.onAdLoaded(new CacheEvent(), new CacheError());
	}

	/** Nothing is shown: answers with a show error. */
	public void show() {
		callback.onAdShown(new ShowEvent(), new ShowError());
	}
}
