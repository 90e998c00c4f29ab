/*
 * Holds the mod's id, name and shared config loader; init registers Config with that loader.
 */
package de.belretia.authme;

import com.teamresourceful.resourcefulconfig.api.loader.Configurator;

public final class AuthMe {
    public static final String MOD_ID = "authme";
    public static final String MOD_NAME = "Auth Me";

    private AuthMe() {
    }

    /**
     * Created at class load, so init and all readers share this one instance.
     */
    public static final Configurator CONFIG = new Configurator(MOD_ID);

    public static final String MOJANG_ACCOUNT_MIGRATION_FAQ_URL = "https://aka.ms/MinecraftPostMigrationFAQ";

    public static void init() {
        CONFIG.register(Config.class);
    }


}
