// Stand-in for RxJava 1's rx.functions.Func1 under its shrunk name.
package e.d;

public interface p<T, R> extends rx.functions.Func1<T, R> {
}
