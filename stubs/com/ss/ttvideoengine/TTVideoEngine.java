// Stand-in for TTVideoEngine (the vendor's streaming player engine, not served): playback is
// handed to android.media.MediaPlayer, and the engine's data loader (its preload cache) downloads
// or copies each task's URL into the cache folder, resuming a partial file with a Range request.
package com.ss.ttvideoengine;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.ss.ttm.player.IMediaDataSource;
import com.ss.ttm.player.y;
import com.ss.ttvideoengine.utils.Error;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * setSource and setDataSource reset the MediaPlayer and clear prepared, and prepare must complete
 * before play starts it. MediaPlayer's listeners set prepared, the stopped state or the error
 * state and pass each on to the callback. The data loader's static state is shared by every
 * engine. startDataLoader must run before addTask accepts tasks. Each key maps to one cache entry
 * whose file fills on a pooled thread, and setDirectUrlUseDataLoader plays that file only once its
 * cached bytes reach the media size.
 */
public class TTVideoEngine {
    public static final int PLAYBACK_STATE_STOPPED = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;
    public static final int PLAYBACK_STATE_ERROR = 3;

    private static File cacheDir;
    private static long maxCacheSize;
    private static volatile boolean loaderRunning;
    private static final Map<String, DataLoaderCacheInfo> cache = new ConcurrentHashMap<>();
    private static final ExecutorService loader = Executors.newCachedThreadPool();

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoEngineCallback callback;
    private VideoEngineInfoListener infoListener;
    private boolean prepared;
    private int playbackState = PLAYBACK_STATE_STOPPED;

