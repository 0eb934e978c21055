package stubserver;

import java.util.Map;

/** The stub server's trcds of one area (see StubServer). */
public class WalletService {

    private final StubServer server;

    WalletService(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Trcd> routes) {
    }
}
