/*
 * Runs deferred home-screen steps, each reading and changing fields of the activity it was built
 * with. Some steps restore focus: they scroll a list to the remembered channel or group and post a
 * FocusPostTask to that list, so the focus lookup runs in a later message. Others re-enable focus
 * on the tabs and search input while a pending flag is set, refresh the list for movie and series
 * types, or load data. The start-up step launches three ApiSyncTask workers and an update check
 * guarded by updateCheckStarted.
 */
package app.activation;

import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import java.util.Iterator;
import java.util.List;

import app.sync.model.CatalogItem;
import app.update.CheckError;
import app.update.ReadyState;
import app.update.UpdateDownloader;

/** Deferred actions on the home screen; {@code kind} selects which one runs. */
public final class HomeActionTask implements Runnable {
    /**
     * Selects the step. 0 re-enables focus; 1 focuses the first channel, then does the same; 2 and
     * 3 refresh movie or series lists; 4 and 6 restore the remembered selection with different
     * fallbacks; 5 starts syncing; 7 loads the catalog; any other value reloads channels with
     * true.
     */
    public final int kind;
    public final NativeHomeActivity activity;

    public HomeActionTask(NativeHomeActivity nativeHomeActivity, int kind) {
        this.kind = kind;
        this.activity = nativeHomeActivity;
    }

