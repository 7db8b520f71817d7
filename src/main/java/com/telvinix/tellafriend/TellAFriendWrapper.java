/*
 * Builds two store links, one for this game and one for more games, from the type attribute of its
 * config node, then fills them into a caller's body format and opens an email chooser. init
 * chooses the link pair and reads text_links, so sendmail depends on init having run first. For
 * kindle and welberex the links come from the app's package name, and for nook they come from the
 * nook_ean string resource. load does nothing.
 */
package com.telvinix.tellafriend;

import android.content.Intent;
import android.text.Html;

import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TellAFriendWrapper extends TelvinixWrapper {
	/**
	 * When this attribute is "true", sendmail passes four format arguments instead of two.
	 */
	private static final String TEXT_LINKS = "text_links";
	
	private static final String TELL_A_FRIEND_TYPE = "type";
	
	private static final String TELL_A_FRIEND_KINDLE = "kindle";
	private static final String TELL_A_FRIEND_WELBEREX = "welberex";
	private static final String TELL_A_FRIEND_NOOK = "nook";
	
	private static final String NOOK_EAN = "nook_ean";
	
	/**
	 * Stays false unless the attribute is exactly "true". The compare is case-sensitive, so "True"
	 * also gives false.
	 */
	private boolean mTextLinks;
	private String mLink2Game;
	private String mLink2OtherGames;
	
	public TellAFriendWrapper(GameActivity gameActivity, TelvinixTools marketingTools) {
		super(gameActivity, marketingTools);
	}

	@Override
	public void load() throws TelvinixException {
		
	}
	
	@Override
	public void init(Node node) throws TelvinixException {
		// Only the kindle and welberex links use the package name.
		String packageName = getContext().getPackageName();
		
		NamedNodeMap attrs = node.getAttributes();
		
		// Type is a required attribute; a missing or unknown type makes initialization fail.
		Node parsedAttr = attrs.getNamedItem(TELL_A_FRIEND_TYPE);
		// Only kindle, welberex and nook are accepted; any other or absent type throws, which
		// TelvinixTools.init turns into an IllegalStateException.
		if (parsedAttr != null && parsedAttr.getNodeValue().toString().equals(TELL_A_FRIEND_KINDLE)){
			mLink2Game = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
			mLink2OtherGames = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName + "&showAll=1";
		} else if (parsedAttr != null && parsedAttr.getNodeValue().toString().equals(TELL_A_FRIEND_WELBEREX)){
			mLink2Game = "https://play.google.com/store/search?q=" + packageName;
			mLink2OtherGames = "https://play.google.com/store/search?q=" + "Welberex+Entertainment,+Inc.&c=apps";
		} else if (parsedAttr != null && parsedAttr.getNodeValue().toString().equals(TELL_A_FRIEND_NOOK)){
			// The nook game link is keyed by the nook_ean string resource instead of the package
			// name.
			String nookEan = Utils.getStringResource(getContext(), NOOK_EAN);
			mLink2Game = "http://www.barnesandnoble.com/s/?store=allproducts&keyword=" + nookEan;
			mLink2OtherGames = "http://www.barnesandnoble.com/s/?store=allproducts&keyword=" + "Welberex";
		} else{
			throw new TelvinixException();
		}

		// Reset before reading, so a node without text_links falls back to the two-argument form.
		mTextLinks = false;
		parsedAttr = attrs.getNamedItem(TEXT_LINKS);
		if (parsedAttr != null){
			mTextLinks = parsedAttr.getNodeValue().toString().equals("true");
		}
	}
	
	public void sendmail(String subject, String body) {
		
		// With text links, each link is passed twice in the order game, game, other, other, so a
		// body of "%s %s %s %s" shows each URL both as a target and as visible text. Otherwise "%s
		// %s" gets game, then other. String.format ignores extra arguments but throws
		// MissingFormatArgumentException when the body has more placeholders than arguments.
		if (mTextLinks)
		{
			//if the client has opted to display links as text, set the correct links.
			body = String.format(body, mLink2Game, mLink2Game, mLink2OtherGames, mLink2OtherGames);
		}
	  	else
		{
			body = String.format(body, mLink2Game, mLink2OtherGames);
		}
		
	  	Intent intent = new Intent(Intent.ACTION_SEND);
	  	// The message/rfc822 type narrows the chooser to apps that handle email.
	  	intent.setType("message/rfc822");
	  	intent.putExtra(Intent.EXTRA_SUBJECT, subject);

	  	// The formatted body is parsed as HTML, so markup in it is rendered into a Spanned instead
	  	// of being sent as raw tags.
	  	intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
	  	
	  	// A final local that the anonymous Runnable can capture.
	  	final Intent in = intent;
		
		// Posted to the UI thread through the base-class helper, so sendmail returns before the
		// chooser is shown.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
			  	getGameActivity().getActivity().startActivity(Intent.createChooser(in, "Email:"));
			}
		});	
	}
}
