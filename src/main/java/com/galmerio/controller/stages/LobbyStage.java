/*
 * Stage whose server is the proxy's server registered as "lobby", fetched on each call.
 */
package com.galmerio.controller.stages;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

public class LobbyStage extends Stage {
    @Override
    public ServerInfo getServer() { return ProxyServer.getInstance().getServerInfo("lobby"); }
}