    @Override
    public final void run() {
        NativeHomeActivity nativeHomeActivity = this.activity;
        switch (this.kind) {
            case 0:
                // The flag makes this a one-time restore. It is cleared before anything else, so a
                // second run finds it false and does nothing.
                if (nativeHomeActivity.scrollToTop) {
                    nativeHomeActivity.scrollToTop = false;
                    nativeHomeActivity.setTabsFocusable(true);
                    View searchView = nativeHomeActivity._searchInput;
                    if (searchView == null) {
                        // A missing view ends the task with an exception instead of being skipped:
                        // if kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException returns, throw null raises NullPointerException.
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("searchInput");
                        throw null;
                    }
                    searchView.setFocusable(true);
                    View searchView2 = nativeHomeActivity._searchInput;
                    if (searchView2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("searchInput");
                        throw null;
                    }
                    searchView2.setFocusableInTouchMode(true);
                    // Drops only the refreshTask callbacks still queued on mainHandler; a run
                    // already in progress is not stopped.
                    nativeHomeActivity.mainHandler.removeCallbacks(nativeHomeActivity.refreshTask);
                }
                return;
            case 1:
                RecyclerView recyclerView = nativeHomeActivity.channelsRecycler;
                if (recyclerView == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                    throw null;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Row 0 is found only if it is laid out; otherwise focus goes to the list itself.
                View firstChild = layoutManager != null ? layoutManager.findViewByPosition(0) : null;
                if (firstChild != null) {
                    firstChild.requestFocus();
                } else {
                    RecyclerView recyclerView2 = nativeHomeActivity.channelsRecycler;
                    if (recyclerView2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                        throw null;
                    }
                    recyclerView2.requestFocus();
                }
                // The restore runs after focus is placed, and only while the flag is set; with the
                // flag clear, case 1 just moves focus.
                if (nativeHomeActivity.scrollToTop) {
                    nativeHomeActivity.scrollToTop = false;
                    nativeHomeActivity.setTabsFocusable(true);
                    View searchView = nativeHomeActivity._searchInput;
                    if (searchView == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("searchInput");
                        throw null;
                    }
                    searchView.setFocusable(true);
                    View searchView2 = nativeHomeActivity._searchInput;
                    if (searchView2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("searchInput");
                        throw null;
                    }
                    searchView2.setFocusableInTouchMode(true);
                    nativeHomeActivity.mainHandler.removeCallbacks(nativeHomeActivity.refreshTask);
                    return;
                }
                return;
            case 2:
                // areEqual tolerates a null _itemType, which skips the refresh like any other
                // type; cases 2 and 3 do the same thing.
                if (kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._itemType, "movie") || kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._itemType, "series")) {
                    nativeHomeActivity.refreshChannelList();
                    return;
                }
                return;
            case 3:
                if (kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._itemType, "movie") || kotlin.jvm.internal.Intrinsics.areEqual(nativeHomeActivity._itemType, "series")) {
                    nativeHomeActivity.refreshChannelList();
                    return;
                }
                return;
            case 4:
                String contentId = nativeHomeActivity.selectedContentId;
                int index = -1;
                // A null selection, or one rejected by StringsKt.isBlank, skips the search. index stays at
                // -1 and the first-item fallback runs.
                if (contentId != null && !kotlin.text.StringsKt.isBlank(contentId)) {
                    // Linear scan by id. With channel ids [a, b, c] and selection b, the loop
                    // stops at position 1, so index becomes 1. Only the first matching id is used.
                    Iterator it = nativeHomeActivity._channels.iterator();
                    int position = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (((CatalogItem) it.next()).id.equals(contentId)) {
                            index = position;
                            break;
                        } else {
                            position++;
                        }
                    }
                }
                if (index >= 0) {
                    RecyclerView recyclerView3 = nativeHomeActivity.channelsRecycler;
                    if (recyclerView3 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                        throw null;
                    }
                    // scrollToPosition only requests the scroll, and the row view may not exist
                    // until layout, so the focus step is posted to the list instead of run here.
                    // Mode 3 focuses the list if the row is still missing.
                    recyclerView3.scrollToPosition(index);
                    RecyclerView recyclerView4 = nativeHomeActivity.channelsRecycler;
                    if (recyclerView4 != null) {
                        recyclerView4.post(new FocusPostTask(nativeHomeActivity, index, 3));
                        return;
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                        throw null;
                    }
                } else {
                    // Covers both no selection and a selection absent from _channels: focus the
                    // first row if it is laid out, else the list.
                    RecyclerView recyclerView5 = nativeHomeActivity.channelsRecycler;
                    if (recyclerView5 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                        throw null;
                    }
                    RecyclerView.LayoutManager layoutManager2 = recyclerView5.getLayoutManager();
                    View firstChild2 = layoutManager2 != null ? layoutManager2.findViewByPosition(0) : null;
                    if (firstChild2 != null) {
                        firstChild2.requestFocus();
                        return;
                    }
                    RecyclerView recyclerView6 = nativeHomeActivity.channelsRecycler;
                    if (recyclerView6 != null) {
                        recyclerView6.requestFocus();
                        return;
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                        throw null;
                    }
                }
            case 5:
                // The step can run after the activity has started closing; in that case nothing
                // starts, not even the update check.
                if (nativeHomeActivity.isFinishing() || nativeHomeActivity.isDestroyed()) {
                    return;
                }
                // deviceId is read again before each start, so each ApiSyncTask gets the value
                // checked just before it. They start in modes 1, 2, then 0.
                String deviceId = nativeHomeActivity.deviceId;
                if (!kotlin.text.StringsKt.isBlank(deviceId)) {
                    // No worker is awaited here, and their finishing order is not controlled by
                    // this step.
                    new workers.WorkerThread(new ApiSyncTask(nativeHomeActivity, deviceId, 1)).start();
                }
                String deviceId2 = nativeHomeActivity.deviceId;
                if (!kotlin.text.StringsKt.isBlank(deviceId2)) {
                    new workers.WorkerThread(new ApiSyncTask(nativeHomeActivity, deviceId2, 2)).start();
                }
                String deviceId3 = nativeHomeActivity.deviceId;
                if (!kotlin.text.StringsKt.isBlank(deviceId3)) {
                    new workers.WorkerThread(new ApiSyncTask(nativeHomeActivity, deviceId3, 0)).start();
                }
                // updateCheckStarted is a one-shot guard. It is set before the update check starts, so
                // later runs skip the check while it stays true.
                if (nativeHomeActivity.updateCheckStarted || kotlin.text.StringsKt.isBlank(nativeHomeActivity.deviceId)) {
                    return;
                }
                // The flag is set before updateManager is read, so a missing manager still leaves
                // the check marked as started.
                nativeHomeActivity.updateCheckStarted = true;
                UpdateDownloader updateDownloader = nativeHomeActivity.updateManager;
                if (updateDownloader == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("updateManager");
                    throw null;
                }
                String updateDeviceId = nativeHomeActivity.deviceId;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(updateDeviceId, "deviceId");
                if (kotlin.text.StringsKt.isBlank(updateDeviceId)) {
                    // With no listener, the blank-id result is dropped and no check runs.
                    ChannelActionCallback callback = updateDownloader.listener;
                    if (callback != null) {
                        callback.invoke(new CheckError("Device nao identificado"));
                        return;
                    }
                    return;
                }
                ChannelActionCallback callback2 = updateDownloader.listener;
                if (callback2 != null) {
                    // READY is reported before the download thread starts, from the thread running
                    // this task.
                    callback2.invoke(ReadyState.READY);
                }
                // Chooses the platform sent with the check: the first value when
                // Build.MANUFACTURER equals the literal, ignoring case, otherwise the second.
                String platform = kotlin.text.StringsKt.equals(Build.MANUFACTURER, "amazon", true) ? "fire_tv" : "android_tv";
                // HomeStepTask mode 7 runs on a fresh Thread with the downloader, the id checked
                // above and the platform.
                new Thread(new HomeStepTask(updateDownloader, updateDeviceId, platform, 7)).start();
                return;
            case 6:
                // Same search as case 4, but a failed scan sets channelIndex to -1 at the end of
                // the loop. A miss falls through to group restore instead of first-row focus.
                String selectedId = nativeHomeActivity.selectedContentId;
                if (selectedId != null && !kotlin.text.StringsKt.isBlank(selectedId)) {
                    Iterator channelIterator = nativeHomeActivity._channels.iterator();
                    int channelIndex = 0;
                    while (true) {
                        if (!channelIterator.hasNext()) {
                            channelIndex = -1;
                            break;
                        } else if (((CatalogItem) channelIterator.next()).id.equals(selectedId)) {
                            break;
                        } else {
                            channelIndex++;
                        }
                    }
                    // A match returns here, so the groups list is touched only when there is no
                    // selection or no channel with that id.
                    if (channelIndex >= 0) {
                        RecyclerView recyclerView7 = nativeHomeActivity.channelsRecycler;
                        if (recyclerView7 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                            throw null;
                        }
                        recyclerView7.scrollToPosition(channelIndex);
                        RecyclerView recyclerView8 = nativeHomeActivity.channelsRecycler;
                        if (recyclerView8 != null) {
                            recyclerView8.post(new FocusPostTask(nativeHomeActivity, channelIndex, 1));
                            return;
                        } else {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                            throw null;
                        }
                    }
                }
                // "Todos" is the first entry, ahead of the loaded groups
                List groupList = kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.listOf("Todos"), nativeHomeActivity._groups);
                Integer groupIndex = Integer.valueOf(groupList.indexOf(nativeHomeActivity._selectedGroup));
                if (groupIndex.intValue() < 0) {
                    groupIndex = null;
                }
                int groupPosition = groupIndex != null ? groupIndex.intValue() : 0;
                RecyclerView recyclerView9 = nativeHomeActivity.groupsRecycler;
                if (recyclerView9 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("groupsRecycler");
                    throw null;
                }
                recyclerView9.scrollToPosition(groupPosition);
                RecyclerView recyclerView10 = nativeHomeActivity.groupsRecycler;
                if (recyclerView10 != null) {
                    // Mode 2 focuses the group row or, failing that, the groups list.
                    recyclerView10.post(new FocusPostTask(nativeHomeActivity, groupPosition, 2));
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("groupsRecycler");
                    throw null;
                }
            case 7:
                // Same lifecycle guard as case 5, so a closing activity loads no catalog.
                if (!nativeHomeActivity.isFinishing() && !nativeHomeActivity.isDestroyed()) {
                    nativeHomeActivity.loadCatalog();
                }
                return;
            default:
                // Every kind outside 0 to 7 lands here.
                nativeHomeActivity.loadChannels(true);
                return;
        }
    }
}
