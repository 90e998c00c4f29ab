// Stand-in for Minecraft's ServerData: a server entry, its name, address as typed and kind.
package net.minecraft.client.multiplayer;

public class ServerData {

    public enum Type {
        OTHER
    }

    public String name;
    public String ip;
    public final Type type;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }
}
