package app.activation;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

/**
 * Appends the pressed button's label to the search text and refreshes the query, the input field
 * and the shown hint.
 */
public final class DigitClickListener implements View.OnClickListener {
    public final NativeHomeActivity activity;
    public final Button button;
    public final TextView display;

    public DigitClickListener(NativeHomeActivity mainActivity, Button button, TextView textView) {
        this.activity = mainActivity;
        this.button = button;
        this.display = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NativeHomeActivity mainActivity = this.activity;
        String str = mainActivity.searchHint + this.button.getText();
        mainActivity.searchHint = str;
        mainActivity.setSearchQuery(str);
        mainActivity.syncSearchInput();
        NativeHomeActivity.updateSearchHint(this.display, mainActivity);
    }
}
