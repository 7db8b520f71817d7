package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.Card;

/**
 * The close button of a card: the player closes it.
 */
public class CloseClickListener implements View.OnClickListener {
	private final Card card;

	public CloseClickListener(Card card) {
		this.card = card;
	}

	@Override
	public void onClick(View view) {
		// True marks the card as closed by the player, as CardChromeClient does for a page that
		// closes itself.
		card.hide(true);
	}
}
