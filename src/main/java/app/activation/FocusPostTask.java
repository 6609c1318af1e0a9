/*
 * Moves focus into the home screen's channel or group list after a scroll, looking the target row
 * up through the list's layout manager. Tasks are posted to a RecyclerView, so the lookup runs in
 * a later message than the scroll that was requested. When the row isn't laid out yet, mode 0
 * reposts itself once as mode 4, modes 1, 2 and 3 fall back to focusing the list as a whole, and
 * mode 4 or any other value gives up. A list the activity never set ends the run with
 * UninitializedPropertyAccessException.
 */
package app.activation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

/** Moves focus to the item at {@code position}; {@code mode} selects the list and the fallback. */
public final class FocusPostTask implements Runnable {
    /**
     * Modes 0, 1 and 3, and every value outside 0 to 3, use channelsRecycler; only 2 uses
     * groupsRecycler. Modes 1 and 3 behave the same.
     */
    public final int mode;
    public final NativeHomeActivity activity;
    /**
     * Adapter position of the row to focus. It is not range-checked, so a position with no
     * laid-out view simply takes the fallback of the mode.
     */
    public final int position;

    public FocusPostTask(NativeHomeActivity nativeHomeActivity, int position, int mode) {
        this.mode = mode;
        this.activity = nativeHomeActivity;
        this.position = position;
    }

    @Override
    public final void run() {
        View child;
        NativeHomeActivity nativeHomeActivity = this.activity;
        int position = this.position;
        switch (this.mode) {
            case 0:
                RecyclerView recyclerView = nativeHomeActivity.channelsRecycler;
                // The activity's list is a lateinit property. The intrinsic always throws
                // UninitializedPropertyAccessException, so throw null is never reached and only
                // ends the branch.
                if (recyclerView == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                    throw null;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // findViewByPosition returns null for rows not currently laid out, for example
                // right after scrollToPosition and before the next layout pass. A list without a
                // layout manager takes the same path.
                if (layoutManager != null && (child = layoutManager.findViewByPosition(position)) != null) {
                    child.requestFocus();
                    return;
                }
                // Item not laid out yet: try once more on the next frame
                RecyclerView recyclerView2 = nativeHomeActivity.channelsRecycler;
                if (recyclerView2 != null) {
                    // The retry carries mode 4, which falls to the default case and never reposts,
                    // so a row that stays missing costs exactly one extra attempt.
                    recyclerView2.post(new FocusPostTask(nativeHomeActivity, position, 4));
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                    throw null;
                }
            case 1:
                RecyclerView recyclerView3 = nativeHomeActivity.channelsRecycler;
                if (recyclerView3 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                    throw null;
                }
                RecyclerView.LayoutManager layoutManager2 = recyclerView3.getLayoutManager();
                View child2 = layoutManager2 != null ? layoutManager2.findViewByPosition(position) : null;
                if (child2 != null) {
                    child2.requestFocus();
                    return;
                }
                // Focusing the list itself keeps focus inside the channels column when the row is
                // off screen.
                RecyclerView recyclerView4 = nativeHomeActivity.channelsRecycler;
                if (recyclerView4 != null) {
                    recyclerView4.requestFocus();
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                    throw null;
                }
            case 2:
                // Same lookup as modes 1 and 3, but on the groups list, which HomeActionTask
                // scrolls before posting this mode.
                RecyclerView recyclerView5 = nativeHomeActivity.groupsRecycler;
                if (recyclerView5 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("groupsRecycler");
                    throw null;
                }
                RecyclerView.LayoutManager layoutManager3 = recyclerView5.getLayoutManager();
                View child3 = layoutManager3 != null ? layoutManager3.findViewByPosition(position) : null;
                if (child3 != null) {
                    child3.requestFocus();
                    return;
                }
                RecyclerView recyclerView6 = nativeHomeActivity.groupsRecycler;
                if (recyclerView6 != null) {
                    recyclerView6.requestFocus();
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("groupsRecycler");
                    throw null;
                }
            case 3:
                RecyclerView recyclerView7 = nativeHomeActivity.channelsRecycler;
                if (recyclerView7 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                    throw null;
                }
                RecyclerView.LayoutManager layoutManager4 = recyclerView7.getLayoutManager();
                View child4 = layoutManager4 != null ? layoutManager4.findViewByPosition(position) : null;
                if (child4 != null) {
                    child4.requestFocus();
                    return;
                }
                RecyclerView recyclerView8 = nativeHomeActivity.channelsRecycler;
                if (recyclerView8 != null) {
                    recyclerView8.requestFocus();
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                    throw null;
                }
            // Handles the mode 4 retry and any unknown mode: one lookup, and if the row or the
            // layout manager is missing, focus is left where it is.
            default:
                RecyclerView recyclerView9 = nativeHomeActivity.channelsRecycler;
                if (recyclerView9 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("channelsRecycler");
                    throw null;
                }
                RecyclerView.LayoutManager layoutManager5 = recyclerView9.getLayoutManager();
                if (layoutManager5 != null) {
                    View child5 = layoutManager5.findViewByPosition(position);
                    if (child5 != null) {
                        child5.requestFocus();
                        return;
                    } else {
                        return;
                    }
                }
                return;
        }
    }
}
