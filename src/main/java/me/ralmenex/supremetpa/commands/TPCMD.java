/*
 * Teleports the sending player straight to a named online player, with no request or consent step,
 * when the sender holds the permission node named by config key permissions.tp. Usage, offline,
 * success and no-permission texts all come from the config, with & colour codes translated.
 */
package me.ralmenex.supremetpa.commands;

import me.ralmenex.supremetpa.SupremeTPA;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPCMD implements CommandExecutor {
    private SupremeTPA main;
    public TPCMD(SupremeTPA main){
        this.main = main;
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        Player p = (Player) sender;

        // The node checked is whatever permissions.tp holds in the config.
        if(p.hasPermission(main.getConfig().getString("permissions.tp"))) {

            if(args.length == 0){
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("usage.tp")));
                return true;
            }
            // Only args[0] is read; any further arguments are ignored.
            Player target = Bukkit.getPlayer(args[0]);
            if (args.length > 0) {
                if(target == null){
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.offline")));
                }else{
                    // The sender moves to the target, and %target% in tp.teleported becomes the
                    // target's name.
                    p.teleport(target);
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&',main.getConfig().getString("tp.teleported").replace("%target%", target.getName())));
                }
            }
        }else{
            p.sendMessage(ChatColor.translateAlternateColorCodes('&',main.getConfig().getString("misc.no-permission")));
        }
    return true;
    }
}
