/*
 * Handles the request-based teleport commands /tpa, /tpahere, /tpaccept and /tpdeny in one
 * executor, picking the branch by the typed label. A request is stored in one of two maps. Each
 * map is keyed by the UUID of the player who must answer and holds the requester's UUID as the
 * value. The accept and deny branches look the request up by the answering player's own UUID. With
 * /tpa the requester is moved to the accepter; with /tpahere the accepter is moved to the
 * requester. Message texts, permission nodes, the sound and the delay come from the plugin config,
 * while per-player toggled, sounds and firework flags come from the player data config.
 */
package me.ralmenex.supremetpa.commands;

import java.util.HashMap;
import java.util.UUID;

import me.ralmenex.supremetpa.SupremeTPA;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TPA implements CommandExecutor {

    /**
     * Plugin instance that supplies both configs and owns the delayed teleport tasks.
     */
    private SupremeTPA main;
    public TPA(SupremeTPA main){
        this.main = main;
    }

    /**
     * Pending /tpa requests, from the answering player's UUID to the requester's UUID. A player
     * can answer only one at a time, so a newer request to the same player replaces the older one.
     */
    private HashMap<UUID, UUID> tpa = new HashMap<>();
    /**
     * Pending /tpahere requests, in the same layout as tpa; a player may hold an entry here and in
     * tpa at once.
     */
    private HashMap<UUID, UUID> tpaHere = new HashMap<>();

    /**
     * Every return in this method is true, so Bukkit never falls back to printing the plugin.yml
     * usage text. The label checks are separate ifs, and a branch that does not return falls
     * through to the final return.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        Player p = (Player) sender;

        if(label.equalsIgnoreCase("tpa")){
            // The node checked is whatever the config holds under permissions.tpa; /tpahere checks
            // the same key.
            if(!p.hasPermission(main.getConfig().getString("permissions.tpa"))){
                 p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.no-permission")));
                 return true;
            }
            if(args.length == 0){
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("usage.tpa")));
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            if(target == null){
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.offline")));
                return true;
            }
            // A target whose data entry has toggled set to true refuses requests; a missing entry
            // reads as false, so players without data receive them.
            if(main.getPlayerDataCfg().getBoolean("data." + target.getUniqueId() + ".toggled")){
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("toggled.requests.incoming")));
            }else{
                // put replaces any earlier requester for this target: if A and then B send /tpa to
                // C, only B's request is left for C to answer.
                tpa.put(target.getUniqueId(), p.getUniqueId());
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.sent").replace("%target%", target.getName())));
                TextComponent tpaAccept = new TextComponent(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.accept")));
                // Clicking runs /tpaccept or /tpdeny as the target, the same path as typing them,
                // so the buttons carry no request id and act on whatever request is stored when
                // clicked.
                tpaAccept.setClickEvent( new ClickEvent( ClickEvent.Action.RUN_COMMAND, "/tpaccept"));
                TextComponent tpaDeny = new TextComponent(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.deny")));
                tpaDeny.setClickEvent( new ClickEvent( ClickEvent.Action.RUN_COMMAND, "/tpdeny"));
                TextComponent tpaOr = new TextComponent(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.or")));

                target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.recieved").replace("%player%", p.getName())));
                // Sent as one component array so that accept, separator and deny appear together
                // on one chat line.
                target.spigot().sendMessage(new BaseComponent[]{tpaAccept, tpaOr, tpaDeny});
            }
        }
        if(label.equalsIgnoreCase("tpahere")){
            if(!p.hasPermission(main.getConfig().getString("permissions.tpa"))){
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.no-permission")));
                return true;
            }
            if(args.length == 0){
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("usage.tpahere")));
                return true;
            }
            Player target = Bukkit.getPlayer(args[0]);
            if(target == null){
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.offline")));
                return true;
            }
            // Same flow as /tpa with the test inverted: an untoggled target gets the request and
            // the branch returns, while a toggled one falls through to the refusal message below.
            if(!main.getPlayerDataCfg().getBoolean("data." + target.getUniqueId() + ".toggled")) {

                tpaHere.put(target.getUniqueId(), p.getUniqueId());
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.sent")).replace("%target%", target.getName()));
                TextComponent tpaAccept = new TextComponent(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.accept")));
                tpaAccept.setClickEvent( new ClickEvent( ClickEvent.Action.RUN_COMMAND, "/tpaccept"));
                TextComponent tpaDeny = new TextComponent(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.deny")));
                tpaDeny.setClickEvent( new ClickEvent( ClickEvent.Action.RUN_COMMAND, "/tpdeny"));
                TextComponent tpaOr = new TextComponent(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.or")));
                target.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.recieved-tpahere").replace("%player%", p.getName())));
                target.spigot().sendMessage(new BaseComponent[]{tpaAccept, tpaOr, tpaDeny});
                return true;
            }
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("toggled.requests.incoming")));
        }

        // tpa is checked before tpaHere, so a player holding both kinds accepts the /tpa request
        // first and needs a second /tpaccept for the other.
        if(label.equalsIgnoreCase("tpaccept")){
            if(tpa.containsKey(p.getUniqueId())){
                // A requester who has left since cannot be reached, so the request is dropped.
                if(Bukkit.getPlayer(tpa.get(p.getUniqueId())) == null){
                    tpa.remove(p.getUniqueId());
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.offline")));
                    return true;
                }
                // With the delay on, the entry is not removed here but kept until the scheduled
                // task runs, and the task reads it again then.
                if(main.getConfig().getBoolean("tp-delay.enabled")){

                    // For example, a delay of 3 is scheduled as 60 ticks, and the requester sees 3
                    // in place of %time%.
                    int delay = main.getConfig().getInt("tp-delay.delay");
                    // seconds to server ticks
                    int actualDelay = delay * 20;
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.accepted")));
                    Bukkit.getPlayer(tpa.get(p.getUniqueId())).sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.player-accepted").replace("%time%", String.valueOf(delay)).replace("%player%", p.getName())));
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            // A deny, a second accept or the requester leaving during the delay
                            // ends the request without a teleport.
                            if(!tpa.containsKey(p.getUniqueId()) || Bukkit.getPlayer(tpa.get(p.getUniqueId())) == null){
                                tpa.remove(p.getUniqueId());
                                return;
                            }
                            // The requester is moved to the accepter. The sound and firework below
                            // follow the accepter's own data flags and play at the accepter's
                            // location.
                            Bukkit.getPlayer(tpa.get(p.getUniqueId())).teleport(p);
                            tpa.remove(p.getUniqueId());
                            if(main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".sounds")){
                                // tpa-sound must hold the name of a Sound constant, as
                                // Sound.valueOf throws IllegalArgumentException for any other
                                // string.
                                p.playSound(p.getLocation(), Sound.valueOf(main.getConfig().getString("tpa-sound")), 10, 0.5F);
                            }
                            if(main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".firework")){
                                p.getWorld().spawnEntity(p.getLocation(), EntityType.FIREWORK);
                            }
                        }
                    }.runTaskLater(main, actualDelay);
                }else{
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.accepted")));
                    Bukkit.getPlayer(tpa.get(p.getUniqueId())).sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.player-accepted").replace("%player%", p.getName())));
                    Bukkit.getPlayer(tpa.get(p.getUniqueId())).teleport(p);
                    // Removed only after the teleport, because the lookup on the line above reads
                    // this entry; the sound and firework use p alone.
                    tpa.remove(p.getUniqueId());
                    if(main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".sounds")){
                        p.playSound(p.getLocation(), Sound.valueOf(main.getConfig().getString("tpa-sound")), 10, 0.5F);
                    }
                    if(main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".firework")){
                        p.getWorld().spawnEntity(p.getLocation(), EntityType.FIREWORK);
                    }
                }
                return true;
            }
            if(tpaHere.containsKey(p.getUniqueId())){
                // A requester who has left since cannot be reached, so the request is dropped.
                if(Bukkit.getPlayer(tpaHere.get(p.getUniqueId())) == null){
                    tpaHere.remove(p.getUniqueId());
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.offline")));
                    return true;
                }
                if(main.getConfig().getBoolean("tp-delay.enabled")){

                    int delay = main.getConfig().getInt("tp-delay.delay");
                    // seconds to server ticks
                    int actualDelay = delay * 20;
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.accepted")));
                    Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.player-accepted").replace("%time%", String.valueOf(delay)).replace("%player%", p.getName())));

                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            // A deny, a second accept or the requester leaving during the delay
                            // ends the request without a teleport.
                            if(!tpaHere.containsKey(p.getUniqueId()) || Bukkit.getPlayer(tpaHere.get(p.getUniqueId())) == null){
                                tpaHere.remove(p.getUniqueId());
                                return;
                            }
                            // Reverse direction from /tpa: the accepter is moved to the
                            // requester's location, and the sound and firework follow the
                            // requester's data flags and are given to the requester.
                            p.teleport(Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).getLocation());
                            if(main.getPlayerDataCfg().getBoolean("data." + Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).getUniqueId() + ".sounds")){
                                Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).playSound(p.getLocation(), Sound.valueOf(main.getConfig().getString("tpa-sound")), 10, 0.5F);
                            }
                            if(main.getPlayerDataCfg().getBoolean("data." + Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).getUniqueId() + ".firework")){
                                Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).getWorld().spawnEntity(p.getLocation(), EntityType.FIREWORK);
                            }
                            // Removed last, because each lookup above reaches the requester
                            // through this entry.
                            tpaHere.remove(p.getUniqueId());
                        }
                    }.runTaskLater(main, actualDelay);

                }else{
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.accepted")));
                    Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.player-accepted").replace("%player%", p.getName())));
                    p.teleport(Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).getLocation());
                    if(main.getPlayerDataCfg().getBoolean("data." + Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).getUniqueId() + ".sounds")){
                        Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).playSound(p.getLocation(), Sound.valueOf(main.getConfig().getString("tpa-sound")), 10, 0.5F);
                    }
                    if(main.getPlayerDataCfg().getBoolean("data." + Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).getUniqueId() + ".firework")){
                        Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).getWorld().spawnEntity(p.getLocation(), EntityType.FIREWORK);
                    }
                    // Removed only after the sound and firework, which find the requester through
                    // this entry.
                    tpaHere.remove(p.getUniqueId());
                }
                return true;
            }
            // Reached only when neither map holds the player, so this sends the no-requests
            // message and returns.
            if (!tpa.containsKey(p.getUniqueId())) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.no-requests")));
                return true;
            }
            if(!tpaHere.containsKey(p.getUniqueId())){
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.no-requests")));
                return true;
            }
        }

        // Deny uses the same tpa-then-tpaHere order as accept. It removes the entry whether or not
        // the requester is still online; only the notice to the requester depends on that.
        if(label.equalsIgnoreCase("tpdeny")){
            if(tpa.containsKey(p.getUniqueId())){
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.denied")));
                if(Bukkit.getPlayer(tpa.get(p.getUniqueId())) != null){
                    Bukkit.getPlayer(tpa.get(p.getUniqueId())).sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.player-denied").replace("%player%", p.getName())));
                }
                tpa.remove(p.getUniqueId());
                return true;
            }
            if(tpaHere.containsKey(p.getUniqueId())) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.denied")));
                if(Bukkit.getPlayer(tpaHere.get(p.getUniqueId())) != null){
                    Bukkit.getPlayer(tpaHere.get(p.getUniqueId())).sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("tpa.player-denied").replace("%player%", p.getName())));
                }
                tpaHere.remove(p.getUniqueId());
                return true;
            }
            // Reached only when neither map holds the player, so the no-requests message is sent
            // here.
            if (!tpa.containsKey(p.getUniqueId())){
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.no-requests")));
                return true;
            }

            if(!tpaHere.containsKey(p.getUniqueId())){
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.no-requests")));
                return true;
            }
        }
    return true;
    }
}
