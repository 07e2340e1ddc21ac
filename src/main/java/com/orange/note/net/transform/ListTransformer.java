package com.orange.note.net.transform;

import com.orange.note.net.response.NetListResponse;

import j.a.b0;
import j.a.g0;
import j.a.h0;

public class ListTransformer<T extends NetListResponse<R>, R> implements q.g_2.c_2<T, R>, h0<T, R> {
    @Override
    public g0<R> a(b0<T> upstream) {
        // The checker must come before the extractor so failed responses never reach content.list.
        // There is no ErrorMapper step, so subscribers get errors unconverted.
        return upstream.s0(new SchedulerTransformer<T>()) // 包含切换线程的功能
                .s0(new ListResponseChecker<T>()) // 用于接口检查
                .s0(new ListContentExtractor<T, R>()) // 用于提取接口数据
                .W1(new ErrorConsumer()); // 用于上报错误
    }

    @Override
    public q.g_2<R> h(q.g_2<T> source) {
        return source.V3().r0(new SchedulerTransformer<T>()) // 线程切换
                .r0(new ListResponseChecker<T>()) // 接口检查
                .r0(new ListContentExtractor<T, R>()) // 数据提取
                .P1(new ErrorConsumer()); // 错误上报
    }
}
