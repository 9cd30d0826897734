package standin;

/**
 * Stands in for the pay-as-you-go purchase server that States.submitPhoneNumber asks (android_paURL).
 * It answers "1", not paid, unless a test's own call sets paid, when it answers "0".
 */
public class PurchaseServer {

    public volatile boolean paid;

    String answer() {
        return paid ? "0" : "1";
    }
}
