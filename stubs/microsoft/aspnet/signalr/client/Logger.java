// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): see hubs/HubConnection.java for the wire protocol.
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
