package com.telvinix.facebook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookRequestError.Category;
import com.facebook.Request;
import com.facebook.Request.GraphUserListCallback;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.SessionTracker;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Extension for Facebook
 * 
 */
public class ShareToFacebook extends TelvinixWrapper{
	public static final String FACEBOOK_LINK = "link";
	private static final String SENDER_PROPERTY = "sender";
	private static final String[] PUBLISH_PERMISSION = {"publish_actions"}; 
	private static final String[] GET_FRIENDS_PERMISSION = {"user_friends"}; 
	private static final String TAG = "facebook";
    
	private String mLink = "";
	private UiLifecycleHelper mHelper = null;
	private String mMessageToPost = "";
	private boolean mIsAllowed = false;
	private boolean mIsSender = false;
    
	private Session mSession = null;
	private SessionTracker mSessionTracker = null;
	
	private String mUserId = "";
	private FacebookCallback mFacebookCallback = new FacebookCallback();
	
	//required callback for helper, only logs session changes
	private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
	    public void call(Session session, SessionState state, Exception exception) {
	    	Log.v(TAG, "UI helper callback. Session: " + session.toString());
	    }
	};

	public ShareToFacebook(GameActivity gameActivity, TelvinixTools telvinixTools){
		super(gameActivity, telvinixTools);
	}

	@Override
	public void init(Node node) throws TelvinixException {
		NamedNodeMap attributes = node.getAttributes();
		Node item = attributes.getNamedItem(SENDER_PROPERTY);
		if(item != null){
			// Only the exact text "true" turns on sending and posting. Any other value leaves both
			// off and creates no UI helper.
			if(item.getNodeValue().toString().equals("true")){
				mIsAllowed = true;
				mIsSender = true;
				mHelper = new UiLifecycleHelper(getGameActivity().getActivity(), this.mStatusCallback);
			}
		}
		
		item = attributes.getNamedItem(FACEBOOK_LINK);
		if(item != null){
			mLink = item.getNodeValue();
		}
	}

	@Override
	public void load() throws TelvinixException {

	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState){
		// mIsSender is set only together with mHelper in init(), so the helper exists whenever
		// this branch runs.
		if(mIsSender){
			mHelper.onCreate(savedInstanceState);
			// The tracker is created here, so login() needs onCreate() to have run first.
			mSessionTracker = new SessionTracker(getGameActivity().getActivity(), mStatusCallback, null, false);
		}
	};
	
	@Override
    public void onResume() {
		if(mHelper != null)
			mHelper.onResume();
	};

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    	if(mHelper != null)
    		mHelper.onActivityResult(requestCode, resultCode, data);
    };
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	if(mHelper != null)
    		mHelper.onSaveInstanceState(outState);
    };
    
    @Override
    public void onPause() {
    	if(mHelper != null)
    		mHelper.onPause();
    };
    
    @Override
    public void onDestroy() {
    	if(mHelper != null)
    		mHelper.onDestroy();
    };
	
    /**Sets facebook callback.
     * @param facebookCallback
     */
    public void setFacebookCallback(FacebookCallback facebookCallback){
    	mFacebookCallback = facebookCallback;
    }
    
    /**Sets text to post. This text will be used upon call to {@link ShareToFacebook#share()} function.
	 * @param text
	 */
    public void setMessageText(String text){
    	mMessageToPost = text;
    }
    
    /**This function can be used to get current user id.
     * The id is requested asynchronously, so an empty string is returned until the request has completed.
     * @return current user id
     */
    public String getUserId(){
    	// login() and the request both complete later. The id returned is the one from an earlier
    	// finished request, and it stays empty until one has finished.
    	if(mIsSender){
    		if(mSession == null || (mSession.getState() != SessionState.OPENED && mSession.getState() != SessionState.OPENED_TOKEN_UPDATED))
    			login();
    	
    			// login() only queues work on the main thread, so this request may be built with a
    			// null or still-closed session.
    			Request req = Request.newMeRequest(mSession, new Request.GraphUserCallback() {
    				public void onCompleted(GraphUser user, Response response) {
    					if (user != null) {
    						mUserId = user.getId();
    					}
    				}
    			});
    			com.facebook.Request.executeBatchAsync(req);
    	}
		return mUserId;
    }
    
    /**Opens a Facebook session with publish permission, letting the user log in if needed.
	 * Call before {@link ShareToFacebook#share()} function.
	 */
    public void login(){
    	if(mIsSender){
    		getGameActivity().getCallback().postToMainThread(new Runnable(){

    			@Override
    			public void run() {
    		
    				Context ctx = getGameActivity().getActivity();
    				
    				Session session;
    				session = mSessionTracker.getSession();
    				// A missing or closed tracked session is replaced with a new one, which also
    				// becomes the global active session.
    				if (session == null || session.getState().isClosed() == true) {
    					mSessionTracker.setSession(null);
				        session = new Session.Builder(ctx).setApplicationId(null).build();
				        Session.setActiveSession(session);
					}
				    // Publish permission is asked for only while opening. An already open session
				    // keeps whatever permissions it has.
				    if (!session.isOpened()) {
				             OpenRequest openReq = new OpenRequest(getGameActivity().getActivity());
				
				             if (openReq != null){
				            	 openReq.setDefaultAudience(SessionDefaultAudience.FRIENDS);
				            	 openReq.setPermissions(PUBLISH_PERMISSION);
				            	 openReq.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				                 session.openForPublish(openReq);
				             }
				    }

				    // mSession is recorded even before the open finishes, so a later call may see
				    // a session that is still opening.
				    mSession = session;
    			}	
    		});
    	}
    }
    
    /**Posts the text set with {@link ShareToFacebook#setMessageText(String)} function on the Facebook wall.
	 * The callback set with {@link ShareToFacebook#setFacebookCallback(FacebookCallback)} function is notified on success.
	 */
	public void share(){
		// Posts the text stored by setMessageText() and passes 0 as the button code.
		share(mMessageToPost, 0);
	}

	/**Posts some text on the Facebook wall, opening a session first if needed.
	 * The callback set with {@link ShareToFacebook#setFacebookCallback(FacebookCallback)} function is notified on success.
	 * @param message. Some text.
	 * @param buttonIndex code passed to the callback on success.
	 */
	public void share(final String message, final int buttonIndex){
		if(mIsSender && isPostingAllowed()){
			Log.e(TAG, "Share message.");
			getGameActivity().getCallback().postToMainThread(new Runnable(){

				@Override
				public void run() {		
					mSession = Session.getActiveSession();

					if(mSession != null)
						Log.e(TAG, "Open session. " + mSession.toString());

					// Any state other than an open one, including a token update, starts a new
					// read session. The post then waits for the open callback.
					if(mSession == null || (mSession.getState() != SessionState.OPENED && mSession.getState() != SessionState.OPENED_TOKEN_UPDATED)){
						mSession = new Session.Builder(getGameActivity().getActivity()).build();
						Session.setActiveSession(mSession);
						mSession.openForRead(new Session.OpenRequest(getGameActivity().getActivity())
								.setCallback(new Session.StatusCallback() {

									@Override
									public void call(Session session, SessionState state, Exception exception) {
										Log.e(TAG, "After open callback. Session: " + session.toString());
										if(state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED){
											// The callback removes itself first, so later state
											// changes on the same session do not post again.
											mSession.removeCallback(this);
											postToWall(message, buttonIndex, false);
										}
									}
								}));
					}
					else{
						postToWall(message, buttonIndex, false);
					}
				}
			});
		}
	}
	
	/**This method shares an image with some text message.
	 * The callback set with {@link ShareToFacebook#setFacebookCallback(FacebookCallback)} function is notified on success.
	 * @param imagePath path of the image, or its URL if flagForOpenLinkTOImage is true.
	 * @param message which describes the image.
	 * @param buttonIndex code passed to the callback on success.
	 * @param flagForOpenLinkTOImage true to post the image by URL through a feed dialog, false to upload the image file.
	 */
	public void shareImage(final String imagePath, final String message, final int buttonIndex, final boolean flagForOpenLinkTOImage){
		if(mIsSender && isPostingAllowed()){
			Log.e(TAG, "Share. Set text");
			Log.w(TAG, "Path: " + imagePath + " Message: " + message);
			Log.e(TAG, "Share image.");
			getGameActivity().getCallback().postToMainThread(new Runnable(){
				@Override
				public void run() {		
					mSession = Session.getActiveSession();
					if(mSession != null)
						Log.e(TAG, "Open session. " + mSession.toString());
					
					if(mSession == null || (mSession.getState() != SessionState.OPENED && mSession.getState() 
					 != SessionState.OPENED_TOKEN_UPDATED)){
						mSession = new Session.Builder(getGameActivity().getActivity()).build();
						Session.setActiveSession(mSession);
						mSession.openForRead(new Session.OpenRequest(getGameActivity().getActivity())
							.setCallback(new Session.StatusCallback() {

								@Override
								public void call(Session session, SessionState state, Exception exception) {
									Log.e(TAG, "After open callback. Session: " + session.toString());
									if(state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED){
										// Removing the callback makes the image post happen once
										// per open, not on every later state change.
										mSession.removeCallback(this);
										if(flagForOpenLinkTOImage == true)
											publishPhotoURL(imagePath, message, buttonIndex, false);
										else
											publishPhoto(imagePath, message, buttonIndex, false);
									}
								}
							}));
					}
					else{
						if(flagForOpenLinkTOImage == true)
							publishPhotoURL(imagePath, message, buttonIndex, false);
						else
							publishPhoto(imagePath, message, buttonIndex, false);
					}
				}
			});
		}
	}
	
	/**This method shares an image given by its URL with some text message.
	 * The callback set with {@link ShareToFacebook#setFacebookCallback(FacebookCallback)} function is notified on success.
	 * @param url URL of the image.
	 * @param message which describes the image.
	 * @param buttonIndex code passed to the callback on success.
	*/
	public void shareImageWithURL(String url, String message, int buttonIndex){
		shareImage(url, message, buttonIndex, true);
	}
	
	/**This method uploads an image from the device with some text message.
	 * The callback set with {@link ShareToFacebook#setFacebookCallback(FacebookCallback)} function is notified on success.
	 * @param path. An absolute path into a device.
	 * @param message which describes the image.
	 * @param buttonIndex code passed to the callback on success.
	*/
	public void shareImage(String path, String message, int buttonIndex){
		shareImage(path, message, buttonIndex, false);
	}
	
	/** Posts some text on the Facebook wall using the current session.
	 * The callback set with {@link ShareToFacebook#setFacebookCallback(FacebookCallback)} function is notified on success.
	 * @param message Some text.
	 * @param buttonIndex code passed to the callback on success.
	 * @param exitOnError if true, errors are not retried.
	*/
	public void postToWall(final String message, final int buttonIndex, final boolean exitOnError){
		if(mIsSender && isPostingAllowed()){
			getGameActivity().getCallback().postToMainThread(new Runnable(){

				@Override
				public void run() {	
					Log.d(TAG, "Try to post on the wall");
					if(mSession != null){
						Log.d(TAG, "Session: " + mSession.toString());
                    
						Thread thr = new Thread(new Runnable(){

							public void run(){

								Request req = Request.newStatusUpdateRequest(mSession, message, new Request.Callback() {

									@Override
									public void onCompleted(Response response) {
										Log.d(TAG, "Response: " + response.toString());
										FacebookRequestError err = response.getError();
										if (err != null){
										    // A retry always passes exitOnError as true, so a
										    // second failure stops here and the request never
										    // loops.
										    if(exitOnError) return;
    										
    										Category cat = err.getCategory();
    										// The session is dropped and share() starts again,
    										// which builds and opens a fresh session before
    										// posting.
    										if(cat == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION){
    											mSession.close();
    											mSession = null;
    											share(message, buttonIndex);
    											return;
    										}
    										else if(cat == FacebookRequestError.Category.PERMISSION){
    											Log.d(TAG, "Try to get new permissons");
    											// This asks for publish rights, then posts once more
    											// with exitOnError set so a second refusal ends the
    											// attempt.
    											NewPermissionsRequest req = new Session.NewPermissionsRequest(getGameActivity().getActivity(), new ArrayList<String>(Arrays.asList(PUBLISH_PERMISSION)));
    											mSession.addCallback(new StatusCallback() {

    												@Override
    												public void call(Session session, SessionState state, Exception exception) {
    													Log.d(TAG, "Request callback: " + session.toString());
    													mSession.removeCallback(this);
    													postToWall(message, buttonIndex, true);
    												}
    												
    											});
    											mSession.requestNewPublishPermissions(req);
    											return;
    										}
    									}
										// Errors of any other category still reach this call, as
										// do successful posts.
										if(mFacebookCallback != null)
											mFacebookCallback.onMessageShared(buttonIndex, getTelvinixTools());
									}
								});

								// The request blocks this worker thread until the response and its
								// callback have run.
								req.executeAndWait();
							}
						});
						thr.start();
					}
				}
				
			});
		}
	}

	/**
	 * mSession must be non-null here, because the callback is attached to it directly.
	 */
	private void requestPublishPermission(String[] permissions, StatusCallback callback){
		if(mIsSender && isPostingAllowed()){
			Log.d(TAG, "Try to get new permissons");
			NewPermissionsRequest req = new Session.NewPermissionsRequest(getGameActivity().getActivity(), new ArrayList<String>(Arrays.asList(permissions)));
			
			mSession.addCallback(callback);
			mSession.requestNewPublishPermissions(req);
		}
	}
	
	private void requestReadPermission(String[] permissions, StatusCallback callback){
		if(mIsSender && isPostingAllowed()){
			Log.d(TAG, "Try to get new permissons");
			NewPermissionsRequest req = new Session.NewPermissionsRequest(getGameActivity().getActivity(), new ArrayList<String>(Arrays.asList(permissions)));
			
			mSession.addCallback(callback);
			mSession.requestNewReadPermissions(req);
		}
	}
	
	/**
	 * The callback removes itself, then uploads once more. The passed exitOnError value decides
	 * whether a new failure stops there.
	 */
	private void requestPublishPermissionForPhoto(final String imagePath, final String message, final int buttonIndex, final boolean exitOnError){
		if(mIsSender && isPostingAllowed()){
			requestPublishPermission(PUBLISH_PERMISSION, new StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {
					Log.d(TAG, "Request photo callback: " + session.toString());
					mSession.removeCallback(this);
					publishPhoto(imagePath, message, buttonIndex, exitOnError);
				}
				
			});
		}
	}
	
	private boolean checkPermissions(String[] permissions){
		if(mIsSender && isPostingAllowed()){
			// Returns true only if the session lists every permission asked for, so an empty array
			// passes. It returns false when this object is not the sender, posting is off, or
			// there is no session.
			if(mSession != null){
				List<String> list = mSession.getPermissions();
				
				Log.d(TAG, "Permissions: " + list.toString());
				for(int i = 0; i < permissions.length; i++){
					Log.d(TAG, "Check for permission: " + permissions[i] + ".");
					if(list.contains(permissions[i]) == false)
						return false;
					else
						Log.d(TAG, "Check for permission: " + permissions[i] + ". Success!");
				}
				
				return true;
			}
			else
				Log.e(TAG, "Facebook session is null, can't get permissions!");
		}
		return false;
	}
	
	private void publishPhoto(final String imagePath, final String message, final int buttonIndex, final boolean exitOnError){
		if(mIsSender && isPostingAllowed()){
			final Bitmap image = Utils.getImageBitmap(imagePath, getGameActivity().getActivity().getApplicationContext());

			// An image that cannot be loaded falls back to a text-only post of the same message.
			if(image == null){
				share(message, buttonIndex);
			}
			else{
				getGameActivity().getCallback().postToMainThread(new Runnable(){

					@Override
					public void run() {
						// With no session the permission check is skipped and the upload is still
						// tried.
						if(mSession != null){
							if(checkPermissions(PUBLISH_PERMISSION) == false){
								// Only the first attempt asks for permission; the retry gets
								// exitOnError set, so a repeat refusal ends the attempt.
								if(!exitOnError)
									requestPublishPermissionForPhoto(imagePath, message, buttonIndex, true);
								return;
							}
						}

						Thread thr = new Thread(new Runnable(){
							public void run(){
								Request req = Request.newUploadPhotoRequest(mSession, image, new Request.Callback(){

									@Override
									public void onCompleted(Response response) {
										Log.d(TAG, "Response: " + response.toString());
										FacebookRequestError error = response.getError();
										if(error != null){
											if(exitOnError)
												return;

											Category cat = error.getCategory();

											// The session is closed and shareImage() runs again,
											// which opens a new session and uploads from the same
											// path.
											if(cat == Category.AUTHENTICATION_REOPEN_SESSION){
												mSession.close();
												mSession = null;
												shareImage(imagePath, message, buttonIndex);
												return;
											}
											else if(cat == Category.PERMISSION){
												requestPublishPermissionForPhoto(imagePath, message, buttonIndex, true);
												return;
											}
										}

										if(mFacebookCallback != null)
											mFacebookCallback.onMessageShared(buttonIndex, getTelvinixTools());
									}
								});

								// The caption goes into the request's own parameter bundle after
								// the request is built, so it travels with the uploaded photo.
								Bundle params = req.getParameters();
								params.putString("message",  message);
								req.executeAndWait();					
							}
						});

						thr.start();
					}	
				});	
			}
		}
	}

	/**
	 * Posts through a feed dialog that takes the image by URL, so nothing is uploaded from the
	 * device.
	 */
	private void publishPhotoURL(final String imagePath, final String message, final int buttonIndex, final boolean exitOnError){
		if(mIsSender && isPostingAllowed()){
            Log.w(TAG, message);
            Log.w(TAG, imagePath);
			getGameActivity().getCallback().postToMainThread(new Runnable(){

				@Override
				public void run() {
					Log.d("FACEBOOK", "Post to Facebook!");
                    Bundle params = new Bundle();
                    params.putString("name", message);
                    params.putString("caption", message);
                    params.putString("description", "Sample Games Studio");
                    params.putString("link","https://play.google.com/store/apps/details?id=" +
                                            getGameActivity().getActivity().getPackageName());
                    params.putString("picture", imagePath);

					// The dialog is built on the globally active session, not on mSession.
					WebDialog feedDialog = 	(new WebDialog.FeedDialogBuilder(getGameActivity().getActivity(), Session.getActiveSession(),params))
								.setOnCompleteListener(new OnCompleteListener() { 
						
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							// The shared callback runs only when the dialog ends without an error
							// and returns a post id.
							if(error == null && values != null && values.getString("post_id") != null)
							{
								if(mFacebookCallback != null)
									mFacebookCallback.onMessageShared(buttonIndex, getTelvinixTools());
                            }
						}
                        })
                        .build();
                    feedDialog.show();
				}	
			});	
		}
	}
	
	/**Loading of user friends ids and names.
	 */
    public void getFriends() {
    	// With no session, the friends request is sent right away. With a session missing the
    	// friends permission, read permission is asked for first and getFriends() runs again from
    	// the callback.
    	if(mSession != null && checkPermissions(GET_FRIENDS_PERMISSION) == false){
    		requestReadPermission(GET_FRIENDS_PERMISSION, new StatusCallback(){

				@Override
				public void call(Session session, SessionState state, Exception exception) {
					session.removeCallback(this);
					if(checkPermissions(GET_FRIENDS_PERMISSION))
						getFriends();
				}
    			
    		});
    	}
    	else{
    		com.facebook.Request friendRequest = com.facebook.Request.newMyFriendsRequest(mSession, 
    				new GraphUserListCallback() {
    					
    					@Override
    					public void onCompleted(List<GraphUser> users,
    							Response response) {
    						Log.i("INFO", response.toString());
    					}
    				});
			Bundle params = new Bundle();
			// Limits the returned friend records to their id and name.
			params.putString("fields", "id, name");
			friendRequest.setParameters(params);
			friendRequest.executeAsync();
    	}
	}
	
	/**Tells whether posting is allowed.
	 * @return true - if posting is allowed. False - if not.
	 */
	public boolean isPostingAllowed(){
		return mIsAllowed;
	}
	
	/**Enables/disables posting 
	 * @param allowed should be {@code true} - if want allow to post message.
	 * {@code false} - if not.
	 */
	public void allowPosting(boolean allowed){
		mIsAllowed = allowed;
	}
    
    public void OpenPage(){
    	getTelvinixTools().openURL(mLink); 	
	}
}
