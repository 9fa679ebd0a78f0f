/*
 * Proxy command "forcestart": a sender with permission gets a confirmation, and a "Start" message
 * then goes to the server of the current stage.
 */
package com.galmerio.controller.commands;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.galmerio.controller.GalmeRio;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.plugin.Command;

public class ForceStart extends Command {

    public ForceStart() {
        super("forcestart");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Without the permission, nothing is sent.
        if (!sender.hasPermission("galmerio.forcestart")) {
            sender.sendMessage(new ComponentBuilder("You do not have permission to use this command.").color(ChatColor.RED).create());
            return;
        }
        sender.sendMessage(new ComponentBuilder("Sent start message to server.").color(ChatColor.GREEN).create());
        ByteArrayDataOutput byteArrayDataOutput = ByteStreams.newDataOutput();
        // The payload is a single UTF string, "Start", on the GalmeRio channel.
        byteArrayDataOutput.writeUTF("Start");
        // The target is the server of whatever stage StageController reports. args are never read,
        // so StageCommand can pass its own array through.
        GalmeRio.getStage().getServer().sendData("GalmeRio", byteArrayDataOutput.toByteArray());
    }
}
