/*
 * Part of the stand-in backend (see BackendServer): the balance, the histories, the phone change and the payouts. Its data is in seed-money.json.
 */
package standin;

class MoneyActions {

    private MoneyActions() {
    }

    static void register(BackendServer s) {
    }
}
