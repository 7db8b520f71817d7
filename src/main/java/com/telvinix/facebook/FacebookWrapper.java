/*
 * Connects the game to the Facebook SDK to share links and open a configured page. Share requests
 * are built as ShareLinkContent and handed to shareLink, which on the main thread checks
 * connectivity and whether a share is pending before showing the share dialog. mLastShareRequest
 * holds the request id of the open dialog; the dialog's callback reports the outcome for that id
 * and then clears it. Outcomes reach native code through onFacebookSuccessSharing and
 * onFacebookFailSharing, posted to the game thread along with the tools id. Dialog results arrive
 * only if the activity forwards its results through handleActivityResult.
 */
package com.telvinix.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FacebookWrapper extends TelvinixWrapper {
    /**
     * Config attribute whose value init stores as the URL for openPage.
     */
    public static final String FACEBOOK_PROPERTY_LINK = "link";

    /**
     * Reported when the user cancels sharing.
     */
    private static final int FACEBOOK_SHARE_ERROR_CANCELED = 1;

    /**
     * Reported from the shareLink(...) when a request is in progress.
     */
    private static final int FACEBOOK_SHARE_ERROR_ANOTHER_ACTION_IN_PROGRESS = 2;

    /**
     * Reported when something goes wrong while sharing.
     */
    private static final int FACEBOOK_SHARE_ERROR_REQUEST_FAILED = 3;
    
    /**
     * Reported from the shareLink(...) when no connection available.
     */
    private static final int FACEBOOK_SHARE_ERROR_NO_CONNECTION = 4;
    
    /**
     * Fired from sharing when get result success.
     */
    public native static void onFacebookSuccessSharing(int requestId, String id);
    
    /**
     * Fired from sharing when get result error.
     */
    public native static void onFacebookFailSharing(int command, int requestId, String id);
    
    /**
     * Receives activity results from handleActivityResult and dispatches them to the callback
     * registered on the share dialog.
     */
    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;
    /**
     * Request id of the share whose dialog is open, or null when none is open. While it is set,
     * shareLink rejects new shares.
     */
    private Integer mLastShareRequest = null;
    
    /**
     * Stays empty until init finds a link attribute.
     */
    private String mLink = "";
    
    public FacebookWrapper(GameActivity gameActivity, TelvinixTools st) {
        super(gameActivity, st);
        
        // The SDK is initialized before the dialog and callback manager that depend on it are
        // created.
        FacebookSdk.sdkInitialize(getContext());
        
        mShareDialog = new ShareDialog(gameActivity.getActivity());
        mCallbackManager = CallbackManager.Factory.create();
        // Each branch reports using the stored id and then clears it, which frees the slot for the
        // next share.
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onCancel() {
			    ReportFailSharing(FACEBOOK_SHARE_ERROR_CANCELED, mLastShareRequest);
	            mLastShareRequest = null;
			}

			@Override
			public void onError(FacebookException error) {
			    ReportFailSharing(FACEBOOK_SHARE_ERROR_REQUEST_FAILED, mLastShareRequest);
	            mLastShareRequest = null;
			}

			@Override
			public void onSuccess(Sharer.Result result) {
			    ReportSuccessSharing(mLastShareRequest);
	            mLastShareRequest = null;
			}
        });
    }
    
    /** Reports failed sharing */
    private void ReportFailSharing(final int errorCode, final int requestId) {
    	// Posted to the game thread so the native callback runs there rather than on the thread
    	// that delivered the dialog result.
    	getGameActivity().getCallback().postToGameThread(new Runnable() {
            @Override
            public void run() {
            	onFacebookFailSharing(errorCode,
            			              requestId,
            			              getTelvinixTools().getId());
            }
        });
    }
    
    /** Reports success sharing */
    private void ReportSuccessSharing(final int requestId) {
    	getGameActivity().getCallback().postToGameThread(new Runnable() {
            @Override
            public void run() {
            	onFacebookSuccessSharing(requestId,
            			                 getTelvinixTools().getId());
            }
        });
    }
    
    /**
     * Check connection availability.
     * 
     * @return
     *  True if connected
     */
    private boolean isConnected() {
        // Reports connected only when an active network exists and says it is connected. No active
        // network gives false.
        ConnectivityManager mConnMgr = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnMgr.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    /** Gets link to the app in google play store 
     *  @return url to the app */
    public String getAppLink() {
    	// Builds a store search URL whose query is the package name. For example, package
    	// com.example.game produces a search for com.example.game.
    	return "https://play.google.com/store/search?q=" + getContext().getPackageName();
    }
    
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the dialog's onSuccess, onCancel and onError never run, so
        // mLastShareRequest stays set and every later share fails with code 2.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void init(Node config) throws TelvinixException
    {
        NamedNodeMap attrs = config.getAttributes();
        Node linkNode = attrs.getNamedItem(FACEBOOK_PROPERTY_LINK);
        if (linkNode != null) {
            mLink = linkNode.getNodeValue();
        }
    }

    @Override
    public void load() throws TelvinixException {
    }
    
    /** Open the fan page */
    public void openPage() {
        if (mLink != null) {
        	getTelvinixTools().openURL(mLink);
        } 
    }
    
    /** Share app link */
    public void shareAppLink(String title, String description, final int requestId) {
        // The shared URL is getAppLink's store search; title and description come from the caller.
        ShareLinkContent content =  new ShareLinkContent.Builder().setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(getAppLink()))
                .build();
        shareLink(content, requestId);
    }
    
    /** Share app link with user image*/
    public void shareAppLinkWithImage(String title, String description, String imageUrl ,final  int requestId) {
        // Same as shareAppLink, plus a preview image parsed from imageUrl.
        ShareLinkContent content =  new ShareLinkContent.Builder().setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(getAppLink()))
                .setImageUrl(Uri.parse(imageUrl))
                .build();
        shareLink(content, requestId);
    }
    
    /** Share user link */
    public void shareCustomLink(String title, String description, String url, final int requestId) {
        // Shares the caller's URL instead of the app link.
        ShareLinkContent content =  new ShareLinkContent.Builder().setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(url))
                .build();
        shareLink(content, requestId);
    }
    
    /** Share user link with user image*/
    public void shareCustomLinkWithImage(String title, String description, String url, String imageUrl, final int requestId) {
        ShareLinkContent content =  new ShareLinkContent.Builder().setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(url))
                .setImageUrl(Uri.parse(imageUrl))
                .build();
        shareLink(content, requestId);
    }
        
    /** Sends request for sending a link */
    private void shareLink(final ShareLinkContent content, final int requestId) {
        // Runs on the main thread, where the share dialog is shown.
        getGameActivity().getCallback().postToMainThread(new Runnable() {
            public void run() {
            	// The checks run in order: a missing connection is reported first (code 4), then a
            	// pending share (code 2). In both cases any earlier pending request keeps its
            	// slot, and only the new id is failed.
            	if (!isConnected()) {
            		ReportFailSharing(FACEBOOK_SHARE_ERROR_NO_CONNECTION, requestId);
            	} else if (mLastShareRequest != null) {
                    ReportFailSharing(FACEBOOK_SHARE_ERROR_ANOTHER_ACTION_IN_PROGRESS, requestId);
                } else {
                    try {
                    	// The id is stored only after show returns. If show throws, no request is
                    	// left pending and the failure is reported as code 3.
                    	mShareDialog.show(content);
                    	mLastShareRequest = requestId;
                    } catch (Exception e) {
                    	e.printStackTrace();
                    	ReportFailSharing(FACEBOOK_SHARE_ERROR_REQUEST_FAILED, requestId);

                    }
                }
            }
        });
    }
}
