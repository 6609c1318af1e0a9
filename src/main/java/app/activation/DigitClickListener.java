/*
 * Appends the clicked button's label to the activity's typed text, pushes that text into the
 * search query and the search input, then refreshes the hint in the given display view.
 */
package app.activation;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

public final class DigitClickListener implements View.OnClickListener {
    public final NativeHomeActivity activity;
    public final Button button;
    public final TextView display;

    public DigitClickListener(NativeHomeActivity activity, Button button, TextView display) {
        this.activity = activity;
        this.button = button;
        this.display = display;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NativeHomeActivity activity = this.activity;
        // The text builds up across clicks, and nothing here clears it.
        String searchText = activity.keyboardText + this.button.getText();
        activity.keyboardText = searchText;
        activity.setSearchQuery(searchText);
        activity.syncSearchInput();
        NativeHomeActivity.updateSearchHint(this.display, activity);
    }
}
