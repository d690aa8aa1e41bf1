// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): see hubs/HubConnection.java for the wire protocol.
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}
