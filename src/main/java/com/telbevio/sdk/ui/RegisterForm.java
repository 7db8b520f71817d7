/*
 * Registration panel that collects an email, can offer social sign-in fragments, and posts a
 * RegisterRequest through ApiClient. init inflates the layout, adds the social fragments when the
 * social module is enabled, and wires the submit, exit and terms-link handlers along with the show
 * and hide animations. Manual submission through submitMail and social profiles through
 * onProfileReceived both go through sendRequest. sendRequest shows a loading dialog, which
 * RegisterCallback dismisses before reporting (true, mail) or (false, null) to the listener set by
 * setOnRegister.
 */
package com.telbevio.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.ApiRequest;
import com.telbevio.sdk.Callback2;
import com.telbevio.sdk.ConfigSettings;
import com.telbevio.sdk.Event;
import com.telbevio.sdk.EventListener;
import com.telbevio.sdk.ExitButtonListener;
import com.telbevio.sdk.HideAnimationListener;
import com.telbevio.sdk.LinkUtils;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.ProfileListener;
import com.telbevio.sdk.ProfileResult;
import com.telbevio.sdk.RegisterButtonListener;
import com.telbevio.sdk.RegisterRequest;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.TermsLinkListener;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.social.fb.FbFragment;
import com.telbevio.sdk.social.gms.GmsFragment;

import java.util.Arrays;
import java.util.List;

/**
 * RegisterForm displays registration form for user.
 * After submitting data to app, result can be accessed using {@link RegisterForm#setOnRegister} method
 * @see RegisterForm#setOnRegister
 */
public class RegisterForm extends LinearLayout implements ProfileListener {
    /**
     * showAnimation is started by showForm; hideAnimation is started by hideForm, and its end is
     * handled by HideAnimationListener.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Field for user's email address
     */
    private EditText mailField;
    /**
     * The value reported on success; it is set just before each request is sent.
     */
    private String mail;
    private Callback2<Pair<Boolean,String>> resultListener;

