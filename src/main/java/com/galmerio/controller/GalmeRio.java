/*
 * Entry point of the proxy plugin, holding the state every other class reaches through static
 * getters: configuration, team list, player map, one stage object per type and the current stage
 * type. onEnable must run first: it loads the configuration, builds one team per configured name,
 * fills the stage map, creates the StageController, then registers commands, listeners and the
 * GalmeRio channel. Before that, getPlugin returns null.
 */
package com.galmerio.controller;

import com.galmerio.controller.commands.ForceStart;
import com.galmerio.controller.commands.StageCommand;
import com.galmerio.controller.commands.TeamCommand;
import com.galmerio.controller.configuration.Configuration;
import com.galmerio.controller.listeners.DataListener;
import com.galmerio.controller.listeners.ServerListener;
import com.galmerio.controller.stages.BuildStage;
import com.galmerio.controller.stages.LobbyStage;
import com.galmerio.controller.stages.MayhemStage;
import com.galmerio.controller.stages.Stage;
import com.galmerio.controller.stages.StageController;
import com.galmerio.controller.stages.StageType;
import com.galmerio.controller.teams.Team;
import com.galmerio.controller.teams.TeamPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

public class GalmeRio extends Plugin {
    /**
     * Assigned in onEnable and null before it.
     */
    private static GalmeRio plugin;

    /**
     * Created when the class loads, so getConfiguration never returns null, but its fields are
     * filled only by load in onEnable.
     */
    private static final Configuration configuration = new Configuration();
    /**
     * Starts at LOBBY and is changed only by setStage.
     */
    private static StageType stageType = StageType.LOBBY;
    private static final HashMap<StageType, Stage> stages = new HashMap<>();
    /**
     * Shared mutable list handed out directly by getTeams, so callers may reorder it in place.
     */
    private static List<Team> teams = new ArrayList<>();
    private static HashMap<UUID, TeamPlayer> players = new HashMap<>();

    @Override
    public void onEnable() {
        GalmeRio.plugin = this;
        // Creates the data folder for this plugin if necessary
        if (!getDataFolder().exists())
            //noinspection ResultOfMethodCallIgnored
            getDataFolder().mkdir();
        // Loads the configuration file
        try {
            // A failed load is only printed, and startup continues with whatever values the
            // configuration holds.
            configuration.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Appends one Team per configured name, in configuration order, without clearing the list
        // first.
        teams.addAll(configuration.getTeamNames().stream().map(Team::new).collect(Collectors.toList()));

        stages.put(StageType.LOBBY, new LobbyStage());
        stages.put(StageType.BUILD, new BuildStage());
        stages.put(StageType.MAYHEM, new MayhemStage());
        // DEATHMATCH gets its own MayhemStage instance, so setStage, which matches by identity,
        // can tell it apart from MAYHEM.
        stages.put(StageType.DEATHMATCH, new MayhemStage());

        // The instance is not kept here; getStage reads the current stage statically from
        // StageController.
        new StageController();

        // Register the commands and events
        getProxy().getPluginManager().registerCommand(this, new StageCommand());
        getProxy().getPluginManager().registerCommand(this, new ForceStart());
        getProxy().getPluginManager().registerCommand(this, new TeamCommand());

        getProxy().getPluginManager().registerListener(this, new ServerListener());
        getProxy().getPluginManager().registerListener(this, new DataListener());

        // The channel name used by ForceStart, DataListener and ServerListener for their messages.
        getProxy().registerChannel("GalmeRio");
    }

    @Override
    public void onDisable() {
        try {
            configuration.save();
        } catch (IOException e) {
            getLogger().log(Level.WARNING, "Failed to save configuration!", e);
        }
    }

    public static Stage getStage() {
        // Comes from StageController, not from stageType; the two agree only while setStage is
        // called on each change.
        return StageController.getStage();
    }

    public static Stage getStageFromType(StageType type) {
        return stages.get(type);
    }

    public static void setStage(Stage stage) {
        // Matches by reference (==). A stage object missing from the map leaves stageType
        // unchanged. Each type has its own instance, so at most one entry matches.
        stages.entrySet().stream().filter(entry -> entry.getValue() == stage).forEach(entry -> {
            stageType = entry.getKey();
        });
    }

    public static TeamPlayer getPlayer(ProxiedPlayer player) {
        // Returns null for a player that was never added.
        return players.get(player.getUniqueId());
    }

    public static TeamPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    public static void addPlayer(TeamPlayer teamPlayer) {
        players.put(teamPlayer.getUniqueId(), teamPlayer);
    }

    public static GalmeRio getPlugin() {
        return plugin;
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static StageType getStageType() {
        return stageType;
    }

    public static List<Team> getTeams() {
        // The live list, not a copy.
        return teams;
    }
}
