/*
 * Declares a source that accepts a subscriber through one subscribe call.
 */
package app.reactive;

public interface Publisher {
    void subscribe(Subscriber subscriber);
}
