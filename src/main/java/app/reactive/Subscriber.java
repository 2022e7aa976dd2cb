/*
 * Callbacks a source invokes with its subscription, items, errors and completion.
 */
package app.reactive;

public interface Subscriber {
    void onError(Throwable throwable);
    void onComplete();
    void onNext(Object object);
    void onSubscribe(Subscription subscription);
}
