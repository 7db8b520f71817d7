/*
 * Describes a command as a method name plus a Parameter that carries an app id, an optional action
 * and a list of product ids; neither type can be changed from outside once built, and both are
 * built only through their static factories.
 */
package com.telvinix.purchase.tstore.pdu;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {

	public final String method;
	public final Parameter param;

	private CommandRequest(String method, Parameter param) {
		this.method = method;
		this.param = param;
	}

	public static CommandRequest makeRequest(String method, Parameter param) {
		return new CommandRequest(method, param);
	}

	public static class Parameter {
		// 앱 아이디
		public final String appid;
		// 액션 아이디
		public final String action;
		// 액션에서 요구하는 파라미터들
		public final List<String> product_id = new ArrayList<String>();

		private Parameter(String appid, String action,
				String... product_id) {
			this.appid = appid;
			this.action = action;
			// A null varargs array is skipped, so product_id stays empty instead of the loop
			// failing.
			if (product_id != null)
				for (String id : product_id)
					this.product_id.add(id);
		}

		private Parameter(String appid,			
				String... product_id) {
			this.appid = appid;
			this.action = null;
			if (product_id != null)
				for (String id : product_id)
					this.product_id.add(id);
		}

		public static Parameter makeParam(String appid, String action,
				String[] product_id) {
			return new Parameter(appid, action, product_id);
		}

		/**
		 * A call with two strings, such as makeParam("app", "p1"), binds here and not to the
		 * three-argument form, so "p1" becomes a product id and action stays null.
		 */
		public static Parameter makeParam(String appid, 			
				String... product_id) {
			return new Parameter(appid, product_id);
		}
	}
}
