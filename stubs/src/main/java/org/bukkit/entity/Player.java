// Stand-in of the Bukkit server API (stubs/, see README): not the real server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** A player who prints, as "[NAME] ...", what he is sent, hears, sees and where he is moved. */
public class Player extends CommandSender {
    private final String name;
    private final UUID uniqueId;
    private Location location;
    private boolean op;
    private InventoryView openInventory;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
        uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.world();
    }

    public void setOp(boolean value) {
        op = value;
    }

    /**
     * Any permission name gives the op flag here, unlike Bukkit, which looks the node up in the
     * player's permissions and their defaults.
     */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public void teleport(Player destination) {
        teleport(destination.getLocation());
    }

    public void teleport(Location destination) {
        location = destination;
        sendMessage("teleported to " + destination);
    }

    /**
     * Location, volume and pitch are ignored here; Bukkit plays the sound at that location for the
     * player.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        sendMessage("hears " + sound);
    }

    public boolean performCommand(String line) {
        return Bukkit.getServer().dispatchCommand(this, line);
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(this, inventory);
        sendMessage("opens " + openInventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta != null && !meta.getDisplayName().isEmpty()) {
                sendMessage("  slot " + slot + ": " + item.getType() + " " + meta.getDisplayName() + " " + meta.getLore());
            }
        }
        return openInventory;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        /** Prints the components as one line, each with the command that a click on it runs. */
        public void sendMessage(BaseComponent... components) {
            StringBuilder line = new StringBuilder();
            for (BaseComponent component : components) {
                line.append(component.toPlainText());
                if (component.getClickEvent() != null) {
                    line.append(" <").append(component.getClickEvent().getValue()).append(">");
                }
            }
            Player.this.sendMessage(line.toString());
        }
    }
}
