/*
 * Lists the languages kept by PersonalActivity in a dialog when the view is clicked. On a pick, it
 * makes that language the SDK's locale and has the activity show it. One object listens to both
 * the view and the dialog.
 */
package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Lets the player pick the language of the SDK's screens, which becomes its locale.
 */
public class LanguageClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private final PersonalActivity activity;

	public LanguageClickListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		DataList<Language> languages = PersonalActivity.getLanguages();
		// While no language list is kept, the click does nothing.
		if (languages != null) {
			String[] names = new String[languages.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = languages.get(i).name;
			}
			new AlertDialog.Builder(activity).setItems(names, this).show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the row's position in names, built in the same order from this list, so it
		// indexes the list directly.
		Language language = (Language) PersonalActivity.getLanguages().get(which);
		LocaleSettings.getInstance().setLocale(language.id, language.tag);
		PersonalActivity.selectLanguage(activity, language.id);
	}
}
