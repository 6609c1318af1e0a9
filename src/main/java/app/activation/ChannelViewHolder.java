/*
 * Caches the seven views of one channel row, found by resource id once per inflated row, so
 * ChannelAdapter can fill them on every rebind without searching the view tree.
 */
package app.activation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView titleText;
    public final TextView groupText;
    public final LinearLayout detailsRow;
    public final ProgressBar progressBar;
    public final TextView progressText;
    public final TextView favoriteButton;

    /**
     * Each lookup is checked for null and then cast. A layout that lacks one of these ids, or uses
     * a different view class for it, therefore fails here when the row is created rather than
     * later during binding.
     */
    public ChannelViewHolder(View view) {
        super(view);
        View thumbnailView = view.findViewById(2131362068);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(thumbnailView, "findViewById(...)");
        this.thumbnail = (ImageView) thumbnailView;
        View titleView = view.findViewById(2131362073);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(titleView, "findViewById(...)");
        this.titleText = (TextView) titleView;
        View groupView = view.findViewById(2131362069);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(groupView, "findViewById(...)");
        this.groupText = (TextView) groupView;
        View detailsView = view.findViewById(2131362072);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(detailsView, "findViewById(...)");
        this.detailsRow = (LinearLayout) detailsView;
        View progressBarView = view.findViewById(2131362070);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(progressBarView, "findViewById(...)");
        this.progressBar = (ProgressBar) progressBarView;
        View progressTextView = view.findViewById(2131362071);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(progressTextView, "findViewById(...)");
        this.progressText = (TextView) progressTextView;
        // This id is the one ChannelAdapter sets as each row's next-focus-right target, so
        // pressing right on a row lands on this view.
        View favoriteView = view.findViewById(2131362067);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(favoriteView, "findViewById(...)");
        this.favoriteButton = (TextView) favoriteView;
    }
}
