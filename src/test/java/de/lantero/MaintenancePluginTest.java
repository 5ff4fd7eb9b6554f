/*
 * Drives the Maintenance plugin through a Server built over a temporary directory, which reports
 * each output line (replies, broadcasts, kicks, ping results, menu text) into the out list. Before
 * each test a new Server is created and loaded, so each test starts from freshly written config
 * and language files. Tests feed it command-like lines through run, advance its scheduler through
 * ticks, or rewrite the YAML files on disk and send mt reload. They then compare the captured text
 * or the enabled flag saved in config.yml.
 */
package de.lantero;

import de.lantero.manager.TimerManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.util.Tristate;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

class MaintenancePluginTest {

    @TempDir
    File dir;
    /**
     * Every line the Server outputs, in order; some tests compare it as a list rather than through
     * the joined string from run.
     */
    final List<String> out = new ArrayList<>();
    Server server;

    @BeforeEach
    void start() throws Exception {
        // load writes config.yml and language.yml under plugins/Maintenance, as the first test
        // checks.
        server = new Server(dir, out::add);
        server.load();
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    String run(String... lines) {
        // Cleared first so the result holds only the output of these lines, joined with line
        // breaks; input with no output gives an empty string.
        out.clear();
        for (String line : lines) server.line(line);
        return String.join("\n", out);
    }

    String ticks(int count) {
        out.clear();
        // Each tick runs the scheduled tasks that are due; countdown steps in these tests fall 20
        // ticks apart, one second each.
        for (int i = 0; i < count; i++) server.scheduler.tick();
        return String.join("\n", out);
    }

    File file(String name) {
        return new File(dir, "plugins/Maintenance/" + name);
    }

    void edit(String name, String from, String to) throws IOException {
        String text = Files.readString(file(name).toPath());
        // Fails with the searched text as message if the default file no longer contains it, so a
        // test cannot pass with its edit silently skipped.
        assertTrue(text.contains(from), from);
        Files.writeString(file(name).toPath(), text.replace(from, to));
    }

    boolean enabledOnDisk() {
        // Reads config.yml anew, so it checks what the plugin saved rather than its memory; a
        // missing key counts as off.
        return YamlConfiguration.loadConfiguration(file("config.yml")).getBoolean("maintenance.enabled", false);
    }

    // ─── Behaviour ───────────────────────────────────────────────────────────

    @Test
    void enableWritesConfigAndLanguageFile() {
        assertTrue(file("config.yml").isFile());
        assertTrue(file("language.yml").isFile());
    }

    @Test
    void onOffToggleKeepStateAndKickTheRightPlayers() {
        // Alex is whitelisted under a lower-case spelling and Zoe holds the bypass permission, so
        // only Steve should be kicked.
        run("join Steve", "join Alex", "join Zoe maintenance.bypass", "mt wl add alex");
        String on = run("mt on");
        // Order matters: the kick comes before the broadcast, and the reply to the sender comes
        // last.
        assertEquals(List.of("Steve kicked: The server is in maintenance.\nPlease try again later.",
                "[broadcast] [Maintenance] The server is now in maintenance.",
                "[Maintenance] Maintenance enabled."), out);
        assertTrue(enabledOnDisk(), on);
        assertEquals(List.of("Alex", "Zoe"), List.copyOf(server.players.keySet()));
        assertTrue(run("mt toggle").contains("[broadcast] [Maintenance] Maintenance is over."));
        assertFalse(enabledOnDisk());
        // The full command name and the enable and disable words work too; the sequence ends off.
        run("maintenance enable", "mt disable");
        assertFalse(enabledOnDisk());
    }

    @Test
    void statusShowsStateCountdownAndWhitelist() {
        assertEquals("[Maintenance] Maintenance: off\n[Maintenance] Whitelisted players: 0", run("mt status"));
        // 3700 s is 1 h, 1 min and 40 s, and status shows it as 1h 1min; a countdown is reported
        // even while maintenance is already on.
        run("mt wl add Alex", "mt on", "mt timer 3700");
        assertEquals("[Maintenance] Maintenance: on\n[Maintenance] Maintenance starts in 1h 1min\n"
                + "[Maintenance] Whitelisted players: 1", run("mt status"));
    }

    @Test
    void whitelistAddsRemovesAndListsIgnoringCase() {
        assertEquals("[Maintenance] The whitelist is empty.", run("mt wl list"));
        assertEquals("[Maintenance] Alex added to the whitelist.", run("mt whitelist add Alex"));
        // Names match ignoring case, but replies echo the name as typed.
        assertEquals("[Maintenance] alex is already whitelisted.", run("mt wl add alex"));
        run("mt wl add Bob");
        // The list keeps the spelling first added, Alex, not alex.
        assertEquals("[Maintenance] Whitelist (2): Alex, Bob", run("mt wl list"));
        assertEquals("[Maintenance] ALEX removed from the whitelist.", run("mt wl remove ALEX"));
        // rem works as a short form of remove.
        assertEquals("[Maintenance] Alex is not on the whitelist.", run("mt wl rem Alex"));
        assertEquals("[Maintenance] Name a player.\n[Maintenance] Name a player.", run("mt wl add", "mt wl remove"));
        String usage = "[Maintenance] Usage: /mt whitelist <add|remove|list> [player]";
        // Both a missing action and an unknown one fall back to the usage line.
        assertEquals(usage + "\n" + usage, run("mt wl", "mt wl kick Bob"));
    }

    @Test
    void setmsgAndSetmotdChangeRefusedLoginAndPing() {
        // The backslash-n typed here becomes a line break with the spaces around it dropped, and
        // the captured text shows no & colour codes.
        run("mt setmsg &4Closed\\nBack at 5", "mt setmotd &bFirst \\n Second", "mt on");
        assertEquals("Bob refused: Closed\nBack at 5", run("join Bob"));
        // 0/0 because Bob was refused and the maximum comes from motd-max-players, which is 0 by
        // default.
        assertEquals("First\nSecond\n0/0", run("ping"));
        // A MOTD with no line break puts Back soon on the second line instead of keeping Second.
        assertEquals("[Maintenance] MOTD set.\nOnly\nBack soon\n0/0", run("mt setmotd Only", "ping"));
        assertEquals("[Maintenance] Usage: /mt setmsg <text>", run("mt setmsg"));
        assertEquals("[Maintenance] Usage: /mt setmotd <line 1>\\n<line 2>", run("mt setmotd"));
    }

    @Test
    void timerAnnouncesThenActivates() {
        run("join Steve", "mt timer 4");
        // Trace: steps run on ticks 1, 21, 41 and so on, so the first tick says 4s, the next 20
        // bring 3s, the following 19 stay quiet, and 60 more cover 2s, 1s and the start.
        assertEquals("[broadcast] [Maintenance] Maintenance starts in 4s!", ticks(1));
        assertEquals("[broadcast] [Maintenance] Maintenance starts in 3s!", ticks(20));
        assertEquals("", ticks(19));
        String end = ticks(60);
        assertTrue(end.endsWith("Steve kicked: The server is in maintenance.\nPlease try again later.\n"
                + "[broadcast] [Maintenance] Maintenance has started."), end);
        assertTrue(enabledOnDisk());
        // Once active the countdown is gone: more ticks print nothing and stop finds no countdown.
        assertEquals("", ticks(100));
        assertEquals("[Maintenance] No countdown is running.", run("mt timer stop"));
    }

    @Test
    void timerFollowsConfigAndRefusesBadInput() throws IOException {
        // Only the step with 2 seconds left is announced now, and activation no longer broadcasts.
        edit("config.yml", "announce-at: [3600, 1800, 600, 300, 120, 60, 30, 10, 5, 4, 3, 2, 1]", "announce-at: [2]");
        edit("config.yml", "broadcast-on-activate: true", "broadcast-on-activate: false");
        run("mt reload", "mt timer 3");
        // With a 3 s countdown, steps fall on ticks 1, 21, 41 and 61; only the 21st announces, and
        // the 61st activates silently but still saves the flag.
        assertEquals("[broadcast] [Maintenance] Maintenance starts in 2s!", ticks(61));
        assertTrue(enabledOnDisk());
        run("mt off", "mt timer 3");
        // cancel is accepted like stop; afterwards 100 ticks pass and the flag stays off.
        assertEquals("[Maintenance] Countdown stopped.", run("mt timer cancel"));
        ticks(100);
        assertFalse(enabledOnDisk());
        assertEquals("[Maintenance] That is not a number.\n[Maintenance] The seconds must be more than 0.\n"
                + "[Maintenance] Usage: /mt timer <seconds|stop>", run("mt timer abc", "mt timer 0", "mt timer"));
        // Zero parts are left out: 7200 gives 2h rather than 2h 0min, while 125 gives 2min 5s.
        assertEquals(List.of("2h", "1min", "2min 5s", "59s"), List.of(TimerManager.formatTime(7200),
                TimerManager.formatTime(60), TimerManager.formatTime(125), TimerManager.formatTime(59)));
    }

    @Test
    void menuOpensAndHandlesClicks() {
        // Steve also bypasses, so turning maintenance on from the menu does not kick him.
        Player steve = server.join("Steve", "maintenance.admin", "maintenance.bypass");
        // From a player, mt with no arguments opens the menu, whose text lists items by slot
        // number.
        assertTrue(run("as Steve mt").startsWith("Maintenance\n  11: Maintenance: off [Click to turn it on]"));
        assertTrue(run("as Steve mt gui").contains("  13: Whitelist [Players: 0, "));
        assertEquals("[Maintenance] Only players can do this.", run("mt gui"));

        // Clicks on these slots are cancelled and print nothing.
        for (int slot : new int[] {0, 13, 30}) {
            out.clear();
            assertTrue(server.click(steve, slot).isCancelled());
            assertEquals(List.of(), out);
        }
        // Slot 11 toggles maintenance and the redrawn menu shows the new state.
        assertTrue(run("click Steve 11").contains("11: Maintenance: on"));
        assertTrue(enabledOnDisk());
        // Slot 21 only gives a hint while no countdown runs, but stops a running one, as the later
        // timer stop confirms.
        assertEquals("[Steve] [Maintenance] Start a countdown with /mt timer <seconds>", run("click Steve 21"));
        // 100 s shows as 1min 40s in the menu.
        assertTrue(run("mt timer 100", "as Steve mt gui").contains("21: Countdown running [Left: 1min 40s, "));
        assertTrue(run("click Steve 21").startsWith("[Steve] [Maintenance] Countdown stopped."));
        assertEquals("[Maintenance] No countdown is running.", run("mt timer stop"));
        assertTrue(run("click Steve 26").startsWith("[Steve] [Maintenance] Config and language reloaded."));
    }

    @Test
    void reloadReadsEditedFiles() throws IOException {
        // Both files change on disk, and mt reload must pick up the enabled flag as well as the
        // texts.
        edit("config.yml", "enabled: false", "enabled: true");
        edit("language.yml", "'Maintenance: &con'", "'Wartung: &can'");
        assertEquals("[Maintenance] Config and language reloaded.", run("mt reload"));
        assertTrue(run("mt status").startsWith("[Maintenance] Wartung: an\n"));
    }

    @Test
    void loginAndPingDuringMaintenanceOnly() throws IOException {
        // With maintenance off the ping keeps the server's own MOTD and 1 of 20 slots.
        assertEquals("Bob joined\nA Minecraft Server\n1/20", run("join Bob", "ping"));
        run("mt wl add Alex", "mt on");
        assertEquals("Bob refused: The server is in maintenance.\nPlease try again later.\nAlex joined\nZoe joined",
                run("join Bob", "join Alex", "join Zoe maintenance.bypass"));
        // 2/0: Alex and Zoe are online, and the maximum is replaced by motd-max-players 0.
        assertEquals("Maintenance\nBack soon\n2/0", run("ping"));
        edit("config.yml", "motd-max-players: 0", "motd-max-players: -1");
        run("mt reload");
        // -1 leaves the server's own maximum of 20.
        assertEquals("Maintenance\nBack soon\n2/20", run("ping"));
    }

    @Test
    void onlyAdminsMayUseTheCommand() throws IOException {
        // Alex holds only the custom node and Zoe only the default one.
        run("join Steve", "join Alex custom.admin", "join Zoe maintenance.admin");
        assertEquals("[Steve] [Maintenance] You do not have permission.", run("as Steve mt on"));
        // A refused command changes nothing on disk.
        assertFalse(enabledOnDisk());
        edit("config.yml", "admin: maintenance.admin", "admin: custom.admin");
        // The console runs mt without any permission.
        run("mt reload");
        // The required node now comes from the admin key, so the default node no longer grants
        // access.
        assertEquals("[Zoe] [Maintenance] You do not have permission.", run("as Zoe mt status"));
        assertTrue(run("as Alex mt status").startsWith("[Alex] [Maintenance] Maintenance: off"));
    }

    @Test
    void luckPermsAnswersWhenInstalled() throws Exception {
        // Deep stubs let the chained getUserManager and getCachedData calls be stubbed in one
        // expression.
        LuckPerms luckPerms = mock(LuckPerms.class, RETURNS_DEEP_STUBS);
        User user = mock(User.class, RETURNS_DEEP_STUBS);
        // Replaces the server from start so LuckPerms is registered before load runs.
        server = new Server(dir, out::add);
        Bukkit.getPluginManager().addPlugin(() -> "LuckPerms");
        Bukkit.getServicesManager().register(LuckPerms.class, luckPerms);
        server.load();
        Player alex = server.join("Alex");
        Player zoe = server.join("Zoe", "maintenance.admin");
        server.join("Bob", "maintenance.admin");
        // The catch-all comes first: Mockito uses the latest matching stubbing, so the two UUIDs
        // below override it and every other player, Bob here, gets no LuckPerms user.
        when(luckPerms.getUserManager().getUser(any(UUID.class))).thenReturn(null);
        when(luckPerms.getUserManager().getUser(alex.getUniqueId())).thenReturn(user);
        when(luckPerms.getUserManager().getUser(zoe.getUniqueId())).thenReturn(user);
        when(user.getCachedData().getPermissionData().checkPermission("maintenance.admin")).thenReturn(Tristate.TRUE);
        // Alex has no Bukkit permission, but LuckPerms answering TRUE lets him in.
        assertTrue(run("as Alex mt status").startsWith("[Alex] [Maintenance] Maintenance: off"));
        // Bob has no LuckPerms user, so his Bukkit permission decides.
        assertTrue(run("as Bob mt status").startsWith("[Bob] [Maintenance] Maintenance: off"));
        when(user.getCachedData().getPermissionData().checkPermission("maintenance.admin")).thenReturn(Tristate.FALSE);
        // Zoe holds the Bukkit permission, yet LuckPerms answering FALSE refuses her, so a
        // LuckPerms answer takes precedence.
        assertEquals("[Zoe] [Maintenance] You do not have permission.", run("as Zoe mt status"));
    }

    @Test
    void helpAndTabCompletion() {
        String help = run("mt");
        assertTrue(help.contains(" /mt timer <sec>    » Start countdown"), help);
        // An unknown action shows the same help as none.
        assertEquals(help, run("mt dance"));
        assertEquals("Unknown command: dance", run("dance"));
        run("join Steve", "join Sam", "join Alex");
        // Suggestions match prefixes ignoring case: T gives toggle and timer, s gives Steve and
        // Sam but not Alex, and list takes no further argument.
        assertEquals("[on, off, toggle, status, whitelist, setmsg, setmotd, timer, gui, reload]\n[toggle, timer]\n"
                + "[add, remove, list]\n[60, 300, 600, 1800, 3600, stop]\n[Steve, Sam]\n[]",
                run("tab mt ", "tab mt T", "tab mt wl ", "tab mt timer ", "tab mt whitelist add s", "tab mt wl list "));
        // Steve lacks the admin permission, so he gets no suggestions at all.
        assertEquals(List.of(), server.tabComplete(server.players.get("Steve"), "mt "));
    }
}
