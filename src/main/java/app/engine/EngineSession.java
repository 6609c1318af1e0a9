/*
 * Holds per-session video rendering state: the API client and frame release control given at
 * construction, plus fresh release info, input and output timed queues and a pending-time queue,
 * with no behavior of its own.
 */
package app.engine;

import app.remote.ApiClient;

import androidx.media3.common.C;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.LongArrayQueue;
import androidx.media3.common.util.TimedValueQueue;
import androidx.media3.exoplayer.video.VideoFrameReleaseControl;

public final class EngineSession {
    public final ApiClient client;
    public final VideoFrameReleaseControl releaseControl;
    public final VideoFrameReleaseControl.FrameReleaseInfo releaseInfo;
    public final TimedValueQueue inputQueue;
    public final TimedValueQueue outputQueue;
    public final LongArrayQueue pendingTimes;
    public VideoSize videoSize;
    public VideoSize lastVideoSize;
    public long deadline;
    public long startTime;

    public EngineSession(ApiClient client, VideoFrameReleaseControl releaseControl) {
        this.client = client;
        this.releaseControl = releaseControl;
        this.releaseInfo = new VideoFrameReleaseControl.FrameReleaseInfo();
        this.inputQueue = new TimedValueQueue();
        this.outputQueue = new TimedValueQueue();
        // Long ring buffer whose capacity is rounded to a power of two.
        this.pendingTimes = new LongArrayQueue();
        // Size starts as UNKNOWN and deadline as TIME_UNSET, so readers can tell that no value has
        // been set yet; lastVideoSize starts null and startTime zero.
        this.videoSize = VideoSize.UNKNOWN;
        this.deadline = C.TIME_UNSET;
    }
}
