package com.telbevio.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the offer filter the player may set, with the selection saved last; a change of the
 * selection is saved on the server at once.
 */
public class OfferFilter extends ApiRequest {
	private OfferResponse response;

	OfferFilter() {
		super("filters");
	}

	@Override
	protected void setResponse(JsonObject answer) {
		super.setResponse(answer);
		response = Parsed.object(answer, OfferResponse.class);
		// A selection the server left out becomes an empty one, so callers never see null here.
		if (response.selected == null) {
			response.selected = new FilterState();
		}
	}

	public OfferResponse getOfferResponse() {
		return response;
	}

	static void save(FilterState state) {
		ApiRequest request = new ApiRequest("filters/save");
		// The whole selection is sent each time, not only the change.
		request.put("selected", new Gson().toJsonTree(state));
		// Sent without a listener: the answer and any failure go unheard.
		ApiClient.getInstance().execute(request, null);
	}

	/**
	 * The player's selection: one category and location (id 0: none), any brands and types, and
	 * the ids of the sort fields in the order they apply with those sorted descending.
	 */
	public static class FilterState {
		/**
		 * Empty items, standing for no category or location chosen.
		 */
		CategoryItem category = new CategoryItem();
		LocationItem location = new LocationItem();
		List<BrandItem> brands = new ArrayList<BrandItem>();
		List<TypeItem> types = new ArrayList<TypeItem>();
		/**
		 * Null until a sort order is set.
		 */
		int[] sort;
		List<Integer> descending = new ArrayList<Integer>();

		/**
		 * A category or location chosen, or a brand or type checked or unchecked.
		 */
		void choose(FilterItem item, boolean checked) {
			if (item instanceof CategoryItem) {
				category = (CategoryItem) item;
			} else if (item instanceof LocationItem) {
				location = (LocationItem) item;
			} else if (item instanceof BrandItem) {
				// Removed first, so checking twice never lists an item twice; removal matches by
				// the items' equals.
				brands.remove(item);
				if (checked) {
					brands.add((BrandItem) item);
				}
			} else {
				// Anything not a category, location or brand is taken as a type; any other kind
				// fails the cast.
				types.remove(item);
				if (checked) {
					types.add((TypeItem) item);
				}
			}
		}
	}
}
