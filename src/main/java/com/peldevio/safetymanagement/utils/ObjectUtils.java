/*
 * Rebuilds a BaseResult with a different result type while keeping its code, message and count.
 */
package com.peldevio.safetymanagement.utils;

import com.peldevio.safetymanagement.model.BaseResult;

import io.reactivex.functions.Function;

/**
 * 对象转换
 */
public class ObjectUtils {

    /**
     * 复制 code、message、count，并用 converter 转换 result
     */
    public static <S, T> BaseResult<T> convertResult(BaseResult<S> source, Function<S, T> converter)
            throws Exception {
        BaseResult<T> target = new BaseResult<>();
        target.setCode(source.getCode());
        target.setMessage(source.getMessage());
        target.setCount(source.getCount());
        // converter is called even when the result is null, so it must handle null. Any exception
        // it throws propagates to the caller.
        target.setResult(converter.apply(source.getResult()));
        return target;
    }
}
