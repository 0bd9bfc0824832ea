/*
 * List adapter for the search box's dropdown, with items supplied by a pluggable
 * SearchSuggestionFactory. The view calls hasQueried and cancelQuery to decide when to query.
 * AutoCompleteTextView then uses getFilter. Its filter runs the factory query on the filter's
 * worker thread and publishes the list on the UI thread through changeSuggestions. A chosen item
 * becomes field text through convertToString.
 */
package com.student.ischool.framework.view;

import android.widget.Filter;
import android.widget.Filterable;

import com.student.ischool.framework.activity.MMListAdapter;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.itemdata.AutoCompleteListItemData;

import java.util.List;

public class SearchSuggestionAdapter extends MMListAdapter<AutoCompleteListItemData> implements Filterable {
	/**
	 * Only cancelQuery checks this for null. hasQueried and runQueryOnBackgroundThread call it
	 * directly, so they need a factory to be set.
	 */
	SearchSuggestionFactory mSuggestionFactory;

	public static interface SearchSuggestionFactory {
		public void cancelQuery(CharSequence constraint);

		public List<AutoCompleteListItemData> runQueryOnBackgroundThread(CharSequence constraint);

		public boolean hasQueried(CharSequence queryStr);
	}

	SearchSuggestionAdapter(SearchSuggestionFactory factory) {
		super(null);
		mSuggestionFactory = factory;
	}

	public SearchSuggestionFactory getSuggestionFactory() {
		return mSuggestionFactory;
	}

	public void cancelQuery(CharSequence constraint) {
		if (mSuggestionFactory != null) {
			mSuggestionFactory.cancelQuery(constraint);
		}
	}

	@Override
	public Object getItem(int position) {
		Object object = super.getItem(position);
		// Items that are not AbstractListItemData come back as null rather than as the raw object.
		if (object instanceof AbstractListItemData) {
			return object;
		}
		return null;
	}

	@Override
	public Filter getFilter() {
		// Each call builds a new filter object, which holds no state of its own.
		return new SearchSuggestionFilter();
	}

	public boolean hasQueried(CharSequence queryStr) {
		return mSuggestionFactory.hasQueried(queryStr);
	}

	class SearchSuggestionFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<AutoCompleteListItemData> suggestions = runQueryOnBackgroundThread(constraint);

			if (suggestions == null) {
				// A null list gives null results, which publishResults turns into a call to
				// changeSuggestions with null.
				return null;
			}
			FilterResults results = new FilterResults();
			results.values = suggestions;
			results.count = suggestions.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results == null) {
				changeSuggestions(constraint, null);
			} else {
				@SuppressWarnings("unchecked")
				List<AutoCompleteListItemData> suggestions = (List<AutoCompleteListItemData>) results.values;
				changeSuggestions(constraint, suggestions);
			}
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			// AutoCompleteTextView uses this to get the text placed in the field when an item is
			// chosen. Items of other types give null.
			return SearchSuggestionAdapter.this.convertToString(resultValue);
		}
	}

	public CharSequence convertToString(Object resultValue) {
		if (resultValue instanceof AutoCompleteListItemData) {
			AutoCompleteListItemData listItem = (AutoCompleteListItemData) resultValue;
			return listItem.convertToString();
		}
		return null;
	}

	/**
	 * Runs the factory's query for the given constraint.
	 * 
	 * @param constraint
	 *            - the text to query suggestions for
	 * @return the suggestions, or null if none
	 */
	public List<AutoCompleteListItemData> runQueryOnBackgroundThread(CharSequence constraint) {
		return mSuggestionFactory.runQueryOnBackgroundThread(constraint);
	}

	public void changeSuggestions(CharSequence contraint, List<AutoCompleteListItemData> suggestions) {
		// The constraint is not used here. The list shown is whatever the factory returned for it.
		addDataList(suggestions, true);
		notifyDataSetChanged();
	}

}
