/*
 * Fabric entry point: the common initializer constructs the Client, and the client initializer
 * then runs its init, rethrowing any IOException unchecked. Fabric runs main initializers before
 * client ones, so client is already set when onInitializeClient uses it.
 */
package de.belretia;

import de.belretia.helper.CitrusLogger;

import java.io.IOException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public class ClientEntrypoint implements ModInitializer, ClientModInitializer {
    private static Client client;

    @Override
    public void onInitialize() {
        CitrusLogger.info(ClientEntrypoint.class, "Initializing mod...");
        client = new Client();
    }

    @Override
    public void onInitializeClient() {
        try {
            client.init();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        CitrusLogger.info(ClientEntrypoint.class, "Client initialized");
    }
}
