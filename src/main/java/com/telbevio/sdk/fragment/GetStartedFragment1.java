/*
 * The first onboarding page, inflated from the get_started_1 layout.
 */
package com.telbevio.sdk.fragment;

public class GetStartedFragment1 extends GetStartedBaseFragment {

	@Override
	protected String getLayoutName() {
		return "get_started_1";
	}
}
