/*
 * Receives the languages request's outcome: on success the list is stored in PersonalActivity and
 * then handed to the callback; on failure an error message is shown.
 */
package com.telbevio.sdk;

import android.content.Context;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Keeps the languages the server gave, and hands them on.
 */
public class LanguagesTask implements EventListener {
	private final ResultCallback<DataList<Language>> callback;
	private final Context context;

	public LanguagesTask(ResultCallback<DataList<Language>> callback, Context context) {
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void onSuccess(Event event) {
		DataList<Language> languages = ((LanguagesRequest) event).getLanguages();
		// Stored first, so the callback and later clicks read the same list.
		PersonalActivity.setLanguages(languages);
		callback.onResult(languages);
	}

	@Override
	public void onError(Event event) {
		// The callback is not called on failure.
		ResourceUtils.ResourceLookup.makeErrorMessage(context, event).show();
	}
}
