// Stand-in for the Discord IPC library's NoDiscordClientException: thrown by IPCClient.connect()
// when nothing listens on Discord's local IPC socket.
package com.jagrosh.discordipc.exceptions;

public class NoDiscordClientException extends Exception {
    public NoDiscordClientException(String message) {
        super(message);
    }
}
