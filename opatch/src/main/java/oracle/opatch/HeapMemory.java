/*
 * Reports JVM heap figures in whole megabytes, taken from Runtime and truncated by integer
 * division, and writes them only to the log.
 */
package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Heap figures of the running tool, for the log.
 */
public class HeapMemory
{
    private static final long MB = 1024L * 1024L;

    /**
     * The heap in use, in MB.
     */
    public static long getHeapUsedMB()
    {
        Runtime rt = Runtime.getRuntime();
        // Integer division drops the fraction, e.g. total 512 MB minus free 200.5 MB is 311.5 MB
        // and is reported as 311.
        return (rt.totalMemory() - rt.freeMemory()) / MB;
    }

    public static void logMemoryInfo()
    {
        // Used, free and total are read at separate moments, so the logged figures need not add up
        // exactly; maximum is the limit the heap may grow to.
        Runtime rt = Runtime.getRuntime();
        StringBuffer buff = new StringBuffer("[OPSR-MEMORY] Heap memory: used ");
        buff.append(getHeapUsedMB());
        buff.append(" MB, free ");
        buff.append(rt.freeMemory() / MB);
        buff.append(" MB, total ");
        buff.append(rt.totalMemory() / MB);
        buff.append(" MB, maximum ");
        buff.append(rt.maxMemory() / MB);
        buff.append(" MB");
        OLogger.printlnOnLog(buff.toString());
    }
}
