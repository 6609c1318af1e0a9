package app.activation;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import java.util.Comparator;

import app.sync.model.CatalogItem;

/**
 * Orders movie and series pages. Kind 2 (arg: the activity) puts items with a continue-watching
 * entry first; kind 3 (arg: a comparator) keeps that order and breaks ties by title.
 */
public final class ContinueWatchingComparator implements Comparator {
    public final int kind;
    public final Object arg;

    public ContinueWatchingComparator(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 2: {
                NativeHomeActivity activity = (NativeHomeActivity) this.arg;
                boolean first = activity.continueWatching.containsKey(((CatalogItem) a).id);
                boolean second = activity.continueWatching.containsKey(((CatalogItem) b).id);
                return kotlin.comparisons.ComparisonsKt.compareValues(second, first);
            }
            default: {
                int result = ((Comparator) this.arg).compare(a, b);
                if (result != 0) {
                    return result;
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(((CatalogItem) a).title, ((CatalogItem) b).title);
            }
        }
    }
}
