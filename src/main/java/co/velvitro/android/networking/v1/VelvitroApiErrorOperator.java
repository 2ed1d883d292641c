/*
 * Lifted onto an Observable, this operator wraps each downstream subscriber. Completion and
 * upstream errors are forwarded unchanged, so only onNext decides between passing a value and
 * raising an error.
 */
package co.velvitro.android.networking.v1;

import co.velvitro.android.networking.ResponseException;
import co.velvitro.android.networking.v1.result.APIResult;

import rx.Observable;
import rx.Subscriber;

/**
 * Passes successful results on and turns a rejected one into a ResponseException with the
 * server's message, for LiftedVelvitroApiObserver to show.
 */
public class VelvitroApiErrorOperator<T extends APIResult> implements Observable.Operator<T, T> {

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> child) {
        // Passing child to the super constructor shares its subscription, so unsubscribing
        // downstream also unsubscribes this wrapper.
        return new Subscriber<T>(child) {
            @Override
            public void onCompleted() {
                child.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                child.onError(e);
            }

            @Override
            public void onNext(T result) {
                if (result.isSuccess()) {
                    child.onNext(result);
                } else {
                    // A rejected result is never delivered as a value; the child gets only the
                    // error.
                    child.onError(new ResponseException(result.getMessage()));
                }
            }
        };
    }
}
