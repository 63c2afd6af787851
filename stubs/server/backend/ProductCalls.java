/* Part of the stand-in for the app's backend (see Backend): magazines and insurance. */
package backend;

class ProductCalls {

    static void register(final Backend backend) {
    }
}
