/* Part of the stand-in for the app's backend (see Backend): stores and FAQ. */
package backend;

class StoreHelpCalls {

    static void register(final Backend backend) {
    }
}
