/*
 * Pulls a named online player to the sending player at once, without asking the target, when the
 * sender holds the node named by config key permissions.tphere. It mirrors the direct teleport
 * command with the direction reversed. All texts come from the config with & colour codes
 * translated.
 */
package me.ralmenex.supremetpa.commands;

import me.ralmenex.supremetpa.SupremeTPA;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPHereCMD implements CommandExecutor {
    private SupremeTPA main;
    public TPHereCMD(SupremeTPA main){
        this.main = main;
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        Player p = (Player) sender;

        if(p.hasPermission(main.getConfig().getString("permissions.tphere"))) {
            if (args.length == 0) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("usage.tphere")));
                return true;
            }
            // Only args[0] is read; any further arguments are ignored.
            Player target = Bukkit.getPlayer(args[0]);
            if (args.length > 0) {
                if(target == null){
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.offline")));
                }else{
                    // The target moves to the sender, and %player% in tphere.teleported becomes
                    // the target's name.
                    target.teleport(p);
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tphere.teleported").replace("%player%", target.getName())));
                }

            }
        }else{
            p.sendMessage(ChatColor.translateAlternateColorCodes('&',main.getConfig().getString("misc.no-permission")));

        }
    return true;
    }
}
