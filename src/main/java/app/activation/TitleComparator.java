package app.activation;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import java.util.Comparator;

import app.sync.model.CatalogItem;
import app.sync.model.ContinueWatchingItem;

/**
 * Orders catalog items by the delegate comparator first. Both arguments must be CatalogItem values
 * for the tie-break.
 */
public final class TitleComparator implements Comparator {
    public final ContinueWatchingComparator delegate;
    public final NativeHomeActivity activity;

    public TitleComparator(ContinueWatchingComparator delegate, NativeHomeActivity activity) {
        this.delegate = delegate;
        this.activity = activity;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int compare = delegate.compare(obj, obj2);
        if (compare == 0) {
            // Ties are broken by the continue-watching entry, second argument first.
            CatalogItem catalogItem2 = (CatalogItem) obj2;
            NativeHomeActivity nativeHomeActivity = this.activity;
            // A missing continue-watching entry or a null updatedAt counts as "", so such items
            // compare as equal to each other.
            ContinueWatchingItem continueWatchingItem = (ContinueWatchingItem) nativeHomeActivity.continueWatching.get(catalogItem2.id);
            String str = "";
            String str2;
            if (continueWatchingItem == null || (str2 = continueWatchingItem.updatedAt) == null) {
                str2 = "";
            }
            CatalogItem catalogItem = (CatalogItem) obj;
            ContinueWatchingItem continueWatchingItem2 = (ContinueWatchingItem) nativeHomeActivity.continueWatching.get(catalogItem.id);
            if (continueWatchingItem2 != null) {
                String str3 = continueWatchingItem2.updatedAt;
                if (str3 != null) {
                    str = str3;
                }
            }
            compare = kotlin.comparisons.ComparisonsKt.compareValues(str2, str);
        }
        return compare;
    }
}
