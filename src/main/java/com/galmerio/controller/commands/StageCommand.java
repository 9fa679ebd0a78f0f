/*
 * Proxy command "/stage", limited to senders with the galmerio.stage permission. "extend
 * <seconds>" passes a signed whole number to StageController.changeTime. "forcestart" hands off to
 * ForceStart. Any other input prints a usage line.
 */
package com.galmerio.controller.commands;

import com.galmerio.controller.stages.StageController;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.plugin.Command;

public class StageCommand extends Command {

    public StageCommand() {
        super("stage");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("galmerio.stage")) {
            sender.sendMessage(new ComponentBuilder("You do not have permission to use this command.").color(ChatColor.RED).create());
            return;
        }
        // With no subcommand, only the usage line is shown.
        if (args.length == 0) {
            sender.sendMessage(new ComponentBuilder("Usage: /stage <extend|forcestart>").color(ChatColor.YELLOW).create());
            return;
        }
        // Subcommands match without regard to case, so "EXTEND" works like "extend".
        switch (args[0].toLowerCase()) {
            case "extend":
                // Needs exactly one value after the subcommand: "/stage extend 30" gives args
                // ["extend", "30"].
                if (args.length != 2) {
                    sender.sendMessage(new ComponentBuilder("Usage: /stage <extend>").color(ChatColor.YELLOW).create());
                    break;
                }
                // A value that does not parse gets the usage line and changes no time.
                int seconds;
                try {
                    // Negative numbers parse as well: "-15" passes -15 to changeTime, and the
                    // reply reads "Changed time by -15 seconds."
                    seconds = Integer.parseInt(args[1]);
                } catch (Exception ignored) {
                    sender.sendMessage(new ComponentBuilder("Usage: /stage <extend>").color(ChatColor.YELLOW).create());
                    break;
                }
                StageController.changeTime(seconds);
                sender.sendMessage(new ComponentBuilder("Changed time by " + seconds + " seconds.").color(ChatColor.GREEN).create());
                break;
            case "forcestart":
                // A fresh ForceStart runs its own check on galmerio.forcestart, so the sender
                // needs both permissions.
                new ForceStart().execute(sender, args);
                break;
            default:
                sender.sendMessage(new ComponentBuilder("Usage: /stage <extend>").color(ChatColor.YELLOW).create());
                break;
        }
    }
}
