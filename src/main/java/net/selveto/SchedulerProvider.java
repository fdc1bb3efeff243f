/*
 * Abstraction over two RxJava schedulers, one for main-thread results and one for background work.
 */
package net.selveto;

import io.reactivex.Scheduler;

public interface SchedulerProvider {

    Scheduler getMainScheduler();

    Scheduler getBackgroundScheduler();
}
