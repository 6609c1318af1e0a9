/*
 * Sorts catalog items by a delegate ContinueWatchingComparator. Ties are broken by the updatedAt
 * string of each item's entry in the activity's continueWatching map, in descending string order.
 */
package app.activation;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import java.util.Comparator;

import app.sync.model.CatalogItem;
import app.sync.model.ContinueWatchingItem;

public final class LastWatchedComparator implements Comparator {
    public final ContinueWatchingComparator delegate;
    public final NativeHomeActivity activity;

    public LastWatchedComparator(ContinueWatchingComparator delegate, NativeHomeActivity activity) {
        this.delegate = delegate;
        this.activity = activity;
    }

    @Override
    public final int compare(Object a, Object b) {
        // A nonzero delegate result decides the order outright.
        int result = delegate.compare(a, b);
        if (result == 0) {
            // Ties are broken by the continue-watching entry, second argument first.
            CatalogItem itemB = (CatalogItem) b;
            NativeHomeActivity nativeHomeActivity = this.activity;
            ContinueWatchingItem entryB = (ContinueWatchingItem) nativeHomeActivity.continueWatching.get(itemB.id);
            String updatedAtA = "";
            String updatedAtB;
            if (entryB == null || (updatedAtB = entryB.updatedAt) == null) {
                updatedAtB = "";
            }
            CatalogItem itemA = (CatalogItem) a;
            ContinueWatchingItem entryA = (ContinueWatchingItem) nativeHomeActivity.continueWatching.get(itemA.id);
            if (entryA != null) {
                String entryUpdatedAt = entryA.updatedAt;
                if (entryUpdatedAt != null) {
                    updatedAtA = entryUpdatedAt;
                }
            }
            // The swapped arguments give descending order. With updatedAtA "5" and updatedAtB "3",
            // compareValues("3", "5") is negative, so a sorts before b. An item with no entry or a
            // null updatedAt gets "", which sorts after any non-empty value.
            result = kotlin.comparisons.ComparisonsKt.compareValues(updatedAtB, updatedAtA);
        }
        return result;
    }
}
