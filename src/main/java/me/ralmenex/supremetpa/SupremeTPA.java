/*
 * Starts and stops the plugin: on enable it prints a banner, starts bStats metrics, loads the main
 * config and a separate per-player YAML store, wires the command executors and registers the
 * listeners, and on disable it saves that store. The player store is exposed through public fields
 * and getters, passed to each command executor, and read and written by the settings menu under
 * data.<uuid>. Join events seed default flags for players with no entry. The reload command
 * refreshes only the main config.
 */
package me.ralmenex.supremetpa;

import java.io.File;
import java.io.IOException;

import me.ralmenex.supremetpa.commands.Settings;
import me.ralmenex.supremetpa.commands.TPA;
import me.ralmenex.supremetpa.commands.TPCMD;
import me.ralmenex.supremetpa.commands.TPHereCMD;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class SupremeTPA extends JavaPlugin implements Listener, CommandExecutor {
	/**
	 * Handle to player-data.yml in the plugin folder; it is set in onEnable, so it is null before
	 * then.
	 */
	public File playerData;
	/**
	 * In-memory copy of player-data.yml; every flag change is made here first and then saved to
	 * disk.
	 */
	public FileConfiguration playerDataCfg;
	
	@Override
    public void onEnable() {

		/*
		 * Console messages - When server starts and ENABLED
		 * 
		 */             	
		Bukkit.getConsoleSender().sendMessage("");
		Bukkit.getConsoleSender().sendMessage("§7-------------");
		Bukkit.getConsoleSender().sendMessage("§fSupremeTPA");
		Bukkit.getConsoleSender().sendMessage("§fCoded by rovik");
		Bukkit.getConsoleSender().sendMessage("§fVersion: 3.0");
		Bukkit.getConsoleSender().sendMessage("§aENABLED");
		Bukkit.getConsoleSender().sendMessage("§7-------------");
		Bukkit.getConsoleSender().sendMessage("");
		
		/*
		 * How many people use my plugin
		 * 
		 */
		int pluginId = 9364;
        // Passes this plugin and its numeric id to bStats.
        new Metrics(this, pluginId);
		
		/*
		 * These are my configs
		 * 
		 */
		getConfig().options().copyDefaults(true);
		// Writes the bundled config.yml only when no copy exists yet, so an edited file is kept.
		saveDefaultConfig();
        
        playerData = new File(getDataFolder() + "/player-data.yml");
	    // Loading a file that does not exist yet gives an empty configuration rather than an
	    // error.
	    playerDataCfg = YamlConfiguration.loadConfiguration(playerData);
		
	    playerDataCfg.options().copyDefaults(true);
	    
	    try {
			// Saving straight away creates player-data.yml on first start; a failure is printed
			// and startup continues.
			playerDataCfg.save(playerData);
		} catch (IOException e) {
			e.printStackTrace();
		}
        /*
         * commands
         * 
         */
		getCommand("tp").setExecutor(new TPCMD(this));
		getCommand("tphere").setExecutor(new TPHereCMD(this));
		
		
		// One TPA instance handles all four request commands, so any state it keeps is common to
		// them.
		TPA tpaCmd = new TPA(this);
		getCommand("tpa").setExecutor(tpaCmd);
		getCommand("tpaccept").setExecutor(tpaCmd);
		getCommand("tpahere").setExecutor(tpaCmd);
		getCommand("tpdeny").setExecutor(tpaCmd);
		
		// The same Settings object serves both the command and the click listener, because clicks
		// are matched against the inventory it last built.
		Settings settings = new Settings(this);
		getCommand("tpsettings").setExecutor(settings);
		
		/*
		 * Event register
		 * 
		 */
        getServer().getPluginManager().registerEvents(settings, this);
		getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
    	/*
    	 * Console messages when server stops
    	 * 
    	 */
    	Bukkit.getConsoleSender().sendMessage("");
    	Bukkit.getConsoleSender().sendMessage("§7-------------");
    	Bukkit.getConsoleSender().sendMessage("§fSupremeTPA");
    	Bukkit.getConsoleSender().sendMessage("§fCoded by rovik");
    	Bukkit.getConsoleSender().sendMessage("§fVersion: 3.0");
    	Bukkit.getConsoleSender().sendMessage("§cDISABLED");
		Bukkit.getConsoleSender().sendMessage("§7-------------");
		Bukkit.getConsoleSender().sendMessage("");
		
		try {
			// Flushes the player flags held in memory when the server stops.
			getPlayerDataCfg().save(getPlayerData());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
    }
    
    @Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Acts only on the tpreload label; any other label is ignored but still reported as
		// handled, because the method returns true.
		if (label.equalsIgnoreCase("tpreload")) {
			if (!sender.hasPermission(getConfig().getString("permissions.reload"))) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("misc.no-permission")));
				return true;
			}
			
			// Reloads config.yml only; player-data.yml stays as it was loaded.
			reloadConfig();
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("misc.reloaded")));
		}
		return true;
	}
    
    public FileConfiguration getPlayerDataCfg() {
		return playerDataCfg;
	}
	
	public File getPlayerData() {
		return playerData;
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		
		// A null result under data.<uuid> is treated as a first join: fireworks and sounds are
		// turned on and toggled is set false, which means requests are enabled, and the file is
		// saved at once.
		if(playerDataCfg.getString("data." + p.getUniqueId()) == null) {
			
			playerDataCfg.set("data." + p.getUniqueId() + ".firework", true);
			playerDataCfg.set("data." + p.getUniqueId() + ".sounds", true);
			playerDataCfg.set("data." + p.getUniqueId() + ".toggled", false);
			try {
				playerDataCfg.save(playerData);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		if (p.getName().equalsIgnoreCase("rovik")) {
			p.sendMessage("§7§m---------------");
			p.sendMessage("§cHello Developer! §fThis server is using SupremeTPA 3.0");
			p.sendMessage("§7§m---------------");
		}
	}
}
