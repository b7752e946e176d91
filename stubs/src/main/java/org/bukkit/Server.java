// Stand-in of the Bukkit server API (stubs/, see README): not the real server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * The stand-in server, not a Minecraft one: it loads plug-ins, lets players join one world and
 * leave, type commands (as the console too) and click inventory slots, and runs scheduled tasks
 * tick by tick.
 */
public class Server implements BukkitScheduler, PluginManager {
    final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final World world = new World();
    private final File folder;
    private long tick;

    private record Handler(Listener listener, Method method) {
    }

    private record Task(long due, Runnable runnable) implements BukkitTask {
    }

    /** A server whose plug-ins keep their data in folder/plugins. */
    public Server(File folder) {
        // Each new Server replaces the static one here, whereas Bukkit refuses to set its server a
        // second time.
        this.folder = folder;
        Bukkit.server = this;
    }

    /** Loads plugins/*.jar, then runs console lines between ticks, 20 ticks a second. */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Server server = new Server(new File("."));
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            Thread.sleep(50);
            try {
                server.tick();
                for (String line; (line = lines.poll()) != null; ) {
                    server.console(line.trim());
                }
            } catch (RuntimeException e) {
                System.out.println(e);
            }
        }
    }

    private void console(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "quit" -> quit(words[1]);
            case "op" -> player(words[1]).setOp(true);
            case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
            case "stop" -> {
                disablePlugins();
                System.exit(0);
            }
            default -> {
                if (words[0].startsWith("/")) {
                    dispatchCommand(Bukkit.getConsoleSender(), line.substring(1));
                    return;
                }
                if (words.length < 2 || !words[1].startsWith("/")) {
                    throw new IllegalArgumentException("Lines: join NAME, quit NAME, op NAME, NAME /COMMAND ARGS, /COMMAND ARGS, click NAME SLOT, stop");
                }
                player(words[0]).performCommand(line.substring(line.indexOf('/') + 1));
            }
        }
    }

    private static Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** Reads plugin.yml through the loader, creates the main class and enables it. */
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public void disablePlugins() {
        plugins.forEach(plugin -> plugin.setEnabled(false));
    }

    /** The player stands at a spot of his own. */
    public Player join(String name) {
        Player player = new Player(name, new Location(world, 10 * players.size(), 64, 0));
        players.put(name.toLowerCase(), player);
        System.out.println(name + " joined the game");
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * No PlayerQuitEvent is fired here, unlike Bukkit, so a listener learns of a departure only by
     * finding the player offline.
     */
    public void quit(String name) {
        players.remove(name.toLowerCase());
        System.out.println(name + " left the game");
    }

    public void click(Player player, int slot) {
        if (player.getOpenInventory() == null) {
            throw new IllegalArgumentException(player.getName() + " has no inventory open");
        }
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), slot);
        callEvent(event);
        System.out.println("click " + (event.isCancelled() ? "cancelled" : "allowed"));
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0].toLowerCase());
            if (command != null) {
                return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    /**
     * The plugin argument is ignored and handlers run in registration order, whereas Bukkit orders
     * them by EventPriority and skips cancelled events for handlers marked ignoreCancelled.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    /** Passes the event to each handler that takes its type. */
    public void callEvent(Object event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        Task scheduled = new Task(tick + Math.max(delay, 1), task);
        tasks.add(scheduled);
        return scheduled;
    }

    /** One tick: the tasks that are due run. */
    public void tick() {
        tick++;
        for (Task task : tasks) {
            if (task.due() <= tick) {
                tasks.remove(task);
                task.runnable().run();
            }
        }
    }
}
