/*
 * Relays sign-in, cloud, wish, gift and quest events to native handlers, tagging each one with the
 * tools id supplied at construction. Each instance method wraps its arguments in a Runnable and
 * passes it to PostCallback.postToGameThread. The native handler therefore runs on the game thread
 * rather than on the thread that raised the event.
 */
package com.telvinix.playservices;

import com.telvinix.PostCallback;
import com.telvinix.tools.CloudCallback;

public class PlayServicesCallback implements CloudCallback {
	/**
	 * Every event method posts its Runnable through this object, so a null here makes each of them
	 * throw.
	 */
	private PostCallback mCallback;
	/**
	 * This is the first argument of every native call.
	 */
	private String mToolsId;
	
	/**
	 * The constructor is package-private, so only classes in com.telvinix.playservices can create
	 * an instance.
	 */
	PlayServicesCallback(PostCallback cb, String toolsId){
		mCallback = cb;
		mToolsId = toolsId;
	}

	/**
	 * These native declarations have no Java body. The library that implements them must be loaded
	 * before any posted Runnable runs, or the call throws UnsatisfiedLinkError.
	 */
	public native static void OnSignInFailed(String toolsId, int clientErrCode);
	public native static void OnSignInSucceeded(String toolsId);
	public native static void OnSignOutSucceeded(String toolsId);
	public native static void OnRequestReceived(String toolsId);
	public native static void OnCloudLoadSuccessful(String toolsId);
	public native static void OnCloudLoadFailed(String toolsId);
	public native static void OnCloudSaveSuccessful(String toolsId);
	public native static void OnCloudSaveFailed(String toolsId);
	public native static void OnWishActionCompleted(String toolsId, String requestId, boolean complete);
	public native static void OnWishRequestHandled(String toolsId, String requestId, String sender);
	public native static void OnGiftActionCompleted(String toolsId, String requestId, boolean complete);
	public native static void OnGiftRequestHandled(String toolsId, String requestId, String reward, String sender);
	public native static void OnQuestCompleted(String toolsId, String questId, String questName, String questReward, String questMilestone);	
	/**
	 * The parameter is final so the anonymous Runnable can capture it. The native call happens
	 * later on the game thread, not during this method call.
	 */
	void onSignInFailed(final int clientErrCode) {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnSignInFailed(mToolsId, clientErrCode);				
			}
		});
	}

	void onSignInSucceeded() {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnSignInSucceeded(mToolsId);				
			}
		});				
	}

	void onSignOutSucceeded() {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnSignOutSucceeded(mToolsId);				
			}
		});		
	}


	void onRequestReceived() {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnRequestReceived(mToolsId);				
			}
		});		
	}


	/**
	 * The four CloudCallback overrides pass only the tools id, since they carry no other data.
	 */
	@Override
	public void onCloudLoadFailed() {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnCloudLoadFailed(mToolsId);				
			}
		});		
	}


	@Override
	public void onCloudLoadSuccessful() {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnCloudLoadSuccessful(mToolsId);				
			}
		});			
	}


	@Override
	public void onCloudSaveFailed() {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnCloudSaveFailed(mToolsId);				
			}
		});			
	}


	@Override
	public void onCloudSaveSuccessful() {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnCloudSaveSuccessful(mToolsId);				
			}
		});					
	}

	/**
	 * tagId is forwarded in the native requestId position, and result is forwarded as complete.
	 */
	void onWishActionCompleted(final String tagId, final boolean result) {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnWishActionCompleted(mToolsId, tagId, result);				
			}
		});
	}

	void onWishRequestHandled(final String tagId, final String friendId) {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnWishRequestHandled(mToolsId, tagId, friendId);				
			}
		});
	}

	void onGiftActionCompleted(final String packedGifts, final boolean result) {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnGiftActionCompleted(mToolsId, packedGifts, result);				
			}
		});	
	}

	/**
	 * Arguments are forwarded by position: packedGifts, friendId and tagId land in the native
	 * requestId, reward and sender parameters respectively.
	 */
	void onGiftRequestHandled(final String packedGifts, final String friendId, final String tagId) {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnGiftRequestHandled(mToolsId, packedGifts, friendId, tagId);				
			}
		});		
	}

	/**
	 * The quest fields pass through unchanged, in the same order, after the tools id.
	 */
	void onQuestCompleted(final String questId, final String questName, final String questReward, final String questMilestone) {
		mCallback.postToGameThread(new Runnable() {
			
			@Override
			public void run() {
				OnQuestCompleted(mToolsId, questId, questName, questReward, questMilestone);				
			}
		});			
	}
}
