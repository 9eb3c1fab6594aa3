// Part of the backend replacement (stubs/server): not the app's own code.
package him.hbqianze.school.server;

import java.util.Map;

/** Skeleton area: its routes are filled in by the helper that owns this file. */
public class HomeApi {

    private final Store store;

    public HomeApi(Store store) {
        this.store = store;
    }

    public void register(Map<String, Handler> routes) {
    }
}
