// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): see hubs/HubConnection.java for the wire protocol.
// prepareRequest is called before every HTTP request the connection sends; the headers added are sent.
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.Request;

public interface Credentials {
    void prepareRequest(Request request);
}
