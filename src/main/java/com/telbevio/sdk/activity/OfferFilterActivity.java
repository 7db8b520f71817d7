/*
 * Lets the user choose offer filters: one category and one location from radio lists, any number
 * of brands and types from checked lists, and a sort direction per offer section. The constructor
 * builds one click listener per list, each holding this activity. initTopMenu finds the list views
 * and tells the sorting list which ids form each row's up/down radio group. loadData asks the
 * session to load filters through a FilterLoadCallback. The show methods, two of them private and
 * reached through static wrappers, bind adapters and listeners once data is available. getFilter
 * and setFilter let other classes read and replace the current FilterState.
 */
package com.telbevio.sdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbevio.sdk.BrandItem;
import com.telbevio.sdk.BrandListener;
import com.telbevio.sdk.CategoryAdapter;
import com.telbevio.sdk.CategoryItem;
import com.telbevio.sdk.CategoryListener;
import com.telbevio.sdk.FilterItem;
import com.telbevio.sdk.FilterLoadCallback;
import com.telbevio.sdk.LocationAdapter;
import com.telbevio.sdk.LocationItem;
import com.telbevio.sdk.LocationListener;
import com.telbevio.sdk.OfferFilter;
import com.telbevio.sdk.OfferResponse;
import com.telbevio.sdk.OfferSection;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.SortChangeListener;
import com.telbevio.sdk.TypeItem;
import com.telbevio.sdk.TypeListener;
import com.telbevio.sdk.ZeeApplication;
import com.telbevio.sdk.ui.CheckedListView;
import com.telbevio.sdk.ui.CompoundListView;
import com.telbevio.sdk.ui.DualCheckedListView;
import com.telbevio.sdk.ui.RadioListView;
import com.telbevio.sdk.ui.TopMenu;

import java.util.Collections;
import java.util.List;

public class OfferFilterActivity extends AbstractActivity {

	private CompoundListView.OnItemClickListener locationListener;
	private CompoundListView.OnItemClickListener categoryListener;
	private CompoundListView.OnItemClickListener brandListener;
	private CompoundListView.OnItemClickListener typeListener;

	private DualCheckedListView sortingList;
	private RadioListView categoryList;
	private RadioListView locationList;
	private CheckedListView brandList;
	private CheckedListView typeList;

	private OfferFilter.FilterState filter;

	public OfferFilterActivity() {
		locationListener = new LocationListener(this);
		categoryListener = new CategoryListener(this);
		brandListener = new BrandListener(this);
		typeListener = new TypeListener(this);
	}

	@Override
	protected final int getLayoutId() {
		return ResourceUtils.ResourceLookup.getIdentifier(this, "layout", "offer_filter");
	}

	@Override
	protected final void initTopMenu() {
		super.initTopMenu();

		brandList = (CheckedListView) findViewById(ResourceUtils.ResourceLookup.getId(this, "offerFilterBrand"));
		typeList = (CheckedListView) findViewById(ResourceUtils.ResourceLookup.getId(this, "offerFilterType"));

		locationList = (RadioListView) findViewById(ResourceUtils.ResourceLookup.getId(this, "offerFilterLocation"));
		categoryList = (RadioListView) findViewById(ResourceUtils.ResourceLookup.getId(this, "offerFilterCategory"));

		sortingList = (DualCheckedListView) findViewById(ResourceUtils.ResourceLookup.getId(this, "offerFilterSorting"));
		// The same three ids are looked up again in SortingAdapter.getView for each row's radio
		// group, so the two must stay in agreement.
		final int groupId = ResourceUtils.ResourceLookup.getId(this, "offerFilterSortGroup");
		final int downId = ResourceUtils.ResourceLookup.getId(this, "offerFilterSortDown");
		final int upId = ResourceUtils.ResourceLookup.getId(this, "offerFilterSortUp");
		sortingList.setCheckedItemIds(groupId, downId, upId);

		topMenu.setMenuType(TopMenu.LoginState.NON_LOGINED, TopMenu.MenuType.NO_POINTS);
	}

