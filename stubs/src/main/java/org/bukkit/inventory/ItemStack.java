// Stand-in of the Bukkit server API (stubs/, see README): not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public ItemStack(Material type, int amount) {
        this(type);
    }

    public Material getType() {
        return type;
    }

    /** Air has no meta, as on the real server. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : meta;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }
}
