/*
 * Header bar that shows one of two inflated layouts, depending on whether TelbeVio reports an
 * authorized session. The logged-in layout holds the points, leaderboard and filter controls, and
 * the other layout holds the register and login buttons and forms. Each layout is inflated once on
 * the first updateViews that needs it, then cached and reused. setMenuType affects a layout only
 * if it is called before that layout is first inflated. The callback setters and the form methods
 * only work after the matching layout exists.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.Callback2;
import com.telbevio.sdk.FilterClickAdapter;
import com.telbevio.sdk.LeaderboardClickListener2;
import com.telbevio.sdk.LoginCallbackAdapter;
import com.telbevio.sdk.LoginClickListener3;
import com.telbevio.sdk.PointsLoadCallback;
import com.telbevio.sdk.RegisterCallbackAdapter;
import com.telbevio.sdk.RegisterClickListener2;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * The forms and buttons stay null until updateViews inflates their layout.
 */
public class TopMenu extends LinearLayout {
	
	public static enum LoginState {
		NON_LOGINED(0);
		
		LoginState(int value) {
		}
	}
	
	public static enum MenuType {
		LOGINED,
		FILTER,
		PERSONAL,
		NO_POINTS,
	}
	
	private LayoutInflater inflater;
	private View nonLoginedView;
	private View loginedView;
	private LinearLayout buttonsLayout;
	private LoginForm loginForm;
	private RegisterForm registerForm;
	private LinearLayout pointsLayout;
	private TextView pointsText;
	private Button leaderboardButton;
	private Button filterButton;
	
	private LoginState loginState;
	private MenuType menuType;
	
	/**
	 * Gives other classes the private login form; it is null until the logged-out layout is
	 * inflated.
	 */
	public static LoginForm getLoginForm(TopMenu menu) {
		return menu.loginForm;
	}
	
	public static RegisterForm getRegisterForm(TopMenu menu) {
		return menu.registerForm;
	}
	
	public TopMenu(Context context, AttributeSet attr) {
		super(context, attr);
		
		loginState = LoginState.NON_LOGINED;
		// Defaults are set here, but no views are built until updateViews runs.
		menuType = MenuType.LOGINED;
		inflater = InflaterFactory.createInflater(context);
	}
	
	public void setMenuType(LoginState state, MenuType type) {
		loginState = state;
		menuType = type;
	}
	
