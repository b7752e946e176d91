/*
 * Plays the plug-in end to end: before each test the plug-in is loaded and enabled in a fresh
 * temporary folder, and Alice, an operator, and Bob, who is not, join. Commands go in through
 * performCommand and clicks through Server.click. Each test judges the result from three things:
 * the text printed to the captured standard output, the players' locations, and the player data,
 * read either from disk or from getPlayerDataCfg(). Delayed teleports run only when a test calls
 * server.tick(), so time passes only on request. Each output() call empties the buffer, so every
 * step reads only its own lines.
 */
package me.ralmenex.supremetpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enables the plug-in on the stand-in server, as its start does, and plays it as two players. */
class SupremeTPATest {
    /**
     * Saved before any test swaps System.out, so that restore can put the real stream back after
     * each test.
     */
    private static final PrintStream STDOUT = System.out;
    /**
     * Receives every line printed during a test, including player messages, spawned entities and
     * click results, once enable has redirected System.out.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * JUnit gives each test a new empty folder, so config.yml and player-data.yml are written
     * fresh by that test's own enable.
     */
    @TempDir
    File dir;
    private Server server;
    private SupremeTPA plugin;
    private Player alice;
    private Player bob;

    @BeforeEach
    void enable() throws Exception {
        // Redirected before the server exists so that the load and join lines are caught too; the
        // final output() call in this method then discards them.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // The Server constructor makes itself Bukkit's static server, so each test's server
        // replaces the previous test's one.
        server = new Server(dir);
        // load reads plugin.yml through this loader, creates the main class and enables it, so the
        // cast needs plugin.yml to name SupremeTPA as main.
        plugin = (SupremeTPA) server.load(getClass().getClassLoader());
        // Joining after enable lets the plug-in's join listener write defaults; join places each
        // player at x = 10 × players already online, so Alice stands at 0 64 0 and Bob at 10 64 0.
        alice = server.join("Alice");
        bob = server.join("Bob");
        // Player.hasPermission returns the op flag for any permission name, so Alice passes every
        // check and Bob fails every one.
        alice.setOp(true);
        output();
    }

    @AfterEach
    void restore() {
        System.setOut(STDOUT);
    }

    /** What was printed since the last call. */
    private String output() {
        // Reading and then resetting means each call returns only what was printed since the
        // previous call.
        String printed = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return printed;
    }

    /**
     * The line is given without a slash, and the result holds everything that command printed,
     * including messages sent to the other player.
     */
    private String type(Player player, String line) {
        player.performCommand(line);
        return output();
    }

    /**
     * Each tick advances the counter by one and runs the tasks now due; at 20 ticks a second, the
     * three-second delay the plug-in announces takes 60 ticks.
     */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /**
     * Reads the file on disk rather than the plug-in's copy in memory, so a check made through it
     * passes only once the plug-in has saved.
     */
    private FileConfiguration savedData() {
        return YamlConfiguration.loadConfiguration(new File(dir, "plugins/SupremeTPA/player-data.yml"));
    }

    /**
     * Changes only the in-memory data and saves nothing, so savedData() does not see the change
     * until the plug-in writes the file.
     */
    private void setFlag(Player player, String flag, boolean value) {
        plugin.getPlayerDataCfg().set("data." + player.getUniqueId() + "." + flag, value);
    }

    @Test
    void enableWritesTheFilesAndEachCommandAnswers() {
        assertTrue(new File(dir, "plugins/SupremeTPA/config.yml").isFile());
        assertTrue(new File(dir, "plugins/SupremeTPA/player-data.yml").isFile());
        // Each command is typed with no argument; whatever usage or error it answers with is
        // accepted, as long as something prints and it is not the unknown-command reply.
        for (String command : new String[] {"tp", "tphere", "tpa", "tpahere", "tpaccept", "tpdeny", "tpsettings", "tpreload"}) {
            String answer = type(alice, command);
            assertFalse(answer.isEmpty() || answer.contains("Unknown command"), command);
        }
    }

    @Test
    void joinWritesDefaultsOnceAndKeepsAnExistingEntry() {
        FileConfiguration data = savedData();
        String bobKey = "data." + bob.getUniqueId();
        // Bob joined after enable, so his defaults are already on disk: firework and sounds on,
        // and toggled present but false.
        assertTrue(data.getBoolean(bobKey + ".firework") && data.getBoolean(bobKey + ".sounds"));
        assertTrue(data.isSet(bobKey + ".toggled") && !data.getBoolean(bobKey + ".toggled"));
        setFlag(bob, "firework", false);
        // A repeat join builds a new Player with the same name and hence the same name-based UUID,
        // so the plug-in must keep the changed flag instead of rewriting the defaults.
        server.join("Bob");
        assertFalse(plugin.getPlayerDataCfg().getBoolean(bobKey + ".firework"));
    }

