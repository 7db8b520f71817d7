package com.telvinix.telbevio;

import com.telbevio.sdk.TelbeVio;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Starts the TelbeVio SDK with the server address and app id of the telbevio node.
 */
public class TelbeVioWrapper extends TelvinixWrapper {
	private static final String TELBEVIO_SERVER = "server";
	private static final String TELBEVIO_APP_ID = "app_id";

	public TelbeVioWrapper(GameActivity gameActivity, TelvinixTools telvinixTools) {
		super(gameActivity, telvinixTools);
	}

	@Override
	public void load() throws TelvinixException {
		// Only sets the SDK up with the context; the server and app id come later, through init's
		// node.
		TelbeVio.init(getContext());
	}

	@Override
	public void init(Node node) throws TelvinixException {
		NamedNodeMap attributes = node.getAttributes();
		Node server = attributes.getNamedItem(TELBEVIO_SERVER);
		Node appId = attributes.getNamedItem(TELBEVIO_APP_ID);
		// Both are required; a node without them aborts loading with TelvinixException.
		if (server == null || appId == null) {
			throw new TelvinixException();
		}
		// The attribute values go to the SDK as they stand, an empty one included.
		TelbeVio.start(server.getNodeValue(), appId.getNodeValue());
	}
}
