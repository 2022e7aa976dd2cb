/*
 * Handle a subscriber uses to cancel or to request a long count.
 */
package app.reactive;

public interface Subscription {
    void cancel();
    void request(long l);
}
