/*
 * Builds the SDK's top menu as one of two layouts chosen by TelbeVio.isAuthorized(). The signed-in
 * layout holds points, name, picture, leaderboard and filter buttons. The guest layout holds
 * register and login buttons with their forms. Each layout is inflated once and cached in
 * loggedView or guestView, and its one-time setup reads menuMode or loginState. Every build of the
 * signed-in layout posts a points and user-info job group to the EventBus, and setPoints, setName
 * and setPersonalImage write into views that only that layout binds. reload rebuilds the menu
 * against the current authorization, and the static getters hand the forms and activity to outside
 * code.
 */
package com.telbevio.sdk.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.external.mobileads.MoPubInterstitial;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.LeaderboardClickListener;
import com.telbevio.sdk.FilterClickListener2;
import com.telbevio.sdk.RegisterButtonListener;
import com.telbevio.sdk.LoginButtonListener;
import com.telbevio.sdk.LoginSubmitListener;
import com.telbevio.sdk.RegisterSubmitListener;
import com.telbevio.sdk.GetStartedClickListener;
import com.telbevio.sdk.PointsUpdateListener;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.PointsRequest;
import com.telbevio.sdk.UserInfoRequest;
import com.telbevio.sdk.JobGroup;
import com.telbevio.sdk.TopMenuListener;
import com.telbevio.sdk.ui.LoginForm;
import com.telbevio.sdk.ui.PendingImageView;
import com.telbevio.sdk.ui.RegisterForm;

public class TopMenuFragment extends Fragment {
	private Button getStartedButton;
	private Button leaderboardButton;
	private Button filterButton;
	private LoginForm loginForm;
	private RegisterForm registerForm;
	private View loggedView;
	private View guestView;
	private PendingImageView personalImage;
	private TextView pointsText;
	private TextView nameText;
	private LinearLayout buttonsLayout;
	private LinearLayout pointsLayout;
	/**
	 * Read only when the guest layout is first inflated: WELCOME hides the register/login buttons
	 * and leaves get-started disabled, while NON_LOGINED shows them, shows the get-started title
	 * and enables the button.
	 */
	private LoginState loginState=LoginState.NON_LOGINED;
	/**
	 * Read only when the signed-in layout is first inflated; the constructor sets LOGINED, which
	 * has no case in that switch, so the layout then keeps its inflated state.
	 */
	private MenuMode menuMode;
	/**
	 * Set by bindGetStarted together with getStartedButton, so both always refer to the views of
	 * the most recently inflated layout.
	 */
	private View getStartedTitle;

	public TopMenuFragment(){
		this.getStartedButton = null;
		this.leaderboardButton = null;
		this.filterButton = null;
		this.menuMode=MenuMode.LOGINED;
	}

	public static LoginForm getLoginForm(TopMenuFragment fragment) {
		return fragment.loginForm;
	}

	public static RegisterForm getRegisterForm(TopMenuFragment fragment) {
		return fragment.registerForm;
	}

	// no listener is ever attached to this fragment
	public static TopMenuListener getTopMenuListener(TopMenuFragment fragment) {
		return null;
	}

	// no interstitial listener is ever attached to this fragment
	public static MoPubInterstitial.c getInterstitialListener(TopMenuFragment fragment) {
		return null;
	}

	/**
	 * Returns null while the fragment is not attached to an activity, as Fragment.getActivity
	 * does.
	 */
	public static Context getActivityContext(TopMenuFragment fragment) {
		return fragment.getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Delegates to createView so that reload can run the same build outside the lifecycle
		// callback.
		return createView(inflater, container);
	}
	
