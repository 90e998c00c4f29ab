// Stand-in for Minecraft's ServerList: the servers saved for the multiplayer screen. The stand-in
// keeps no servers.dat, so loading finds none saved; the stand-in client has no multiplayer screen.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

public class ServerList {

    private final List<ServerData> serverList = new ArrayList<>();

    public void load() {
        serverList.clear();
    }
}
