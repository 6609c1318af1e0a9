/*
 * Groups the settings for building a video renderer: the application context, a frame release
 * control, an empty effects list and the default clock. The enabled flag, frame source and render
 * listener are left for callers to set.
 */
package app.engine;

import android.content.Context;

import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.video.VideoFrameReleaseControl;

import com.google.common.collect.ImmutableList;

public final class VideoRendererSetup {
    public final Context context;
    public final VideoFrameReleaseControl releaseControl;
    public boolean enabled;
    public FrameSource frameSource;
    public final ImmutableList effects;
    public Clock clock;
    public RenderListener renderListener;

    public VideoRendererSetup(Context context, VideoFrameReleaseControl releaseControl) {
        this.context = context.getApplicationContext();
        this.releaseControl = releaseControl;
        this.effects = ImmutableList.of();
        this.clock = Clock.DEFAULT;
    }
}
