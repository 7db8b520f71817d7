/*
 * Turns a games XML feed into a list of GameInfo objects through SAX callbacks. startElement only
 * creates containers: the list at games, a new GameInfo at game and a screenshot list at
 * screenshots. characters appends all text to one shared buffer, and endElement copies the trimmed
 * buffer into the current game's field chosen by the element name, then clears the buffer. Callers
 * run a parse with this handler and read getGamesContainer afterwards.
 */
package com.jaltezo.moregames.utils.parsers;

import com.jaltezo.core.entity.BaseGameInfo;
import com.jaltezo.core.entity.Price;
import com.jaltezo.moregames.entities.GameInfo;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GamesParser extends DefaultHandler {
	private static final String TAG_GAMES = "games";
	private static final String TAG_GAME = "game";
	private static final String TAG_ID = "id";
	private static final String TAG_APK_ID = "apkid";
	private static final String TAG_URL = "url";
	private static final String TAG_VERSION = "version";
	private static final String TAG_CURRENCY = "currency";
	private static final String TAG_TAGS = "tags";
	private static final String TAG_CREATED = "created";
	private static final String TAG_SHDSC = "shdsc";
	private static final String TAG_DSC = "dsc";
	private static final String TAG_SHARETEXT = "sharetext";
	private static final String TAG_PRICE = "price";
	private static final String TAG_SCREENSHOTS = "screenshots";
	private static final String TAG_SCREENSHOT = "screenshot";
	private static final String TAG_LICENSE = "license";
	private static final String TAG_NAME = "name";
	private static final String TAG_ICON = "icon";
	private static final String TAG_STATUS = "status";

	private ArrayList<GameInfo> gameInfoList;
	private GameInfo gameInfo;
	private ArrayList<String> screenList;
	/**
	 * accumulates the character data of the current element
	 */
	private StringBuilder sb = new StringBuilder();

	@Override
	/** Called when tag starts */
	public void startElement(String uri, String localName, String qName, Attributes attrib) throws SAXException {
		if (qName.equalsIgnoreCase(TAG_GAMES)) {
			gameInfoList = new ArrayList<GameInfo>();
		} else if (qName.equalsIgnoreCase(TAG_GAME)) {
			gameInfo = new GameInfo();
		} else if (qName.equalsIgnoreCase(TAG_SCREENSHOTS)) {
			screenList = new ArrayList<String>();
		}
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		// Text may arrive in several chunks per element, so it is appended; the buffer is cleared
		// only at field end tags, so whitespace between elements builds up and the trim in each
		// branch removes it.
		sb.append(ch, start, length);
	}

	@Override
	/** Called when tag closing */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equalsIgnoreCase(TAG_GAME)) {
			gameInfoList.add(gameInfo);
		} else if (qName.equalsIgnoreCase(TAG_ID)) {
			// The id text is discarded; the buffer is only cleared.
			sb.setLength(0);
		} else if (qName.equalsIgnoreCase(TAG_APK_ID)) {
			gameInfo.setApkId((sb.toString().trim()));
			sb.setLength(0);
		} else if (qName.equalsIgnoreCase(TAG_URL)) {
			gameInfo.setUrl(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.equals(TAG_NAME)) {
			gameInfo.setName(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.equals(TAG_VERSION)) {
			gameInfo.setVersion(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.equals(TAG_LICENSE)) {
			gameInfo.setLicense(BaseGameInfo.GameLicense.fromString(sb.toString().trim()));
			sb.setLength(0);
		} else if (qName.endsWith(TAG_LICENSE)) {
			gameInfo.setIconUrl(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.endsWith(TAG_TAGS)) {
			gameInfo.setTags((obtainTags(sb.toString().trim())));
			sb.setLength(0);
		} else if (qName.endsWith(TAG_CREATED)) {
			// java.sql.Date.valueOf needs yyyy-[m]m-[d]d text and throws IllegalArgumentException
			// otherwise, which ends the parse.
			gameInfo.setCreated(Date.valueOf(sb.toString().trim()));
			sb.setLength(0);
		} else if (qName.endsWith(TAG_SHDSC)) {
			gameInfo.setShortDesciption(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.endsWith(TAG_DSC)) {
			gameInfo.setDesciption(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.endsWith(TAG_SHARETEXT)) {
			gameInfo.setShareText(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.endsWith(TAG_PRICE)) {
			gameInfo.setPrice(new Price(sb.toString().trim()));
			sb.setLength(0);
		} else if (qName.endsWith(TAG_CURRENCY)) {
			// Sets the currency on the Price built by the price branch, so price must close before
			// currency within a game.
			gameInfo.getPrice().setCurrency(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.endsWith(TAG_SCREENSHOTS)) {
			// Hands over the list filled by each closing screenshot element; the buffer is left as
			// is.
			gameInfo.setScreenshots(screenList);
		} else if (qName.endsWith(TAG_STATUS)) {
			gameInfo.setStatus(BaseGameInfo.GameStatus.fromString(sb.toString().trim()));
			sb.setLength(0);
		} else if (qName.endsWith(TAG_SCREENSHOT)) {
			screenList.add(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.endsWith(TAG_ICON)) {
			gameInfo.setIconUrl(sb.toString().trim());
			sb.setLength(0);
		}
	}

	/**
	 * Splits on commas without trimming tokens, and StringTokenizer skips empty ones: "a, b,,c"
	 * gives ["a", " b", "c"].
	 */
	private List<String> obtainTags(String tagString) {
		String sTags = tagString.trim();
		List<String> rezult = new ArrayList<String>();

		StringTokenizer strTok = new StringTokenizer(sTags, ",");
		while (strTok.hasMoreTokens()) {
			rezult.add(strTok.nextToken());
		}
		return rezult;
	}

	/** Returns the games list */
	public ArrayList<GameInfo> getGamesContainer() {
		// Null if no games element was seen.
		return gameInfoList;
	}
}
