// Part of the backend stand-in (see Server): medical notes, the auto-responder and mail.
package backend;

public class Notes {
    static void register(Server s) {
    }
}
