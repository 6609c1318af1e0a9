package app.engine;

import app.remote.ApiClient;

import androidx.media3.common.VideoSize;
import androidx.media3.common.util.LongArrayQueue;
import androidx.media3.common.util.TimedValueQueue;
import androidx.media3.exoplayer.video.VideoFrameReleaseControl;

public final class EngineSession {
    public final ApiClient client;
    public final VideoFrameReleaseControl config;
    public final VideoFrameReleaseControl.FrameReleaseInfo tracker;
    public final TimedValueQueue inputQueue;
    public final TimedValueQueue outputQueue;
    public final LongArrayQueue pendingTimes;
    public VideoSize state;
    public VideoSize lastState;
    public long deadline;
    public long startTime;

    public EngineSession(ApiClient client, VideoFrameReleaseControl config) {
        this.client = client;
        this.config = config;
        this.tracker = new VideoFrameReleaseControl.FrameReleaseInfo();
        this.inputQueue = new TimedValueQueue();
        this.outputQueue = new TimedValueQueue();
        // Long ring buffer whose capacity is rounded to a power of two.
        LongArrayQueue buffer = new LongArrayQueue();
        this.pendingTimes = buffer;
        this.state = VideoSize.UNKNOWN;
        this.deadline = -9223372036854775807L;
    }
}
