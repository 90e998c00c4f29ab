package de.belretia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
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
    private static final Map<String, String> OFFLINE = Map.of("citrus.apiUrl", "http://127.0.0.1:1",
            "citrus.ranksUrl", "http://127.0.0.1:1/api/ranks", "citrus.visualsUrl", "http://127.0.0.1:1");

    private TestClients() {
    }

    /** A fresh config folder, with Discord's socket looked for there too. */
    public static Path configDir() throws IOException {
        Path dir = Files.createTempDirectory("citrus-test");
        dir.toFile().deleteOnExit();
        return dir;
    }

    /**
     * The properties plus a fresh config folder holding citrus.json with the voice relay at a closed
     * loopback port, for signed-in clients that join (the relay's default is a remote host).
     */
    public static Map<String, String> withLocalRelay(Map<String, String> properties) throws IOException {
        Path dir = configDir();
        Files.writeString(dir.resolve("citrus.json"), "{\"voiceRelayUrl\": \"ws://127.0.0.1:1/voice\"}");
        Map<String, String> all = new HashMap<>(properties);
        all.put("standin.configDir", dir.toString());
        return all;
    }

    /** Starts the in-process client as Alice; the properties are set before the mod loads. */
    public static StandInClient start(Map<String, String> properties) throws IOException {
        Path dir = configDir();
        System.setProperty("standin.configDir", dir.toString());
        System.setProperty("standin.discordIpcDir", dir.toString());
        OFFLINE.forEach(System::setProperty);
        properties.forEach(System::setProperty);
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
            Path dir = configDir();
            cmd.add("-Dstandin.configDir=" + dir);
            cmd.add("-Dstandin.discordIpcDir=" + dir);
            OFFLINE.forEach((k, v) -> cmd.add("-D" + k + "=" + v));
            properties.forEach((k, v) -> cmd.add("-D" + k + "=" + v));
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

        @Override
        public void close() throws Exception {
            in.println("quit");
            in.close();
            if (!process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) process.destroyForcibly();
        }
    }
}
