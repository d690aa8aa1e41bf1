// Part of the backend stand-in (see Server): the hub's video-call signalling.
package backend;

public class Calls {
    static void register(Server s) {
    }
}
