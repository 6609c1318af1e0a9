package app.activation;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import l1.X_2;

/**
 * Row views are looked up once per inflated row. Each cast requires the layout to use these widget
 * types for the ids, or construction throws ClassCastException.
 */
public final class ChannelViewHolder extends X_2 {
    public final ImageView thumbnail;
    public final TextView titleText;
    public final TextView groupText;
    public final LinearLayout detailsRow;
    public final ProgressBar progressBar;
    public final TextView progressText;
    public final TextView favoriteButton;

    public ChannelViewHolder(View view) {
        super(view);
        View thumbnailView = view.findViewById(2131362068);
        N2.d.d(thumbnailView, "findViewById(...)");
        this.thumbnail = (ImageView) thumbnailView;
        View titleView = view.findViewById(2131362073);
        N2.d.d(titleView, "findViewById(...)");
        this.titleText = (TextView) titleView;
        View groupView = view.findViewById(2131362069);
        N2.d.d(groupView, "findViewById(...)");
        this.groupText = (TextView) groupView;
        View detailsView = view.findViewById(2131362072);
        N2.d.d(detailsView, "findViewById(...)");
        this.detailsRow = (LinearLayout) detailsView;
        View progressBarView = view.findViewById(2131362070);
        N2.d.d(progressBarView, "findViewById(...)");
        this.progressBar = (ProgressBar) progressBarView;
        View progressTextView = view.findViewById(2131362071);
        N2.d.d(progressTextView, "findViewById(...)");
        this.progressText = (TextView) progressTextView;
        // The favorite control is a TextView. ChannelAdapter shows its state as heart text and
        // alpha, not as an image.
        View favoriteView = view.findViewById(2131362067);
        N2.d.d(favoriteView, "findViewById(...)");
        this.favoriteButton = (TextView) favoriteView;
    }
}
