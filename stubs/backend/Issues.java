// Part of the backend stand-in (see Server): issues (infections) with their photos, and doctors' certifications.
package backend;

public class Issues {
    static void register(Server s) {
    }
}
