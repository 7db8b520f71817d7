/*
 * The second onboarding page, inflated from the get_started_2 layout.
 */
package com.telbevio.sdk.fragment;

public class GetStartedFragment2 extends GetStartedBaseFragment {

	@Override
	protected String getLayoutName() {
		return "get_started_2";
	}
}
