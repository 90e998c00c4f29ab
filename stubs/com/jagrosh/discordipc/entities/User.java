// Stand-in for the Discord IPC library's User: only the type of IPCListener.onActivityJoinRequest's
// argument; the stand-in never subscribes to join requests, so none is ever made.
package com.jagrosh.discordipc.entities;

public final class User {
    private User() {
    }
}
