/*
 * Shows a per-player settings menu and applies clicks in it to the shared player store. The
 * command builds a 27-slot chest filled with glass panes and places three toggle items whose lore
 * reflects the player's firework, sounds and toggled flags. The click listener cancels clicks in
 * that menu and identifies a toggle by display name and material. It then checks that toggle's
 * permission, flips the flag, saves player-data.yml, sends the configured message and re-runs
 * tpsettings so the menu is rebuilt with the new state. For toggled, true means requests are off.
 */
package me.ralmenex.supremetpa.commands;

import java.io.IOException;
import java.util.Arrays;

import me.ralmenex.supremetpa.SupremeTPA;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Settings implements CommandExecutor, Listener {

	/**
	 * Plugin instance that gives access to the main config and to the player store.
	 */
	private SupremeTPA main;
	
	public Settings(SupremeTPA main) {
		this.main = main;
	}
	
	/**
	 * Last menu built by onCommand; each call replaces it, and onInventoryClick compares the
	 * clicked inventory against it.
	 */
	private Inventory settings; 
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		
		Player p = (Player) sender;
		
		// The permission node is read from config on every call, so a reload takes effect without
		// a restart.
		if (p.hasPermission(main.getConfig().getString("permissions.settings"))) {
			
			// This title must match the string onInventoryClick compares against, or clicks in the
			// menu are no longer recognised.
			settings = Bukkit.createInventory(null, 27,  "§cTPA Settings");
			
			if(label.equalsIgnoreCase("tpsettings")) {
				
				// Fills every slot from 0 through 26 with gray panes; the three toggles then
				// overwrite their own slots.
				for (int i = 0; i <= 26; i++) {
					settings.setItem(i, new ItemStack(Material.GRAY_STAINED_GLASS_PANE, 1));
				}
				
				ItemStack fireworkToggle = new ItemStack(Material.FIREWORK_ROCKET);
				ItemMeta fireworkToggleMeta = fireworkToggle.getItemMeta();
				fireworkToggleMeta.setDisplayName("§aToggle Firework");
				
				// The two opposite checks mean exactly one lore is set; a missing flag reads as
				// false and shows DISABLED.
				if (main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".firework")) {
					fireworkToggleMeta.setLore(Arrays.asList(new String[] {"§r", "§a§lENABLED"}));
				}
				if (!main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".firework")) {
					fireworkToggleMeta.setLore(Arrays.asList(new String[] {"§r", "§c§lDISABLED"}));
				}
				fireworkToggle.setItemMeta(fireworkToggleMeta);
				
				ItemStack soundToggle = new ItemStack(Material.NOTE_BLOCK);
				ItemMeta soundToggleMeta = soundToggle.getItemMeta();
				soundToggleMeta.setDisplayName("§aToggle Sound");
				
				if (main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".sounds")) {
					soundToggleMeta.setLore(Arrays.asList(new String[] {"§r", "§a§lENABLED"}));
				}
				if (!main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".sounds")) {
					soundToggleMeta.setLore(Arrays.asList(new String[] {"§r", "§c§lDISABLED"}));
				}
				soundToggle.setItemMeta(soundToggleMeta);
				
				ItemStack tpaToggle = new ItemStack(Material.ENDER_PEARL);
				ItemMeta tpaToggleMeta = tpaToggle.getItemMeta();
				tpaToggleMeta.setDisplayName("§aToggle Requests");
				
				// Inverted compared with the other two flags: toggled true means requests are
				// blocked, so the item shows DISABLED.
				if (main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".toggled")) {
					tpaToggleMeta.setLore(Arrays.asList(new String[] {"§r", "§c§lDISABLED"}));
				}
				
				if (!main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".toggled")) {
					tpaToggleMeta.setLore(Arrays.asList(new String[] {"§r", "§a§lENABLED"}));
				}
				tpaToggle.setItemMeta(tpaToggleMeta);
				
				// Slots 11, 13 and 15 are columns 3, 5 and 7 of the middle row; for example, 11 =
				// 9 + 2.
				settings.setItem(11, fireworkToggle);
				settings.setItem(13, soundToggle);
				settings.setItem(15, tpaToggle);
				
				p.openInventory(settings);
			}			
		}
		else {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.no-permission")));
		}
		return true;
	}
	
	@EventHandler
	public void onInventoryClick (InventoryClickEvent e) {
		
		Player p = (Player) e.getWhoClicked();
		
		// Cancelled before the null checks, so clicks on empty slots of the current menu cannot
		// move items either.
		if (e.getInventory().equals(settings)) {
			e.setCancelled(true);
		}
		
		if(e.getCurrentItem() == null) return;
		if(e.getCurrentItem().getType() == Material.AIR) return;
		
		// The title check also catches a menu whose inventory is not the one now held in settings,
		// such as a copy opened before another player replaced it.
		if (e.getView().getTitle() == null) {
			return;
		}
		if(e.getView().getTitle().equalsIgnoreCase("§cTPA Settings")) {
			e.setCancelled(true);
			
			/*
			 * Firework toggle
			 * 
			 */
			if(e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§aToggle Firework") && e.getCurrentItem().getType() == Material.FIREWORK_ROCKET) {
				// Reached only when the clicked item has both the firework name and material; the
				// permission is checked before anything changes.
				if (!p.hasPermission(main.getConfig().getString("permissions.toggled.firework"))) {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.no-permission")));
					return;
				}
				// When the flag is on it is turned off and saved; the return stops the next check,
				// which would now be true, from flipping it straight back.
				if (main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".firework")) {
					main.playerDataCfg.set("data." + p.getUniqueId() + ".firework", false);
					try {
						main.getPlayerDataCfg().save(main.getPlayerData());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("toggled.firework.turned-off")));
					// Re-running the command rebuilds and reopens the menu so the lore shows the
					// new value; it also re-checks the settings permission.
					p.performCommand("tpsettings");
					return;
				}
				if (!main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".firework")) {
					main.playerDataCfg.set("data." + p.getUniqueId() + ".firework", true);
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("toggled.firework.turned-on")));
					try {
						main.getPlayerDataCfg().save(main.getPlayerData());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					p.performCommand("tpsettings");
					return;
				}
			}
			/*
			 * Requests toggle
			 * 
			 */
			if(e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§aToggle Requests") && e.getCurrentItem().getType() == Material.ENDER_PEARL) {
				if (!p.hasPermission(main.getConfig().getString("permissions.toggled.requests"))) {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.no-permission")));
					return;
				}
				// toggled true means requests are blocked, so clearing it sends the turned-on
				// message.
				if (main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".toggled")) {
					main.playerDataCfg.set("data." + p.getUniqueId() + ".toggled", false);
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("toggled.requests.turned-on")));
					try {
						main.getPlayerDataCfg().save(main.getPlayerData());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					p.performCommand("tpsettings");
					return;
				}
				if (!main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".toggled")) {
					// Setting toggled to true blocks incoming requests, hence the turned-off
					// message.
					main.playerDataCfg.set("data." + p.getUniqueId() + ".toggled", true);
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("toggled.requests.turned-off")));
					try {
						main.getPlayerDataCfg().save(main.getPlayerData());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					p.performCommand("tpsettings");
					return;
				}
			}
			/*
			 * Sound toggle
			 * 
			 */
			if(e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§aToggle Sound") && e.getCurrentItem().getType() == Material.NOTE_BLOCK) {
				// Same flow as the firework button, applied to the sounds flag and its own
				// permission.
				if (!p.hasPermission(main.getConfig().getString("permissions.toggled.sound"))) {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("misc.no-permission")));
					return;
				}
				if (main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".sounds")) {
					main.playerDataCfg.set("data." + p.getUniqueId() + ".sounds", false);
					try {
						main.getPlayerDataCfg().save(main.getPlayerData());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("toggled.sound.turned-off")));
					p.performCommand("tpsettings");
					return;
				}
				if (!main.getPlayerDataCfg().getBoolean("data." + p.getUniqueId() + ".sounds")) {
					main.playerDataCfg.set("data." + p.getUniqueId() + ".sounds", true);
					try {
						main.getPlayerDataCfg().save(main.getPlayerData());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', main.getConfig().getString("toggled.sound.turned-on")));
					p.performCommand("tpsettings");
					return;
				}
			}
		}
	}
}