    @Test
    void tpMovesTheSenderToTheTarget() {
        // tp is immediate: no ticks run before the two locations are compared.
        assertTrue(type(alice, "tp Bob").contains("[Alice] §aTeleported to §fBob§a."));
        assertEquals(bob.getLocation(), alice.getLocation());
    }

    @Test
    void tphereMovesTheTargetToTheSender() {
        assertTrue(type(alice, "tphere Bob").contains("[Alice] §aTeleported §fBob §ato you."));
        assertEquals(alice.getLocation(), bob.getLocation());
    }

    @Test
    void tpaAcceptedMovesTheRequesterAfterTheDelay() {
        String request = type(alice, "tpa Bob");
        assertTrue(request.contains("[Bob] §fAlice §awants to teleport to you."));
        // The clickable parts print with, in angle brackets, the command that a click on them
        // runs.
        assertTrue(request.contains("[Bob] §a§l[ACCEPT] </tpaccept> §7or §c§l[DENY] </tpdeny>"));
        // With Bob's sounds off, the later check expects no hears line at all, while the firework
        // is still expected.
        setFlag(bob, "sounds", false);
        Location start = alice.getLocation();
        assertTrue(type(bob, "tpaccept").contains("[Alice] §fBob §aaccepted your request. Teleporting in §f3 §aseconds."));
        // The accept happens at tick 0 with a 60-tick delay, so the move is due at tick 60: after
        // 59 ticks Alice has not moved, and the 60th tick moves her.
        ticks(59);
        assertEquals(start, alice.getLocation());
        ticks(1);
        assertEquals(bob.getLocation(), alice.getLocation());
        String effects = output();
        assertTrue(effects.contains("FIREWORK spawned at " + bob.getLocation()));
        assertFalse(effects.contains("hears"));
        // Alice sends a second request and leaves before it is answered: tpaccept reports her
        // offline and also drops the request, as the following tpaccept shows.
        type(alice, "tpa Bob");
        server.quit("Alice");
        assertTrue(type(bob, "tpaccept").contains("[Bob] §cThat player is not online."));
        assertTrue(type(bob, "tpaccept").contains("[Bob] §cYou have no pending requests."));
    }

    @Test
    void tpahereAcceptedMovesTheAccepterToTheRequester() {
        assertTrue(type(alice, "tpahere Bob").contains("[Bob] §fAlice §awants you to teleport to them."));
        type(bob, "tpaccept");
        ticks(60);
        assertEquals(alice.getLocation(), bob.getLocation());
        // In tpahere the requester hears the sound, since Alice's sounds flag is still at its
        // default of on.
        assertTrue(output().contains("[Alice] hears ENTITY_ENDERMAN_TELEPORT"));
        // The requester leaves during the delay.
        Location bobStart = bob.getLocation();
        // This time Alice leaves after the accept but before the 60 ticks end; the scheduled move
        // must then leave Bob where he was and clear the request.
        type(alice, "tpahere Bob");
        type(bob, "tpaccept");
        server.quit("Alice");
        ticks(60);
        assertEquals(bobStart, bob.getLocation());
        assertTrue(type(bob, "tpaccept").contains("[Bob] §cYou have no pending requests."));
    }

    @Test
    void tpdenyDropsTheRequest() {
        Location start = alice.getLocation();
        type(alice, "tpa Bob");
        assertTrue(type(bob, "tpdeny").contains("[Alice] §fBob §cdenied your request."));
        ticks(60);
        assertEquals(start, alice.getLocation());
        // A tpdeny after the requester has left still answers and removes the request, so both
        // commands then find nothing pending.
        type(alice, "tpahere Bob");
        server.quit("Alice");
        assertTrue(type(bob, "tpdeny").contains("[Bob] §cRequest denied."));
        assertTrue(type(bob, "tpaccept").contains("[Bob] §cYou have no pending requests."));
        assertTrue(type(bob, "tpdeny").contains("[Bob] §cYou have no pending requests."));
    }

    @Test
    void tpsettingsShowsEachFlag() {
        setFlag(alice, "sounds", false);
        setFlag(alice, "toggled", true);
        // Opening the menu prints one line per named slot with item type, name and lore; toggled
        // set to true shows Requests as DISABLED, so a true toggled means requests are refused.
        String menu = type(alice, "tpsettings");
        assertTrue(menu.contains("slot 11: FIREWORK_ROCKET §aToggle Firework [§r, §a§lENABLED]"));
        assertTrue(menu.contains("slot 13: NOTE_BLOCK §aToggle Sound [§r, §c§lDISABLED]"));
        assertTrue(menu.contains("slot 15: ENDER_PEARL §aToggle Requests [§r, §c§lDISABLED]"));
    }

