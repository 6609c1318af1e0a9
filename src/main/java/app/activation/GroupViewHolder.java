package app.activation;

import android.view.View;
import android.widget.TextView;

import l1.X_2;

/**
 * Group row views are looked up once. Both ids must be TextViews in the layout, or the cast fails
 * at construction.
 */
public final class GroupViewHolder extends X_2 {
    public final TextView titleText;
    public final TextView countText;

    public GroupViewHolder(View view) {
        super(view);
        View titleView = view.findViewById(2131362041);
        N2.d.d(titleView, "findViewById(...)");
        this.titleText = (TextView) titleView;
        View countView = view.findViewById(2131362040);
        N2.d.d(countView, "findViewById(...)");
        this.countText = (TextView) countView;
    }
}
