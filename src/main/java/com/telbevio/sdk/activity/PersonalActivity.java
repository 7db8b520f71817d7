/*
 * Shows and edits the user's profile. The profile comes from saved state or the launch intent;
 * otherwise it is loaded through ApiClient. showProfile fills the views, and submitProfile posts a
 * ProfileUpdateRequest on the EventBus. Country and language lists are kept in static fields
 * shared by every instance, and the static select methods turn a chosen id into a list index
 * stored on the profile. Listener objects created in bindListeners receive this activity and reach
 * its views and profile through the static accessors. The options menu also offers logout and
 * picking an avatar image from the gallery.
 */
package com.telbevio.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telbevio.sdk.AvatarConfirmListener;
import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.CityClickListener;
import com.telbevio.sdk.City;
import com.telbevio.sdk.Country;
import com.telbevio.sdk.CountriesCallback;
import com.telbevio.sdk.CountriesRequest;
import com.telbevio.sdk.CountriesTask;
import com.telbevio.sdk.CountryClickListener;
import com.telbevio.sdk.DataList;
import com.telbevio.sdk.DobClickListener;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.ImageDecoder;
import com.telbevio.sdk.Language;
import com.telbevio.sdk.LanguageClickListener;
import com.telbevio.sdk.LanguagesCallback;
import com.telbevio.sdk.LanguagesRequest;
import com.telbevio.sdk.LanguagesTask;
import com.telbevio.sdk.LocaleSettings;
import com.telbevio.sdk.NameCompleteListener;
import com.telbevio.sdk.NickCompleteListener;
import com.telbevio.sdk.NotifyCheckListener;
import com.telbevio.sdk.ProfileLoadListener;
import com.telbevio.sdk.ProfileUpdateRequest;
import com.telbevio.sdk.RegionRefreshListener;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.SdkUtils.ResourceUtils;
import com.telbevio.sdk.SexFemaleCheckListener;
import com.telbevio.sdk.SexMaleCheckListener;
import com.telbevio.sdk.SimpleDate;
import com.telbevio.sdk.SubmitCallback;
import com.telbevio.sdk.SurnameCompleteListener;
import com.telbevio.sdk.TextFormatter;
import com.telbevio.sdk.UserProfile;
import com.telbevio.sdk.ui.EditSwitcher;
import com.telbevio.sdk.ui.NotifiedTextView;
import com.telbevio.sdk.ui.TopMenu;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Экран профиля пользователя
 */
public class PersonalActivity extends AbstractActivity {

    // кеш стран/регионов
    private static DataList<Country> countries;
    /**
     * Locale id the cached country list belongs to; showProfile reuses countries only while this
     * equals the current locale id, so a locale change forces a fresh request.
     */
    private static int cachedCountryId = 1;

    // кеш языков
    private static DataList<Language> languages;

    /**
     * Profile being edited. It stays null until it is restored from a bundle or the intent, or
     * until loadData creates an empty one. submitProfile and the select methods read it without a
     * null check.
     */
    private UserProfile profile;

