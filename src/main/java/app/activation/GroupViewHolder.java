/*
 * Holds a group row's title and count views, looked up once by resource id when the row is
 * created. A missing view fails at construction.
 */
package app.activation;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class GroupViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleText;
    public final TextView countText;

    public GroupViewHolder(View view) {
        super(view);
        View titleView = view.findViewById(2131362041);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(titleView, "findViewById(...)");
        this.titleText = (TextView) titleView;
        View countView = view.findViewById(2131362040);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(countView, "findViewById(...)");
        this.countText = (TextView) countView;
    }
}
