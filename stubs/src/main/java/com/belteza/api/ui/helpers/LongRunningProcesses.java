// Stand-in for the host application's long-running process list, which can't be had here.
package com.belteza.api.ui.helpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LongRunningProcesses {

    private static final List<LongRunningProcess> processes = new CopyOnWriteArrayList<>();

    /**
     * Lists the process and runs it on its own thread.
     */
    public static void submitLongRunningProcess(LongRunningProcess process) {
        processes.add(process);
        new Thread(process).start();
    }

    public static void removeLongRunningProcess(LongRunningProcess process) {
        processes.remove(process);
    }

    public static boolean contains(LongRunningProcess process) {
        return processes.contains(process);
    }

    /**
     * What the Abort button does.
     */
    static void abortAll() {
        for (LongRunningProcess process : processes) {
            process.setAbort(true);
        }
    }
}
