/* Stand-in for AppsFlyer's conversion listener (not served): the type of init's second argument; never called. */
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
