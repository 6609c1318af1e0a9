/*
 * Turns home-screen events into changes on NativeHomeActivity, with one class serving several
 * callbacks. The kind fixed at construction picks the branch, and invoke casts its argument to
 * what that branch needs: a group name, a CatalogItem, a device id or an UpdateState. Each branch
 * rejects a null argument before touching any state. Several branches read late-initialised
 * activity views or stores, and these throw if they are read before setup. Six branches return
 * Unit, while kind 5 returns the device token instead.
 */
package app.activation;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import app.catalog.TvNativeStore;
import app.sync.model.CatalogItem;
import app.update.UpdateState;
import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

public final class ChannelActionCallback implements kotlin.jvm.functions.Function1 {
    /**
     * Selects the branch in invoke; any value outside 0 to 5 takes the update-state branch.
     */
    public final int kind;
    public final NativeHomeActivity activity;

    public ChannelActionCallback(NativeHomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        NativeHomeActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                String group = (String) arg;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(group, "group");
                // Group selection first turns off focus for the tabs and the search input. It then
                // pushes the pending refreshTask 1200 ms into the future; removing it before
                // posting means repeated selections reschedule it instead of queuing copies.
                activity.scrollToTop = true;
                activity.setTabsFocusable(false);
                View searchInput = activity._searchInput;
                if (searchInput == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("searchInput");
                    throw null;
                }
                searchInput.setFocusable(false);
                View searchInput2 = activity._searchInput;
                if (searchInput2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("searchInput");
                    throw null;
                }
                searchInput2.setFocusableInTouchMode(false);
                Handler handler = activity.mainHandler;
                HomeActionTask refreshTask = activity.refreshTask;
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 1200L);
                // Reselecting the current group only rescrolls the loaded list. A different group
                // clears the selected channel and reloads with loadChannels(true). Both paths set
                // _scrollPending and post a kind 4 HomeActionTask first.
                if (group.equals(activity._selectedGroup)) {
                    activity._scrollPending = true;
                    RecyclerView recyclerView = activity.channelsRecycler;
                    if (recyclerView != null) {
                        recyclerView.post(new HomeActionTask(activity, 4));
                        activity.scrollChannelsToTop();
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                        throw null;
                    }
                } else {
                    activity._selectedGroup = group;
                    activity.selectedContentId = null;
                    activity._scrollPending = true;
                    RecyclerView recyclerView2 = activity.channelsRecycler;
                    if (recyclerView2 != null) {
                        recyclerView2.post(new HomeActionTask(activity, 4));
                        activity.loadChannels(true);
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                        throw null;
                    }
                }
                return unit;
            }
            case 1: {
                CatalogItem item = (CatalogItem) arg;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "item");
                // Kind 1 records the item and refreshes the channel list, while kind 2 below only
                // records it.
                activity.selectedContentId = item.id;
                activity.refreshChannelList();
                return unit;
            }
            case 2: {
                CatalogItem item = (CatalogItem) arg;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "item");
                activity.selectedContentId = item.id;
                return unit;
            }
            case 3: {
                CatalogItem item = (CatalogItem) arg;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "item");
                // The id is stored before onChannelClick runs, so the activity already holds the
                // opened item as selected.
                activity.selectedContentId = item.id;
                activity.onChannelClick(item);
                return unit;
            }
            case 4: {
                CatalogItem item = (CatalogItem) arg;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "item");
                activity.toggleFavorite(item);
                return unit;
            }
            case 5: {
                String deviceId = (String) arg;
                // Kind 5 is the only branch that returns a value: the token that cacheStore holds
                // for the given device id.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceId, "did");
                TvNativeStore store = activity.cacheStore;
                if (store != null) {
                    return store.getDeviceToken(deviceId);
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cacheStore");
                throw null;
            }
            default: {
                UpdateState state = (UpdateState) arg;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
                activity.getClass();
                // runOnUiThread runs the HomeUiTask at once if already on the main thread and
                // otherwise posts it there, so update state can be reported from any thread.
                activity.runOnUiThread(new HomeUiTask(13, state, activity));
                return unit;
            }
        }
    }
}
