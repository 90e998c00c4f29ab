package de.belretia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.client.StandInClient;

/**
 * Starts stand-in clients for tests: one in-process per test class (surefire gives each class a
 * fresh JVM, since the mod keeps its hooks in static fields), more as child processes.
 */
public final class TestClients {
    public static final String ALICE = "11111111-1111-4111-8111-111111111111";
    public static final String BOB = "22222222-2222-4222-8222-222222222222";

    /** The backend, ranks and visuals addresses at a closed loopback port, unless a test gives its own. */
    private static final Map<String, String> OFFLINE = backendAt("http://127.0.0.1:1");

    private TestClients() {
    }

    /** A fresh config folder, with Discord's socket looked for there too. */
    public static Path configDir() throws IOException {
        Path dir = Files.createTempDirectory("citrus-test");
        dir.toFile().deleteOnExit();
        return dir;
    }

    /** The backend, ranks and visuals addresses of a backend at base. */
    public static Map<String, String> backendAt(String base) {
        return Map.of("citrus.apiUrl", base, "citrus.ranksUrl", base + "/api/ranks", "citrus.visualsUrl", base);
    }

    /** The properties plus a fresh config folder whose citrus.json holds the given JSON. */
    public static Map<String, String> withConfig(Map<String, String> properties, String citrusJson) throws IOException {
        Path dir = configDir();
        Files.writeString(dir.resolve("citrus.json"), citrusJson);
        Map<String, String> all = new HashMap<>(properties);
        all.put("standin.configDir", dir.toString());
        return all;
    }

    /**
     * withConfig with the voice relay on a loopback port; port 1 (closed) for signed-in clients that
     * join but don't call, since the relay's default is a remote host.
     */
    public static Map<String, String> withRelay(Map<String, String> properties, int port) throws IOException {
        return withConfig(properties, "{\"voiceRelayUrl\": \"ws://127.0.0.1:" + port + "/voice\"}");
    }

    /** citrus.json as the in-process client saved it. */
    public static String savedConfig() throws IOException {
        return Files.readString(Path.of(System.getProperty("standin.configDir"), "citrus.json"));
    }

    /** A fresh config folder (Discord's socket looked for there too), the backend offline, then the given ones. */
    private static Map<String, String> properties(Map<String, String> given) throws IOException {
        Path dir = configDir();
        Map<String, String> all = new LinkedHashMap<>(OFFLINE);
        all.put("standin.configDir", dir.toString());
        all.put("standin.discordIpcDir", dir.toString());
        all.putAll(given);
        return all;
    }

    /** Starts the in-process client as Alice; the properties are set before the mod loads. */
    public static StandInClient start(Map<String, String> properties) throws IOException {
        properties(properties).forEach(System::setProperty);
        return new StandInClient(new String[]{"--username", "Alice", "--uuid", ALICE});
    }

    /** Runs the commands in turn and returns their answers, one after another. */
    public static String run(StandInClient client, String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands) out.append(client.run(command)).append('\n');
        return out.toString();
    }

    /** Ticks the client until the condition holds; false after the time is up. */
    public static boolean tickUntil(StandInClient client, BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            client.run("tick");
            Thread.sleep(20);
        }
        return true;
    }

    /** A stand-in client in its own process, driven through its standard input and output. */
    public static final class Proc implements AutoCloseable {
        private static final String END = "__end__";
        private final Process process;
        private final PrintWriter in;
        private final BufferedReader out;

        public Proc(String username, String uuid, Map<String, String> properties) throws IOException {
            List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
            properties(properties).forEach((k, v) -> cmd.add("-D" + k + "=" + v));
            cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), StandInClient.class.getName(),
                    "--username", username, "--uuid", uuid));
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            in = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
            out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        }

        /** Runs one command and returns everything printed until its answer ends. */
        public String run(String command) throws IOException {
            in.println(command);
            in.println(END);
            StringBuilder text = new StringBuilder();
            for (String line; (line = out.readLine()) != null && !line.endsWith(END); ) text.append(line).append('\n');
            return text.toString();
        }

        /** Ticks and runs the command until what it printed holds the text (ticks' output kept); fails after millis. */
        public String until(String command, String text, long millis) throws Exception {
            long end = System.currentTimeMillis() + millis;
            for (String out = ""; ; Thread.sleep(50)) {
                out += run("tick") + run(command);
                if (out.contains(text)) return out;
                assertTrue(System.currentTimeMillis() < end, "no \"" + text + "\" in:\n" + out);
                if (!command.equals("tick")) out = "";
            }
        }

        @Override
        public void close() throws Exception {
            in.println("quit");
            in.close();
            if (!process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) process.destroyForcibly();
        }
    }
}
