// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): see HubConnection.java for the wire protocol.
// invoke sends the method name and the arguments (Gson) through the connection. Each server event is handed to
// every subscription whose name equals the event name (compared lower-case) and whose argument count matches;
// each JSON argument is converted with Gson to the parameter type. Subscriptions added after start() count too.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private final HubConnection connection;
    private final Gson gson = new Gson();
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    HubProxy(HubConnection connection) {
        this.connection = connection;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.invoke(method, args);
    }

    // Every public method of the handler (not those of Object) becomes a subscription under its name.
    public void subscribe(Object handler) {
        for (Method m : handler.getClass().getMethods()) {
            if (m.getDeclaringClass() == Object.class) continue;
            m.setAccessible(true);
            subscriptions.add(new Subscription(m.getName(), handler, m, m.getGenericParameterTypes()));
        }
    }

    public <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> parameterClass) {
        try {
            Method run = SubscriptionHandler1.class.getMethod("run", Object.class);
            subscriptions.add(new Subscription(eventName, handler, run, new Type[]{parameterClass}));
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    void dispatch(String eventName, JsonArray args) {
        String name = eventName.toLowerCase(Locale.ROOT);
        for (Subscription s : subscriptions) {
            if (!s.name.equals(name) || s.types.length != args.size()) continue;
            try {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = gson.fromJson(args.get(i), s.types[i]);
                }
                s.method.invoke(s.target, values);
            } catch (Exception e) {
                connection.log("handler " + eventName + " failed: " + e, LogLevel.Critical);
            }
        }
    }

    private static class Subscription {
        final String name;
        final Object target;
        final Method method;
        final Type[] types;

        Subscription(String name, Object target, Method method, Type[] types) {
            this.name = name.toLowerCase(Locale.ROOT);
            this.target = target;
            this.method = method;
            this.types = types;
        }
    }
}
