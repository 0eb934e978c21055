package stubserver;

import java.util.Map;

/** The stub server's trcds of one area (see StubServer). */
public class CardService {

    private final StubServer server;

    CardService(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Trcd> routes) {
    }
}
