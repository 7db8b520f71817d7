package com.telvinix;

import com.jaltezo.moregames.api.LaunchEnum;
import com.jaltezo.moregames.api.MoreGamesAction;
import com.jaltezo.moregames.api.NewContnentHelper;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MoreGames extends TelvinixWrapper {
    public MoreGames(GameActivity gameActivity, TelvinixTools parent) {
        super(gameActivity, parent);
    }

    @Override
    public void load() throws TelvinixException {
    }

    @Override
    public void init(Node node) throws TelvinixException {
    	NamedNodeMap map = node.getAttributes();
    	Node tmp = map.getNamedItem(MORE_GAMES_WELBEREX);
    	if (tmp != null) {
    		mWelberex = Boolean.parseBoolean(tmp.getNodeValue());	
    	}

    	tmp = map.getNamedItem(MORE_GAMES_LINK);
    	if (tmp != null) {
    		mLink = tmp.getNodeValue().toString();
    	}
    	
    	// Either the "welberex" flag must be true or a non-empty link must be given, otherwise init
    	// throws.
    	if (!mWelberex && (mLink == null || mLink.length() == 0)) {//Incorrect data
    		throw new TelvinixException();
    	}
    	
    	if (mWelberex) {
    		// If the helper fails to start, the exception is swallowed, and contentHelper may stay
    		// null while mWelberex is true.
    		try {
    			contentHelper = new NewContnentHelper(getGameActivity().getActivity());
    			contentHelper.getModuleUpdates(moreGamesCallback);
    		} catch (Exception e) {

    		}
    	}	
    }

    @Override
    public void onDestroy() {
    	// Guarded by mWelberex because contentHelper is only created in that mode.
    	if (mWelberex && contentHelper != null) {
    		contentHelper.stopServiceConnection();
    	}
    }
    
    /**
     * Launches the module in the HOT mode, or opens the configured link when the "welberex" flag is
     * off.
     */
    public void startMoreGamesModule() {
    	if (mWelberex) {
    		if (contentHelper != null) {
    			contentHelper.startMoreGamesModule(LaunchEnum.HOT);
    		}
    	} else {
    		Utils.showLink(getGameActivity().getActivity(), mLink);
    	}
    }

	static MoreGamesAction moreGamesCallback = new MoreGamesAction() {
		@Override
		public void processNewData(int games, int news) {
		}
	};    
	
    private NewContnentHelper contentHelper = null;
    private boolean mWelberex = false;
    private String mLink = null;
    
    private static final String MORE_GAMES_WELBEREX = "welberex"; 
    private static final String MORE_GAMES_LINK = "link";     
}