    // UI-компоненты
    private EditSwitcher nickSwitcher, nameSwitcher, surnameSwitcher;
    private TextView languageView, mailView;
    private NotifiedTextView countryView, cityView;
    private RadioButton sexMaleButton, sexFemaleButton;
    private TextView dobView;
    private CheckBox notifyCheckBox;

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getResourceId(this, "layout", "personal");
    }

    /**
     * Static setters and getters for the shared caches; they take a raw DataList, so the element
     * type is not checked when a list is stored.
     */
    public static void setCachedCountryId(final int cachedCountryId) {
        PersonalActivity.cachedCountryId = cachedCountryId;
    }

    public static void setCountries(final DataList countries) {
        PersonalActivity.countries = countries;
    }

    public static DataList getCountries() {
        return PersonalActivity.countries;
    }

    public static void setLanguages(final DataList languages) {
        PersonalActivity.languages = languages;
    }

    public static DataList getLanguages() {
        return PersonalActivity.languages;
    }

    /**
     * Static accessors give code outside the class, holding a PersonalActivity reference, the
     * instance's context, profile and views.
     */
    public static Context toContext(final PersonalActivity activity) {
        return activity;
    }

    public static UserProfile getProfile(final PersonalActivity activity) {
        return activity.profile;
    }

    public static TextView getLanguageView(final PersonalActivity activity) {
        return activity.languageView;
    }

    public static TextView getDobView(final PersonalActivity activity) {
        return activity.dobView;
    }

    public static NotifiedTextView getCountryView(final PersonalActivity activity) {
        return activity.countryView;
    }

    public static NotifiedTextView getCityView(final PersonalActivity activity) {
        return activity.cityView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // When the launch intent carries a profile extra, an update request is posted as soon as
        // base setup returns; submitProfile reads profile fields, so profile must already be set
        // by then.
        if (intent != null && intent.hasExtra("profile")) {
            submitProfile();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Stores the current profile, possibly null, under the same key that restoreState reads
        // from both a bundle and the intent extras.
        outState.putSerializable("profile", profile);
    }

    @Override
    protected final void initState() {
        // Passing a null bundle makes restoreState fall back to the launch intent, so a first
        // start also picks up a profile passed in the extras.
        this.restoreState(null);
    }

    @Override
    protected final void restoreState(Bundle savedInstanceState) {
        // Precedence: a saved bundle wins; without one, the intent extras are used only if they
        // hold the profile key. If neither applies, profile keeps its current value.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            if (intent != null && intent.hasExtra("profile")) {
                savedInstanceState = intent.getExtras();
            }
        }

        if (savedInstanceState != null) {
            profile = (UserProfile) savedInstanceState.getSerializable("profile");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(ResourceUtils.getResourceId(this, "menu", "personal_menu"), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Item ids are resolved by name at runtime through ResourceUtils, and each branch compares
        // against a freshly resolved id.
        if (item.getItemId() == ResourceUtils.getId(this, "mainMenuSave")) {
            submitProfile();
        } else if (item.getItemId() == ResourceUtils.getId(this, "mainMenuLogout")) {
            // FLAG_ACTIVITY_CLEAR_TOP finishes activities stacked above an existing
            // TelbeVioActivity in the task and brings that one to the front, so logging out leaves
            // this screen.
            ApiClient.getInstance().logout();
            final Intent newIntent = new Intent(this.getApplicationContext(), TelbeVioActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(newIntent);
        } else if (item.getItemId() == ResourceUtils.getId(this, "mainMenuChooseAvater")) {
            final Intent newIntent = new Intent(Intent.ACTION_PICK);
            newIntent.setType("image/*");
            // Request code 1124 is matched in onActivityResult to route the picked image URI back
            // here.
            this.startActivityForResult(newIntent, 1124);
        } else {
            // Unknown items return false so the framework's default handling can run.
            return false;
        }
        return true;
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        // bindListeners and showProfile use these fields without null checks, so they must be
        // bound before either runs.
        nickSwitcher = (EditSwitcher) findViewById(ResourceUtils.getId(this, "personalNick"));
        nameSwitcher = (EditSwitcher) findViewById(ResourceUtils.getId(this, "personalName"));
        surnameSwitcher = (EditSwitcher) findViewById(ResourceUtils.getId(this, "personalSurname"));
        languageView = (TextView) findViewById(ResourceUtils.getId(this, "personalLanguage"));
        mailView = (TextView) findViewById(ResourceUtils.getId(this, "personalMail"));
        countryView = (NotifiedTextView) findViewById(ResourceUtils.getId(this, "personalCountry"));
        cityView = (NotifiedTextView) findViewById(ResourceUtils.getId(this, "personalCity"));
        sexMaleButton = (RadioButton) findViewById(ResourceUtils.getId(this, "personalSexM"));
        sexFemaleButton = (RadioButton) findViewById(ResourceUtils.getId(this, "personalSexW"));
        dobView = (TextView) findViewById(ResourceUtils.getId(this, "personalDob"));
        notifyCheckBox = (CheckBox) findViewById(ResourceUtils.getId(this, "personalNotify"));

        topMenu.setMenuType(TopMenu.LoginState.NON_LOGINED, TopMenu.MenuType.PERSONAL);
    }

    @Override
    protected final void bindListeners() {
        super.bindListeners();

        // Each listener gets this activity and applies its edit through it; the two sex buttons
        // each have their own listener.
        nickSwitcher.setOnCompleteListener(new NickCompleteListener(this));
        nameSwitcher.setOnCompleteListener(new NameCompleteListener(this));
        surnameSwitcher.setOnCompleteListener(new SurnameCompleteListener(this));
        languageView.setOnClickListener(new LanguageClickListener(this));
        countryView.setOnClickListener(new CountryClickListener(this));
        cityView.setOnClickListener(new CityClickListener(this));
        sexMaleButton.setOnCheckedChangeListener(new SexMaleCheckListener(this));
        sexFemaleButton.setOnCheckedChangeListener(new SexFemaleCheckListener(this));
        dobView.setOnClickListener(new DobClickListener(this));
        notifyCheckBox.setOnCheckedChangeListener(new NotifyCheckListener(this));
    }

    @Override
    protected final void loadData() {
        // A null profile means nothing was restored. An empty profile is set first so handlers
        // have an object to write to, and then the server load is started with
        // ProfileLoadListener. A restored profile is shown at once, with no request.
        if (profile == null) {
            profile = new UserProfile();
            ApiClient.getInstance().loadProfile(new ProfileLoadListener(this));
        } else {
            showProfile(profile);
        }
    }

    /**
     * Fills the screen from response. Country and language lists each come from the static cache
     * when usable; otherwise a request is posted whose task gets the same callback, so the
     * callbacks run either now or later. Text, sex, date and notify fields are then set directly.
     */
    public final void showProfile(final UserProfile response) {
        // подгрузка данных о стране
        final Context context = this.getApplicationContext();

        final ResultCallback<DataList<Country>> countryCallback =
                new CountriesCallback(this, response);

        final int localeId = LocaleSettings.getInstance().getLocaleId();

        // The country cache is tied to a locale: if countries were cached for locale 1 and the
        // current locale is 2, a new request is posted rather than reusing the list.
        if (countries != null && cachedCountryId == localeId) {
            // можно использовать сохраненные страны
            if (countryCallback != null) {
                countryCallback.onResult(countries);
            }
        } else {
            // api запрос стран для локали
            final CountriesRequest request = new CountriesRequest();
            request.setCallback(new CountriesTask(localeId, countryCallback, context));
            EventBus.getInstance().post(request);
        }

        // подгрузка данных о языке
        final Context context1 = this.getApplicationContext();

        final ResultCallback<DataList<Language>> callback1 =
                new LanguagesCallback(this);

        // Unlike countries, the language cache has no locale key: once filled, it is reused for
        // any locale.
        if (languages == null) {
            // api запрос языков
            final LanguagesRequest request = new LanguagesRequest();
            request.setCallback(new LanguagesTask(callback1, context1));
            EventBus.getInstance().post(request);
        } else if (callback1 != null) {
            // можно использовать сохраненные языки
            callback1.onResult(languages);
        }


        // заполняем данные о пользователе
        nickSwitcher.setText(response.getNick());
        nameSwitcher.setText(response.getName());
        surnameSwitcher.setText(response.getSurname());
        mailView.setText(response.getMail());

        // Sex coding: 1 checks the male button, 0 checks the female button, and any other value
        // such as -1 clears both.
        final int sex = response.getSex();
        if (sex == 1) {
            sexMaleButton.setChecked(true);
        } else if (sex == 0) {
            sexFemaleButton.setChecked(true);
        } else {
            sexMaleButton.setChecked(false);
            sexFemaleButton.setChecked(false);
        }

        // Dob is epoch milliseconds; when it is absent, the date view keeps whatever text it
        // already had.
        if (response.getDob() != null) {
            final Date dob = new Date(response.getDob());
            dobView.setText(TextFormatter.formatDate(dob));
        }

        notifyCheckBox.setChecked(response.isNotify());
    }

    @Override
    protected final void reloadData() {
        super.reloadData();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a successful result for request code 1124 is handled; a cancelled pick or a result
        // with no URI does nothing. The avatar changes only after the user confirms, through
        // AvatarConfirmListener.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1124:
                    final Uri imageUri = data.getData();
                    if (imageUri != null) {
                        ResourceUtils.showConfirmation(this,
                                ResourceUtils.getString(this, "confirmation_title"),
                                ResourceUtils.getString(this, "confirmation_avatar"),
                                new AvatarConfirmListener(this, imageUri)
                        );
                    }
                    break;
            }
        }
    }

    /**
     * Декодер аватара пользователя с уменьшением под размер 110x110
     *
     * @throws FileNotFoundException
     */
    public static Bitmap decodeAvatar(
            final PersonalActivity activity,
            final Uri data,
            final int avatarWidth,
            final int avatarHeight) throws FileNotFoundException {
        // Two-pass decode. The first pass, with inJustDecodeBounds set, only fills outWidth and
        // outHeight; the second decodes pixels at the chosen sample size, so an inSampleSize of 4
        // gives a quarter of the width and height. Both passes read the same descriptor. Throws
        // FileNotFoundException when the URI cannot be opened.
        final AssetFileDescriptor fileDescriptor =
                activity.getContentResolver().openAssetFileDescriptor(data, "r");

        // декодируем размеер изображения
        final BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inJustDecodeBounds = true; // определиться размер
        BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, bfo);

        // выставляем декодер на сжатие изображения
        bfo.inSampleSize = ImageDecoder.BitmapDecoder.calculateInSampleSize(bfo, 110, 110, true);
        // Turning bounds-only mode off makes the next decode return a real bitmap instead of null.
        bfo.inJustDecodeBounds = false;

        return BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, bfo);
    }

    /**
     * Подготовка и отправка отредактированного профиля
     */
    private void submitProfile() {
        // The request is built from the profile fields, not from the views, so an edit is sent
        // only once a listener has written it into profile.
        final ProfileUpdateRequest request = new ProfileUpdateRequest();
        // указываем локаль
        request.setLocaleId(LocaleSettings.getInstance().getLocaleId());
        // переносим данные профиля
        request.setNick(profile.getNick());
        request.setName(profile.getName());
        request.setSurname(profile.getSurname());
        request.setCountryId(profile.getCountryId());
        request.setCityId(profile.getCityId());
        request.setSex(profile.getSex());
        // конвертируем дату
        final Calendar cal = Calendar.getInstance();
        // Dob millis are split in the device's default time zone. Calendar.MONTH is zero-based, so
        // a March date gives 2 and is sent as 3. With no dob, the request's date is left unset.
        final Long dob = profile.getDob();
        if (dob != null) {
            cal.setTimeInMillis(dob);
            request.setDob(new SimpleDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
        }

        request.setNotify(profile.isNotify());
        // SubmitCallback receives the answer, and the request itself travels through the shared
        // EventBus.
        request.setCallback(new SubmitCallback(this));
        // отправляем
        EventBus.getInstance().post(request);
    }

    /**
     * Linear search for countryId in the cached list. On a match, the name is shown and the list
     * index, not the id, is stored on the profile; with no match, view and profile stay unchanged.
     * countries must be loaded first.
     */
    public static void selectCountry(final PersonalActivity activity, final int countryId) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getId() == countryId) {
                activity.countryView.setText(countries.get(i).getName());
                activity.profile.setCountryIndex(i);
                break;
            }
        }
    }

    /**
     * Cities come from the country at the profile's stored country index, so that index must be
     * set first. The matching city's index is stored the same way as the country's.
     */
    public static void selectCity(final PersonalActivity activity, final int cityId) {
        final List<City> cities = countries.get(activity.profile.getCountryIndex()).getCities();
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getId() == cityId) {
                activity.cityView.setText(cities.get(i).getName());
                activity.profile.setCityIndex(i);
                break;
            }
        }
    }

    /**
     * Same lookup over the language cache, comparing the public id field and storing the match's
     * index on the profile.
     */
    public static void selectLanguage(final PersonalActivity activity, final int languageId) {
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).id == languageId) {
                activity.languageView.setText(languages.get(i).name);
                activity.profile.setLanguageIndex(i);
                break;
            }
        }
    }

    public static void loadRegions(final PersonalActivity activity, final int countryId) {
        // Hands the chosen country to LocaleSettings.updateLocale; RegionRefreshListener receives
        // this activity to act on the result.
        LocaleSettings.getInstance().updateLocale(activity, countryId, new RegionRefreshListener(activity));
    }
}
