/*
 * Debug screen, opened by the manager's fake catalog, that lets a tester grant a reward by hand.
 * onCreate reads the isCurrency extra and shows either the coin-amount field with the earn button,
 * or only the unlock button. Each button finishes with RESULT_OK and returns the amount as a
 * string under DEBUG_RESULT_CODE. OffersManager.handleActivityResult parses that string.
 */
package com.telvinix.offers.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvinix.offers.R;

public class TestOfferActivity extends Activity {

    private EditText mNumberOfCoins = null;
    private Button mUnlockChapterButton = null;
    private Button mEarnCoinsButton = null;
    private boolean mIsCurrency = false;
    /**
     * Extra key that OffersManager.handleActivityResult uses to read the returned amount.
     */
    static final String DEBUG_RESULT_CODE = "com.telvinix.offers.manager.TestOfferActivity.DEBUG_RESULT_CODE";

    public void EarnCoinsButtonClick(View v) {
        // An empty field shows a toast and keeps the screen open. Any other text is returned
        // unchanged; text that is not a number becomes 0.0 in the manager.
        if (mNumberOfCoins.getText().toString().equals("")) {
            final Toast toast = Toast.makeText(getApplicationContext(), "Не указано желаемое количество валюты", Toast.LENGTH_LONG);
            toast.show();
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(DEBUG_RESULT_CODE, mNumberOfCoins.getText().toString());
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    public void UnlockChapterButtonClick(View v) {
        Intent returnIntent = new Intent();
        // Unlocking an item always returns a count of "1".
        returnIntent.putExtra(DEBUG_RESULT_CODE, "1");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The fake catalog always puts this extra. A missing key would read as false and show the
        // unlock button.
        mIsCurrency = extras.getBoolean("isCurrency");
        setContentView(R.layout.activity_test_offer);
        mNumberOfCoins = (EditText) findViewById(R.id.editText1);
        mUnlockChapterButton = (Button) findViewById(R.id.unlock_chapter_button);
        mEarnCoinsButton = (Button) findViewById(R.id.earn_coins_button);
        if (mIsCurrency) {
            mUnlockChapterButton.setVisibility(View.GONE);
        } else {
            mEarnCoinsButton.setVisibility(View.GONE);
            mNumberOfCoins.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_offer, menu);
        return true;
    }
}
