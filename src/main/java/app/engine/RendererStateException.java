package app.engine;

import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

/**
 * Wraps an IllegalStateException together with its accompanying info for MediaCodecDecoderException.
 */
public final class RendererStateException extends MediaCodecDecoderException {
    public RendererStateException(IllegalStateException illegalStateException, MediaCodecInfo info) {
        super(illegalStateException, info);
    }
}
