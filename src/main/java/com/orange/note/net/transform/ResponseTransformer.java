package com.orange.note.net.transform;

import com.orange.note.net.response.NetResponse;

import j.a.b0;
import j.a.g0;
import j.a.h0;

/**
 * 网络结果解析，包含检测，解析，上报错误以及错误转换功能
 */
public class ResponseTransformer<T extends NetResponse<R>, R> implements q.g_2.c_2<T, R>, h0<T, R> {
    @Override
    public g0<R> a(b0<T> upstream) {
        // Errors are reported before they are converted, so the handler's onError sees the
        // original error while subscribers get the converted one.
        return upstream.s0(new SchedulerTransformer<T>()) // 包含切换线程的功能
                .s0(new ResponseChecker<T>()) // 用于接口检查
                .s0(new ResponseContentExtractor<T, R>()) // 用于提取接口数据
                .W1(new ErrorConsumer()) // 用于上报错误
                .g4(new ErrorMapper<R>()); // 用于转换错误
    }

    @Override
    public q.g_2<R> h(q.g_2<T> source) {
        return source.V3().r0(new SchedulerTransformer<T>()) // 线程切换
                .r0(new ResponseChecker<T>()) // 接口检查
                .r0(new ResponseContentExtractor<T, R>()) // 数据提取
                .P1(new ErrorConsumer()) // 错误上报
                .Z3(new ErrorMapper<R>()); // 错误转换
    }
}
