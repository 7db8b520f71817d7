/*
 * Base fragment that inflates a layout chosen by the subclass, finds the TopMenu in it by the id
 * name mainTopMenu and lets the subclass set it up. It then refreshes the menu on each resume and
 * hides its open forms on each pause.
 */
package com.telbevio.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.ui.TopMenu;

public abstract class TopMenuHolderFragment extends Fragment {
	private TopMenu topMenu;

	public TopMenuHolderFragment() {
		this.topMenu=null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result= inflater.inflate(getLayoutId(), container, false);
		topMenu=(TopMenu)result.findViewById(ResourceUtils.Lookup.getResourceId(getActivity(), "id", "mainTopMenu"));
		initTopMenu(topMenu);
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		topMenu.updateViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(topMenu!=null){
			topMenu.hideOpenForms();
		}
	}
	
	protected abstract int getLayoutId();
	protected abstract void initTopMenu(TopMenu topMenu);

}
