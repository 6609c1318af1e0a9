package app.engine;

import Z1.E_2;
import Z1.G;
import Z1.Y_2;

import android.content.Context;

public final class VideoRendererSetup {
    public final Context context;
    public final FrameRenderState counters;
    public boolean enabled;
    public FrameSource mediaSource;
    public final G clock;
    public d0.s_2 seekParameters;
    public RenderListener renderListener;

    public VideoRendererSetup(Context context, FrameRenderState renderState) {
        // Keeps the application context rather than the passed one.
        this.context = context.getApplicationContext();
        this.counters = renderState;
        E_2 ignored = G.n;
        this.clock = Y_2.q;
        this.seekParameters = d0.s_2.a;
    }
}
