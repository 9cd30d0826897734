package standin;

/**
 * Stands in for the MRC licence server that GluMRC.validateLicenseWithServer asks (android_mrcURL).
 * It always refuses: it answers "1", licence expired, unless a test's own call picks another refusal
 * ("2" access with error, "3 NNNN" an error code). It never answers "0", licence valid.
 */
public class LicenceServer {

    private volatile String answer = "1";

    public void refuseWith(String refusal) {
        if (refusal.startsWith("0")) {
            throw new IllegalArgumentException("the licence stand-in always refuses");
        }
        answer = refusal;
    }

    String answer() {
        return answer;
    }
}
