package com.dordario.call.scheme;

import android.content.Context;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * 来电接听方案
 */
public interface CallScheme {

    /**
     * 接听电话
     *
     * @param context
     * @throws IOException               Runtime等IO异常
     * @throws ClassNotFoundException    反射找不到相关类
     * @throws IllegalAccessException    拒绝执行函数
     * @throws NoSuchMethodException     找不到反射函数
     * @throws InvocationTargetException 反射函数执行异常
     */
    void accept(final Context context) throws IOException, ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException;

}
