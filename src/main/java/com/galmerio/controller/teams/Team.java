/*
 * Holds a named team as six fixed slots, each a TeamPosition that may be empty. Players take the
 * first free slot, and adding or removing also sets or clears the player's team link, so both
 * sides match when changes go through these methods. Size, empty and full are recounted from the
 * slots on every call.
 */
package com.galmerio.controller.teams;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Team {
    private final String name;
    private final TeamPosition[] positions;

    public Team(String name) {
        this.positions = new TeamPosition[6];
        this.name = name;
        for (int i = 0; i < positions.length; i++) positions[i] = new TeamPosition();
    }

    public List<TeamPlayer> getPlayers() {
        List<TeamPlayer> players = new ArrayList<>(positions.length);

        for (TeamPosition position : positions) {
            // Empty slots are skipped, so the list follows slot order with gaps closed.
            if (position.getPlayer() == null) continue;
            players.add(position.getPlayer());
        }

        return players;
    }

    public List<ProxiedPlayer> getOnlinePlayers() {
        return getPlayers().stream().filter(TeamPlayer::isOnline).map(TeamPlayer::getPlayer).collect(Collectors.toList());
    }

    /**
     * Returns false when all six slots are taken, leaving the player's team unchanged. Membership
     * is not checked, so adding the same player twice fills two slots.
     */
    public boolean addPlayer(final TeamPlayer teamPlayer) {
        for (TeamPosition position : positions) {
            if (position.getPlayer() == null) {
                position.setPlayer(teamPlayer);
                teamPlayer.setTeam(this);
                return true;
            }
        }
        return false;
    }

    public boolean removePlayer(TeamPlayer teamPlayer) {
        for (TeamPosition position : positions) {
            // Compared by identity, so a different TeamPlayer object with the same UUID won't
            // match.
            if (position.getPlayer() == teamPlayer) {
                position.setPlayer(null);
                teamPlayer.setTeam(null);
                return true;
            }
        }
        return false;
    }

    public int size() {
        int size = 0;
        for (TeamPosition position : positions) if (position.getPlayer() != null) size++;
        return size;
    }

    public boolean empty() {
        return size() == 0;
    }

    public boolean full() {
        return size() == positions.length;
    }

    public String getName() {
        return this.name;
    }
}
