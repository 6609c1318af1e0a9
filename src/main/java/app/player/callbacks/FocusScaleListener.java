/*
 * Gives views focus feedback: mode 0 enlarges the view to 108% on focus and returns it to 100% on
 * blur, while any other mode cancels running animations, resets scale and alpha to 1, and lifts
 * the view with a translationZ of 6 while focused.
 */
package app.player.callbacks;

import android.view.View;

public final class FocusScaleListener implements View.OnFocusChangeListener {

    public final int mode;

    public FocusScaleListener(int mode) {
        this.mode = mode;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        float scale = 1.0f;
        switch (this.mode) {
            case 0:
                view.setScaleX(hasFocus ? 1.08f : 1.0f);
                if (hasFocus) {
                    scale = 1.08f;
                }
                view.setScaleY(scale);
                return;
            default:
                view.animate().cancel();
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.setAlpha(1.0f);
                view.setTranslationZ(hasFocus ? 6.0f : 0.0f);
                return;
        }
    }
}
