package com.galdera.drivingcoach;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.TabActivity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's TabHost, TabSpec and TabActivity shadows, so that the real TabHost starts the screens of
 * its tabs as on a device.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
	@RealObject
	private TabHost realTabHost;

	@Implementation
	protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		Shadow.invokeConstructor(TabHost.class, realTabHost, from(Context.class, context),
				from(AttributeSet.class, attrs), from(int.class, defStyleAttr), from(int.class, defStyleRes));
	}

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class ShadowRealTabActivity extends ShadowActivity {
	}
}
