/*
 * Game entity used by the adapters; it adds only a fixed serialization id to BaseGameInfo.
 */
package com.jaltezo.moregames.entities;

import com.jaltezo.core.entity.BaseGameInfo;

public class GameInfo extends BaseGameInfo {

	private static final long serialVersionUID = -9024801480432599756L;
}
