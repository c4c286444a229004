/* Stand-in for the Chartboost ad SDK, which is not served here: no network, no ad is shown. */
package com.chartboost.sdk;

public class Mediation {
}
