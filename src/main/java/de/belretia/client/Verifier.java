package de.belretia.client;

/**
 * Whether the last sign-in at the backend succeeded (the menu's AUTORISIERT label).
 */
public final class Verifier {

    private static volatile boolean authorized;

    private Verifier() {
    }

    public static boolean isAuthorized() {
        return authorized;
    }

    static void setAuthorized(boolean authorized) {
        Verifier.authorized = authorized;
    }
}
