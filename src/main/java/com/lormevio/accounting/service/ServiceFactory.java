/*
 * Holds one instance each of the user, sync and user-extra services in an eagerly built singleton.
 * It also gives services in this package observe, which wraps a blocking call into an RxJava
 * Observable.
 */
package com.lormevio.accounting.service;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;

public class ServiceFactory {
    private static final ServiceFactory instance = new ServiceFactory();

    private final UserService userService = new UserService();
    private final SyncService syncService = new SyncService();
    private final UserExtraService userExtraService = new UserExtraService();

    public static ServiceFactory getInstance() {
        return instance;
    }

    public UserService getUserService() {
        return userService;
    }

    public SyncService getSyncService() {
        return syncService;
    }

    public UserExtraService getUserExtraService() {
        return userExtraService;
    }

    /**
     * An observable that runs the work when subscribed, on the subscribing thread, and reports a
     * failure through onError.
     */
    static <T> Observable<T> observe(final Callable<T> work) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    // Emits exactly one value and then completes; an exception from work.call()
                    // skips both and reaches onError instead. Nothing here schedules a thread, so
                    // subscribers pick one with subscribeOn.
                    subscriber.onNext(work.call());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
