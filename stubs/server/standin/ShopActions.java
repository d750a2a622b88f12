/*
 * Part of the stand-in backend (see BackendServer): a shop's links, going to a shop (/goto/) and the AliExpress check. Its data is in seed-shop.json.
 */
package standin;

class ShopActions {

    private ShopActions() {
    }

    static void register(BackendServer s) {
    }
}
