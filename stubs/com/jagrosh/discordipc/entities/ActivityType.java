// Stand-in for the Discord IPC library's ActivityType: the activity kind with Discord's number for it.
package com.jagrosh.discordipc.entities;

public enum ActivityType {
    Playing(0);

    private final int id;

    ActivityType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
