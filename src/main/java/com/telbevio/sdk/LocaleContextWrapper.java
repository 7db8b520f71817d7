package com.telbevio.sdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

/**
 * A context whose resources are those of the SDK's current locale.
 */
public class LocaleContextWrapper extends ContextWrapper {

	public LocaleContextWrapper(Context base) {
		super(base);
	}

	@Override
	public Resources getResources() {
		// Asked on every call, so a locale changed since shows without a new wrapper.
		return LocaleResources.getInstance().wrap(super.getResources(), LocaleSettings.getInstance().getLocaleId());
	}
}
