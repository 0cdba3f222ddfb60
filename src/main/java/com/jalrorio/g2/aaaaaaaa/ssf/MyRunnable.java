package com.jalrorio.g2.aaaaaaaa.ssf;

/**
 * Lets a Java thread enter native code by calling ThreadEntry with the value given at
 * construction.
 */
public class MyRunnable implements Runnable {
    private long mArg = 0;

    public MyRunnable(long arg) {
        mArg = arg;
    }

    @Override
    public void run() {
        ThreadEntry(mArg);
    }

    public native void ThreadEntry(long arg);

    static {
        System.loadLibrary("native-lib");
    }
}