	@Override
	protected final void loadData() {
		final FilterLoadCallback callback = new FilterLoadCallback(this);
		ZeeApplication.getSession().loadFilters(callback);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	public final void showCategories(List<CategoryItem> categories, CategoryItem selectedItem) {
		final CategoryAdapter adapter = new CategoryAdapter(this, this, 0, categories);
		categoryList.setAdapter(adapter);

		// Collections.binarySearch requires the list to be sorted in ascending natural order. If
		// selectedItem is absent, the result is negative: for a three-item list whose key sorts
		// after every item, it is -4.
		int position = Collections.binarySearch(categories, selectedItem);
		categoryList.setItemChecked(position, true);

		categoryList.setOnItemClickListener(categoryListener);
	}

	public final void showLocations(List<LocationItem> locations, LocationItem selectedItem) {
		final LocationAdapter adapter = new LocationAdapter(this, this, 0, locations);
		locationList.setAdapter(adapter);

		int position = Collections.binarySearch(locations, selectedItem);
		locationList.setItemChecked(position, true);

		locationList.setOnItemClickListener(locationListener);
	}

	public final void showTypes(List<TypeItem> types, List<TypeItem> selectedItems) {
		// The selected items must be set before the list draws any rows, because getView calls
		// contains on them.
		final TypeAdapter adapter = new TypeAdapter(this, 0, types);
		adapter.setSelectedItems(selectedItems);

		typeList.setAdapter(adapter);
		typeList.setOnItemClickListener(typeListener);
	}

	private void showBrands(List<BrandItem> brands, List<BrandItem> selectedItems) {
		final BrandAdapter adapter = new BrandAdapter(this, 0, brands);
		adapter.setSelectedItems(selectedItems);

		brandList.setAdapter(adapter);
		brandList.setOnItemClickListener(brandListener);
	}

	private void showSorting(OfferResponse response) {
		final List<OfferSection> sections = response.sections;
		for (OfferSection section : sections) {
			// Titles are resolved from string resources by each section's titleKey, which mutates
			// the response's sections in place before they are shown.
			section.title = ResourceUtils.ResourceLookup.getString(this, section.titleKey);
		}

		final SortingAdapter adapter = new SortingAdapter(this, 0, sections);
		sortingList.setAdapter(adapter);
	}

	/**
	 * Draws one checked row per brand. A row is checked when its brand is in the selected list.
	 */
	final class BrandAdapter extends ArrayAdapter<BrandItem> {

		private List<BrandItem> selectedItems;

		public BrandAdapter(Context context, int textViewResourceId, List<BrandItem> objects) {
			// The resource id argument is ignored because getView inflates its own row layout.
			super(context, 0, objects);
		}

		public final void setSelectedItems(List<BrandItem> selectedItems) {
			this.selectedItems = selectedItems;
		}

		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent) {
			final Context context = getContext();
			final View view;
			// Recycled rows are reused, and only the text and checked state are rebound.
			if (convertView == null) {
				final LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(ResourceUtils.ResourceLookup.getIdentifier(context, "layout", "offer_filter_item"), parent, false);
			} else {
				view = convertView;
			}

			final CheckedTextView button = (CheckedTextView) view.findViewById(ResourceUtils.ResourceLookup.getId(context, "zee_compound_button"));
			final FilterItem item = getItem(position);

			button.setText(item.name);
			// The checked state comes from List.contains, so it relies on the items' equals. It is
			// recomputed on every bind, which keeps recycled rows correct.
			button.setChecked(selectedItems.contains(item));

			return view;
		}

	}

	/**
	 * Works the same way as BrandAdapter, but for offer types.
	 */
	final class TypeAdapter extends ArrayAdapter<TypeItem> {

		private List<TypeItem> selectedItems;

		public TypeAdapter(Context context, int textViewResourceId, List<TypeItem> objects) {
			super(context, 0, objects);
		}

		public final void setSelectedItems(List<TypeItem> selectedItems) {
			this.selectedItems = selectedItems;
		}

		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent) {
			final Context context = getContext();
			final View view;
			if (convertView == null) {
				final LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(ResourceUtils.ResourceLookup.getIdentifier(context, "layout", "offer_filter_item"), parent, false);
			} else {
				view = convertView;
			}

			final CheckedTextView button = (CheckedTextView) view.findViewById(ResourceUtils.ResourceLookup.getId(context, "zee_compound_button"));
			final FilterItem item = getItem(position);

			button.setText(item.name);
			button.setChecked(selectedItems.contains(item));

			return view;
		}

	}

	/**
	 * Draws one row per offer section, with its title and an up/down radio group showing the
	 * section's sort direction.
	 */
	public final class SortingAdapter extends ArrayAdapter<OfferSection> {

		private final OfferFilterActivity activity = OfferFilterActivity.this;

		public static OfferFilterActivity getActivity(SortingAdapter adapter) {
			return adapter.activity;
		}

		public SortingAdapter(Context context, int textViewResourceId, List<OfferSection> objects) {
			super(context, 0, objects);
		}

		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent) {
			final Context context = getContext();
			final View view;
			if (convertView == null) {
				final LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(ResourceUtils.ResourceLookup.getIdentifier(context, "layout", "offer_filter_sorting_item"), parent, false);
			} else {
				view = convertView;
			}

			final TextView sort = (TextView) view.findViewById(ResourceUtils.ResourceLookup.getId(context, "offer_filter_sort"));
			final OfferSection item = getItem(position);
			sort.setText(item.title);

			final int upId = ResourceUtils.ResourceLookup.getId(context, "offerFilterSortUp");
			final int downId = ResourceUtils.ResourceLookup.getId(context, "offerFilterSortDown");
			final RadioGroup group = (RadioGroup) view.findViewById(ResourceUtils.ResourceLookup.getId(context, "offerFilterSortGroup"));
			// A descending section checks the down button; otherwise the up button is checked.
			group.check(item.descending ? downId : upId);

			// A new SortChangeListener is attached on every bind, so a recycled row reports
			// changes for the section it now shows.
			group.setOnCheckedChangeListener(new SortChangeListener(this, item, downId));
			return view;
		}

		/**
		 * Collects section ids in adapter order into a fixed array of four. Unused slots stay 0,
		 * so two sections with ids 7 and 9 give {7, 9, 0, 0}. More than four sections throw
		 * ArrayIndexOutOfBoundsException.
		 */
		public static int[] getSortValues(SortingAdapter adapter) {
			final int[] values = new int[4];
			for (int i = 0; i < adapter.getCount(); ++i) {
				final OfferSection item = adapter.getItem(i);
				values[i] = item.id;
			}
			return values;
		}
	}

	/**
	 * This static wrapper lets other classes reach the private showSorting, and showBrands below
	 * works the same way.
	 */
	public static void showSorting(OfferFilterActivity activity, OfferResponse response) {
		activity.showSorting(response);
	}

	public static void showBrands(OfferFilterActivity activity, List<BrandItem> brands, List<BrandItem> selectedItems) {
		activity.showBrands(brands, selectedItems);
	}

	/**
	 * Returns null until setFilter has been called.
	 */
	public static OfferFilter.FilterState getFilter(OfferFilterActivity activity) {
		return activity.filter;
	}

	public static void setFilter(OfferFilterActivity activity, OfferFilter.FilterState filter) {
		activity.filter = filter;
	}

}