    public RegisterForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public RegisterForm(Context context) {
        super(context);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private void init(Context context) {
        LayoutInflater inflater = InflaterFactory.createInflater(context);
        inflater.inflate(ResourceUtils.ResourceLookup.getResourceId(context, "layout", "register"), this);

        // Modules are matched by exact string against the configured list.
        final List<String> enabledModules = Arrays.asList(ConfigSettings.getInstance().modules);

        if (enabledModules.contains("social")) {
            // inflate fragments
            ViewStub socialStub = (ViewStub)findViewById(ResourceUtils.ResourceLookup.getId(context, "social_stub"));
            socialStub.inflate();

            // The fragments need a support FragmentManager, so a host that is not a
            // FragmentActivity fails here with IllegalArgumentException.
            if (!(ResourceUtils.ResourceLookup.getActivity(context) instanceof FragmentActivity)) {
                throw new IllegalArgumentException("Context should be an FragmentActivity instance");
            }
            final FragmentActivity activity = (FragmentActivity)ResourceUtils.ResourceLookup.getActivity(context);
            FragmentManager fm = activity.getSupportFragmentManager();

            // add fragments
            FragmentTransaction ft = fm.beginTransaction();
            GmsFragment gmsF = new GmsFragment();
            gmsF.setListener(this);
            ft.replace(ResourceUtils.ResourceLookup.getId(context, "gms_fragment"), gmsF);

            FbFragment fbF = new FbFragment();
            fbF.setListener(this);
            ft.replace(ResourceUtils.ResourceLookup.getId(context, "fb_fragment"), fbF);
            ft.commit();
        }

        Button buttonSubmit = (Button) findViewById(ResourceUtils.ResourceLookup.getId(context, "registerButton"));
        Typeface plumB = Typeface.createFromFile(ResourceUtils.ResourceLookup.getFontPath(context, "plumbc_b"));
        buttonSubmit.setTypeface(plumB);
        buttonSubmit.setOnClickListener(new RegisterButtonListener(this));

        Button exitButton = (Button) findViewById(ResourceUtils.ResourceLookup.getId(context, "registerExitButton"));
        exitButton.setOnClickListener(new ExitButtonListener(this));

        showAnimation = ResourceUtils.ResourceLookup.createShowAnimation();
        hideAnimation = ResourceUtils.ResourceLookup.createHideAnimation();
        hideAnimation.setAnimationListener(new HideAnimationListener(this));

        mailField = (EditText) findViewById(ResourceUtils.ResourceLookup.getId(context, "registerMail"));

        TextView termsLink = (TextView) findViewById(ResourceUtils.ResourceLookup.getId(context, "termsOfUse"));
        LinkUtils.attachLinkListener(termsLink, new TermsLinkListener(this));
        termsLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Does nothing if the form is already visible, so the show animation is not restarted.
     */
    public final void showForm() {
        if (getVisibility() != VISIBLE){
            setVisibility(VISIBLE);
            startAnimation(showAnimation);
        }
    }

    /**
     * Only starts the hide animation; visibility is not changed here.
     */
    public final void hideForm() {
        if (getVisibility() == VISIBLE){
            startAnimation(hideAnimation);
        }
    }

    public final boolean isFormShown() {
        // While a hide animation is running (started but not ended), the form already counts as
        // not shown.
        return getVisibility() == VISIBLE && !(hideAnimation.hasStarted() && !hideAnimation.hasEnded());
    }

    /**
     * Assigns callback function for receiving form result
     * @param listener callback
     */
    public void setOnRegister(Callback2<Pair<Boolean,String>> listener) {
        resultListener = listener;
    }

    /**
     * Static, so the listener classes can pass the form in explicitly.
     */
    public static void submitMail(RegisterForm owner) {
        // The submitted email is what gets reported to the result listener on success.
        owner.mail = owner.mailField.getText().toString();
        RegisterRequest profileRequest = new RegisterRequest(owner.mail);
        owner.sendRequest(profileRequest);
    }

    private void sendRequest(ApiRequest profileRequest) {
        LoadingDialog loading = LoadingDialog.showLoading(getContext());
        // If execute returns false, the loading dialog is dismissed here; otherwise
        // RegisterCallback dismisses it.
        if (!ApiClient.getInstance().execute(profileRequest, new RegisterCallback(loading))) {
            loading.dismiss();
        }
    }

    final class RegisterCallback implements EventListener {

        private Dialog dialog;
        private RegisterForm form = RegisterForm.this;

        public RegisterCallback(Dialog loading) {
            dialog = loading;
        }

        @Override
        public final void onSuccess(Event event) {
            InputMethodManager imm = (InputMethodManager)form.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the soft keyboard through the form's window token before the result is
            // reported.
            imm.hideSoftInputFromWindow(form.getApplicationWindowToken(), 0);
            dialog.dismiss();

            if (form.resultListener != null) {
                form.resultListener.onResult(new Pair<>(true, form.mail));
            }
        }

        @Override
        public final void onError(Event event) {
            dialog.dismiss();
            // The error dialog is built from the failed event and shown before the listener
            // receives (false, null).
            Dialog errorDialog = ResourceUtils.ResourceLookup.createErrorDialog(form.getContext(), event);
            errorDialog.show();

            if (form.resultListener != null) {
                form.resultListener.onResult(new Pair<Boolean, String>(false, null));
            }
        }
    }

    @Override
    public final void onProfileReceived(ProfileResult result) {
        RegisterRequest profileRequest = new RegisterRequest(result.getEmail());
        profileRequest.setFirstName(result.getFirstName());
        profileRequest.setLastName(result.getLastName());
        profileRequest.setPhone(result.getPhone());
        profileRequest.setGender(result.getGender());
        profileRequest.setBirthDate(result.getBirthDate());
        // The request carries the profile's email, but the value reported to the listener on
        // success is the account name.
        mail = result.getAccountName();
        sendRequest(profileRequest);
    }
}
