// Stand-in for the host application's long-running process type, which can't be had here.
package com.belteza.api.ui.helpers;

public abstract class LongRunningProcess implements Runnable {

    protected boolean abort;

    public void setAbort(boolean abort) {
        this.abort = abort;
    }
}
