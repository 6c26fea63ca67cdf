/*
 * Logs at debug level the heap in use and its limit, in KB.
 */
package com.meldalia.android.utils;

import android.util.Log;

/**
 * Logs the heap in use.
 */
public class HeapLogger {

    public static void logHeap() {
        Runtime runtime = Runtime.getRuntime();
        // Used means total minus free memory.
        Log.d("HeapLogger", "heap used " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB of " + runtime.maxMemory() / 1024 + " KB");
    }
}
