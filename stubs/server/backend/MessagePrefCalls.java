/* Part of the stand-in for the app's backend (see Backend): messages and communication preferences. */
package backend;

class MessagePrefCalls {

    static void register(final Backend backend) {
    }
}
