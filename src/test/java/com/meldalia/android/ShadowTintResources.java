package com.meldalia.android;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host plumbing: appcompat 23.2.1's TintResources takes the JVM's system class loader, which under
 * Robolectric can't load the framework's drawables; this gives it the sandbox's, as a device has.
 */
@Implements(className = "android.support.v7.widget.TintResources", isInAndroidSdk = false)
public class ShadowTintResources extends ShadowResources {
	@RealObject
	private Resources realTintResources;

	@Implementation
	protected void __constructor__(Context context, Resources res) {
		Shadow.invokeConstructor(realTintResources.getClass(), realTintResources,
				ClassParameter.from(Context.class, context), ClassParameter.from(Resources.class, res));
		ReflectionHelpers.setField(Resources.class, realTintResources, "mClassLoader", res.getClassLoader());
	}
}
