/*
 * Splash screen built on the SDK's splash base class; it closes itself when the splash stops.
 */
package com.weltania.android.platform;

import sdk.zhaosy.sdk.ZhaosySplashActivity;

public class MySplashActivity extends ZhaosySplashActivity {

	@Override
	public void onSplashStop() {
		finish();
	}
}
