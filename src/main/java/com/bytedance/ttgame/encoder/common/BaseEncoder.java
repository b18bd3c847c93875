package com.bytedance.ttgame.encoder.common;

import com.bytedance.gamerecord.ulien.utils.Logger;
import com.bytedance.ttgame.audio.AudioEncoder;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * 基础编码器，提供异步编码能力。
 * 此类会在编码时会另开一个线程，即当前线程只需将待编码帧丢来即可。
 *
 * 此类提供 5 个生命周期函数，按照执行顺序为：<br/>
 * 0. {@link #prepare} - 由用户线程调用；<br/>
 * 1. {@link #onPrepare} - 对应用户线程中的 0 段；<br/>
 * 2. {@link #onEncode} - 对应用户线程中的 {@link #encode(AudioBuffer)} 入参，由后台线程来调用；<br/>
 * 3. {@link #stop} - 由用户线程调用；<br/>
 * 4. {@link #onStop} - 对应用户线程中的 3 段，由后台线程来调用；<br/>
 * 上述函数，相关流程如下：<br/>
 * <pre>
 *                                          < -- 音频数据流 -- |
 *                                        -- 另一个线程 ----------------------------------------------|
 *                  < ---------- 当前线程 ------------ >    |
 * --- 时间线 --- |: prepare --> onPrepare --> onEncode --> stop --> onStop
 *     --1-- |: prepare --> onPrepare -->  stop   ---------------> onStop
 *     --2-- |: (流程不完整)  prepare  --------> stop ---------->  (流程不完整)
 *     --3-- |: (流程不完整) onPrepare --> stop ----------------->  onStop
 * </pre>
 * 需要先调用 {@link #prepare()} 再调用 {@link #stop(boolean)}，否则不会执行 {@link #onStop()} 方法。<br/>
 *
 *
 * @param <Result> stop 之后的数据返回载体
 *
 * @see #setCallback(EncoderCallback)
 */
public abstract class BaseEncoder<Result> implements AudioEncoder, Encoder<Result> {
    private static final String TAG = "BaseEncoder";
    /**
     * 仅提供给开发者使用，保留用作 {@link Handler#handleMessage(Message)}
     *
     * @see #onMessage(Message)
     */
    protected static final int MSG_PREPARE = 1;
    /**
     * Values 1 to 3 are taken by EncoderHandler. Messages meant for onMessage need other values.
     */
    protected static final int MSG_STOP = 2;
    /** 仅提供给开发者使用，保留用作 {@link Handler#handleMessage(Message)} */
    protected static final int MSG_ENCODE = 3;
    protected boolean enabled = false;
    protected EncoderCallback<Result> callback;
    protected HandlerThread handlerThread;
    protected Handler handler;
    protected AudioEncoderConfig config;
    protected Result result;

    /** Frames handed to the encoder thread that it has not taken yet. */
    private final Set<AudioBuffer> pendingFrames =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<AudioBuffer, Boolean>()));

    /**
     * Volatile because it is written on the encoder thread by the uncaught-exception handler and
     * read on caller threads.
     */
    @SuppressWarnings("WeakerAccess")
    protected volatile EncoderState state = EncoderState.STOPPED;

    /** Moves the state only from the expected one, so an ERROR set by the encoder thread stays. */
    @SuppressWarnings("rawtypes")
    protected static final AtomicReferenceFieldUpdater<BaseEncoder, EncoderState> STATE =
            AtomicReferenceFieldUpdater.newUpdater(BaseEncoder.class, EncoderState.class, "state");

    /* --------------------- 状态 --------------------------------------------------- */

    public enum EncoderState {
        /** 发生了错误 */
        ERROR,
        /** 停止 */
        STOPPED,
        /** 已经初始化完毕，可以开始编码 */
        PREPARE,
        /** 正在编码中 */
        ENCODING,
        /** 正在停止编码 */
        STOPPING
    }

    public void setCallback(EncoderCallback<Result> callback) {
        // An already wrapped callback is not wrapped again. A null callback is still wrapped, and
        // the wrapper then forwards nothing.
        if (callback instanceof MainThreadCallback) {
            this.callback = callback;
        } else {
            this.callback = new MainThreadCallback<>(this, callback);
    }
    }

    public EncoderCallback<Result> getCallback() {
        return callback;
    }

    @SuppressWarnings("unused")
    public AudioEncoderConfig getConfig() {
        return config;
    }

    /**
     * 是否已经完成如下初始化检查：
     * <ol>
     * <li>创建 HandlerThread 成功</li>
     * <li>{@link #onPrepare()} 已调用完毕</li>
     * </ol>
     *
     * @return true: 已经完成了初始化
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isPrepared() {
        // Depends on enum declaration order: PREPARE, ENCODING and STOPPING count as prepared,
        // while ERROR and STOPPED do not. Reordering the enum changes the result.
        return state.compareTo(EncoderState.PREPARE) >= 0;
    }

    /**
     * 是否处于编码中，真正可以处理 {@link #encode(AudioBuffer)} 方法的状态
     *
     * @return true: 正在编码
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isEncoding() {
        // STOPPING also counts as encoding, because it follows ENCODING in declaration order.
        return state.compareTo(EncoderState.ENCODING) >= 0;
    }

    /**
     * 准备，如果有编码格式的协商，可以在此方法中进行。
     * 对应 {@link #onPrepare()}。<br/>
     * 本方法内调用的耗时操作会阻塞用户线程。
     */
    public synchronized void prepare() {
        // Repeat calls return early. Only from STOPPED or ERROR is a new HandlerThread created.
        if (this.state.compareTo(EncoderState.PREPARE) >= 0) {
            return;
        }
        Logger.debug(TAG, "prepare() called with: config = [" + config + "]");
        handlerThread = new HandlerThread(getClass().getSimpleName() + "-HandlerThread");
        // An exception on the encoder thread ends that thread. It sets ERROR and reports through
        // the callback, which also triggers a single onComplete(false).
        handlerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                Logger.errorTaggedWithThrowable(TAG, t.getName() + " mEncoderThread error: ", e);

                state = EncoderState.ERROR;
                notifyError(AudioEncoderErrorCode.ERROR_THREAD_UNCAUGHT, e.getMessage());
            }
        });
        // The thread must be started before getLooper(), which waits until the looper exists.
        handlerThread.start();
        handler = new EncoderHandler(handlerThread.getLooper());
        // MSG_PREPARE is queued first, so onPrepare runs before any frame sent after this returns.
        // The state becomes PREPARE before onPrepare can run, so an ERROR it sets is kept.
        state = EncoderState.PREPARE;
        handler.sendEmptyMessage(MSG_PREPARE);
    }

    /**
     * 结束编码。
     *
     * @param immediately {@code true} 忽略 queue 中的其它帧，只处理当前正在处理的帧
     * @see #stop(boolean)
     * @see #onStop()
     */
    @Override
    public final synchronized void stop(boolean immediately) {
        Logger.debug(TAG, "stop() called, immediately: " + immediately + ", state=" + state);
        // Only PREPARE or ENCODING lead to onStop. From any other state the call does nothing, so
        // onStop runs at most once per prepare.
        if (STATE.compareAndSet(this, EncoderState.PREPARE, EncoderState.STOPPING) ||
            STATE.compareAndSet(this, EncoderState.ENCODING, EncoderState.STOPPING)) {
        if (handler != null) {
            if (immediately) {
                // This drops every queued message, including pending frames and an onPrepare that
                // has not run yet. The dropped frames go back to the pool.
                handler.removeCallbacksAndMessages(null);
                synchronized (pendingFrames) {
                    for (AudioBuffer frame : pendingFrames) {
                        AudioBuffer.release(frame);
                    }
                    pendingFrames.clear();
                }
            }
            // MSG_STOP goes to the end of the queue, so without immediately, frames already queued
            // are encoded first.
            handler.sendMessage(handler.obtainMessage(MSG_STOP));
        }
    }
    }

    protected void notifyComplete(boolean success, Result result) {
        // The field is read once, so a concurrent setCallback cannot change it between the null
        // check and the call.
        EncoderCallback<Result> callback = this.callback;
        if (null != callback) {
            callback.onComplete(success, result);
        }
    }

    protected void notifyError(int errCode, String errInfo) {
        EncoderCallback<Result> callback = this.callback;
        if (null != callback) {
            callback.onError(errCode, errInfo);
        }
    }

    protected void notifyWarning(int warnCode, String warnInfo) {
        EncoderCallback<Result> callback = this.callback;
        if (null != callback) {
            callback.onWarning(warnCode, warnInfo);
        }
    }

    /**
     * @param buffer 需要编码的音频
     */
    public final void encode(AudioBuffer buffer) {
        // Frames sent while STOPPING still pass this check and are queued behind MSG_STOP, where
        // they are released without being encoded.
        if (state.compareTo(EncoderState.PREPARE) >= 0) {
            // The buffer now belongs to the encoder thread, and the caller must not touch it
            // afterwards. handler is non-null here because prepare sets it before the state.
            pendingFrames.add(buffer);
            handler.obtainMessage(MSG_ENCODE, buffer).sendToTarget();
        } else {
            // A dropped frame goes straight back to the pool.
            AudioBuffer.release(buffer);
            Logger.debug(TAG, "encode: drop audio, not call prepare or has been stop");
        }
    }



    /**
     * 子类重载此方法，做初始化的操作，执行于后台线程。<br/>
     * 异常应该在方法内自行捕获处理，并做需要做的操作并修改状态给用户线程感知到。
     * 建议调用 {@link #notifyError(int, String)} 来向用户线程发送异常。
     *
     * @see #prepare()
     * @see #notifyError(int, String)
     */
    protected abstract void onPrepare() ;

    /**
     * 开启后台编码线程后的消息处理方法，
     * 如果你没有用到 {@link android.os.Handler} 的消息机制，你可以不定义此方法。
     *
     * @see #onPrepare()
     * @see #onEncode(AudioBuffer)
     * @see #onStop()
     */
    protected void onMessage(Message msg) {
        /* no-op */
    }

    /**
     * 编码，该方法在非用户线程中被调用，不需要上锁也不需要线程安全。
     * 异常请自行处理捕获或抛出，抛出后请转至 ERROR 状态。
     *
     * @param buffer 待编码的 buffer
     * @see #encode(AudioBuffer)
     * @see #onStop()
     */
    protected abstract void onEncode(AudioBuffer buffer) ;

    /**
     * 负责处理优雅地结束编码事宜，如：<ol>
     * <li>还未被处理的缓存数据</li>
     * <li>上层音频渲染的末尾截断</li>
     * <li>编码格式完整性补齐</li>
     * <li>音频轨道的文件关闭</li>
     * </ol>
     * 该方法相当于 {@link #onPrepare()} 的逆过程，执行于后台线程。
     * 请自行捕获并处理中间的异常。
     *
     * @see #stop(boolean)
     * @see #onPrepare()
     */
    protected abstract void onStop() ;

    /* --------------------- 其余 --------------------------------------------------- */

    protected class EncoderHandler extends Handler {
        private boolean stopped;

        public EncoderHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("IncompleteSwitch")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PREPARE:
                    onPrepare();
                    break;

                case MSG_STOP:
                    stopped = true;
                    onStop();
                    break;

                case MSG_ENCODE:
                    AudioBuffer frame = (AudioBuffer) msg.obj;
                    if (pendingFrames.remove(frame)) {
                        if (stopped) {
                            AudioBuffer.release(frame);
                        } else {
                            onEncode(frame);
                        }
                    }
                    break;

                default:
                    onMessage(msg);
            }
        }
    }

	/**
	 * 保证 {@link EncoderCallback} 一定能被主线程回调的包装类，降低第三方回调所需的代码量。
	 *
	 * <p>
	 * 1. 若 {@link #onComplete(boolean, Object)} 重复回调，第三方在外部无法做防御性设计；<br/>
	 * 2. 若 {@link #onComplete(boolean, Object)} 没有回调，第三方无感且无法写出健壮业务逻辑；<br/>
	 * 3. 若 {@link #onComplete(boolean, Object)} 没有在主线程回调且第三方不知晓而处理 view，可能会 crash；<br/>
	 * </p>
	 *
	 * @see #onComplete(boolean, Object)
	 */
	protected static class MainThreadCallback<Result> implements EncoderCallback<Result> {
		private final Handler mainHandler;
		private final WeakReference<BaseEncoder<Result>> encoderRef;
		private final EncoderCallback<Result> delegate;
		/**
		 * Only the first onComplete gets through. Later ones, including those triggered by
		 * onError, are dropped.
		 */
		private final AtomicBoolean notified = new AtomicBoolean(false);

		public MainThreadCallback(BaseEncoder<Result> encoder, EncoderCallback<Result> delegate) {
			this.delegate = delegate;
			encoderRef = new WeakReference<>(encoder);
			// Anything posted here runs on the main thread.
			mainHandler = new Handler(Looper.getMainLooper());
		}

		@Override
		public void onComplete(final boolean success, final Result result) {
			// The flag is set even when delegate is null, so completion is still consumed.
			if (notified.compareAndSet(false, true) && delegate != null) {
				// On the main thread the delegate is called at once. Otherwise the call is posted
				// and runs later.
				if (isMainThread()) {
					delegate.onComplete(success, result);
				} else {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							delegate.onComplete(success, result);
						}
					});
				}
			}
		}

		@Override
		public void onError(final int errorCode, final String errorInfo) {
			if (delegate != null) {
				if (isMainThread()) {
					delegate.onError(errorCode, errorInfo);
				} else {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							delegate.onError(errorCode, errorInfo);
						}
					});
				}
			}
			// The encoder is held weakly so the callback does not keep it alive. If it has been
			// collected, the result is null.
			BaseEncoder<Result> encoder = encoderRef.get();
			// Every error is followed by onComplete(false). When both are posted from the same
			// thread, the delegate sees onError first.
			onComplete(false, encoder == null ? null : encoder.result);
		}

		@Override
		public void onWarning(final int warnCode, final String warnInfo) {
			if (delegate != null) {
				if (isMainThread()) {
					delegate.onWarning(warnCode, warnInfo);
				} else {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							delegate.onWarning(warnCode, warnInfo);
						}
					});
				}
			}
		}

		/**
		 * 判断是否为主线程.
		 * 可通过重载此方法，改变判断逻辑.
		 *
		 * @return True: 属于主线程
		 */
		boolean isMainThread() {
			return Thread.currentThread().equals(Looper.getMainLooper().getThread());
		}
	}
}
