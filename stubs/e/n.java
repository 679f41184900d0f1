// Stand-in for RxJava 1's rx.Subscriber under its shrunk name.
package e;

public abstract class n<T> extends rx.Subscriber<T> {
    public n() {
    }

    n(rx.Subscriber<?> subscriber) {
        super(subscriber);
    }
}
