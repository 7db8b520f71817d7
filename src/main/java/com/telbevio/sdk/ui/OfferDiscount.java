/*
 * Shows exactly one of several offer blocks: a sale figure, a discount amount, an old and new
 * price pair, or a free label. All of them sit inside a layout that the constructor inflates once.
 * The constructor reads gravity and a text size from XML attributes, looks up each block and its
 * text views by resource name, and can resize their text before adding the container as its single
 * child. Every setter first hides all direct children of the container and then shows its own
 * block, so the last call wins. setOffer chooses which setter to call from nullable values.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.locale.InflaterFactory;

public class OfferDiscount extends LinearLayout {

    private LinearLayout container;

    private LinearLayout saleLayout;
    private TextView saleText;

    private LinearLayout discountLayout;
    private TextView discountText;
    private TextView discountCurrency;

    private LinearLayout newPriceLayout;
    private TextView newPriceText;
    private TextView newPriceCurrency;

    private TextView lastPriceText;
    private TextView lastPriceCurrency;

    private LinearLayout freeLayout;

    /**
     * Position 0 of this array corresponds to case 0 in readDiscountSize; gravityAttrs is used the
     * same way by readGravity.
     */
    private static final String[] discountAttrs = {"discountSize"};
    private static final String[] gravityAttrs = {"gravity"};

    /**
     * -1 marks the size as unset, and text is resized only when this is above 0. The value is in
     * pixels, because getDimension has already applied the unit.
     */
    private float discountSize = -1;
    /**
     * Used as the container's LayoutParams gravity; 0 when the attribute is absent.
     */
    private int gravity = 0;

    public OfferDiscount(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both attributes must be read before inflation because the code below in this constructor
        // uses them.
        readGravity(context, attrs);
        readDiscountSize(context, attrs);

        Context ctx = getContext();
        LayoutInflater inflater = InflaterFactory.createInflater(ctx);

        // Inflating with a null root means the root layout's XML layout params are not applied;
        // the container gets the WRAP_CONTENT params built below instead.
        container = (LinearLayout) inflater.inflate(ResourceUtils.ResourceLookup.getResourceId(ctx, "layout", "offer_discount"), null);

        saleLayout = (LinearLayout) container.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "offerDiscountSale"));
        // Each text view is searched for inside its own block rather than across the whole
        // container.
        saleText = (TextView) saleLayout.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "offerDiscountSaleText"));

        discountLayout = (LinearLayout) container.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "offerDiscountD"));
        discountText = (TextView) discountLayout.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "offerDiscountDText"));
        discountCurrency = (TextView) discountLayout.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "offerDiscountDCurrency"));

        newPriceLayout = (LinearLayout) container.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "offerDiscountNew"));
        newPriceText = (TextView) newPriceLayout.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "offerDiscountNewPrice"));
        newPriceCurrency = (TextView) newPriceLayout.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "offerDiscountNewPriceCurrency"));
        lastPriceText = (TextView) newPriceLayout.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "offerDiscountLastPrice"));
        lastPriceCurrency = (TextView) newPriceLayout.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "offerDiscountLastPriceCurrency"));

        freeLayout = (LinearLayout) container.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "offerDiscountFree"));

        // The loading block has no setter; it is kept only locally so that its text can be
        // resized.
        LinearLayout loadingLayout = (LinearLayout) container.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "offerDiscountLoading"));

        // This runs only when discountSize was given with a positive value; otherwise the layout's
        // own text sizes remain.
        if (discountSize > 0) {
            applyTextSize(saleLayout, discountSize);
            applyTextSize(discountLayout, discountSize);
            applyTextSize(newPriceLayout, discountSize);
            applyTextSize(freeLayout, discountSize);
            applyTextSize(loadingLayout, discountSize);
        }

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Positions the inflated container inside this LinearLayout.
        params.gravity = this.gravity;

        addView(container, params);
    }

    /**
     * getIndexCount counts only attributes actually present, so discountSize stays -1 when the
     * attribute is absent. For example, 10dp on a screen density of 2 is stored as 20.
     */
    private void readDiscountSize(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceUtils.ResourceLookup.getStyleableIds(context, discountAttrs));
        int count = array.getIndexCount();
        for (int x = 0; x < count; x++) {
            int index = array.getIndex(x);
            switch (index) {
                case 0:
                    discountSize = array.getDimension(index, -1);
                    break;
            }
        }
        array.recycle();
    }

    /**
     * Unlike readDiscountSize, this builds the id array itself by resolving each name as an "attr"
     * resource, then reads the attribute's raw integer value into gravity.
     */
    private void readGravity(Context context, AttributeSet attrs) {
        int[] ids = new int[gravityAttrs.length];
        for (int i = 0, c = ids.length; i < c; i++) {
            ids[i] = ResourceUtils.ResourceLookup.resolveResourceId(context, "attr", gravityAttrs[i]);
        }

        TypedArray array = context.obtainStyledAttributes(attrs, ids);
        int count = array.getIndexCount();
        for (int x = 0; x < count; x++) {
            int index = array.getIndex(x);
            switch (index) {
                case 0:
                    gravity = array.getInt(index, 0);
                    break;
            }
        }
        array.recycle();
    }

    /**
     * Writes the number as plain decimal text, so 30 becomes "30".
     */
    public void setSale(int medium) {
        hideAllBlocks();
        saleLayout.setVisibility(VISIBLE);
        saleText.setText(String.valueOf(medium));
    }

    /**
     * A null currency leaves whatever text the currency view already had, from the layout or from
     * an earlier call.
     */
    public void setDiscount(int discount, String currency) {
        hideAllBlocks();
        discountLayout.setVisibility(VISIBLE);
        discountText.setText(String.valueOf(discount));
        if (currency != null) {
            discountCurrency.setText(currency);
        }
    }

    /**
     * String.valueOf(double) always writes a decimal part, so 199 is shown as "199.0". The one
     * currency string is applied to both prices.
     */
    public void setNewPrice(double oldPrice, double newPrice, String currency) {
        hideAllBlocks();
        newPriceLayout.setVisibility(VISIBLE);
        lastPriceText.setText(String.valueOf(oldPrice));
        newPriceText.setText(String.valueOf(newPrice));
        if (currency != null) {
            lastPriceCurrency.setText(currency);
            newPriceCurrency.setText(currency);
        }
    }

    public void setFree() {
        hideAllBlocks();
        freeLayout.setVisibility(VISIBLE);
    }

    /**
     * Only direct children of the container are hidden; the setters then make one of them visible
     * again.
     */
    private void hideAllBlocks() {
        final int count = container.getChildCount();
        for (int x = 0; x < count; x++) {
            container.getChildAt(x).setVisibility(GONE);
        }
    }

    /**
     * This is not recursive: only TextViews that are direct children are resized. The size is set
     * in pixels so that it is not scaled a second time.
     */
    private static void applyTextSize(LinearLayout layout, float size) {
        final int count = layout.getChildCount();
        for (int x = 0; x < count; x++) {
            if (layout.getChildAt(x) instanceof TextView) {
                ((TextView)layout.getChildAt(x)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    /**
     * Null arguments become -1 so that they fail the checks against 0 below. Priority is medium
     * first, then both prices, then discount, then free. For example, medium null, oldPrice 100,
     * newPrice null and discount 15.7 shows the discount block with 15.
     */
    public final void setOffer(
            Integer medium,
            Double oldPrice,
            Double newPrice,
            Double discount,
            String currency
    ) {
        int _medium;
        double _oldPrice;
        double _newPrice;
        int _discount;
        if (medium == null) {
            _medium = -1;
        } else {
            _medium = medium;
        }
        if (oldPrice == null) {
            _oldPrice = -1;
        } else {
            _oldPrice = oldPrice;
        }
        if (newPrice == null) {
            _newPrice = -1;
        } else {
            _newPrice = newPrice;
        }
        if (discount == null) {
            _discount = -1;
        } else {
            // intValue truncates toward zero, so a discount of 0.9 becomes 0 and the offer falls
            // through to setFree.
            _discount = discount.intValue();
        }

        if (_medium > 0) {
            setSale(_medium);
        } else if (_oldPrice > 0 && _newPrice > 0) {
            setNewPrice(_oldPrice, _newPrice, currency);
        } else if (_discount > 0) {
            setDiscount(_discount, currency);
        } else {
            setFree();
        }
    }
}