    @Test
    void clicksFlipAndSaveEachFlag() {
        type(alice, "tpsettings");
        String key = "data." + alice.getUniqueId();
        // Each row gives slot, flag and expected message; slot 15 appears twice, so toggled is
        // flipped off and then back on.
        String[][] toggles = {{"11", "firework", "Firework turned off."}, {"13", "sounds", "Sound turned off."},
            {"15", "toggled", "Requests turned off."}, {"15", "toggled", "Requests turned on."}};
        for (String[] toggle : toggles) {
            boolean before = plugin.getPlayerDataCfg().getBoolean(key + "." + toggle[1]);
            server.click(alice, Integer.parseInt(toggle[0]));
            String printed = output();
            assertTrue(printed.contains(toggle[2]) && printed.contains("click cancelled"), toggle[2]);
            // Compared against the file, so each click must also save player-data.yml.
            assertEquals(!before, savedData().getBoolean(key + "." + toggle[1]), toggle[2]);
        }
        // Slot 0 holds no flag, yet the click must still be cancelled.
        server.click(alice, 0);
        assertTrue(output().contains("click cancelled"));
    }

    @Test
    void tpreloadReadsTheChangedConfig() throws Exception {
        Path config = new File(dir, "plugins/SupremeTPA/config.yml").toPath();
        // The file on disk is edited between commands, so the new text can only come from tpreload
        // reading config.yml again.
        Files.writeString(config, Files.readString(config).replace("Config reloaded.", "Reloaded now."));
        assertTrue(type(alice, "tpreload").contains("[Alice] §aReloaded now."));
        Files.writeString(config, Files.readString(config).replace("Reloaded now.", "Reloaded by the console."));
        // The console holds every permission and prints without a name prefix, hence the shorter
        // expected text.
        server.dispatchCommand(Bukkit.getConsoleSender(), "tpreload");
        assertTrue(output().contains("§aReloaded by the console."));
    }

    @Test
    void disableSavesPlayerDataForTheNextEnable() throws Exception {
        setFlag(alice, "firework", false);
        // disablePlugins disables each loaded plug-in; a second server on the same folder must
        // then read back the saved value.
        server.disablePlugins();
        assertFalse(savedData().getBoolean("data." + alice.getUniqueId() + ".firework"));
        SupremeTPA next = (SupremeTPA) new Server(dir).load(getClass().getClassLoader());
        assertFalse(next.getPlayerDataCfg().getBoolean("data." + alice.getUniqueId() + ".firework"));
    }

    @Test
    void commandsAndTogglesNeedTheirPermissions() {
        // Bob is not an operator, so each of these must stop at the permission check.
        for (String command : new String[] {"tp Alice", "tphere Alice", "tpa Alice", "tpahere Alice", "tpsettings", "tpreload"}) {
            assertTrue(type(bob, command).contains("[Bob] §cYou do not have permission to do that."), command);
        }
        type(alice, "tpsettings");
        // Alice opens the menu as an operator and then loses op, so the permission check must
        // happen at click time.
        alice.setOp(false);
        for (int slot : new int[] {11, 13, 15}) {
            server.click(alice, slot);
            assertTrue(output().contains("[Alice] §cYou do not have permission to do that."));
        }
        // Unchanged: the same defaults as Bob's.
        assertEquals(plugin.getPlayerDataCfg().getString("data." + bob.getUniqueId()),
                plugin.getPlayerDataCfg().getString("data." + alice.getUniqueId()));
    }

    @Test
    void missingOrOfflineTargetsAreReported() {
        // A missing argument must give the command's usage, and an unknown name must give the
        // offline message.
        for (String command : new String[] {"tp", "tphere", "tpa", "tpahere"}) {
            assertTrue(type(alice, command).contains("[Alice] §cUsage: /" + command + " <player>"), command);
            assertTrue(type(alice, command + " Nobody").contains("[Alice] §cThat player is not online."), command);
        }
    }

    @Test
    void aTargetWithRequestsOffGetsNone() {
        // With toggled true Bob refuses requests: nothing may be printed to him, and no request
        // may be stored.
        setFlag(bob, "toggled", true);
        for (String command : new String[] {"tpa Bob", "tpahere Bob"}) {
            String printed = type(alice, command);
            assertTrue(printed.contains("[Alice] §cThat player does not accept requests."), command);
            assertFalse(printed.contains("[Bob]"), command);
        }
        assertTrue(type(bob, "tpaccept").contains("[Bob] §cYou have no pending requests."));
    }

    @Test
    void tpaIsServedBeforeTpahere() {
        // Alice sends both kinds of request; the first tpaccept must serve tpa and move Alice to
        // Bob's spot while Bob stays put, and the second must serve tpahere and move Bob.
        Location bobStart = bob.getLocation();
        type(alice, "tpa Bob");
        type(alice, "tpahere Bob");
        type(bob, "tpaccept");
        ticks(60);
        assertEquals(bobStart, alice.getLocation());
        assertFalse(output().contains("[Bob] teleported"));
        type(bob, "tpaccept");
        ticks(60);
        assertTrue(output().contains("[Bob] teleported to " + alice.getLocation()));
    }
}
