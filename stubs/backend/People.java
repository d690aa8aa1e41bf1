// Part of the backend stand-in (see Server): doctors, patients, contact requests and the relations they make.
package backend;

public class People {
    static void register(Server s) {
    }
}
