/*
 * Shows one offer and lets the user buy it. The offer id and a buy flag come from the intent or
 * saved state; loadData posts an OfferRequest or redraws a restored Offer, and showOffer fills the
 * title, image flipper, condition and feature lists, prices and link. The activity is its own
 * Handler.Callback: message 10 refreshes the remaining-validity text and message 9 shows a text.
 * onStop and onRestart cancel and restart the countdown. A purchase goes through a confirmation
 * dialog and startPurchase, which posts a PurchaseRequest.
 */
package com.telbevio.sdk.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.BannerSize;
import com.telbevio.sdk.BuyClickListener;
import com.telbevio.sdk.BuyConfirmListener;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.LinkClickListener;
import com.telbevio.sdk.LinkUtils;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.Offer;
import com.telbevio.sdk.OfferCallback;
import com.telbevio.sdk.OfferRequest;
import com.telbevio.sdk.PurchaseCallback;
import com.telbevio.sdk.PurchaseRequest;
import com.telbevio.sdk.SdkUtils.ResourceUtils;
import com.telbevio.sdk.SimpleDate;
import com.telbevio.sdk.TextFormatter;
import com.telbevio.sdk.ui.ExpandedLayout;
import com.telbevio.sdk.ui.ImageFlipper;
import com.telbevio.sdk.ui.OfferBought;
import com.telbevio.sdk.ui.OfferDiscount;
import com.telbevio.sdk.ui.TopMenu;

/**
 * Экран оффера
 */
public class SingleOfferActivity extends AbstractActivity implements Handler.Callback {

    // офер
    private Offer offer;
    /**
     * -1 means no offer id, and loadData then sends nothing.
     */
    private int offerId = -1;
    /**
     * Comes from the BUY intent extra or from saved state; when true, reloadData asks the user to
     * confirm a purchase.
     */
    private boolean buyRequested;

    // UI-компоненты
    private TextView titleView, descriptionView, pointsView, validView, alreadyBoughtView, stockView, urlView;
    private ImageFlipper imageFlipper;
    private OfferBought boughtView;
    private OfferDiscount discountView;
    private Button buyButton;

    // обработчик сообщений и срок действия оффера
    private Handler handler;
    /**
     * End of validity, read on each message-10 tick; a null value gives empty text.
     */
    private SimpleDate validUntil;

    public static OfferBought getBoughtView(final SingleOfferActivity activity) {
        return activity.boughtView;
    }

    public static void clearBuyRequest(final SingleOfferActivity activity, final boolean buyRequested) {
        activity.buyRequested = false;
    }

    public static Handler getHandler(final SingleOfferActivity activity) {
        return activity.handler;
    }

    @Override
    protected void onStop() {
        // Removes every pending callback and message from the handler, which stops the countdown
        // while the screen is hidden.
        this.handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The screen shows again: the countdown that onStop stopped ticks again.
        handler.sendEmptyMessage(10);
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getResourceId(this, "layout", "single_offer");
    }

    @Override
    protected final void initViews() {
        // Intent extras: OFFER_ID, defaulting to -1, and BUY, defaulting to false.
        offerId = getIntent().getIntExtra("OFFER_ID", -1);
        buyRequested = getIntent().getBooleanExtra("BUY", false);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putSerializable("OFFER", offer);
        outState.putSerializable("OFFER_ID", offerId);
        outState.putSerializable("BUY", buyRequested);
    }

    @Override
    protected final void restoreState(final Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Reads the keys written by onSaveInstanceState; OFFER_ID and BUY were stored as boxed
        // Integer and Boolean, which getInt and getBoolean read back.
        offer = (Offer) savedInstanceState.getSerializable("OFFER");
        offerId = savedInstanceState.getInt("OFFER_ID");
        buyRequested = savedInstanceState.getBoolean("BUY");
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        // The typeface is loaded from a font file path and applied only to the buy button.
        final Typeface typeface =
                Typeface.createFromFile(ResourceUtils.getFontPath(this, "plumbc_b"));

        imageFlipper = (ImageFlipper) findViewById(ResourceUtils.getId(this, "singleOfferImage"));
        discountView = (OfferDiscount) findViewById(ResourceUtils.getId(this, "singleOfferDiscount"));
        buyButton = (Button) findViewById(ResourceUtils.getId(this, "singleOfferBuy"));
        buyButton.setTypeface(typeface);
        boughtView = (OfferBought) findViewById(ResourceUtils.getId(this, "singleOfferBought"));
        titleView = (TextView) findViewById(ResourceUtils.getId(this, "singleOfferTitle"));
        descriptionView = (TextView) findViewById(ResourceUtils.getId(this, "singleOfferDescription"));
        descriptionView.setText(ResourceUtils.getText(this, "single_offer_desc_loading"));
        pointsView = (TextView) findViewById(ResourceUtils.getId(this, "singleOfferPoints"));
        validView = (TextView) findViewById(ResourceUtils.getId(this, "singleOfferValid"));
        alreadyBoughtView = (TextView) findViewById(ResourceUtils.getId(this, "singleOfferAlreadyBought"));
        stockView = (TextView) findViewById(ResourceUtils.getId(this, "singleOfferStock"));
        urlView = (TextView) findViewById(ResourceUtils.getId(this, "singleOfferUrl"));

        // The handler is bound to this activity's handleMessage. onStop, onRestart and showOffer
        // all use it, so it must be created before any of them run.
        handler = new Handler(this);

        topMenu.setMenuType(TopMenu.LoginState.NON_LOGINED, TopMenu.MenuType.LOGINED);
    }

    @Override
    protected final void bindListeners() {
        super.bindListeners();

        buyButton.setOnClickListener(new BuyClickListener(this));
    }

