package com.bytedance.ttgame.encoder.common;

/**
 * 编码回调函数
 *
 * @param <R> {@link #onComplete(boolean, Object)} 需要的返回结果泛型，不同类型的编码器可能有不同。
 */
public interface EncoderCallback<R> {
    /**
     * 音频输出结束的回调. <br/>
     * 不论如何，这个回调只会执行一次.
     *
     * @param success 任务执行结果，true: 成功
     * @param result 任务执行后返回的数据
     */
    void onComplete(boolean success, R result);

    /**
     * 任务执行出现异常，之后会执行 {@link #onComplete(boolean, Object)}
     *
     * @param error 错误码
     * @param msg 错误信息
     */
    void onError(int error, String msg);

    /**
     * 警告回调，此时音频任务应该还在继续，
     * 如果需要停止音频任务，需要外部调用 {@link Encoder#stop(boolean)} 方法。
     *
     * @param warning 警告码
     * @param msg 警告信息
     */
    void onWarning(int warning, String msg);
}