	@SuppressWarnings("incomplete-switch")
	private View createView(LayoutInflater inflater, ViewGroup container) {
		// The branch is chosen by TelbeVio.isAuthorized() at each call, so a login state change
		// shows the other layout on the next reload.
		View result=null;
		if(TelbeVio.isAuthorized()){
			result=loggedView;
			// The signed-in layout is inflated and wired only once; later calls reuse loggedView,
			// so the menuMode switch below takes effect only on that first inflation.
			if(loggedView==null){
			FragmentActivity activity= getActivity();
			// Layout and view ids are resolved from their names at run time through ResourceUtils.
			loggedView = inflater.inflate(ResourceUtils.Lookup.getResourceId(activity, "layout", "top_menu_logined"), container, false);
			pointsLayout = (LinearLayout) loggedView.findViewById(ResourceUtils.Lookup.getViewId(activity, "topMenuPoints"));
			leaderboardButton = (Button) loggedView.findViewById(ResourceUtils.Lookup.getViewId(activity, "topMenuLeaderboardButton"));
			filterButton = (Button) loggedView.findViewById(ResourceUtils.Lookup.getViewId(activity, "topMenuFilterButton"));
			pointsText = (TextView)loggedView.findViewById(ResourceUtils.Lookup.getViewId(activity, "topMenuPontsText"));
			nameText = (TextView)loggedView.findViewById(ResourceUtils.Lookup.getViewId(activity, "topMenuName"));
			// Binds the get-started views of this layout and disables the button; only the ENTRY
			// case below enables it again.
			bindGetStarted(loggedView);
			personalImage=(PendingImageView)loggedView.findViewById(ResourceUtils.Lookup.getViewId(activity, "topMenuPersonalImg"));
			leaderboardButton.setOnClickListener(new LeaderboardClickListener(this));
			filterButton.setOnClickListener(new FilterClickListener2(this));
			result=loggedView;
			// Only ENTRY, FILTER, PERSONAL and NO_POINTS change the layout; for example PERSONAL
			// hides both buttons and centers the points row.
			switch(menuMode){
			case ENTRY:
				getStartedTitle.setVisibility(View.VISIBLE);
				getStartedButton.setEnabled(true);
				break;
			case FILTER:
				if(TelbeVio.isAuthorized()){
					filterButton.setVisibility(View.VISIBLE);
					leaderboardButton.setVisibility(View.GONE);
				}
				break;
			case NO_POINTS:
				if(pointsLayout!=null)pointsLayout.setVisibility(View.GONE);
				break;
			case PERSONAL:
				if(TelbeVio.isAuthorized()){
					filterButton.setVisibility(View.GONE);
					leaderboardButton.setVisibility(View.GONE);
					pointsLayout.setGravity(Gravity.CENTER);
					pointsLayout.invalidate();
				}
				break;
			}
			}
			// Runs on every signed-in build, cached or not, so each reload requests points and
			// user info again; PointsUpdateListener receives this fragment and both request
			// objects.
			JobGroup sendPointJobGroup=new JobGroup();
			PointsRequest pointsRequest=new PointsRequest();
			sendPointJobGroup.add(pointsRequest);
			UserInfoRequest userInfoRequest=new UserInfoRequest();
			sendPointJobGroup.add(userInfoRequest);
			sendPointJobGroup.setListener(new PointsUpdateListener(this,pointsRequest,userInfoRequest));
			EventBus.getInstance().post(sendPointJobGroup);
		}else{
			result=guestView;
			// As in the signed-in branch, inflation and wiring happen once, and the loginState
			// switch applies only then.
			if(guestView==null){
			FragmentActivity activity= getActivity();
			guestView = inflater.inflate(ResourceUtils.Lookup.getResourceId(activity, "layout", "top_menu"), container, false);
			// One typeface, loaded from a font file path, is shared by the register text, the
			// login text and the welcome text.
			Typeface butTypeface = Typeface.createFromFile(ResourceUtils.Lookup.getFontPath(activity, "plumbc_b"));
			View pBut = guestView.findViewById(ResourceUtils.Lookup.getViewId(activity, "butRegister"));
			((TextView)pBut.findViewById(ResourceUtils.Lookup.getViewId(activity, "butTextR"))).setTypeface(butTypeface);;
			View lBut = guestView.findViewById(ResourceUtils.Lookup.getViewId(activity, "butLogin"));
			((TextView)lBut.findViewById(ResourceUtils.Lookup.getViewId(activity, "butTextL"))).setTypeface(butTypeface);

			bindGetStarted(guestView);
			buttonsLayout = (LinearLayout) guestView.findViewById(ResourceUtils.Lookup.getViewId(activity, "topMenuButtons"));
			((TextView)guestView.findViewById(ResourceUtils.Lookup.getViewId(activity, "topPanelWelcomeText"))).setTypeface(butTypeface);
			pBut.setOnClickListener(new RegisterButtonListener(this));
			lBut.setOnClickListener(new LoginButtonListener(this));
			loginForm = (LoginForm)guestView.findViewById(ResourceUtils.Lookup.getViewId(activity, "loginForm"));
			// The submit listeners receive this fragment, whose loginForm and registerForm are
			// what the static getters return.
			loginForm.setOnLogin(new LoginSubmitListener(this));
			registerForm = (RegisterForm)guestView.findViewById(ResourceUtils.Lookup.getViewId(activity, "registerForm"));
			registerForm.setOnRegister(new RegisterSubmitListener(this));
			result=guestView;
			switch(loginState){
			case WELCOME:
				if(getStartedButton!=null)getStartedButton.setEnabled(false);
				setButtonsVisibility(View.GONE);
				break;
			case NON_LOGINED:
				setButtonsVisibility(View.VISIBLE);
				getStartedTitle.setVisibility(View.VISIBLE);
				getStartedButton.setEnabled(true);
				break;
			}
			}
		}
		// A cached view may still be attached to the parent it was given before; a view can have
		// only one parent, so it is detached before being returned, unless it is the fragment's
		// own root view.
		if(result.getParent()!=null&&result!=getView()){
			((ViewGroup)result.getParent()).removeView(result);
		}
		return result;
	}

