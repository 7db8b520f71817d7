/*
 * Shows one game's details. The game id comes from the intent; loadData either redraws a restored
 * Game or posts a GameRequest whose image size is derived from the screen. showGame fills the text
 * views, adds an image view per screenshot and inflates a clickable button per platform.
 */
package com.telbevio.sdk.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.BannerSize;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.Game;
import com.telbevio.sdk.GameCallback;
import com.telbevio.sdk.GameRequest;
import com.telbevio.sdk.Platform;
import com.telbevio.sdk.PlatformClickListener;
import com.telbevio.sdk.SdkUtils.ResourceUtils;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * Игра
 */
public class SingleGameActivity extends AbstractActivity {

    // UI-компоненты
    private PendingImageView coverImage;
    private LinearLayout screenshotLayout;
    private TextView titleView, versionView, developerView, descriptionView;
    private LinearLayout platformsLayout;

    // данные об игре
    private Game game;
    /**
     * -1 means no game id, and loadData then sends nothing.
     */
    private int gameId = -1;

    // размеры изображений
    private int imageWidth, imageHeight;

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getResourceId(this, "layout", "single_game");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putInt("game_id", gameId);
        outState.putSerializable("game", game);
    }

    @Override
    protected final void restoreState(final Bundle savedInstanceState) {
        // Restores the id and the Game saved by onSaveInstanceState, so loadData can show the game
        // without a new request.
        gameId = savedInstanceState.getInt("game_id");
        game = (Game) savedInstanceState.getSerializable("game");
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // Reads the id from the intent, using -1 when it is absent.
        gameId = getIntent().getIntExtra("game_id", -1);
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        coverImage = (PendingImageView) findViewById(ResourceUtils.getId(this, "singleGameImage"));
        screenshotLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "singleGameScreenshotLayout"));
        titleView = (TextView) findViewById(ResourceUtils.getId(this, "singleGameTitle"));
        versionView = (TextView) findViewById(ResourceUtils.getId(this, "singleGameVersion"));
        developerView = (TextView) findViewById(ResourceUtils.getId(this, "singleGameDev"));
        descriptionView = (TextView) findViewById(ResourceUtils.getId(this, "singleGameText"));
        platformsLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "singleGamePlatforms"));

        final DisplayMetrics metrics =
                this.getResources().getDisplayMetrics();
        // Width is the shorter screen side capped at 450 px, and height is 0.67 of it: on a
        // 1080x1920 screen the width is 450 and the height is (int) 301.5 = 301.
        imageWidth = Math.min(450, Math.min(metrics.heightPixels, metrics.widthPixels));
        imageHeight = (int) (imageWidth * 0.67F);
    }

    @Override
    protected final void loadData() {
        // A restored game wins over the id, so redrawing after state restore needs no network
        // request.
        if (game != null) {
            showGame(game);
        } else if (gameId != -1) {
            final GameRequest request = new GameRequest(gameId);
            request.setImageSize(new BannerSize(imageWidth, imageHeight));
            request.setCallback(new GameCallback(this));
            EventBus.getInstance().post(request);
        }
    }

    public final void showGame(final Game game) {
        // Stored so that onSaveInstanceState can keep it.
        this.game = game;

        coverImage.setImgUrl(game.getImageUrl());
        titleView.setText(game.getTitle());
        versionView.setText(game.getVersion());
        developerView.setText(game.getDeveloper().dn);
        descriptionView.setText(game.getDescription());

        // Screenshot views are appended to whatever screenshotLayout already holds.
        for (final String url : game.getScreenshots()) {
            final PendingImageView image = new PendingImageView(this, url);

            screenshotLayout.addView(image);

            // The image gets its LinearLayout params from addView, which is why it is added before
            // those params are copied and replaced.
            final LinearLayout.LayoutParams params
                    = new LinearLayout.LayoutParams(image.getLayoutParams());

            final float scale = this.getApplicationContext()
                    .getResources().getDisplayMetrics().density;

            // Only right and bottom margins are set, 20 dp each, converted with the screen
            // density: at density 2.0 each is Math.round(40.0) = 40 px.
            params.setMargins(0, 0, Math.round(20 * scale), Math.round(20 * scale));

            image.setLayoutParams(params);
        }

        final LayoutInflater inflater = InflaterFactory.createInflater(this);
        for (final Platform platform : game.getPlatforms()) {
            // Inflating with platformsLayout as parent but attachToRoot false gives the button
            // layout params without adding it; it is added explicitly below. The tag carries the
            // platform link next to the shared click listener.
            final PendingImageView image = (PendingImageView) inflater
                    .inflate(ResourceUtils.getResourceId(this, "layout", "platform_button"), platformsLayout, false);
            image.setImgUrl(platform.getImageUrl());
            image.setTag(platform.getLink());
            image.setOnClickListener(new PlatformClickListener(this));
            platformsLayout.addView(image);
        }
        platformsLayout.invalidate();
    }
}
