/*
 * Steps the game through the configured stage order and moves every online player to the current
 * stage's server. A reconnect handler, set when the class loads, routes joining players to the
 * current stage, so the shared stage field governs both joins and transfers. changeTime messages
 * the current server over the same GalmeRio channel that endStage uses for its start signal.
 */
package com.galmerio.controller.stages;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.galmerio.controller.GalmeRio;
import com.galmerio.controller.teams.TeamPlayer;

import java.util.concurrent.atomic.AtomicInteger;

import net.md_5.bungee.BungeeTitle;
import net.md_5.bungee.api.AbstractReconnectHandler;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class StageController {
    /**
     * Position in the configured stage order; only endStage changes it.
     */
    private static int stageIndex = 0;
    private static Stage stage = new LobbyStage();

    static {
        // Joining players go to whichever stage is current; setServer and save do nothing, so no
        // per-player last server is kept.
        ProxyServer.getInstance().setReconnectHandler(new AbstractReconnectHandler() {
            @Override
            protected ServerInfo getStoredServer(ProxiedPlayer proxiedPlayer) {
                return stage.getServer();
            }

            @Override
            public void setServer(ProxiedPlayer proxiedPlayer) { }

            @Override
            public void save() { }

            @Override
            public void close() { }
        });
    }

    public static void endStage() {
        stageIndex++;
        // Incremented first, so the first call reads entry 1 of the order, not entry 0.
        StageType type = GalmeRio.getConfiguration().getStageOrder().get(stageIndex);
        stage = GalmeRio.getStageFromType(type);

        GalmeRio.setStage(stage);

        // Counted down atomically, as the callbacks may run on other threads. With 3 players the
        // "Start" message goes out after the third callback, whether each connect succeeded or
        // failed. With no players online it is never sent.
        AtomicInteger sending = new AtomicInteger(ProxyServer.getInstance().getPlayers().size());
        ProxyServer.getInstance().getPlayers().forEach((player) -> {
            player.connect(stage.getServer(), (result, throwable) -> {
                if (sending.decrementAndGet() != 0) return;

                ByteArrayDataOutput out = ByteStreams.newDataOutput();
                out.writeUTF("Start");
                stage.getServer().sendData("GalmeRio", out.toByteArray());
            });
            player.setTabHeader(TextComponent.fromLegacyText(GalmeRio.getConfiguration().getTabHeader()),
                    new ComponentBuilder(GalmeRio.getStageType().name())
                            .bold(true)
                            .create());
            TeamPlayer teamPlayer = GalmeRio.getPlayer(player);
            // Subtitle falls back to Spectator when the player has no TeamPlayer or no team; stay
            // 60 and fade-out 10 are in ticks.
            player.sendTitle(new BungeeTitle()
                    .title(new ComponentBuilder(GalmeRio.getStageType().name())
                            .color(ChatColor.GREEN)
                            .create())
                    .subTitle(new ComponentBuilder(teamPlayer == null || teamPlayer.getTeam() == null ? "Spectator" :
                            teamPlayer.getTeam().getName() + " Team").create())
                    .stay(60)
                    .fadeOut(10));
        });
    }

    /**
     * Sends "TimeChange" followed by the signed change as a 4-byte int, to the current stage's
     * server only.
     */
    public static void changeTime(int change) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF("TimeChange");
        out.writeInt(change);
        stage.getServer().sendData("GalmeRio", out.toByteArray());
    }

    public static int getStageIndex() { return stageIndex; }

    public static Stage getStage() { return stage; }
}