	/**
	 * Clears this layout, picks the cached or newly inflated child for the current authorization
	 * state, and adds it back. The menu type and login state are applied only when a layout is
	 * first inflated, not on later calls.
	 */
	public final void updateViews() {
		removeAllViews();
		Context context = getContext();
		View view = null;
		
		if (TelbeVio.isAuthorized()) {
			view = loginedView;
			if (loginedView == null) {
				// Inflated with this as parent so layout params are resolved, but not attached;
				// addView below attaches it.
				loginedView = inflater.inflate(ResourceUtils.ResourceLookup.getResId(context, "layout", "top_menu_logined"), this, false);
				pointsLayout = (LinearLayout)loginedView.findViewById(ResourceUtils.ResourceLookup.getId(context, "topMenuPoints"));
				leaderboardButton = (Button)loginedView.findViewById(ResourceUtils.ResourceLookup.getId(context, "topMenuLeaderboardButton"));
				filterButton = (Button)loginedView.findViewById(ResourceUtils.ResourceLookup.getId(context, "topMenuFilterButton"));
				pointsText = (TextView)loginedView.findViewById(ResourceUtils.ResourceLookup.getId(context, "topMenuPontsText"));
				
				leaderboardButton.setOnClickListener(new LeaderboardClickListener2(this));
				
				view = loginedView;
				// The lookup turns the ordinal into the case numbers below: FILTER 2, PERSONAL 3,
				// NO_POINTS 4 and LOGINED 1, which keeps the layout as inflated.
				switch (menuTypeOrdinals()[menuType.ordinal()]) {
				case 2:
					if (TelbeVio.isAuthorized()) {
						filterButton.setVisibility(View.VISIBLE);
						leaderboardButton.setVisibility(View.GONE);
					}
					break;
				case 3:
					if (TelbeVio.isAuthorized()) {
						filterButton.setVisibility(View.GONE);
						leaderboardButton.setVisibility(View.GONE);
						// PERSONAL hides both buttons, so the points block is centered in the
						// freed space.
						pointsLayout.setGravity(Gravity.CENTER);
						pointsLayout.invalidate();
					}
					break;
				case 4:
					if (pointsLayout != null) {
						pointsLayout.setVisibility(View.GONE);
					}
					break;
				case 1:
				default:
				}
			}
		} else {
			view = nonLoginedView;
			if (nonLoginedView == null) {
				nonLoginedView = inflater.inflate(ResourceUtils.ResourceLookup.getResId(context, "layout", "top_menu"), this, false);
				// One typeface, loaded from a font file path, is shared by both button labels.
				Typeface typeface = Typeface.createFromFile(ResourceUtils.ResourceLookup.getFontPath(context, "plumbc_b"));
				
				
				View register = nonLoginedView.findViewById(ResourceUtils.ResourceLookup.getId(context, "butRegister"));
				TextView registerText = (TextView)register.findViewById(ResourceUtils.ResourceLookup.getId(context, "butTextR"));
				registerText.setTypeface(typeface);
				
				View login = nonLoginedView.findViewById(ResourceUtils.ResourceLookup.getId(context, "butLogin"));
				TextView loginText = (TextView)login.findViewById(ResourceUtils.ResourceLookup.getId(context, "butTextL"));
				loginText.setTypeface(typeface);
				
				buttonsLayout = (LinearLayout)nonLoginedView.findViewById(ResourceUtils.ResourceLookup.getId(context, "topMenuButtons"));
				registerForm = (RegisterForm)nonLoginedView.findViewById(ResourceUtils.ResourceLookup.getId(context, "registerForm"));
				loginForm = (LoginForm)nonLoginedView.findViewById(ResourceUtils.ResourceLookup.getId(context, "loginForm"));
	
				register.setOnClickListener(new RegisterClickListener2(this));
				login.setOnClickListener(new LoginClickListener3(this));
				
				view = nonLoginedView;
				// NON_LOGINED maps to case 1 and shows the register and login buttons.
				switch (loginStateOrdinals()[loginState.ordinal()]) {
				case 1:
					if (buttonsLayout != null) {
						buttonsLayout.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		}
		
		// A view can have only one parent, so a cached view still attached elsewhere is detached
		// before addView.
		if (view.getParent() != null) {
			((ViewGroup)view.getParent()).removeView(view);
		}
		addView(view);
		
		invalidate();
	}

	/**
	 * Does nothing before the logged-out layout exists, so call it after updateViews has inflated
	 * that layout.
	 */
	public void setOnRegister(final Callback2<Pair<Boolean, String>> callback) {
		if (registerForm != null) {
			registerForm.setOnRegister(new RegisterCallbackAdapter(this, callback));
		}
	}
	
	public void setOnLogin(final Callback2<Void> callback) {
		if (loginForm != null) {
			loginForm.setOnLogin(new LoginCallbackAdapter(this, callback));
		}
	}
	
	/**
	 * Needs the logged-in layout, because filterButton is created only there.
	 */
	public void setOnFilterClick(final Callback2<Void> callback) {
		if (filterButton != null) {
			filterButton.setOnClickListener(new FilterClickAdapter(this, callback));
		}
	}
	
	/**
	 * A null value leaves the shown points unchanged; pointsText exists only after the logged-in
	 * layout is inflated.
	 */
	public void setPoints(Integer points) {
		if (points != null) {
			pointsText.setText(points.toString());
		}
	}
	
	/**
	 * Requests points only when authorized; the callback is given this menu.
	 */
	public final void loadPoints() {
		if (TelbeVio.isAuthorized()) {
			ApiClient.getInstance().getPoints(new PointsLoadCallback(this));
		}
	}
	
	/**
	 * Expects both forms to exist, which holds only once the logged-out layout has been inflated.
	 */
	public final void resetForms() {
		registerForm.hideForm();
		loginForm.show();
	}
	
	public final void showForms() {
		loginForm.hide();
		registerForm.showForm();
	}
	
	public final void hideLoginForm() {
		loginForm.hide();
	}
	
	public final void hideRegisterForm() {
		registerForm.hideForm();
	}
	
	/**
	 * Returns false while either form is missing, which is the case before the logged-out layout
	 * is inflated.
	 */
	public final boolean isAnyFormOpen() {
		return registerForm != null && loginForm != null &&
				(registerForm.isFormShown() || loginForm.isVisibleAndIdle());
	}
	
	/**
	 * Hides only forms that exist and are currently visible, so it can be called in either state.
	 */
	public final void hideOpenForms() {
		if (loginForm != null && loginForm.getVisibility() == View.VISIBLE) {
			loginForm.hide();
		}
		if (registerForm != null && registerForm.getVisibility() == View.VISIBLE) {
			registerForm.hideForm();
		}
	}
	
	/**
	 * Lookup arrays built on first use and kept for the life of the class.
	 */
	private static int[] filterMenuTypeOrdinals;
	private static int[] loginStateOrdinals;
	
	// Lazily built maps from enum ordinals to switch case numbers
	private static int[] menuTypeOrdinals() {
		// Built only once; later calls reuse the cached array.
		if (filterMenuTypeOrdinals != null) {
			return filterMenuTypeOrdinals;
		}
		
		// Entries that are not set keep 0, which falls to the default branch of the switch.
		int[] ins = new int[MenuType.values().length];
		
		try { ins[MenuType.FILTER.ordinal()] = 2; } catch (NoSuchFieldError e) {}
		try { ins[MenuType.LOGINED.ordinal()] = 1; } catch (NoSuchFieldError e) {}
		try { ins[MenuType.NO_POINTS.ordinal()] = 4; } catch (NoSuchFieldError e) {}
		try { ins[MenuType.PERSONAL.ordinal()] = 3; } catch (NoSuchFieldError e) {}
		
		return filterMenuTypeOrdinals = ins;
	}
	
	private static int[] loginStateOrdinals() {
		if (loginStateOrdinals != null) {
			return loginStateOrdinals;
		}
		
		// Only NON_LOGINED exists, so this array has one entry, set to 1.
		int[] ordinals = new int[TopMenu.LoginState.values().length];
		
		try { ordinals[TopMenu.LoginState.NON_LOGINED.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		
		return loginStateOrdinals = ordinals;
	}
}
