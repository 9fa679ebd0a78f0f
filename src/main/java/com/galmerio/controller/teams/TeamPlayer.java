/*
 * Records one player by UUID and name, with their team and a list of point changes whose sum is
 * the score. The live proxy connection is looked up by UUID on each call rather than stored, so
 * the record outlives disconnects.
 */
package com.galmerio.controller.teams;

import com.galmerio.controller.stages.StageType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class TeamPlayer {
    @Getter private final UUID uniqueId;
    @Getter private final String name;
    @Getter @Setter private Team team;
    @Getter private final List<PointChange> points = new ArrayList<>();

    public TeamPlayer(ProxiedPlayer player) {
        this.uniqueId = player.getUniqueId();
        this.name = player.getName();
    }

    public TeamPlayer(UUID uuid, String name) {
        this.uniqueId = uuid;
        this.name = name;
    }

    public int getTotalPoints() {
        int points = 0;

        // An empty list totals 0.
        for (PointChange pointChange : this.points)
            points += pointChange.points;

        return points;
    }

    public ProxiedPlayer getPlayer() {
        ProxiedPlayer player = ProxyServer.getInstance().getPlayer(uniqueId);
        // Throws rather than returning null; check isOnline first, as Team.getOnlinePlayers does.
        if (player == null) throw new IllegalArgumentException("Player is not online");
        return player;
    }

    public boolean isOnline() {
        return ProxyServer.getInstance().getPlayer(uniqueId) != null;
    }

    /**
     * Each entry pairs a point amount with a reason code and the stage it was earned in.
     */
    @Data
    @AllArgsConstructor
    private class PointChange {
        private final int points;
        private final int reason;
        private final StageType stageType;
    }
}
