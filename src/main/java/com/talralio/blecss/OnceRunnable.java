/*
 * Runs a given task at most once per instance, even under concurrent calls.
 */
package com.talralio.blecss;

import java.util.concurrent.atomic.AtomicBoolean;

class OnceRunnable{
    private AtomicBoolean done = new AtomicBoolean();

    void run(Runnable r) {

        if (done.get()) return;

        if(done.compareAndSet(false, true)) {
            r.run();
        }
    }

}
