/*
 * Part of the stand-in backend (see BackendServer): the favourites. Its data is in seed-catalogue.json.
 */
package standin;

class CatalogueActions {

    private CatalogueActions() {
    }

    static void register(BackendServer s) {
    }
}
