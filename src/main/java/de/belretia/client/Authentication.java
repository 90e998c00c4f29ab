package de.belretia.client;

/**
 * The player signed in at the backend by {@link BackendApiClient#authorize()}. Every getter
 * returns null while signed out.
 */
public final class Authentication {

    private static volatile String uuid;
    private static volatile String username;
    private static volatile String accessToken;

    private Authentication() {
    }

    public static String getUuid() {
        return uuid;
    }

    public static String getUsername() {
        return username;
    }

    /**
     * The session token the backend gave at sign-in; sent with every call that changes data.
     */
    public static String getAccessToken() {
        return accessToken;
    }

    static void signIn(String uuid, String username, String accessToken) {
        Authentication.uuid = uuid;
        Authentication.username = username;
        Authentication.accessToken = accessToken;
    }

    static void signOut() {
        accessToken = null;
        uuid = null;
        username = null;
    }
}
