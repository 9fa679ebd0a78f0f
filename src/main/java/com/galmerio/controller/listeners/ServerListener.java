package com.galmerio.controller.listeners;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.galmerio.controller.GalmeRio;
import com.galmerio.controller.stages.StageType;
import com.galmerio.controller.teams.Team;
import com.galmerio.controller.teams.TeamPlayer;

import java.util.Collections;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.event.ServerKickEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ServerListener implements Listener {

    @EventHandler
    public void onServerShutdown(ServerKickEvent event) {
        // Kicks whose reason starts with "Server " send the player to the server named "lobby"
        // instead of dropping them. The reason is legacy text and begins with a colour code.
        if (ChatColor.stripColor(event.getKickReason()).startsWith("Server ")) {
            event.setCancelServer(ProxyServer.getInstance().getServerInfo("lobby"));
            event.setCancelled(true);
        }
    }

    @EventHandler
    public synchronized void onPlayerLogin(ServerConnectedEvent event) {
        // Players are assigned to teams automatically only while the lobby stage is active.
        if (GalmeRio.getStageType() == StageType.LOBBY) {
            // Lobby stage
            TeamPlayer teamPlayer = GalmeRio.getPlayer(event.getPlayer());
            if (teamPlayer == null && GalmeRio.getTeams().size() != 0) {
                // Player is not on a team and someone needs to be put on a team
                // Sort by team size to get the team that needs players the most
                Collections.sort(GalmeRio.getTeams(), (o1, o2) -> {
                    // This sorts the shared team list in place, so the list order changes,
                    // smallest team first; connects on other threads wait for it.
                    return Integer.compare(o1.size(), o2.size());
                });
                // Get the team
                Team team = GalmeRio.getTeams().get(0);
                // Create new player
                teamPlayer = new TeamPlayer(event.getPlayer());
                // Add the player to the team
                if (team.addPlayer(teamPlayer)) {
                    // Save the player
                    GalmeRio.getPlugin().getLogger().info("Player " + teamPlayer.getName() + " was put on the " + team.getName() + " team.");
                    // The player is recorded only if addPlayer accepts them; otherwise they stay
                    // unassigned and get another try on the next connect.
                    GalmeRio.addPlayer(teamPlayer);
                }
            }

        }
    }

    @EventHandler
    public void onPlayerJoin(PostLoginEvent event) {
        ProxiedPlayer player = event.getPlayer();
        // Set header of tab
        player.setTabHeader(TextComponent.fromLegacyText(GalmeRio.getConfiguration().getTabHeader()),
                            new ComponentBuilder(GalmeRio.getStageType().name()).bold(true).create());
    }

    /**
     * Runs on every backend connect and tells that server the player's team as "Team", UUID, team
     * name; both handlers use the same event type, so their order is not fixed here.
     */
    @EventHandler
    public void onServerConnected(ServerConnectedEvent event) {
        TeamPlayer player = GalmeRio.getPlayer(event.getPlayer());
        if (player != null && player.getTeam() != null) {
            ByteArrayDataOutput byteArrayDataOutput = ByteStreams.newDataOutput();
            byteArrayDataOutput.writeUTF("Team");
            byteArrayDataOutput.writeUTF(player.getUniqueId().toString());
            byteArrayDataOutput.writeUTF(player.getTeam().getName());
            event.getServer().sendData("GalmeRio", byteArrayDataOutput.toByteArray());
        }
    }

}