    public TTVideoEngine(Context context, int type) {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (callback != null) callback.a(this);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            playbackState = PLAYBACK_STATE_STOPPED;
            if (callback != null) callback.b(this);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(what, "MediaPlayer error what=" + what + " extra=" + extra);
            return true;
        });
    }

    public void setVideoEngineCallback(VideoEngineCallback callback) {
        this.callback = callback;
    }

    public void setVideoEngineInfoListener(VideoEngineInfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * Every key and value is ignored here, whereas the real engine applies them as player options.
     */
    public void setIntOption(int key, int value) {
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setDirectURL(String url) {
        setSource(url);
    }

    /** Plays the data loader's copy of key when it is complete, else the URL itself. */
    public void setDirectUrlUseDataLoader(String url, String key) {
        DataLoaderCacheInfo info = cache.get(key);
        if (info != null && info.mMediaSize > 0 && info.mCacheSizeFromZero >= info.mMediaSize) {
            if (infoListener != null) {
                VideoEngineInfos infos = new VideoEngineInfos();
                infos.key = "mdlhitcachesize";
                infos.usingMDLHitCacheSize = info.mCacheSizeFromZero;
                infos.usingMDLPlayTaskKey = key;
                infoListener.onVideoEngineInfos(infos);
            }
            setSource(info.mLocalFilePath);
        } else {
            setSource(url);
        }
    }

    public void setDataSource(IMediaDataSource source) {
        mediaPlayer.reset();
        prepared = false;
        mediaPlayer.setDataSource(new MediaDataSource() {
            @Override public int readAt(long position, byte[] buffer, int offset, int size) {
                return source.readAt(position, buffer, offset, size);
            }

            @Override public long getSize() {
                return source.getSize();
            }

            @Override public void close() {
                source.close();
            }
        });
    }

    private void setSource(String url) {
        mediaPlayer.reset();
        prepared = false;
        try {
            mediaPlayer.setDataSource(url.startsWith("file://") ? url.substring("file://".length()) : url);
        } catch (IOException | RuntimeException e) {
            mainHandler.post(() -> fail(-1, String.valueOf(e.getMessage())));
        }
    }

    private void fail(int code, String description) {
        playbackState = PLAYBACK_STATE_ERROR;
        if (callback != null) callback.a(new Error(code, description));
    }

    public void prepare() {
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            // no source was set (or it failed): the error is already on its way
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void play() {
        mediaPlayer.start();
        playbackState = PLAYBACK_STATE_PLAYING;
        if (callback != null) callback.a(this, playbackState);
    }

    public void pause() {
        if (playbackState != PLAYBACK_STATE_PLAYING) return;
        mediaPlayer.pause();
        playbackState = PLAYBACK_STATE_PAUSED;
        if (callback != null) callback.a(this, playbackState);
    }

    public void stop() {
        if (prepared) mediaPlayer.stop();
        prepared = false;
        playbackState = PLAYBACK_STATE_STOPPED;
        if (callback != null) callback.a(this, playbackState);
    }

    public void release() {
        mediaPlayer.release();
        prepared = false;
        playbackState = PLAYBACK_STATE_STOPPED;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    /** Moves to ms milliseconds; the listener (may be null) is not used. */
    public void seekTo(int ms, Object listener) {
        if (prepared) mediaPlayer.seekTo(ms);
    }

    /**
     * Only the speed is carried over from params; if MediaPlayer rejects it, playback goes on
     * unchanged.
     */
    public void setPlaybackParams(y params) {
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(params.getSpeed()));
        } catch (RuntimeException e) {
            // speed changes are not supported by this MediaPlayer
        }
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPlaybackTime() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** MediaPlayer gives no frames back: the listener gets none. */
    public void snapshot(SnapshotListener listener) {
        // The real engine delivers a captured frame here instead of null.
        listener.a(null, 0, 0);
    }

    public android.graphics.Bitmap saveFrame() {
        // Always null here; the real engine returns the current video frame.
        return null;
    }

    public void forceDraw() {
    }

    // ---- data loader ----

    /** Key 0: the cache folder. */
    public static void setStringValue(int key, String value) {
        if (key == 0) cacheDir = new File(value);
    }

    /** Key 1: the cache's size limit in bytes. */
    public static void setIntValue(int key, int value) {
        if (key == 1) maxCacheSize = value;
    }

    public static void startDataLoader(Context context) {
        if (cacheDir == null) cacheDir = new File(context.getCacheDir(), "mdl");
        cacheDir.mkdirs();
        loaderRunning = true;
    }

    public static boolean dataLoaderIsRunning() {
        return loaderRunning;
    }

    public static DataLoaderCacheInfo getCacheInfo(String key) {
        return cache.get(key);
    }

    public static void clearAllCaches() {
        for (DataLoaderCacheInfo info : cache.values()) {
            new File(info.mLocalFilePath).delete();
        }
        cache.clear();
    }

    /** Fetches the item's first URL into the cache on a loader thread and reports the end. */
    public static void addTask(PreloaderURLItem item) {
        if (!loaderRunning) return;
        loader.execute(() -> {
            DataLoaderCacheInfo info = cache.computeIfAbsent(item.key, k -> {
                DataLoaderCacheInfo created = new DataLoaderCacheInfo();
                created.mLocalFilePath = new File(cacheDir, k + ".mdl").getPath();
                return created;
            });
            PreLoaderItemCallBackInfo result;
            try {
                fetch(item.urls[0], info);
                result = new PreLoaderItemCallBackInfo(PreLoaderItemCallBackInfo.KEY_IS_PRELOAD_END_SUCCEED);
                result.preloadDataInfo = info;
            } catch (IOException | RuntimeException e) {
                if (info.mCacheSizeFromZero >= info.mMediaSize) cache.remove(item.key); // leaves no entry that reads as complete
                result = new PreLoaderItemCallBackInfo(PreLoaderItemCallBackInfo.KEY_IS_PRELOAD_END_FAIL);
                result.preloadError = new Error(-1, String.valueOf(e.getMessage()));
            }
            if (item.listener != null) item.listener.preloadItemInfo(result);
        });
    }

    private static void fetch(String url, DataLoaderCacheInfo info) throws IOException {
        File file = new File(info.mLocalFilePath);
        long have = file.length();
        InputStream in;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (have > 0) connection.setRequestProperty("Range", "bytes=" + have + "-");
            int code = connection.getResponseCode();
            if (code != 200 && code != 206) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            if (code == 200) have = 0;
            long length = connection.getContentLengthLong();
            info.mMediaSize = length < 0 ? -1 : have + length;
            in = connection.getInputStream();
        } else {
            File source = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
            info.mMediaSize = source.length();
            in = new FileInputStream(source);
            in.skip(have);
        }
        if (info.mMediaSize > maxCacheSize && maxCacheSize > 0) {
            in.close();
            throw new IOException("media larger than the cache: " + info.mMediaSize);
        }
        info.mCacheSizeFromZero = have;
        try (InputStream input = in; OutputStream out = new FileOutputStream(file, have > 0)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                info.mCacheSizeFromZero += n;
            }
        }
        if (info.mMediaSize < 0) info.mMediaSize = info.mCacheSizeFromZero;
    }
}
