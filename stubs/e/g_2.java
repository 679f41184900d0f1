// Stand-in for RxJava 1's rx.Observable under its shrunk name; each call hands on to rx.Observable.
package e;

import e.d.p;

public class g_2<T> {
    /** Stand-in for rx.Observable.OnSubscribe. */
    public interface a_2<T> {
        void call(n<? super T> subscriber);
    }

    private final rx.Observable<T> observable;

    private g_2(rx.Observable<T> observable) {
        this.observable = observable;
    }

    public static <T> g_2<T> a(final a_2<T> onSubscribe) {
        return new g_2<>(rx.Observable.create(new rx.Observable.OnSubscribe<T>() {
            @Override
            public void call(final rx.Subscriber<? super T> subscriber) {
                onSubscribe.call(new n<T>(subscriber) {
                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(T t) {
                        subscriber.onNext(t);
                    }
                });
            }
        }));
    }

    public <R> g_2<R> n(final p<? super T, g_2<R>> func) {
        return new g_2<>(observable.flatMap(new rx.functions.Func1<T, rx.Observable<R>>() {
            @Override
            public rx.Observable<R> call(T t) {
                return func.call(t).observable;
            }
        }));
    }

    public g_2<T> l(p<? super T, Boolean> predicate) {
        return new g_2<>(observable.filter(predicate));
    }

    public <R> g_2<R> r(p<? super T, ? extends R> func) {
        return new g_2<>(observable.map(func));
    }

    /**
     * Unlike rx.Observable.subscribe, which returns the Subscription, this drops it, so the caller
     * can unsubscribe only through the subscriber itself.
     */
    public void b(n<? super T> subscriber) {
        observable.subscribe(subscriber);
    }
}
