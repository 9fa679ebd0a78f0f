/*
 * Stage whose server is the proxy's server registered as "build", fetched on each call.
 */
package com.galmerio.controller.stages;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

public class BuildStage extends Stage {
    @Override
    public ServerInfo getServer() { return ProxyServer.getInstance().getServerInfo("build"); }
}
