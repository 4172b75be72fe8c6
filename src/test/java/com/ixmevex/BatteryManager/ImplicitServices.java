package com.ixmevex.BatteryManager;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host as a device runs an app of targetSdkVersion 8: implicit service intents (the POWERBOOT
 * action) are allowed. Robolectric refuses them whatever the target. Set for every test and the
 * start in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ImplicitServices extends ShadowContextImpl {
	@Implementation
	protected void validateServiceIntent(Intent service) {
	}
}
