// Stand-in for a Minecraft server (see README): loads the plug-in and drives it from console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    public static final String MOTD = "A Minecraft Server";
    public static final int MAX_PLAYERS = 20;

    public final PluginManager pluginManager = new PluginManager();
    public final ServicesManager servicesManager = new ServicesManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = this::print;

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final File root;
    private final Consumer<String> out;

    /** Plug-ins get their data folder under root/plugins; every printed line goes to out. */
    public Server(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    // ─── Loading ─────────────────────────────────────────────────────────────

    /** Loads the plug-in that plugin.yml on the class path names, registers its commands and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, properties) -> {
            PluginCommand pluginCommand = new PluginCommand();
            commands.put(command, pluginCommand);
            ((List<String>) properties.getOrDefault("aliases", List.of())).forEach(alias -> commands.put(alias, pluginCommand));
        });
        plugin.init(name, new File(root, "plugins/" + name), commands);
        pluginManager.addPlugin(plugin);
        // No onLoad call precedes onEnable in this stub, unlike Bukkit, which loads each plugin
        // before enabling it.
        plugin.onEnable();
        print("Enabled " + name + " " + description.get("version"));
        return plugin;
    }

    // ─── Console ─────────────────────────────────────────────────────────────

    /** Runs one console line. */
    public void line(String line) {
        String[] words = line.trim().split(" +", 3);
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 ? words[2].split(" +") : new String[0]);
            case "ping" -> ping();
            case "as" -> command(online(words[1]), words[2]);
            case "click" -> click(online(words[1]), Integer.parseInt(words[2]));
            case "tab" -> print(String.valueOf(tabComplete(console, line.stripLeading().substring(4))));
            default -> command(console, line.trim());
        }
    }

    public Player join(String name, String... permissions) {
        Player player = new Player(this, name, new HashSet<>(Arrays.asList(permissions)));
        PlayerLoginEvent event = new PlayerLoginEvent(player);
        pluginManager.callEvent(event);
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            print(name + " refused: " + event.getKickMessage());
            return null;
        }
        // No join event follows an allowed login in this stub, unlike a Bukkit server, which then
        // calls PlayerJoinEvent.
        players.put(name, player);
        print(name + " joined");
        return player;
    }

    public void ping() {
        ServerListPingEvent event = new ServerListPingEvent(MOTD, players.size(), MAX_PLAYERS);
        pluginManager.callEvent(event);
        print(event.getMotd());
        print(event.getNumPlayers() + "/" + event.getMaxPlayers());
    }

    public void command(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of the line's last word; a trailing space starts an empty one. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public InventoryClickEvent click(Player player, int rawSlot) {
        if (player.getOpenInventory() == null) throw new IllegalArgumentException(player.getName() + " has no menu open");
        InventoryClickEvent event = new InventoryClickEvent(player, player.getOpenInventory(), rawSlot);
        pluginManager.callEvent(event);
        return event;
    }

    private Player online(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    // ─── Output ──────────────────────────────────────────────────────────────

    /** Prints a line without its colour codes. */
    public void print(String text) {
        out.accept(text.replaceAll("§.", ""));
    }

    public void kick(Player player, String message) {
        // Removal fires no kick or quit event in this stub, unlike a Bukkit server, where a kick
        // raises PlayerKickEvent and PlayerQuitEvent.
        players.remove(player.getName());
        print(player.getName() + " kicked: " + message);
    }

    /** Prints an opened menu: its title, then each named item by slot. */
    public void show(Inventory inventory) {
        print(inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && !item.getItemMeta().getDisplayName().isBlank()) {
                print("  " + slot + ": " + item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore());
            }
        }
    }

    // ─── Main loop ───────────────────────────────────────────────────────────

    /** Ticks 20 times a second and runs typed lines between ticks, all on this thread, until input ends. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out::println);
        server.load();
        BlockingQueue<Object> input = new LinkedBlockingQueue<>();
        Object end = new Object();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                in.lines().forEach(input::add);
            } catch (IOException e) {
                System.err.println(e);
            }
            input.add(end);
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            Object line = input.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == end) return;
            if (line == null) {
                server.scheduler.tick();
                nextTick += 50_000_000L;
                continue;
            }
            try {
                server.line((String) line);
            } catch (RuntimeException e) {
                server.print("Error: " + e.getMessage());
            }
        }
    }
}
