package de.belretia.helper;

import de.belretia.Client;

import java.io.PrintStream;

/**
 * Small console logger. Each line names the calling class; {@code {}} placeholders take the
 * arguments in order and a Throwable left over at the end is printed with its stack trace.
 */
public final class CitrusLogger {

    private CitrusLogger() {
    }

    public static void info(Class<?> caller, String message, Object... args) {
        log(System.out, "INFO", caller, message, args);
    }

    public static void warn(Class<?> caller, String message, Object... args) {
        log(System.err, "WARN", caller, message, args);
    }

    public static void error(Class<?> caller, String message, Object... args) {
        log(System.err, "ERROR", caller, message, args);
    }

    // Only prints while the client runs in debug mode.
    public static void debug(Class<?> caller, String message, Object... args) {
        if (Client.debug) {
            log(System.out, "DEBUG", caller, message, args);
        }
    }

    private static void log(PrintStream out, String level, Class<?> caller, String message, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int from = 0;
        int at;
        while ((at = message.indexOf("{}", from)) >= 0 && used < args.length) {
            sb.append(message, from, at).append(args[used++]);
            from = at + 2;
        }
        sb.append(message, from, message.length());
        Throwable thrown = used < args.length && args[args.length - 1] instanceof Throwable t ? t : null;
        synchronized (out) {
            out.println("[Citrus/" + level + "] [" + caller.getSimpleName() + "] " + sb);
            if (thrown != null) {
                thrown.printStackTrace(out);
            }
        }
    }
}
