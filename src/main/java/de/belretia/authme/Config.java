package de.belretia.authme;

/**
 * Auth Me's config, registered by {@link AuthMe#init()} and stored as authme.json. It has no
 * entries yet.
 */
public final class Config {

    private Config() {
    }
}
