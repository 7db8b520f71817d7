/*
 * Base activity that sends resources, layout inflation and menu inflation through the locale SDK.
 * getResources wraps the system resources with the locale id current at each call, and onCreate
 * records that id so onResume can restart the activity after a change. Both inflaters come lazily
 * from InflaterFactory and are cached, and setContentView and onPrepareOptionsMenu use them.
 */
package com.telbevio.sdk.locale;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.telbevio.sdk.ConfigSettings;
import com.telbevio.sdk.LocaleMenuInflater;
import com.telbevio.sdk.LocaleResources;
import com.telbevio.sdk.LocaleSettings;

import java.util.Arrays;
import java.util.List;

public abstract class LocalizedActivity extends ActionBarActivity {
    private int localeId;
    private MenuInflater menuInflater;
    private LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ConfigSettings config = ConfigSettings.getInstance();
        // Arrays.asList throws on a null array, so testFeatures must be set.
        List<String> features = Arrays.asList(config.testFeatures);
        if (features.contains("orientation_vertical")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        LocaleSettings localeSettings = LocaleSettings.getInstance();
        // Baseline for the comparison in onResume.
        localeId = localeSettings.getLocaleId();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocaleSettings localeSettings = LocaleSettings.getInstance();
        int currentLocaleId = localeSettings.getLocaleId();
        // Restart the activity when the locale changed while it was in the background
        if (localeId != currentLocaleId) {
            // Finishing and restarting with the same intent makes a new instance whose onCreate
            // records the new id.
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflate through the localized inflater so its LayoutInflater.Factory handles the views
        LayoutInflater inflater = getLayoutInflater();
        // With a null root, layout params on the layout's top element are not applied.
        View v = inflater.inflate(layoutResID, null);
        // Resolves to setContentView(View), not back to this method.
        setContentView(v);
    }

    @Override
    public Resources getResources() {
        LocaleSettings localeSettings = LocaleSettings.getInstance();
        // Read on every call, so resources follow the current setting.
        int localeId = localeSettings.getLocaleId();
        LocaleResources localeResources = LocaleResources.getInstance();
        return localeResources.wrap(super.getResources(), localeId);
    }

    @Override
    public MenuInflater getMenuInflater() {
        if (menuInflater == null) {
            menuInflater = InflaterFactory.createMenuInflater(this);
        }
        return menuInflater;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        if (layoutInflater == null) {
            layoutInflater = InflaterFactory.createInflater(this);
        }
        return layoutInflater;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        if (inflater instanceof LocaleMenuInflater) {
            LocaleMenuInflater localeInflater = (LocaleMenuInflater) inflater;
            localeInflater.setupMenu(menu);
        }
        // Returns true regardless of the superclass result, so the menu is shown.
        return true;
    }
}
