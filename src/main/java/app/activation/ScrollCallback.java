/*
 * Moves the channel selection by an offset from a row position for up and down key handling,
 * loading more pages as the target nears or passes the end of the loaded list. It always returns
 * true, so the calling key listeners consume every up or down press even when nothing moves.
 */
package app.activation;

import androidx.recyclerview.widget.RecyclerView;
import app.sync.model.CatalogItem;
import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

public final class ScrollCallback implements kotlin.jvm.functions.Function2 {
    public final NativeHomeActivity activity;

    public ScrollCallback(NativeHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        int index = (Integer) p0;
        int offset = (Integer) p1;
        NativeHomeActivity activity = this.activity;
        activity.getClass();
        // -1 is RecyclerView.NO_POSITION, a holder no longer bound; the press is swallowed and
        // nothing changes.
        if (index == -1) {
            return true;
        }

        int nextIndex = index + offset;
        if (nextIndex < 0) {
            return true;
        }

        // Past the last loaded row, only a downward move can start a page load, and the selection
        // stays unchanged.
        if (nextIndex >= activity._channels.size()) {
            if (offset > 0 && activity._hasMoreChannels && !activity._loadingInProgress) {
                activity.loadChannels(false);
            }
            return Boolean.TRUE;
        }

        activity.selectedContentId = ((CatalogItem) activity._channels.get(nextIndex)).id;

        // Load the next page once the target is within 8 items of the end
        boolean nearEnd = nextIndex >= activity._channels.size() - 8;
        if (offset > 0 && activity._hasMoreChannels && !activity._loadingInProgress && nearEnd) {
            activity.loadChannels(false);
        }

        // Scroll to the target row, then post a follow-up task for it
        RecyclerView recyclerView = activity.channelsRecycler;
        if (recyclerView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
            throw null;
        }
        recyclerView.scrollToPosition(nextIndex);
        RecyclerView recyclerView2 = activity.channelsRecycler;
        if (recyclerView2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
            throw null;
        }
        recyclerView2.post(new FocusPostTask(activity, nextIndex, 0));
        return true;
    }
}
