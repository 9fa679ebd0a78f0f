/*
 * Proxy command "/team <teamname> <player>" that puts a player on a configured team. It finds the
 * team by name, ignoring case. The UUID comes from the online player, or else from a UUIDLookup
 * callback. afterUUID then moves the player out of any old team, adds it to the new one and
 * records it in the GalmeRio player map.
 */
package com.galmerio.controller.commands;

import com.google.common.base.Joiner;
import com.galmerio.controller.GalmeRio;
import com.galmerio.controller.teams.Team;
import com.galmerio.controller.teams.TeamPlayer;
import com.galmerio.controller.utils.UUIDLookup;

import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class TeamCommand extends Command {

    public TeamCommand() {
        super("team");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        if (!commandSender.hasPermission("galmerio.team")) {
            commandSender.sendMessage(new ComponentBuilder("You do not have permission.").color(ChatColor.RED).create());
            return;
        }
        // Any other number of arguments prints the usage and the configured team names.
        if (args.length != 2) {
            commandSender.sendMessage(new ComponentBuilder("Usage: /team <teamname> <player>").color(ChatColor.YELLOW).bold(true).create());
            commandSender.sendMessage(new ComponentBuilder("Possible teams: " + Joiner.on(", ").join(GalmeRio.getConfiguration().getTeamNames())).color(ChatColor.YELLOW).create());
            return;
        }
        Team team = null;
        // The loop does not break, so if two names match ignoring case, the last one wins;
        // "ghasts" matches "Ghasts".
        for (Team candidate : GalmeRio.getTeams()) {
            if (candidate.getName().equalsIgnoreCase(args[0])) {
                team = candidate;
            }
        }
        if (team == null) {
            commandSender.sendMessage(new ComponentBuilder("Invalid team name").color(ChatColor.YELLOW).bold(true).create());
            commandSender.sendMessage(new ComponentBuilder("Possible teams: " + Joiner.on(", ").join(GalmeRio.getConfiguration().getTeamNames())).color(ChatColor.YELLOW).create());
            return;
        }
        String player = args[1];
        // Looks up by name among players online on this proxy and returns null otherwise.
        ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(player);
        if (proxiedPlayer == null) {
            // Player is not on the proxy and we need to look him up
            final Team finalTeam = team;
            // Nothing is sent to the sender here; the reply comes from afterUUID whenever
            // onRetrieved is called.
            UUIDLookup.lookupUUIDs(new UUIDLookup.UUIDCallback(player) {
                @Override
                public void onRetrieved(UUID uuid) {
                    afterUUID(commandSender, finalTeam, player, uuid);
                }
            });
        } else {
            // Player is on the proxy and we don't need to look him up
            afterUUID(commandSender, team, player, proxiedPlayer.getUniqueId());
        }
    }

    /**
     * Reuses the stored TeamPlayer for a known UUID. Only a new one takes the name as typed by the
     * sender.
     */
    private void afterUUID(CommandSender sender, Team team, String player, UUID uuid) {
        // Check if this player already exists
        TeamPlayer teamPlayer = GalmeRio.getPlayer(uuid);
        if (teamPlayer == null) {
            // Create blank team player
            teamPlayer = new TeamPlayer(uuid, player);
        }
        // Remove this player from the previous team
        if (teamPlayer.getTeam() != null) {
            // Done before the add so the player is first taken out of its old team; choosing the
            // same team removes and re-adds it.
            teamPlayer.getTeam().removePlayer(teamPlayer);
        }
        // Add the player to the new team
        team.addPlayer(teamPlayer);
        // Add player to internal map
        GalmeRio.addPlayer(teamPlayer);
        sender.sendMessage(new ComponentBuilder("Added player " + teamPlayer.getName() + " to team " + team.getName() + ".").color(ChatColor.GREEN).create());
    }
}
