/*
 * Settings read from and written to config.yml through ConfigurationFile: stage order, tab header,
 * UUID lookup URL and team names. load parses the values and fills defaults for an empty stage
 * order or empty team list. save writes the current values back, so defaults end up in the file.
 */
package com.galmerio.controller.configuration;

import com.galmerio.controller.stages.StageType;
import com.galmerio.controller.utils.ConfigurationFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

public class Configuration extends ConfigurationFile {

    /**
     * Cleared and refilled on every load.
     */
    private List<StageType> stageOrder = new ArrayList<>();
    private String tabHeader;
    private String uuidLookupUrl;
    private List<String> teamNames = new ArrayList<>();

    public Configuration() {
        super("config.yml");
    }

    @Override
    protected void load(net.md_5.bungee.config.Configuration configuration) {
        // Stage order
        stageOrder.clear();
        // Each entry must be an exact enum constant name: "BUILD" is kept, while "build" or an
        // unknown name is skipped.
        for (Object o : configuration.getList("stage-order")) {
            StageType type = null;
            try {
                type = StageType.valueOf(o.toString());
            } catch (Exception ignored) {
            }
            if (type != null)
                stageOrder.add(type);
        }
        // When no entry is valid, the default eight-step sequence is used, starting and ending
        // with LOBBY.
        if (stageOrder.isEmpty()) {
            stageOrder.addAll(Arrays.asList(
                    StageType.LOBBY, StageType.BUILD, StageType.MAYHEM, StageType.BUILD, StageType.MAYHEM,
                    StageType.BUILD, StageType.DEATHMATCH, StageType.LOBBY
            ));
        }
        // Tab
        tabHeader = ChatColor.translateAlternateColorCodes('&', configuration.getString("tab.header", "&6GalmeRio"));
        // Profile service
        uuidLookupUrl = configuration.getString("uuid-lookup-url", "https://api.mojang.com/profiles/minecraft");

        // Replaces the list with the one read from the file rather than clearing it.
        teamNames = configuration.getStringList("team-names");
        // An empty list gets sixteen default names, one team each in GalmeRio.onEnable.
        if (teamNames.isEmpty()) {
            teamNames.addAll(Arrays.asList("Ghasts", "Blazes", "Withers", "Creepers", "Skeletons", "Spiders", "Giants", "Zombies",
                    "Endermen", "Cave Spiders", "Silverfish", "Slimes", "Zombie Pigmen", "Magma Cubes", "Bats", "Cows"));
        }
    }

    /**
     * Stage types are written by enum name, so they round-trip through valueOf in load. The header
     * is stored after colour translation, so & codes come back as section-sign codes.
     */
    @Override
    protected void save(net.md_5.bungee.config.Configuration configuration) {
        // Stage order
        configuration.set("stage-order", stageOrder.stream().map(Enum::name).collect(Collectors.toList()));

        // Tab
        configuration.set("tab.header", tabHeader);
        // Profile service
        configuration.set("uuid-lookup-url", uuidLookupUrl);

        // Team names
        configuration.set("team-names", teamNames);

    }

    public List<StageType> getStageOrder() {
        // The live list, not a copy.
        return stageOrder;
    }

    public String getTabHeader() {
        return tabHeader;
    }

    public String getUuidLookupUrl() {
        return uuidLookupUrl;
    }

    public List<String> getTeamNames() {
        return teamNames;
    }
}
