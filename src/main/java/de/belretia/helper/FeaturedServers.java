/*
 * Fixed list of featured servers, with a check that matches a server entry to one by exact address
 * string only.
 */
package de.belretia.helper;

import java.util.List;

import net.minecraft.client.multiplayer.ServerData;

public class FeaturedServers {
	public static final List<ServerData> LIST = List.of(
			new ServerData("Blockvale.example", "blockvale.example", ServerData.Type.OTHER)
	);

	public static boolean isFeatured(ServerData server) {
		return LIST.stream().anyMatch(s -> s.ip.equals(server.ip));
	}
}
