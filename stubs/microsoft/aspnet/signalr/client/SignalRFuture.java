// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): see hubs/HubConnection.java for the wire protocol.
// A result that arrives later: done callbacks get the result, onError callbacks get the failure. Callbacks added
// after completion run at once. The stand-in never cancels a future, so onCancelled callbacks never run.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public class SignalRFuture<V> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private final List<Action<V>> doneActions = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();
    private boolean finished;
    private V result;
    private Throwable error;

    public void setResult(V value) {
        List<Action<V>> actions;
        synchronized (this) {
            if (finished) return;
            finished = true;
            result = value;
            actions = new ArrayList<>(doneActions);
        }
        latch.countDown();
        for (Action<V> action : actions) runDone(action);
    }

    public void triggerError(Throwable t) {
        List<ErrorCallback> callbacks;
        synchronized (this) {
            if (finished) return;
            finished = true;
            error = t;
            callbacks = new ArrayList<>(errorCallbacks);
        }
        latch.countDown();
        for (ErrorCallback callback : callbacks) callback.onError(t);
    }

    public SignalRFuture<V> done(Action<V> action) {
        synchronized (this) {
            if (!finished) {
                doneActions.add(action);
                return this;
            }
        }
        if (error == null) runDone(action);
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback callback) {
        synchronized (this) {
            if (!finished) {
                errorCallbacks.add(callback);
                return this;
            }
        }
        if (error != null) callback.onError(error);
        return this;
    }

    public SignalRFuture<V> onCancelled(Runnable runnable) {
        return this;
    }

    public V get() throws InterruptedException, ExecutionException {
        latch.await();
        if (error != null) throw new ExecutionException(error);
        return result;
    }

    private void runDone(Action<V> action) {
        try {
            action.run(result);
        } catch (Exception e) {
            List<ErrorCallback> callbacks;
            synchronized (this) {
                callbacks = new ArrayList<>(errorCallbacks);
            }
            for (ErrorCallback callback : callbacks) callback.onError(e);
        }
    }
}
