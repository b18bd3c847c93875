// Stand-in for TTVideoEngine's playback callback (method names kept as callers spell them):
// a(engine) prepared, b(engine) completed, a(error) failed, a(engine, state) playback state.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

public interface VideoEngineCallback {
    void a(TTVideoEngine engine);

    void b(TTVideoEngine engine);

    void a(Error error);

    void a(TTVideoEngine engine, int playbackState);
}
