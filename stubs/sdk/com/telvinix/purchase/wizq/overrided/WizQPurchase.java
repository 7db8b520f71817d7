/*
 * Stand-in for the WizQ platform's part of the WizQ store (billing, sign-in, cloud save, ads and
 * the platform's pages; WizQ's SDK is served by no registry): the class that
 * com.telvinix.purchase.wizq.WizQPurchase looks up by name and forwards to, with just the members
 * it looks up. It sells from the shared store account standin.BillingStore, so it is unpaid until
 * a test's own call sets that store to pay: a purchase of a known product is then charged and
 * reported as a success through PurchaseManager, otherwise as a failure. Nobody is signed in to
 * the platform: a login fails through the login callback given; the other platform calls are
 * kept in standin.SdkRecord.
 */
package com.telvinix.purchase.wizq.overrided;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvinix.purchase.manager.AndroidPurchase;
import com.telvinix.purchase.wizq.WizQPurchase.WizQCallback;

import java.util.Map;

import standin.BillingStore;
import standin.SdkRecord;

public class WizQPurchase extends AndroidPurchase {
    private static final WizQPurchase sInstance = new WizQPurchase();

    private WizQCallback mLoginCallback;

    public static WizQPurchase getInstance() {
        return sInstance;
    }

    public void loginCallback(WizQCallback loginCallback) {
        mLoginCallback = loginCallback;
    }

    public void login() {
        SdkRecord.add("WizQ.login");
        if (mLoginCallback != null) {
            mLoginCallback.onFail();
        }
    }

    public void logout() {
        SdkRecord.add("WizQ.logout");
    }

    public void cloudSave() {
        SdkRecord.add("WizQ.cloudSave");
    }

    public void cloudLoad() {
        SdkRecord.add("WizQ.cloudLoad");
    }

    public void openInformation() {
        SdkRecord.add("WizQ.openInformation");
    }

    public void openEnquiry() {
        SdkRecord.add("WizQ.openEnquiry");
    }

    public void showAd() {
        SdkRecord.add("WizQ.showAd");
    }

    public void hideAd() {
        SdkRecord.add("WizQ.hideAd");
    }

    public void setView(View view, int index, boolean add) {
        SdkRecord.add("WizQ.setView", view, index, add);
    }

    @Override
    protected void init(Map<String, String> parameters) {
    }

    @Override
    public void unlock(Map<String, String> parameters) {
        String id = parameters.get("purchaseId");
        if (BillingStore.buy(id)) {
            onSuccessfull(id);
        } else {
            onFail(id, DEFAULT_ERROR_CODE);
        }
    }

    @Override
    public void purchaseCurrency(Map<String, String> parameters) {
        unlock(parameters);
    }

    @Override
    public boolean isPurchased(String id) {
        return BillingStore.owns(id);
    }

    @Override
    public void consume(String id) {
        BillingStore.consume(id);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
