/* Part of the stand-in for the app's backend (see Backend): airtime purchases and vouchers. */
package backend;

class AirtimeVoucherCalls {

    static void register(final Backend backend) {
    }
}
