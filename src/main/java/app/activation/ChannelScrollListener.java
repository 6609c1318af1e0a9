package app.activation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

/**
 * Scroll listener of the channel list (kind 1): scrolling down to within 8 rows of the end asks for
 * the next page, which is usually already prefetched.
 */
public final class ChannelScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final NativeHomeActivity activity;

    public ChannelScrollListener(int kind, NativeHomeActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        NativeHomeActivity activity = this.activity;
        if (dy <= 0 || !activity._hasMoreChannels || activity._loadingInProgress) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (lastVisible >= activity._channels.size() - 8) {
            activity.loadChannels(false);
        }
    }
}
