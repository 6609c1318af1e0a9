/*
 * Decides how playback of a catalog item starts once the resume-position lookup has finished. On
 * an ApiError only the local progress counts. On success the remote position counts only when
 * hasResume is set and finished is not, and the larger of remote and local positions is used.
 * Negative values are clamped to 0, and below 30 seconds playback starts at 0 with no prompt.
 * Otherwise an AlertDialog offers restart, through ItemRemoveClickListener, or continue from the
 * chosen second, through DelayedPlayClickListener, with focus set on the continue button when
 * shown.
 */
package app.activation;

import androidx.appcompat.app.AlertDialog;

import com.obnolin.tv.nativeapp.ui.NativeHomeActivity;

import app.sync.model.ApiError;
import app.sync.model.ApiResult;
import app.sync.model.ApiSuccess;
import app.sync.model.CatalogItem;
import app.sync.model.ContinueWatchingItem;
import app.sync.model.PlaybackState;

/**
 * Conforme o resultado da API e o progresso local, inicia a reprodução do começo
 * (menos de 30 segundos assistidos) ou exibe um AlertDialog para o usuário escolher
 * entre reiniciar a reprodução ou continuar de onde parou.
 */
public final class ContinueWatchingTask implements Runnable {

    /**
     * Either an ApiError or an ApiSuccess whose data is a PlaybackState; any other subtype makes
     * run throw.
     */
    public final ApiResult result;
    /**
     * Locally stored progress for the item; may be null, in which case it counts as 0 seconds.
     */
    public final ContinueWatchingItem progress;
    public final NativeHomeActivity activity;
    public final CatalogItem item;
    /**
     * Passed only to the restart listener; it takes no part in the 30-second decision.
     */
    public final long startPosition;

    public ContinueWatchingTask(ApiResult result, ContinueWatchingItem progress,
            NativeHomeActivity activity, CatalogItem item, long startPosition) {
        this.result = result;
        this.progress = progress;
        this.activity = activity;
        this.item = item;
        this.startPosition = startPosition;
    }

    @Override
    public final void run() {
        int localSeconds;
        if (this.result instanceof ApiError) {
            int seconds;
            ContinueWatchingItem localProgress = this.progress;
            // A null progress or a negative position both fall back to 0 seconds.
            if (localProgress == null || (seconds = localProgress.positionSeconds) < 0) {
                seconds = 0;
            }
            // The threshold is inclusive on the dialog side: 29 seconds starts from the beginning,
            // while 30 shows the prompt.
            if (seconds < 30) {
                this.activity.startPlayback(this.item, 0L);
                return;
            }
            android.view.View inflatedView =
                    this.activity.getLayoutInflater().inflate(2131558449, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setView(inflatedView);
            AlertDialog continueDialog = builder.create();
            android.widget.TextView titleView =
                    (android.widget.TextView) inflatedView.findViewById(2131362225);
            android.widget.TextView messageView =
                    (android.widget.TextView) inflatedView.findViewById(2131362223);
            android.view.View restartButton =
                    (android.widget.Button) inflatedView.findViewById(2131362224);
            android.widget.Button continueButton =
                    (android.widget.Button) inflatedView.findViewById(2131362222);
            {
                CatalogItem catalogItem = this.item;
                // A blank title, including one made only of whitespace, is replaced by the
                // fallback heading.
                String displayTitle = !kotlin.text.StringsKt.isBlank(catalogItem.title)
                        ? catalogItem.title
                        : "Continuar reprodução";
                titleView.setText(displayTitle);
                messageView.setText("Deseja continuar de " +
                        NativeHomeActivity.formatDuration(seconds) + "?");
                // The listeners in this branch get the final argument 0, while the success branch
                // passes 1.
                restartButton.setOnClickListener(new ItemRemoveClickListener(
                        continueDialog, this.activity, this.startPosition, this.item, 0));
                continueButton.setOnClickListener(new DelayedPlayClickListener(
                        continueDialog, this.activity, this.item, seconds, 0));
                // Focus is set in the show listener because the dialog's views only become
                // focusable once it is showing.
                continueDialog.setOnShowListener(new FocusOnShowListener(continueButton, 0));
            }
            continueDialog.show();
            return;
        } else if (this.result instanceof ApiSuccess) {
            // Cast precondition: a successful result here must carry a PlaybackState.
            PlaybackState remote = (PlaybackState) ((ApiSuccess) this.result).data;
            boolean hasResume = remote.hasResume;
            // The remote position counts only when hasResume is set, and a finished item resets it
            // to 0. For example, finished with 500 and local 10 gives max(0, 10) = 10, which
            // starts from 0.
            int remoteSeconds = hasResume ? remote.positionSeconds : 0;
            if (remote.finished) {
                remoteSeconds = 0;
            }
            if (remoteSeconds < 0) {
                remoteSeconds = 0;
            }
            ContinueWatchingItem localProgress = this.progress;
            if (localProgress != null) {
                localSeconds = localProgress.positionSeconds;
                if (localSeconds < 0) {
                    localSeconds = 0;
                }
            } else {
                localSeconds = 0;
            }
            // For example, remote 120 and local 45 give 120, so the dialog offers to continue from
            // formatDuration(120).
            int resumeSeconds = Math.max(remoteSeconds, localSeconds);
            if (resumeSeconds < 30) {
                this.activity.startPlayback(this.item, 0L);
                return;
            } else {
                android.view.View inflatedView =
                        this.activity.getLayoutInflater().inflate(2131558449, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setView(inflatedView);
                AlertDialog continueDialog = builder.create();
                android.widget.TextView titleView =
                        (android.widget.TextView) inflatedView.findViewById(2131362225);
                android.widget.TextView messageView =
                        (android.widget.TextView) inflatedView.findViewById(2131362223);
                android.view.View restartButton =
                        (android.widget.Button) inflatedView.findViewById(2131362224);
                android.widget.Button continueButton =
                        (android.widget.Button) inflatedView.findViewById(2131362222);
                {
                    CatalogItem catalogItem = this.item;
                    String displayTitle = !kotlin.text.StringsKt.isBlank(catalogItem.title)
                            ? catalogItem.title
                            : "Continuar reprodução";
                    titleView.setText(displayTitle);
                    messageView.setText("Deseja continuar de " +
                            NativeHomeActivity.formatDuration(resumeSeconds) + "?");
                    restartButton.setOnClickListener(new ItemRemoveClickListener(
                            continueDialog, this.activity, this.startPosition, this.item, 1));
                    continueButton.setOnClickListener(new DelayedPlayClickListener(
                            continueDialog, this.activity, this.item, resumeSeconds, 1));
                    continueDialog.setOnShowListener(new FocusOnShowListener(continueButton, 1));
                }
                continueDialog.show();
                return;
            }
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }
    }
}
