package app.engine;

import android.content.Context;

import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.video.VideoFrameReleaseControl;

import com.google.common.collect.ImmutableList;

public final class VideoRendererSetup {
    public final Context context;
    public final VideoFrameReleaseControl counters;
    public boolean enabled;
    public FrameSource mediaSource;
    public final ImmutableList clock;
    public Clock seekParameters;
    public RenderListener renderListener;

    public VideoRendererSetup(Context context, VideoFrameReleaseControl renderState) {
        // Keeps the application context rather than the passed one.
        this.context = context.getApplicationContext();
        this.counters = renderState;
        this.clock = ImmutableList.of();
        this.seekParameters = Clock.DEFAULT;
    }
}