    @Override
    protected final void loadData() {
        if (offer != null) {
            showOffer(offer);
        } else if (offerId != -1) {
            final LoadingDialog progressDialog =
                    LoadingDialog.open(this);
            // The dialog is handed to OfferCallback together with this activity.
            progressDialog.setCancelable(true);

            final OfferRequest request = new OfferRequest(offerId);
            final ViewGroup.LayoutParams commonParams =
                    imageFlipper.getLayoutParams();

            // An image size is sent only for a fixed positive layout size; MATCH_PARENT (-1) or
            // WRAP_CONTENT (-2) leaves the request without one.
            if (commonParams != null && commonParams.width > 0 && commonParams.height > 0) {
                request.setImageSize(new BannerSize(commonParams.width, commonParams.height));
            }

            request.setCallback(new OfferCallback(this, progressDialog));

            EventBus.getInstance().post(request);
        }
    }

    public final void showOffer(final Offer offer) {
        this.offer = offer;

        titleView.setText(offer.getTitle());
        descriptionView.setText(offer.getDescription());

        imageFlipper.setImageUrls(offer.getImageUrls());
        imageFlipper.startFlipping();

        final ExpandedLayout offerConditions =
                (ExpandedLayout) findViewById(ResourceUtils.getId(this, "singleOfferConditions"));

        // Each condition is inserted at index 0, so the list ends up reversed above any existing
        // children: conditions A, B, C show as C, B, A.
        for (final String condition : offer.getConditions()) {
            final LinearLayout conditionItem = (LinearLayout) getLayoutInflater().inflate(
                    ResourceUtils.getResourceId(this, "layout", "condition_item"), null);
            final TextView conditionText = (TextView) conditionItem
                    .findViewById(ResourceUtils.getId(this, "conditionItemText"));
            conditionText.setText(condition);
            offerConditions.addView(conditionItem, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        final ExpandedLayout features =
                (ExpandedLayout) findViewById(ResourceUtils.getId(this, "singleOfferFeatures"));

        // Features use the same condition_item layout and are also inserted at the top, which
        // reverses their order too.
        for (final String feature : offer.getFeatures()) {
            final LinearLayout conditionItem = (LinearLayout) getLayoutInflater().inflate(
                    ResourceUtils.getResourceId(this, "layout", "condition_item"), null);
            final TextView conditionText = (TextView) conditionItem
                    .findViewById(ResourceUtils.getId(this, "conditionItemText"));
            conditionText.setText(feature);
            features.addView(conditionItem, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The discount view gets the percent, old and new price, savings and a fixed dollar sign.
        discountView.setOffer(offer.getDiscountPercent(), offer.getPrice(), offer.getNewPrice(), offer.getSavings(), "$");
        pointsView.setText(String.valueOf(offer.getPoints()));
        alreadyBoughtView.setText(String.valueOf(offer.getBoughtCount()));
        // A negative stock count shows the single_offer_in_stock_count text instead of a number; 0
        // or more is shown as the number.
        stockView.setText(offer.getStockCount() < 0 ? ResourceUtils.getText(this, "single_offer_in_stock_count") : String.valueOf(offer.getStockCount()));
        // The main URL is preferred, then the alternative one; with neither, the text is set to
        // null. LinkMovementMethod makes the link spans respond to taps.
        urlView.setText(offer.getUrl() != null ? ResourceUtils.makeLink(offer.getUrlText(), offer.getUrl()) :
                (offer.getAlternativeUrl() != null ? ResourceUtils.makeLink(offer.getAlternativeUrlText(), offer.getAlternativeUrl()) : null));
        LinkUtils.setLinkListener(this.urlView, new LinkClickListener(this));
        this.urlView.setMovementMethod(LinkMovementMethod.getInstance());

        // Stores the end date, then sends message 10 at once to show the first countdown text.
        validUntil = offer.getValidUntil();
        handler.sendEmptyMessage(10);
    }

    @Override
    public boolean handleMessage(final Message message) {
        switch (message.what) {
            case 10:
                // On every tick, a new code-10 message bound to this handler is built and passed
                // to formatTimeLeft along with the end date. With no end date it is not passed on,
                // and the text becomes empty.
                final Message newMsg = Message.obtain(handler, 10);
                String dateText = "";
                if (validUntil != null) {
                    dateText = TextFormatter.formatTimeLeft(this, validUntil, newMsg);
                }
                validView.setText(dateText);
                break;
            // Code 9 carries a String in obj, which is shown through ResourceUtils.showMessage.
            case 9:
                final String descr = (String) message.obj;
                ResourceUtils.showMessage(this, descr);
                break;
        }
        // Returning true marks every message as handled, unknown codes included.
        return true;
    }

    @Override
    protected final void reloadData() {
        super.reloadData();

        // A buy flag from the intent or saved state opens a confirmation dialog, and
        // BuyConfirmListener handles the answer.
        if (buyRequested) {
            // покупка
            ResourceUtils.showConfirmation(this,
                    ResourceUtils.getString(this, "confirmation_title"),
                    ResourceUtils.getString(this, "confirmation_buy_offer"),
                    new BuyConfirmListener(this));
        }
    }

    /**
     * Отправка запроса на покупку оффера
     */
    public static void startPurchase(final SingleOfferActivity activity) {
        // Buys by offerId, the id from the intent or saved state; a cancelable dialog is opened
        // and handed to PurchaseCallback.
        final PurchaseRequest request = new PurchaseRequest(activity.offerId);
        final LoadingDialog progressDialog = LoadingDialog.open(activity);
        progressDialog.setCancelable(true);
        request.setCallback(new PurchaseCallback(activity, progressDialog));
        EventBus.getInstance().post(request);
    }
}
