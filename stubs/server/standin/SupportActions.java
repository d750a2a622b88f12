/*
 * Part of the stand-in backend (see BackendServer): the support tickets and their attachments. Its data is in seed-support.json.
 */
package standin;

class SupportActions {

    private SupportActions() {
    }

    static void register(BackendServer s) {
    }
}
