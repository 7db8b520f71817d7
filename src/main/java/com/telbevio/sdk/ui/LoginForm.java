/*
 * Login panel that inflates its layout through a localized inflater, wires the login, exit and
 * forgot buttons to listener objects that receive the form, and keeps animations for showing and
 * hiding. Logging in takes one of two routes: performLogin posts a LoginRequest to the EventBus,
 * while submitLogin sends the entered mail and password straight to ApiClient. Both open a
 * LoadingDialog first and hand it to their callback. The listener set with setOnLogin is read back
 * through the static getLoginListener.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.AnimationEndListener;
import com.telbevio.sdk.Callback2;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.ExitClickListener;
import com.telbevio.sdk.ForgotClickListener;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.LoginClickListener2;
import com.telbevio.sdk.LoginRequest;
import com.telbevio.sdk.LoginRequestCallback;
import com.telbevio.sdk.LoginResultCallback;
import com.telbevio.sdk.ResourceUtils.ResourceLookup;
import com.telbevio.sdk.locale.InflaterFactory;

public class LoginForm extends LinearLayout {

	private Button loginButton;

	private Button exitButton;

	private EditText mailField;

	private EditText passwordField;

	private Animation showAnimation;

	private Animation hideAnimation;

	private TextView forgotButton;

	private Callback2<Boolean> loginListener;

	public static Callback2 getLoginListener(LoginForm form) {
		return form.loginListener;
	}

	public LoginForm(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoginForm(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Returning true consumes every touch, so nothing behind the form receives it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//consume all touch events
		return true;
	}

	private void init(Context context) {
		LayoutInflater inflater = InflaterFactory.createInflater(context);

		inflater.inflate(ResourceLookup.getIdentifier(context, "layout", "login"), this);

		// The bold typeface is loaded from a font file path and applied only to the login button.
		Typeface bold = Typeface.createFromFile(ResourceLookup.getFontPath(context, "plumbc_b"));

		loginButton = (Button) findViewById(ResourceLookup.getViewId(context, "loginButton"));
		loginButton.setTypeface(bold);

		loginButton.setOnClickListener(new LoginClickListener2(this));

		exitButton = (Button) findViewById(ResourceLookup.getViewId(context, "loginExitButton"));

		exitButton.setOnClickListener(new ExitClickListener(this));

		mailField = (EditText) findViewById(ResourceLookup.getViewId(context, "loginMail"));

		passwordField = (EditText) findViewById(ResourceLookup.getViewId(context, "loginPassword"));

		showAnimation = ResourceLookup.createShowAnimation();
		hideAnimation = ResourceLookup.createHideAnimation();

		// The end of the hide animation is handled by AnimationEndListener, since hide() itself
		// never changes visibility.
		hideAnimation.setAnimationListener(new AnimationEndListener(this));

		forgotButton = (TextView) findViewById(ResourceLookup.getViewId(context, "loginFogetButton"));
		forgotButton.setText(ResourceLookup.getString(context, "login_fogot"));

		forgotButton.setOnClickListener(new ForgotClickListener(this));
	}

	public static void performLogin(LoginForm form) {
		LoginRequest request = new LoginRequest();

		// The dialog is opened before posting and passed to the callback together with the form.
		LoadingDialog loadingDialog = LoadingDialog.open(form.getContext());

		request.setCallback(new LoginRequestCallback(form, loadingDialog));

		EventBus.getInstance().post(request);
	}

	public final void show() {
		// The visibility check stops a second call from restarting the show animation.
		if (getVisibility() != VISIBLE) {
			setVisibility(LoginForm.VISIBLE);
			startAnimation(showAnimation);
		}
	}

	public final void hide() {
		// Only starts the animation, so the form stays VISIBLE while it runs; isVisibleAndIdle
		// accounts for that.
		if (getVisibility() == VISIBLE) {
			startAnimation(hideAnimation);
		}
	}

	/**
	 * False while the hide animation runs, even though the form is still visible.
	 */
	public final boolean isVisibleAndIdle() {
		return getVisibility() == VISIBLE
				&& !(hideAnimation.hasStarted() && !hideAnimation.hasEnded());
	}

	public void setOnLogin(Callback2<Boolean> listener) {
		loginListener = listener;
	}

	public final void submitLogin() {
		LoadingDialog loadingDialog = LoadingDialog.open(getContext());

		ApiClient.getInstance().login(mailField.getText().toString(),
				passwordField.getText().toString(), new LoginResultCallback(this, loadingDialog));
	}
}
