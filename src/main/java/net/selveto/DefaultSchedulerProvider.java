package net.selveto;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Main work runs on the Android main thread through AndroidSchedulers; the background scheduler is
 * Schedulers.io().
 */
public class DefaultSchedulerProvider implements SchedulerProvider {

    @Override
    public Scheduler getMainScheduler() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler getBackgroundScheduler() {
        return Schedulers.io();
    }
}
