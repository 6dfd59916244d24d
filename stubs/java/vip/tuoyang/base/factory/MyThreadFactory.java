// Stand-in for the maker's base library vip.tuoyang.base: only the members this library calls.
package vip.tuoyang.base.factory;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each new thread prefix-N, counting from 1, with the given daemon flag and priority.
 */
public class MyThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();
    private final String namePrefix;
    private final boolean daemon;
    private final int priority;

    public MyThreadFactory(String namePrefix, boolean daemon, int priority) {
        this.namePrefix = namePrefix;
        this.daemon = daemon;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, namePrefix + "-" + count.incrementAndGet());
        thread.setDaemon(daemon);
        thread.setPriority(priority);
        return thread;
    }
}