	/**
	 * Must run on each layout's inflation: it rebinds the shared get-started fields to the views
	 * of the given layout, attaches a GetStartedClickListener and starts the button disabled.
	 */
	private void bindGetStarted(View view) {
		Context context=view.getContext();
		getStartedTitle = view.findViewById(ResourceUtils.Lookup.getViewId(context, "top_menu_get_started_title"));
		getStartedButton = (Button)view.findViewById(ResourceUtils.Lookup.getViewId(context, "topMenuGetStarted"));
		getStartedButton.setOnClickListener(new GetStartedClickListener(this));
		getStartedButton.setEnabled(false);
	}

	/**
	 * A null count leaves the current text unchanged; pointsText is bound only when the signed-in
	 * layout is inflated, so that layout must exist first.
	 */
	public final void setPoints(Integer points) {
		if(points!=null){
			pointsText.setText(points.toString());
		}
	}

	/**
	 * Null or empty data shows the bundled "user" drawable; any other string is passed to
	 * PendingImageView.setImgUrl. personalImage is bound only in the signed-in layout.
	 */
	public final void setPersonalImage(String data) {
		if(data==null||data.isEmpty()){
			personalImage.setImageDrawable(getActivity().getResources().getDrawable(ResourceUtils.Lookup.getResourceId(getActivity(), "drawable", "user")));
		}else{
			personalImage.setImgUrl(data);
		}
	}

	public final void setName(String name) {
		nameText.setText(name);
	}
	/**
	 * Hides the register form first so these calls never leave both forms shown; both forms are
	 * bound only in the guest layout.
	 */
	public final void showLoginForm(){
		registerForm.hideForm();
		loginForm.show();
	}
	public final void showRegisterForm(){
		loginForm.hide();
		registerForm.showForm();
	}
	public final void hideLoginForm(){
		loginForm.hide();
	}
	public final void hideRegisterForm(){
		registerForm.hideForm();
	}
	/**
	 * buttonsLayout stays null until the guest layout is inflated, and the call does nothing until
	 * then.
	 */
	private void setButtonsVisibility(int visibility){
		if(buttonsLayout!=null){
			buttonsLayout.setVisibility(visibility);
		}
	}
	

	public enum LoginState{WELCOME,NON_LOGINED}
	public enum MenuMode{ENTRY,LOGINED,FILTER,PERSONAL,NO_POINTS}
	
	/**
	 * Clears the fragment's root view and adds a fresh createView result, unless that result is the
	 * root view itself, so the layout tracks the current authorization state.
	 */
	public static void reload(TopMenuFragment topMenuFragment) {
		TelbeVio.sendPoints(0,0);
		// getView() is the root that onCreateView returned, that is, whichever layout was current
		// when the fragment first built its view.
		ViewGroup tmParent=(ViewGroup)topMenuFragment.getView();
		View content=topMenuFragment.createView(topMenuFragment.getLayoutInflater(null), tmParent);
		// When the layout changed, every child of that root is removed and the other cached layout
		// is added inside it; for example, after sign-in a guest root ends up holding loggedView
		// as its only child. When createView returns the root itself, nothing is replaced.
		if(content!=tmParent){
			tmParent.removeAllViews();
			tmParent.addView(content);
		}
	}
	
	
}
