// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): see hubs/HubConnection.java for the wire protocol.
// The stand-in has one transport (HTTP long polling, done by HubConnection); this class only marks the choice.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport {
    public ServerSentEventsTransport(Logger logger) {
    }
}
