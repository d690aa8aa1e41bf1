// Part of the backend stand-in (see Server): chat threads and messages (REST session/thread and the hub's message methods).
package backend;

public class Chat {
    static void register(Server s) {
    }
}
