/*
 * Game phase type; each subclass supplies the proxy server its phase runs on.
 */
package com.galmerio.controller.stages;

import net.md_5.bungee.api.config.ServerInfo;

public abstract class Stage {
    public abstract ServerInfo getServer();
}
