package app.activation;

import android.view.View;
import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

/**
 * Search keyboard keys. Kind 0 clears the text, kind 1 removes the last character, and any other
 * kind appends " " to searchHint. Each path sets searchHint, then the query, input and hint view, in
 * that order.
 */
public final class SearchKeyClickListener implements View.OnClickListener {
    public final int kind;
    public final NativeHomeActivity activity;
    public final TextView view;

    public SearchKeyClickListener(NativeHomeActivity activity, TextView view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        switch (this.kind) {
            case 0:
                this.activity.searchHint = "";
                this.activity.setSearchQuery("");
                this.activity.syncSearchInput();
                NativeHomeActivity.updateSearchHint(this.view, this.activity);
                break;
            case 1:
                // On an empty hint this key does nothing. The clamp keeps the length argument at 0
                // or more.
                if (this.activity.searchHint.length() > 0) {
                    NativeHomeActivity activity = this.activity;
                    String searchHint = activity.searchHint;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(searchHint, "<this>");
                    int newLength = searchHint.length() - 1;
                    searchHint = kotlin.text.StringsKt.take(searchHint, newLength < 0 ? 0 : newLength);
                    activity.searchHint = searchHint;
                    activity.setSearchQuery(activity.searchHint);
                    this.activity.syncSearchInput();
                    NativeHomeActivity.updateSearchHint(this.view, this.activity);
                }
                break;
            default:
                this.activity.searchHint = this.activity.searchHint + " ";
                this.activity.setSearchQuery(this.activity.searchHint);
                this.activity.syncSearchInput();
                NativeHomeActivity.updateSearchHint(this.view, this.activity);

                break;
        }
    }
}
