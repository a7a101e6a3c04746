package com.eltelor.common.util;

/**
 * Hides what is typed on the console until stop is set: it keeps overwriting the input line.
 * Does nothing when there is no console.
 */
public class PasswordMaskThread extends Thread {
    public volatile boolean stop = false;

    public PasswordMaskThread() {
        setDaemon(true);
    }

    public void run() {
        if (System.console() == null) {
            return;
        }
        while (!stop) {
            System.out.print("\010 ");
            System.out.flush();
            try {
                Thread.sleep(1);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }
}
