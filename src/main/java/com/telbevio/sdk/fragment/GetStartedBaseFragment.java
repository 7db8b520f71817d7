/*
 * Base of the onboarding pages. Each subclass names a layout resource, which onCreateView looks up
 * by name and inflates without attaching, since the fragment manager adds the view to the
 * container.
 */
package com.telbevio.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.ResourceUtils;

/**
 * A page of the onboarding pager, shown from its own layout.
 */
public abstract class GetStartedBaseFragment extends Fragment {

	protected abstract String getLayoutName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResourceUtils.ResourceLookup.getLayout(getActivity(), getLayoutName()), container, false);
	}
}
