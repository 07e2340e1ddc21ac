package observer;

import rx.Subscriber;

/**
 * A subscriber whose callers write the completion callback as {@code onComplete}.
 */
public abstract class DataObserver<T> extends Subscriber<T> {

    public abstract void onComplete();

    @Override
    public void onCompleted() {
        onComplete();
    }
}
