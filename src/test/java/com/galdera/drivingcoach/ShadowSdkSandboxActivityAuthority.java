package com.galdera.drivingcoach;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric starts no SDK sandbox and hands ActivityThread no system context, so the check that
 * LocalActivityManager's launches pass through (the tabs of a TabActivity) answers "not a sandbox
 * activity" here.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
