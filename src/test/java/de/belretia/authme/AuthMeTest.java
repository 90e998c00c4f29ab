/*
 * Starting a client with no extra properties is enough to create authme.json in the Fabric config
 * directory.
 */
package de.belretia.authme;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.belretia.TestClients;

import java.nio.file.Files;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class AuthMeTest {
    @Test
    void configFileAppearsAtStart() throws Exception {
        TestClients.start(Map.of());
        assertTrue(Files.exists(FabricLoader.getInstance().getConfigDir().resolve("authme.json")));
    }
}
