/*
 * Logs every uncaught exception through log4j with the thread name, then hands it to the
 * previously installed handler, so the normal crash behaviour still runs.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import android.content.Context;

import org.apache.log4j.Logger;

/**
 * 崩溃日志收集：记下未捕获的异常，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOGGER = Logger.getLogger(CrashHandler.class);

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        // The previous handler is captured before replacing it. If it is already a CrashHandler,
        // installation is skipped, so crashes are not logged twice.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(defaultHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LOGGER.error("crash in " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
