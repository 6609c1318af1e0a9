/*
 * Turns a release of the D-pad center or Enter key into a click on the view and consumes that
 * release; any other key, and the key press itself, are returned unhandled.
 */
package app.activation;

import android.view.KeyEvent;
import android.view.View;

public final class DpadClickListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // DPAD_CENTER (23) or ENTER (66): click when the key is released (ACTION_UP)
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            switch (keyEvent.getAction()) {
                case KeyEvent.ACTION_UP:
                    view.performClick();
                    return true;
            }
        }
        return false;
    }
}
