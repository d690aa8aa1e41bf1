// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): see hubs/HubConnection.java for the wire protocol.
package microsoft.aspnet.signalr.client;

public interface Action<E> {
    void run(E obj) throws Exception;
}
