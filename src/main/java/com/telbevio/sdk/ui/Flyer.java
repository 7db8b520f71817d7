/*
 * A card that shows one coupon, built by the static create method from FlyerData. create chooses a
 * layout by whether the coupon is a notification and whether the user is authorized, fills in the
 * texts, the image and the coupon id, and installs the redeem, terms and link click listeners.
 * initInflater prepares the slide-in and slide-out animations from above. Tapping the image or the
 * coupon text flips the container in two halves: FlipAnimationListener posts a FlipRunnable, which
 * swaps the visible face and finishes the turn. Redeeming goes through MessageHandler, which posts
 * requests on the EventBus or through ApiClient and, on completion messages, replaces the layout
 * with the redeemed view.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.activity.SingleRewardActivity;
import com.telbevio.sdk.LocaleContextWrapper;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.RedeemRequest;
import com.telbevio.sdk.PendingRedeemRequest;
import com.telbevio.sdk.CouponData;
import com.telbevio.sdk.FlyerData;
import com.telbevio.sdk.Event;
import com.telbevio.sdk.FlyerHideAnimationListener;
import com.telbevio.sdk.TermsLinkListener;
import com.telbevio.sdk.MailRedeemClickListener;
import com.telbevio.sdk.RedeemClickListener;
import com.telbevio.sdk.ViewItInClickListener;
import com.telbevio.sdk.UserInfoListener;
import com.telbevio.sdk.RedeemResponseListener;
import com.telbevio.sdk.CouponSubmitListener;
import com.telbevio.sdk.PendingRedeemListener;
import com.telbevio.sdk.StringUtils;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.FlipAnimation;
import com.telbevio.sdk.LinkUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class Flyer extends Card {

  /**
   * Kept so that showRedeemed can load the same image again after the layout is rebuilt.
   */
  private String imageUrl;

  private ViewGroup topImageContainer;

  /**
   * Created in initInflater; it carries redeem arguments and state between a request and its
   * completion.
   */
  private MessageHandler handler;

  public final static String LOG_TAG = "Flyer";

  /**
   * Listener supplied by the caller; load only stores it, and CardClickListener forwards both
   * callbacks to it.
   */
  private IPublicCard.OnCardLoadListener cardLoadListener;

  private ViewGroup cuponTextView;

  private CardClickListener clickListener;

  private ViewGroup backTextView;

  private TextView titleView;

  private ViewGroup containerView;

  private View imageView;

  private View redeemView;

  private TextView mailView;

  private Animation showAnimation;

  private Animation hideAnimation;

  private TextView descriptionView;

  /**
   * -1 means no coupon is bound yet, and redeem then shows an error toast instead of sending
   * anything.
   */
  private int couponId = -1;

  /**
   * Static route that skips the hide animation by calling Card.hide directly.
   */
  public static boolean hideWithoutAnimation(Flyer flyer) {
    return flyer.superHide();
  }

  public static TextView getMailView(Flyer flyer) {
    return flyer.mailView;
  }

  public Flyer(Context context) {
    // Every constructor wraps the given context in a LocaleContextWrapper before handing it to
    // Card.
    super(new LocaleContextWrapper(context));
  }

  public Flyer(Context context, AttributeSet attrs) {
    super(new LocaleContextWrapper(context), attrs);
  }

  public Flyer(Context context, ViewGroup parent) {
    super(new LocaleContextWrapper(context), parent);
  }

  public void update() {
  }

  public void load() {
    load(null);
  }

  public void load(IPublicCard.OnCardLoadListener listener) {
    cardLoadListener = listener;
  }

  @Override
  public boolean show() {
    show(true);
    return true;
  }

  public boolean show(boolean animated) {
    // Makes the card visible through Card.show first, so the slide-in plays on a view that is
    // shown.
    super.show();
    if (animated) {
      startAnimation(showAnimation);
    }
    return true;
  }

  @Override
  public boolean hide() {
    hide(true);
    return true;
  }

  @Override
  public boolean hide(boolean animated) {
    // With animation, Card.hide is not called here; the end of the animation is handed to a new
    // FlyerHideAnimationListener on each call.
    if (animated) {
      hideAnimation.setAnimationListener(new FlyerHideAnimationListener(this));
      startAnimation(hideAnimation);
    } else {
      super.hide();
    }
    return true;
  }

  public Animation getShowAnimation() {
    return showAnimation;
  }

  public Animation getHideAnimation() {
    return hideAnimation;
  }

  @Override
  protected final void initInflater(Context context) {
    super.initInflater(context);

    handler = new MessageHandler();
    // The card starts hidden until show is called.
    setVisibility(GONE);

    AnimationSet showAnimSet = new AnimationSet(true);
    // Slides from one own height above to 0; for example, a 300 px tall card starts at y = -300
    // and ends at 0 after 500 ms. Fill-after keeps it in that final position.
    TranslateAnimation showTranslateAnimation
        = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, -1.0f,
        Animation.ABSOLUTE, 0.0f);
    showTranslateAnimation.setDuration(500);
    showTranslateAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
    showAnimSet.addAnimation(showTranslateAnimation);
    showAnimSet.setFillAfter(true);
    showAnimation = showAnimSet;

    AnimationSet hideAnimSet = new AnimationSet(true);
    // The reverse movement, from 0 to one own height above; no fill-after is set on this set.
    TranslateAnimation hideTranslateAnimation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
    hideTranslateAnimation.setDuration(500);
    hideTranslateAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
    hideAnimSet.addAnimation(hideTranslateAnimation);
    hideAnimation = hideAnimSet;

    // Must exist before create reads card.clickListener and calls onCardLoaded on it.
    clickListener = new CardClickListener();
  }

  /**
   * Needs couponId set by create. setRedeemArgs must run before the message is sent, because
   * handleMessage reads the stored name and text when it builds the request.
   */
  public static void redeem(Flyer flyer, final String name, final String address) {
    if (flyer.couponId != -1) {
      flyer.handler.setRedeemArgs(flyer.couponId, name, null);
      flyer.handler.sendEmptyMessage(MessageHandler.REDEEM_VIA_MAIL);
    } else {
      Toast toast = Toast.makeText(flyer.getContext(),
          ResourceUtils.ResourceLookup.getString(flyer.getContext(), "register_invalid"),
          Toast.LENGTH_LONG);
      toast.show();
    }
  }


  private static void setStyledText(TextView textView, String value,
                                    Typeface typeface, TransformationMethod transformationMethod) {
    // The transformation is applied only on API level 14 and above; a null typeface or
    // transformation leaves the current one in place.
    if (transformationMethod != null && ResourceUtils.ResourceLookup.isApiLevelAtLeast(14)) {
      textView.setTransformationMethod(transformationMethod);
    }
    if (typeface != null) {
      textView.setTypeface(typeface);
    }
    textView.setText(value);
  }

  private void setTextById(Context context, String textId, String text, Typeface typeface) {
    TextView textView = (TextView) findViewById(ResourceUtils.ResourceLookup.getId(context, textId));
    setStyledText(textView, text, typeface, null);
  }

  private void showRedeemed() {
    // Drops the current views and inflates the redeemed layout; an id of 0 keeps the coupon image
    // stub's own layout.
    removeAllViews();
    inflateCoupon("flyer2_redeemed_a", 0);
    // The cast relies on the cuponImage view of this layout being a PendingImageView.
    PendingImageView preloader = (PendingImageView) imageView;

    Context context = getContext();

    ViewStub stub = (ViewStub) findViewById(ResourceUtils.ResourceLookup.getId(context, "top_rabbit"));
    // The stub may be missing from this layout, in which case the step is skipped.
    if (stub != null) {
      stub.inflate();
    }

    preloader.setImgUrl(imageUrl);
    findViewById(ResourceUtils.ResourceLookup.getId(context, "viewItIn"))
        .setOnClickListener(new ViewItInClickListener(this, context));
  }

  /**
   * When showTrans is true, the stub's layout is swapped for the push reward header, the header
   * text is set, and user info is requested asynchronously, with UserInfoListener filling in the
   * name and points. Otherwise the stub inflates its default layout.
   */
  private void showTopHeader(Context context, FlyerData flyerData, boolean showTrans, String idKey) {
    ViewStub rabbitStub = (ViewStub) findViewById(
        ResourceUtils.ResourceLookup.getId(context, "top_rabbit"));
    if (showTrans) {
      String headerText = ResourceUtils.ResourceLookup.getString(context, idKey);
      context = getContext();

      int layoutId = ResourceUtils.ResourceLookup.getLayoutId(context, "flyer2_push_reward_header");
      rabbitStub.setLayoutResource(layoutId);
      View header = rabbitStub.inflate();
      TextView txtUserName = (TextView) header.findViewById(
          ResourceUtils.ResourceLookup.getId(context, "flyer_user_name"));
      TextView txtPoints = (TextView) header.findViewById(
          ResourceUtils.ResourceLookup.getId(context, "flyer_user_points"));
      ((TextView) header.findViewById(
          ResourceUtils.ResourceLookup.getId(context, "flyer_top_header"))).setText(headerText);

      ApiClient.getInstance().requestUserInfo(new UserInfoListener(
          this, txtUserName, context, txtPoints));
    } else {
      rabbitStub.inflate();
    }
  }

  /**
   * Lets the static hideWithoutAnimation reach Card.hide, which this class overrides.
   */
  private boolean superHide() {
    return super.hide();
  }

  /**
   * Handles the second half of a flip; posting to the container queues the swap on the UI thread
   * so that it runs after this callback returns.
   */
  final class FlipAnimationListener implements Animation.AnimationListener {

    private Flyer owner = Flyer.this;

    private FlipAnimationListener() {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
      owner.containerView.post(owner.new FlipRunnable());
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

  }

  final class FlipRunnable implements Runnable {

    private Flyer owner = Flyer.this;

    private FlipRunnable() {
    }

    @Override
    public final void run() {
      // The pivot is the container centre; for example, a 400 by 300 container gives 200 and 150.
      float centerX = owner.containerView.getWidth() / 2.0f;
      float centerY = owner.containerView.getHeight() / 2.0f;

      float rotationZ = 310.0f;
      FlipAnimation animation;
      // A hidden image means the back is showing, so the front returns from 90 to 0; otherwise the
      // back is shown from 90 to 180. Together with the first half, that is front 0 to 90 to 180,
      // and back 180 to 90 to 0.
      if (owner.topImageContainer.getVisibility() != View.VISIBLE) {
        owner.backTextView.setVisibility(View.GONE);
        owner.topImageContainer.setVisibility(View.VISIBLE);
        owner.topImageContainer.requestFocus();
        animation = new FlipAnimation(90, 0, centerX, centerY, rotationZ, false);
      } else {
        owner.topImageContainer.setVisibility(View.GONE);
        owner.backTextView.setVisibility(View.VISIBLE);
        owner.backTextView.requestFocus();
        animation = new FlipAnimation(90, 180, centerX, centerY, rotationZ, false);
      }
      animation.setDuration(500);
      animation.setFillAfter(true);
      // The first half accelerates and this half decelerates, so the turn speeds up into its
      // midpoint and slows out of it.
      animation.setInterpolator(new DecelerateInterpolator());
      owner.containerView.startAnimation(animation);
    }

  }

  /**
   * Also serves as the card's load listener: create calls onCardLoaded, which installs this object
   * as the click listener on the image and the coupon text.
   */
  final class CardClickListener implements View.OnClickListener, IPublicCard.OnCardLoadListener {

    private Flyer owner = Flyer.this;

    private CardClickListener() {
    }

    @Override
    public final void onCardLoaded(IPublicCard card) {
      // Null when the inflated layout has no top_image view, in which case no flip handlers are
      // installed.
      if (owner.topImageContainer != null) {
        owner.topImageContainer.setOnClickListener(this);
        owner.cuponTextView.setOnClickListener(this);
      }
      if (owner.cardLoadListener != null) {
        owner.cardLoadListener.onCardLoaded(card);
      }
    }

    @Override
    public final void onCardReady(IPublicCard card) {
      if (owner.cardLoadListener != null) {
        owner.cardLoadListener.onCardReady(card);
      }
    }

    @Override
    public final void onClick(View view) {
      // Compared by identity: the image starts the flip from 0 to 90, and any other view starts
      // from the back, 180 to 90. Both end in FlipAnimationListener.
      if (view == owner.topImageContainer) {
        float centerX = owner.containerView.getWidth() / 2.0f;
        float centerY = owner.containerView.getHeight() / 2.0f;

        float rotationZ = 310.0f;
        FlipAnimation animation =
            new FlipAnimation(0, 90, centerX, centerY, rotationZ, true);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(owner.new FlipAnimationListener());
        owner.containerView.startAnimation(animation);
      } else {
        float centerX = owner.containerView.getWidth() / 2.0f;
        float centerY = owner.containerView.getHeight() / 2.0f;

        float rotationZ = 310.0f;
        FlipAnimation animation =
            new FlipAnimation(180, 90, centerX, centerY, rotationZ, true);

        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(owner.new FlipAnimationListener());
        owner.containerView.startAnimation(animation);
      }
    }
  }

  /**
   * Built with the no-argument Handler constructor, so it is tied to the looper of the thread that
   * runs initInflater, and every message is handled there. Its fields carry the redeem arguments
   * from setRedeemArgs to handleMessage.
   */
  public final class MessageHandler extends Handler {

    private Flyer owner = Flyer.this;

    /**
     * Set from arg1 of a Bluetooth completion and sent with the next COUNT_PENDING_REDEEM.
     */
    private int pendingId = -1;

    private String couponName, extraText;

    /**
     * Separate from Flyer.couponId; only setRedeemArgs sets it.
     */
    private int couponId = -1;

    /**
     * Non-null only while a mail redeem is waiting; dismissDialog clears it, so a repeated
     * completion or error message does no harm.
     */
    private LoadingDialog progressDialog;

    private MessageHandler() {
    }

    public final void setRedeemArgs(int id, String name, String text) {
      couponId = id;
      couponName = name;
      extraText = text;
    }

    @Override
    public final void handleMessage(Message msg) {

      // The request cases pass this handler to their listeners, while the completion and error
      // cases only read the fields of msg.
      switch (msg.what) {
        case MessageHandler.COUNT_PENDING_REDEEM:
          PendingRedeemRequest countEvent =
              new PendingRedeemRequest(pendingId);
          countEvent.setListener(new PendingRedeemListener(this));
          EventBus.getInstance().post(countEvent);
          break;

        case MessageHandler.REDEEM_VIA_MAIL:
          // The dialog is shown before the request is posted, so it covers the whole request until
          // a completion or error message arrives.
          progressDialog = LoadingDialog.showLoading(owner.getContext());

          RedeemRequest event =
              new RedeemRequest(
                  couponId,
                  TelbeVio.isAuthorized());

          event.setName(couponName);
          event.setExtraText(extraText);
          event.setListener(new RedeemResponseListener(this));
          EventBus.getInstance().post(event);
          break;

        case MessageHandler.REDEEM_VIA_SMS:
          // The SMS path shows no progress dialog and sends the name and text stored by
          // setRedeemArgs.
          ApiClient.getInstance().submitCoupon(couponName, extraText, new CouponSubmitListener(this));
          break;

        case MessageHandler.REDEEM_VIA_MAIL_COMPLETE:
          dismissDialog();

          CouponData cupon = (CouponData) msg.obj;
          owner.showRedeemed();
          break;

        case MessageHandler.REDEEM_VIA_BLUETOOTH_COMPLETE:
          // Keeps the pending id from arg1 for a later COUNT_PENDING_REDEEM.
          pendingId = msg.arg1;

          dismissDialog();
          owner.showRedeemed();
          break;

        case MessageHandler.ERROR_REDEEM:
          dismissDialog();

          // An error message must carry an Event in obj, which feeds the error toast.
          Event event2 = (Event) msg.obj;
          ResourceUtils.ResourceLookup.makeErrorMessage(owner.getContext(),
              event2).show();
          break;
      }
    }

    private void dismissDialog() {
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
    }

    private final static int REDEEM_VIA_BLUETOOTH_COMPLETE = 18;

    private final static int REDEEM_VIA_MAIL = 12;

    private final static int REDEEM_VIA_MAIL_COMPLETE = 17;

    private final static int REDEEM_VIA_SMS = 13;

    private final static int COUNT_PENDING_REDEEM = 16;

    private final static int ERROR_REDEEM = -1;

  }

  /**
   * Inflates the named layout into this card, replaces the cuponImage stub's layout when id is not
   * 0, then caches view references. create and showRedeemed both call it before reading any of
   * those fields.
   */
  private void inflateCoupon(String layoutName, int id) {
    Context context = getContext();

    inflater.inflate(
        ResourceUtils.ResourceLookup.getIdentifier(context, "layout", layoutName),
        this, true);

    ViewStub viewStub = (ViewStub) findViewById(ResourceUtils.ResourceLookup.getId(context, "cuponImage"));
    if (id != 0) {
      viewStub.setLayoutResource(id);
    }
    viewStub.inflate();

    bindCloseButton(context);

    redeemView = findViewById(ResourceUtils.ResourceLookup.getId(context, "cuponRedeem"));
    topImageContainer = (ViewGroup) findViewById(ResourceUtils.ResourceLookup.getId(context, "top_image"));
    imageView = findViewById(ResourceUtils.ResourceLookup.getId(context, "cuponImage"));
    cuponTextView = (ViewGroup) findViewById(ResourceUtils.ResourceLookup.getId(context, "cuponText"));

    backTextView = (ViewGroup) findViewById(ResourceUtils.ResourceLookup.getId(context, "back_text"));
    descriptionView = (TextView) backTextView.findViewById(
        ResourceUtils.ResourceLookup.getId(context, "cupon_description"));
    titleView = (TextView) backTextView.findViewById(
        ResourceUtils.ResourceLookup.getId(context, "cupon_title"));

    containerView = (ViewGroup) findViewById(ResourceUtils.ResourceLookup.getId(context, "container"));
    // The container keeps all of its drawing caches after use.
    containerView.setPersistentDrawingCache(
        ViewGroup.PERSISTENT_ALL_CACHES);
  }

  /**
   * Builds a card, pads its top by flyer_top_margin, adds it to parent at full width and fills it
   * from the coupon data.
   */
  static Flyer create(Context context, ViewGroup parent, FlyerData cupon) {
    Flyer card = new Flyer(context, parent);
    card.setGravity(Gravity.CENTER_HORIZONTAL);
    int margin = ResourceUtils.ResourceLookup.getDimensionPixelSize(context, "flyer_top_margin");
    card.setPadding(0, margin, 0, 0);

    parent.addView(card, new LinearLayout.LayoutParams(
        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));


    // Captured right after construction; it is the card's own CardClickListener, used at the end.
    IPublicCard.OnCardLoadListener clickListener = card.clickListener;
    Context cardContext = card.getContext();

    // Notification branch: a reminder layout with the notification coupon image, texts set in a
    // bold font loaded from a file path, a discount widget, and a button that opens a link or the
    // reward screen.
    if (cupon.isNotified()) {
      context = card.getContext();

      card.inflateCoupon("flyer_card_notified",
          ResourceUtils.ResourceLookup.getLayoutId(context, "flyer_card_cupon_notification"));

      Typeface typeface = Typeface.createFromFile(
          ResourceUtils.ResourceLookup.getFontPath(context, "texgyreadventor_bold"));

      card.setTextById(context, "reminder_text", cupon.getReminderText(), null);
      card.setTextById(context, "reminder_brand_name",
          cupon.getBrand().name, typeface);

      OfferDiscount discount = (OfferDiscount) card.findViewById(
          ResourceUtils.ResourceLookup.getId(context, "reminder_brand_discount"));

      discount.setOffer(
          cupon.getDiscountType(), cupon.getOldPrice(),
          cupon.getNewPrice(), cupon.getDiscount(),
          cupon.getCurrency());

      card.setTextById(context, "reminder_title",
          cupon.getTitle(), typeface);

      TextView textView = (TextView) card.redeemView;
      setStyledText(textView, cupon.getButtonText(), typeface, null);

      CouponClickListener reminderClickListener = new CouponClickListener(
          cupon.getRewardId(), cupon.getLinkUrl());
      textView.setOnClickListener(reminderClickListener);

      // The push reward header appears here only for authorized users.
      card.showTopHeader(cardContext, cupon, TelbeVio.isAuthorized(), "cupon_top_notification");
    } else {
      // Other coupons: authorized users get the registered layout, and everyone else gets one with
      // a terms link and a mail field.
      boolean showTrans = cupon.isPushReward();

      if (TelbeVio.isAuthorized()) {
        card.inflateCoupon("flyer2_registered", 0);
        card.redeemView.setOnClickListener(new RedeemClickListener(card));
      } else {
        card.inflateCoupon("flyer2_unregistered", 0);

        TextView termsOfUse = (TextView) card.findViewById(
            ResourceUtils.ResourceLookup.getId(card.getContext(), "termsOfUse"));
        LinkUtils.setLinkListener(termsOfUse, new TermsLinkListener(card));
        termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());

        card.mailView = (TextView) card.findViewById(
            ResourceUtils.ResourceLookup.getId(card.getContext(), "cuponMail"));

        card.redeemView.setOnClickListener(new MailRedeemClickListener(card));
      }

      String headerText = "cupon_top_push_reward";
      card.showTopHeader(cardContext, cupon, showTrans, headerText);
      if (showTrans) {
        // An English DecimalFormat groups thousands with commas; for example, 1500 points becomes
        // "1,500" before it is placed into the format string.
        DecimalFormat format = (DecimalFormat)
            DecimalFormat.getInstance(Locale.ENGLISH);
        String messageText = ResourceUtils.ResourceLookup.getString(card.getContext(),
            "flyer_push_reward_redeem");
        messageText = String.format(messageText, format.format(cupon.getRewardPoints()));
        ((TextView) card.redeemView).setText(messageText);
      }

      // The preloader may be null; when present, its flyer_title shows the coupon title.
      View staticLayout = ((PendingImageView) card.imageView).getPreloader();
      if (staticLayout != null) {
        ((TextView) staticLayout.findViewById(ResourceUtils.ResourceLookup.getId(
            staticLayout.getContext(), "flyer_title")
        )).setText(cupon.getTitle());
      }
    }

    // Runs for both branches and relies on the views that inflateCoupon cached.
    card.imageUrl = cupon.getImageUrl();
    ((PendingImageView) card.imageView).setImgUrl(card.imageUrl);
    card.titleView.setText(cupon.getTitle());
    card.descriptionView.setText(cupon.getDescription());
    // From here on, redeem sends a request instead of showing the error toast.
    card.couponId = cupon.getId();

    // Ends by installing the flip handlers and forwarding to any load listener that is already
    // set.
    if (clickListener != null) {
      clickListener.onCardLoaded(card);
    }

    return card;
  }

  /**
   * Opens targetUrl when it is not empty; otherwise starts SingleRewardActivity with the coupon id
   * in the "cupon_id" extra.
   */
  final static class CouponClickListener implements View.OnClickListener {

    private int couponId;

    private String targetUrl;

    public CouponClickListener(int id, String url) {
      couponId = id;
      targetUrl = url;
    }

    @Override
    public final void onClick(View view) {
      Context context = view.getContext();
      if (StringUtils.isNotEmpty(targetUrl)) {
        ResourceUtils.ResourceLookup.openUrl(context, targetUrl);
      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, SingleRewardActivity.class);
        intent.putExtra("cupon_id", couponId);
        context.startActivity(intent);
      }
    }
  }

}
