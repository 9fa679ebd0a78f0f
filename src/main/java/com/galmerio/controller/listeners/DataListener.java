/*
 * When a message arrives from a backend server on the GalmeRio channel and its first UTF string is
 * "End", the current stage ends through StageController. Messages with any other first string are
 * read and then ignored.
 */
package com.galmerio.controller.listeners;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;
import com.galmerio.controller.stages.StageController;

import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Handles messages sent from backend servers on the GalmeRio channel.
 */
public class DataListener implements Listener {
    @EventHandler
    public void onPluginMessage(PluginMessageEvent event) {
        // The instanceof check drops messages that player clients send on the same channel.
        if (event.getTag().equals("GalmeRio") && event.getSender() instanceof Server) {
            ByteArrayDataInput byteArrayDataInput = ByteStreams.newDataInput(event.getData());
            // Reads the length-prefixed form that writeUTF produces, as ForceStart and
            // ServerListener send it.
            String subTag = byteArrayDataInput.readUTF();
            if (subTag.equals("End")) {
                // Server has finished
                StageController.endStage();
            }
        }
    }
}
