/*
 * Part of the API replacement (see VelvitroApiServer): the tee detail, likes, follows, user lists and the locker endpoints.
 */
package co.velvitro.server;

final class BrowseEndpoints {
    private BrowseEndpoints() {
    }

    static void register(VelvitroApiServer server) {
    }
}
