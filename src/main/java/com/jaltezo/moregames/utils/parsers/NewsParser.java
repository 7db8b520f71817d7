/*
 * Builds a list of News items from an items feed through SAX callbacks, using the same scheme as
 * the games parser: items creates the list, item a new News, text collects in a shared buffer, and
 * each closing field element stores the trimmed text into the current News. Every element name
 * here matches ignoring case. Read getNewsContainer after the parse ends.
 */
package com.jaltezo.moregames.utils.parsers;

import com.jaltezo.moregames.entities.News;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsParser extends DefaultHandler {
	private static final String TAG_NEWS = "items";
	private static final String TAG_ITEM = "item";
	private static final String TAG_TITLE = "title";
	private static final String TAG_APKID = "apkid";
	private static final String TAG_ICON = "icon";
	private static final String TAG_SHD = "shdsc";
	private static final String TAG_DESC = "dsc";
	private static final String TAG_PUB_DATE = "pubDate";
	private static final String TAG_TYPE = "type";
	private static final String TAG_BANNER = "banner";
	private static final String TAG_LINK = "link";
	private static final String TAG_EXP_DATE = "expires";
	
	private News news;
	private List<News> mNewsContainer;
	private StringBuilder sb = new StringBuilder();

	@Override
	/** Called when tag starts */
	public void startElement(String uri, String localName, String qName, Attributes attrib) throws SAXException {
		if (qName.equalsIgnoreCase(TAG_NEWS)) {
			mNewsContainer = new ArrayList<News>();
		} else if (qName.equalsIgnoreCase(TAG_ITEM)) {
			news = new News();
		}
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		// Chunks are appended; clearing happens only at field end tags, and trim drops the
		// whitespace collected between elements.
		sb.append(ch, start, length);
	}

	@Override
	/** Called when tag closing */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Closing an item adds the News and keeps the buffer; its leftover whitespace is trimmed
		// away by the next field.
		if (qName.equalsIgnoreCase(TAG_ITEM)) {
			mNewsContainer.add(news);
		} else if (qName.equalsIgnoreCase(TAG_TITLE)) {
			news.setTitle(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.equalsIgnoreCase(TAG_APKID)) {
			news.setGameApkId(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.equalsIgnoreCase(TAG_ICON)) {
			sb.setLength(0);
		} else if (qName.equalsIgnoreCase(TAG_DESC)) {
			news.setFullDescription(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.equalsIgnoreCase(TAG_PUB_DATE)) {
			news.setPublishDate(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.equalsIgnoreCase(TAG_TYPE)) {
			// The type text is converted through News.NewsType.fromString.
			news.setNewsType(News.NewsType.fromString(sb.toString().trim()));
			sb.setLength(0);
		} else if (qName.equalsIgnoreCase(TAG_BANNER)) {
			news.setBannerUrl(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.equalsIgnoreCase(TAG_EXP_DATE)) {
			news.setExpiresDate(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.equalsIgnoreCase(TAG_SHD)) {
			news.setShortDescription(sb.toString().trim());
			sb.setLength(0);
		} else if (qName.equalsIgnoreCase(TAG_LINK)) {
			news.setLink(sb.toString().trim());
			sb.setLength(0);
		}
	}

	/** return news list */
	public List<News> getNewsContainer() {
		// Null until an items element has started.
		return mNewsContainer;
	}
}
