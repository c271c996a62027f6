package net.talrolor.panic.button.GooglePlaceAPI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import net.talrolor.panic.button.R;

/**
 * Adapter whose rows come from resultList. Each filter pass replaces that list with the PlaceAPI
 * autocomplete results for the typed text.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    Context mContext;
    int mResource;

    public PlacesAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);

        mContext = context;
        mResource = resource;
    }

    public ArrayList<String> resultList;
    public PlaceAPI mPlaceAPI = new PlaceAPI();

    /**
     * Count and items read resultList, not the ArrayAdapter's own storage, so add() or clear() on
     * this adapter does not change what is shown. Before the first filter pass there are no rows.
     */
    public int getCount() {
        return resultList == null ? 0 : resultList.size();
    }

    public String getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint leaves resultList untouched and returns empty results with
                // count 0, so publishResults invalidates the list.
                if (constraint != null) {

                    // performFiltering runs on the Filter's worker thread, so the blocking
                    // autocomplete call stays off the UI thread. resultList is swapped only in
                    // publishResults, on the UI thread that reads it.
                    ArrayList<String> places = mPlaceAPI.autocomplete(mContext,constraint.toString());

                    filterResults.values = places;
                    filterResults.count = places.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The new list, even an empty one, replaces resultList here. A count above zero
                // refreshes the rows. Zero or missing results mark the data invalid instead.
                if (results != null && results.values != null) {
                    resultList = (ArrayList<String>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }};
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get a View for the row item
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row is inflated fresh from mResource, which must contain a TextView with id
        // autocompleteText.
        View view = inflater.inflate(mResource, null);
        TextView autocompleteTextView = view.findViewById(R.id.autocompleteText);
        autocompleteTextView.setText(resultList.get(position));
        return view;
    }
}
