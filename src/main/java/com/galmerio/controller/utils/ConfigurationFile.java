/*
 * Base for YAML settings files kept in the plugin's data folder; subclasses read values in
 * load(Configuration) and write them in save(Configuration). Loading uses the existing file when
 * present; otherwise it reads a bundled default resource, or an empty configuration if there is
 * none, then saves so the file exists next time.
 */
package com.galmerio.controller.utils;

import com.galmerio.controller.GalmeRio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public abstract class ConfigurationFile {
    private final static ConfigurationProvider provider = YamlConfiguration.getProvider(YamlConfiguration.class);

    private final String file;

    public ConfigurationFile(String file) {
        this.file = file;
    }

    protected abstract void load(Configuration configuration);
    protected abstract void save(Configuration configuration);

    public final void load() throws IOException {
        GalmeRio.getPlugin().getLogger().info("Loading " + file + "..");
        File configFile = new File(GalmeRio.getPlugin().getDataFolder(), file);

        if (configFile.exists()) load(provider.load(configFile));
        else {
            // Class-relative lookup: a name without a leading slash resolves inside the GalmeRio
            // package.
            InputStream defaultConfigStream = GalmeRio.class.getResourceAsStream(file);

            if (defaultConfigStream == null) load(provider.load(""));
            else try (InputStreamReader reader = new InputStreamReader(defaultConfigStream)) {
                load(provider.load(reader));
            }

            save();
        }
    }

    public final void save() throws IOException {
        GalmeRio.getPlugin().getLogger().info("Saving " + file + "..");
        File configFile = new File(GalmeRio.getPlugin().getDataFolder(), file);

        // Starts from an empty configuration, so only keys the subclass writes are kept and any
        // others are dropped from the file.
        Configuration configuration = provider.load("");

        save(configuration);

        provider.save(configuration, configFile);
    }
}
