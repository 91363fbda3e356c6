package backend;

import java.io.IOException;

/**
 * Test-only switch of the pay stand-in: paid (money moves) or, as it always answers otherwise, unpaid.
 */
public class Billing {

    public static void paid(boolean paid) throws IOException {
        BackendServer.get().pay.paid = paid;
    }
}
