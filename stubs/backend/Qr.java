// Part of the backend stand-in (see Server): desktop-web sign-in by QR code, and the doctor's analytics.
package backend;

public class Qr {
    static void register(Server s) {
    }
}
