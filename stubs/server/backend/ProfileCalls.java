/* Part of the stand-in for the app's backend (see Backend): personal details, one-time PINs for a new cell number or e-mail, contact us. */
package backend;

class ProfileCalls {

    static void register(final Backend backend) {
    }
}
