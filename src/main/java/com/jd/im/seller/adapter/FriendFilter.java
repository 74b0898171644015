/*
 * Filters the adapter's full friend list by a case-insensitive substring match on names. Android's
 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, where the
 * matches become the adapter's filteredList.
 */
package com.jd.im.seller.adapter;

import android.widget.Filter;

import com.jd.im.seller.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

class FriendFilter extends Filter {
    final FriendFilterAdapter owner;

    FriendFilter(FriendFilterAdapter owner) {
        super();
        this.owner = owner;
    }

    /**
     * The text for a result is the friend's name; each result must be a UserEntity, or the cast
     * fails.
     */
    public String toDisplayText(Object resultValue) {
        UserEntity friend = (UserEntity) resultValue;
        return friend.name;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return toDisplayText(resultValue);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();

        // A null constraint returns empty results, with values null and count 0, so publishResults
        // keeps the old filteredList and invalidates the list. An empty constraint matches every
        // friend, since any string contains "".
        if (constraint != null) {
            final List list = this.owner.sourceList;
            // A new list, so the worker thread never changes the one the adapter shows.
            final List result = new ArrayList();

            for (int i = 0; i < list.size(); i++) {
                // Example: the constraint "Li" becomes "li", which matches the names "Lily" and
                // "Ali" but not "Bob".
                if (((UserEntity) list.get(i)).name.toLowerCase()
                        .contains(constraint.toString().toLowerCase())) {
                    result.add((UserEntity) list.get(i));
                }
            }
            filterResults.values = result;
            filterResults.count = result.size();

            return filterResults;
        }
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The matches replace the adapter's list here, on the UI thread. Zero matches invalidate
        // the list instead of refreshing it.
        if (results != null && results.values != null) {
            this.owner.filteredList = (List) results.values;
        }
        if (results != null && results.count > 0) {
            this.owner.notifyDataSetChanged();
        } else {
            this.owner.notifyDataSetInvalidated();
        }
    }

}
