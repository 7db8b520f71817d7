/*
 * Opens a cross-promotion target either as a store page or as an AppsFlyer tracking link,
 * depending on the type read from the config node. init copies the node's type, target, referer
 * and pid attributes into fields. promote, called afterwards, chooses the route from those fields.
 */
package com.telvinix.promo;

import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CrossPromoWrapper extends TelvinixWrapper{
	public final static String CROSSPROMO = "newsletter";
	private final static String TAG = "TelvinixCrossPromoWrapper";	
	
	private static final String CROSSPROMO_TYPE = "type";
	private static final String CROSSPROMO_TYPE_DEFAULT_GPLAY = "gplay";
	private static final String CROSSPROMO_TYPE_APPSFLYER = "appsflyer";
	public static final String CROSSPROMO_TARGET = "target";	
	public static final String CROSSPROMO_REFERER = "referer";	
	private static final String CROSSPROMO_PID = "pid";		
	
	/**
	 * These defaults apply to any attribute missing from the node. If there is no target, promote
	 * only logs an error.
	 */
	private String mType = CROSSPROMO_TYPE_DEFAULT_GPLAY;
	private String mTarget = "";
	private String mReferer = "";
	private String mPID = "";
	
	public CrossPromoWrapper(GameActivity context, TelvinixTools telvinixTools) {
		super(context, telvinixTools);		
	}

	@Override
	public void init(Node node) throws TelvinixException {
		NamedNodeMap attributes = node.getAttributes();
		Node data = attributes.getNamedItem(CROSSPROMO_TYPE);
		if (data!=null){
			mType = data.getNodeValue().toString();
		}
		data = attributes.getNamedItem(CROSSPROMO_TARGET);
		if (data!=null){
			mTarget = data.getNodeValue().toString();
		}
		data = attributes.getNamedItem(CROSSPROMO_REFERER);
		if (data!=null){
			mReferer = data.getNodeValue().toString();
		}
		else{
			// When the referer attribute is missing, it falls back to the app's own package name.
			mReferer = getContext().getPackageName();
		}
		data = attributes.getNamedItem(CROSSPROMO_PID);
		if (data!=null){
			mPID = data.getNodeValue().toString();
		}		
	}

	@Override
	public void load() throws TelvinixException {
	}
	
	public void promote(){
		if (mTarget.isEmpty()){
			Log.e(TAG, "Can't promote product, target is empty");
			return;
		}
		
		// The type comparison is exact and case-sensitive. Any type other than the two known ones
		// does nothing and logs nothing.
		if (mType.equals(CROSSPROMO_TYPE_APPSFLYER)){
			if (mPID.isEmpty()){
				Log.e(TAG, "Can't promote product via " + CROSSPROMO_TYPE_APPSFLYER + ", PID is empty");
			}
			else{
				String urlString = String.format("http://app.appsflyer.com/%s?pid=%s&c=%s", mTarget, mPID, mReferer);
				getTelvinixTools().openURL(urlString);
			}			
		}
		else if(mType.equals(CROSSPROMO_TYPE_DEFAULT_GPLAY)){
			getTelvinixTools().openMarketPage(mTarget);
		}
	}
}
