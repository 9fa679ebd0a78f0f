/*
 * Starts with no config.yml and checks what enabling leaves behind: a default config with stage
 * order, tab header, 16 team names and lookup URL, three commands, the GalmeRio channel and a
 * reconnect handler. It then checks that stopping writes the config again.
 */
package com.galmerio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import org.junit.Test;

public class EnableTest extends ProxyTest {

    @Test
    public void enablingWritesTheDefaultsAndRegistersAndDisablingSaves() throws Exception {
        start(null);

        Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        assertEquals(Arrays.asList("LOBBY", "BUILD", "MAYHEM", "BUILD", "MAYHEM", "BUILD", "DEATHMATCH", "LOBBY"),
                config.getStringList("stage-order"));
        assertEquals("§6GalmeRio", config.getString("tab.header"));
        assertEquals(16, config.getStringList("team-names").size());
        assertEquals("https://api.mojang.com/profiles/minecraft", config.getString("uuid-lookup-url"));
        // The command names are sorted, so the check does not depend on the order in which they
        // were registered.
        assertEquals(Arrays.asList("forcestart", "stage", "team"), proxy.getPluginManager().getCommands().stream()
                .map(entry -> entry.getKey()).sorted().collect(Collectors.toList()));
        assertTrue(proxy.getChannels().contains("GalmeRio"));
        assertNotNull(proxy.getReconnectHandler());

        // The file is deleted first so that its reappearance proves the save: stop calls each
        // plugin's onDisable, and only that can write the file again.
        assertTrue(configFile.delete());
        proxy.stop();
        assertTrue(configFile.exists());
    }
}
