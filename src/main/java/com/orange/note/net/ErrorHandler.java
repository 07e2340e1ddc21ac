package com.orange.note.net;

/**
 * 错误处理
 */
public interface ErrorHandler {

    /**
     * 上报错误，可用于记录错误，上报错误或者直接提示错误
     *
     * @param e 错误
     */
    void onError(Throwable e);

    /**
     * 转换错误，可将底层异常转换为应用错误
     *
     * @param e 底层错误
     * @return 应用错误
     */
    Throwable convertError(Throwable e);
}
