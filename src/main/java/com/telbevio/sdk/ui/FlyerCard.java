/*
 * Shows either a flyer or an ad card inside a ViewFlipper whose child 0 is a progress bar, and
 * runs every step as a message to its own Handler, so each decision is made in handleMessage.
 * load() posts a job group that requests content, and public static helpers let outside code store
 * the flyer and card data, reply to the caller's message and trigger display. The message cases,
 * requestCardOrPromo and the two inner listeners then choose a card, a flyer or hiding the view
 * from the AdAvailability flags and promoMode. The overridden setVisibility copies every change
 * onto the optional container.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.telbevio.sdk.AdCard;
import com.telbevio.sdk.AdSettings;
import com.telbevio.sdk.CardData2;
import com.telbevio.sdk.CardStats;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.FlyerData;
import com.telbevio.sdk.FlyerLoadCallback;
import com.telbevio.sdk.ImageSizeRequest;
import com.telbevio.sdk.JobGroup;
import com.telbevio.sdk.MoPubCardFactory;
import com.telbevio.sdk.ResourceUtils.ResourceLookup;
import com.telbevio.sdk.ShowFlyerCallback;
import com.telbevio.sdk.TrackingParam;
import com.telbevio.sdk.ViewTracker;
import com.telbevio.sdk.ZeeApplication;

import java.net.MalformedURLException;
import java.net.URL;

public class FlyerCard extends ViewFlipper implements Handler.Callback {

	/**
	 * Code to set as reply in result message when no flyer card was loaded
	 */
	public static final int NO_FLYERCARD_AVAILABLE = -3850;

	/**
	 * Code to set as reply in result message for success
	 */
	public static final int OK = 0;

	// Codes of the messages handled by this view
	private static final int HAS_DATA = 10;
	private static final int NO_FLYER_DATA = 11;
	private static final int HAS_CARD_DATA = 12;
	private static final int CARD_DATA_LOADED = 13;
	private static final int FLYER_DATA_LOADED = 14;
	private static final int CARD_POST_LOADED = 15;
	private static final int NO_FLYER_DATA_HAS_PROMO = 16;

	private LayoutInflater inflater;

	private Handler handler;

	private ViewGroup container;

	private AdSettings.AdAvailability settings;

	/**
	 * The caller's message from load(Message). While it is non-null the view is in async mode:
	 * HAS_DATA keeps the progress bar hidden, showFlyer is allowed and sendLoadResult replies
	 * through it. This class never resets it to null, so later load() calls also run in async
	 * mode.
	 */
	private Message pendingMessage;

	/**
	 * Set by showPromo and cleared by load(). When true, a card that fails, reports through
	 * onCardReady or is closed never falls back to the flyer.
	 */
	private boolean promoMode;
	
	private FlyerData flyerData;
	
	private CardData2 cardData;
	
	/**
	 * The card made for CARD_DATA_LOADED; the listeners mark its state and onDetachedFromWindow
	 * destroys it.
	 */
	private AdCard card;

	/**
	 * NO_FLYER_DATA and HAS_CARD_DATA dereference the stored data, so both setters must run before
	 * those messages are handled.
	 */
	public static void setFlyerData(FlyerCard card, FlyerData flyerData) {
		card.flyerData = flyerData;
	}

	public static void setCardData(FlyerCard card, CardData2 cardData) {
		card.cardData = cardData;
	}

	public static boolean isAsyncLoading(FlyerCard card) {
		return card.hasPendingMessage();
	}

	/**
	 * Completes async mode: arg1 becomes OK or NO_FLYERCARD_AVAILABLE, obj becomes this view, and
	 * the caller's message goes to its own target. pendingMessage must have been set by
	 * load(Message) first.
	 */
	public static void sendLoadResult(FlyerCard card, boolean loaded) {
		if (!loaded) {
			card.pendingMessage.arg1 = NO_FLYERCARD_AVAILABLE;
		} else {
			card.pendingMessage.arg1 = OK;
		}
		card.pendingMessage.obj = card;
		card.pendingMessage.sendToTarget();
	}

	public FlyerCard(Context context) {
		super(context);
		initViews();
	}

	public FlyerCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		settings = ZeeApplication.getSession().getAdAvailability();

		handler = new Handler(this);

		inflater = LayoutInflater.from(getContext());

		// The progress bar goes in at index 0 and starts hidden; HAS_DATA reveals it outside async
		// mode, and showNext later moves past it.
		ProgressBar progress = (ProgressBar) inflater.inflate(ResourceLookup.getLayoutId(inflater.getContext(), "progress"), null, false);
		progress.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		progress.setVisibility(View.INVISIBLE);
		addView(progress, 0);
	}

	/**
	 * Only this constructor sets container; the others leave it null, and showPromo() then fails
	 * when it touches it.
	 */
	public FlyerCard(Context context, ViewGroup container) {
		super(context);
		initViews();

		this.container = container;
	}

	public void load() {
		promoMode = false;
		
		handler.sendEmptyMessage(HAS_DATA);
	}

	/**
	 * Load flyer asynchronously. {@link Message#getTarget()} will receive
	 * result of loading with {@link Message#arg1} set as result code
	 * {@link #OK} or error code otherwise
	 *
	 * In case of success ({@link #OK} value in {@link Message#arg1})
	 * application should immediately call {@link #showFlyer} in error it
	 * may call {@link #load(Message)} again
	 * 
	 * @param message
	 *            Any message you need to receive when operation is finished
	 */
	public void load(Message message) {
		if (message == null) {
			throw new NullPointerException("Message can't be null");
		}

		if (message.getTarget() == null) {
			throw new IllegalArgumentException("Message target can't be null");
		}

		pendingMessage = message;
		
		load();
	}
	
	private boolean hasPendingMessage() {
		return pendingMessage != null;
	}

	public static void requestShow(FlyerCard card) {
		card.dispatchLoadState();
	}

	private void dispatchLoadState() {
		// The card goes first only when flyers and ads are both enabled and flyers lack priority.
		// Otherwise the flyer path runs, and NO_FLYER_DATA may still hand over to the card.
		int messageCode = NO_FLYER_DATA;

		if (settings.isFlyerEnabled() && settings.isAdEnabled() && !settings.isFlyerPriority()) {
			messageCode = HAS_CARD_DATA;
		}

		handler.sendEmptyMessage(messageCode);
	}

	public void showFlyer() {
		// A finishing activity turns the call into a logged no-op. This check comes before the
		// async-mode check, so the call never throws in that case.
		if (ResourceLookup.getActivity(getContext()).isFinishing()) {
			Log.e("FlyerCard", "Activity is finishing. The call is ignored.");
			return;
		}
		
		if (!hasPendingMessage()) {
			throw new IllegalStateException("Method is allowed only in async loading mode");
		}

		dispatchLoadState();
	}

	public void showPromo() {
		promoMode = true;

		// With ads disabled, promoMode is still set, but nothing is shown or requested.
		if (settings.isAdEnabled()) {
			container.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(HAS_CARD_DATA);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Drops queued steps so none runs against the detached view, then releases the card if one
		// was created.
		handler.removeCallbacksAndMessages(null);

		if (card != null) {
			card.destroy();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case HAS_DATA: {
				// Outside async mode the container and progress bar appear at once; in async mode
				// they are left as they are.
				if (!hasPendingMessage()) {
					if (container != null) {
						container.setVisibility(View.VISIBLE);
					}
					getChildAt(0).setVisibility(View.VISIBLE);
				}

				Handler hostHandler = msg.getTarget();

				JobGroup job = new JobGroup();

				ViewTracker viewTracker = new ViewTracker();

				job.add(viewTracker);

				Context context = getContext();

				ImageSizeRequest imageSizeRequest = new ImageSizeRequest();

				imageSizeRequest.setFlyerSize(
						ResourceLookup.getDimensionPixelSize(context, "flyer_img_width"),
						ResourceLookup.getDimensionPixelSize(context, "flyer_img_height"));

				int reminderHeight = ResourceLookup.getDimensionPixelSize(context, "reminder_image_height");

				// The reminder is requested at 4:3 width to height: a 90 px height gives 120 px,
				// and 100 px gives 133 because integer division truncates.
				imageSizeRequest.setReminderSize(reminderHeight * 4 / 3, reminderHeight);

				job.add(imageSizeRequest);

				job.add(new FlyerLoadCallback(this, imageSizeRequest,
						viewTracker, hostHandler));

				EventBus.getInstance().post(job);
				break;
			}

			case NO_FLYER_DATA: {
				Handler hostHandler = msg.getTarget();

				// The flyer is shown when available. Otherwise the card is tried only when ads are
				// on, flyers are off and not prioritised; in every other case the view hides.
				if (flyerData.isAvailable()) {
					hostHandler.sendMessage(hostHandler.obtainMessage(
							FLYER_DATA_LOADED, flyerData));
				} else {
					int response = NO_FLYER_DATA_HAS_PROMO;
					if (settings.isAdEnabled() && !settings.isFlyerEnabled() && !settings.isFlyerPriority()) {
						response = HAS_CARD_DATA;
					}
					hostHandler.sendEmptyMessage(response);
				}

				break;
			}

			case HAS_CARD_DATA: {
				Handler hostHandler = msg.getTarget();

				CardData2 payload = cardData;
				
				// An available card goes on to creation; otherwise requestCardOrPromo tries the
				// flyer or hides the view.
				if (cardData.isAvailable()) {
					hostHandler.sendMessage(hostHandler.obtainMessage(
							CARD_DATA_LOADED, payload));
				} else {
					requestCardOrPromo(hostHandler);
				}

				break;
			}

			case CARD_DATA_LOADED: {
				CardData2 data = (CardData2) msg.obj;

				String url = data.getUrl();

				// createCard() returns null for a malformed URL, and the step then falls back
				// through requestCardOrPromo().
				card = createCard(data);

				if (card == null) {
					requestCardOrPromo(msg.getTarget());
					break;
				}

				card.load(url, new FlyerLoadListener());

				break;
			}

			case FLYER_DATA_LOADED: {
				// showNext moves the flipper past the progress bar at index 0 before the flyer
				// animation starts; a null animation just shows the view.
				Flyer flyer = Flyer.create(getContext(), this, (FlyerData) msg.obj);

				showNext();

				Animation flyerAnim = flyer.getShowAnimation();

				setVisibility(View.VISIBLE);

				if (flyerAnim != null) {
					startAnimation(flyerAnim);
				}

				break;
			}

			case CARD_POST_LOADED: {
				// The visibility listener is attached before show() so shown and closed events
				// reach FlyerVisibilityListener; showNext then leaves the progress bar.
				card.setOnVisibilityListener(new FlyerVisibilityListener());

				card.show();

				showNext();

				break;
			}

			case NO_FLYER_DATA_HAS_PROMO: {
				View clickedChildView = getChildAt(0);
				clickedChildView.setVisibility(INVISIBLE);

				// Through the override below, GONE also hides the container.
				setVisibility(GONE);

				break;
			}
		}

		return true;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// container is null unless the FlyerCard(Context, ViewGroup) constructor was used, hence
		// the guard.
		if (container != null) {
			container.setVisibility(visibility);
		}
	}

	private AdCard createCard(CardData2 data) {
		AdCard card = null;

		try {
			URL url = new URL(data.getUrl());
			String host = url.getHost();

			// Only the exact host ads.mopub.com goes to MoPubCardFactory, with the template id
			// taken from the query. Any other host, subdomains included, becomes a Banner.
			if (host.equals("ads.mopub.com")) {
				card = MoPubCardFactory.create(getContext(),
						selectTemplateScheme(url.getQuery()), this, data);
			} else {
				card = Banner.create(getContext(), this, data);
			}
		} catch (MalformedURLException e) {
			Log.d("FlyerCard", "Wrong Ad URL was passed:" + data.getUrl());
		}

		return card;
	}

	private String selectTemplateScheme(String query) {
		String schemeId = null;

		// Returns the value of the first id= field, or null when there is none. For x=1&id=7&id=9
		// the result is 7, and a field like uid=3 does not match.
		String[] fields = query.split("&");

		for (String field : fields) {
			String prefix = "id=";

			if (field.startsWith(prefix)) {
				schemeId = field.substring(prefix.length());
				break;
			}
		}
		return schemeId;
	}

	private void requestCardOrPromo(Handler hostHandler) {
		int messageCode = NO_FLYER_DATA_HAS_PROMO;

		// Falls back to the flyer only when flyers are enabled and no promo was requested;
		// otherwise the view hides.
		if (settings.isFlyerEnabled() && !promoMode) {
			messageCode = NO_FLYER_DATA;
		}

		hostHandler.sendEmptyMessage(messageCode);
	}

	final class FlyerLoadListener implements IPublicCard.OnCardLoadListener {

		private FlyerCard flyer = FlyerCard.this;

		private FlyerLoadListener() {
		}

		@Override
		public final void onCardLoaded(IPublicCard card) {
			flyer.handler.sendEmptyMessage(CARD_POST_LOADED);
		}

		@Override
		public final void onCardReady(IPublicCard card) {
			AdCard adCard = (AdCard) card;
			CardStats stats = new CardStats(adCard.getCardId(), adCard.getCardType());
			stats.setExtra(adCard.getExtra());
			// Visible time in milliseconds is rounded to whole seconds: 2499 gives 2 and 2500
			// gives 3.
			stats.setVisibleSeconds(Math.round(adCard.getVisibleTime() / 1000.0));
			stats.setCard(adCard);

			JobGroup jobGroup = new JobGroup();
			jobGroup.add(stats);

			if (flyer.settings.isAdvertiserTracked()) {
				String advertiser = adCard.getAdvertiser();
				jobGroup.add(new TrackingParam("adv", advertiser));
			}

			jobGroup.add(new ShowFlyerCallback(flyer));

			EventBus.getInstance().post(jobGroup);

			// After reporting, the card is destroyed and marked failed, and the flow falls back
			// exactly as for an unavailable card.
			card.destroy();

			flyer.card.markFailed();

			Handler hostHandler = flyer.handler;

			flyer.requestCardOrPromo(hostHandler);
		}
	}

	final class FlyerVisibilityListener implements
			IPublicCard.OnCardVisibilityListener {

		private FlyerCard flyer = FlyerCard.this;

		private FlyerVisibilityListener() {
		}

		@Override
		public final void onCardShown() {
			flyer.card.markShown();
		}

		@Override
		public final void onCardClosed(IPublicCard card) {
			flyer.card.markClosed();

			AdCard adCard = (AdCard) card;
			CardStats stats = new CardStats(adCard.getCardId(), adCard.getCardType());
			stats.setExtra(adCard.getExtra());
			stats.setVisibleSeconds(Math.round(adCard.getVisibleTime() / 1000.0));
			stats.setCard(adCard);

			JobGroup jobGroup = new JobGroup();
			jobGroup.add(stats);

			if (flyer.settings.isAdvertiserTracked()) {
				String advertiser = adCard.getAdvertiser();
				jobGroup.add(new TrackingParam("adv", advertiser));
			}

			jobGroup.add(new ShowFlyerCallback(flyer));

			EventBus.getInstance().post(jobGroup);

			card.destroy();

			// After a close, the flyer is shown next when flyers are enabled and the view is not
			// in promo mode; otherwise the view keeps its current state.
			if (flyer.settings.isFlyerEnabled() && !flyer.promoMode) {
				flyer.setVisibility(View.VISIBLE);

				Handler hostHandler = flyer.handler;

				hostHandler.sendEmptyMessage(NO_FLYER_DATA);
			}
		}
	}
}
