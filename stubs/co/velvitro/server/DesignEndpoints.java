/*
 * Part of the API replacement (see VelvitroApiServer): the sending designs, their details and original images endpoints.
 */
package co.velvitro.server;

final class DesignEndpoints {
    private DesignEndpoints() {
    }

    static void register(VelvitroApiServer server) {
    }
}
