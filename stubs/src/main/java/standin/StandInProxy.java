package standin;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.event.ServerKickEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Stand-in for the BungeeCord proxy program, the plugin's host, which no registry serves. It loads
 * plugins with the API's own PluginManager and simulates players and backend servers, driven from
 * its console (see line). Whatever a backend, a player or the console receives is kept and printed.
 * Members that nothing calls throw UnsupportedOperationException.
 */
public class StandInProxy extends ProxyServer {
    private final Logger logger = Logger.getLogger("StandInProxy");
    private final File pluginsFolder;
    private final PluginManager pluginManager;
    private final Map<String, ServerInfo> servers = new ConcurrentHashMap<>();
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final Map<ProxiedPlayer, Server> connections = new ConcurrentHashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final ListenerInfo listener;
    private ReconnectHandler reconnectHandler;

    private final CommandSender console = part(CommandSender.class, "CONSOLE", (self, method, args) -> {
        switch (method) {
            case "getName": return "CONSOLE";
            case "hasPermission": return true;
            case "sendMessage": record("CONSOLE", text(args[0])); return null;
            default: throw new UnsupportedOperationException(method);
        }
    });

    private final TaskScheduler scheduler = part(TaskScheduler.class, "scheduler", (self, method, args) -> {
        if (!method.equals("runAsync")) throw new UnsupportedOperationException(method);
        // Each task gets a new thread and runAsync returns null, whereas BungeeCord's scheduler
        // runs tasks on its executor and returns a ScheduledTask.
        new Thread((Runnable) args[1]).start();
        return null;
    });

    private final ProxyConfig config = part(ProxyConfig.class, "config", (self, method, args) -> {
        if (!method.equals("isLogCommands")) throw new UnsupportedOperationException(method);
        // Command logging is fixed on here, where BungeeCord takes this setting from its
        // configuration.
        return true;
    });

    /** The first backend is where players go when the reconnect handler names none. */
    public StandInProxy(File pluginsFolder, String... serverNames) {
        this.pluginsFolder = pluginsFolder;
        for (String name : serverNames) servers.put(name, newServer(name));
        listener = new ListenerInfo(null, "", 0, 0, Arrays.asList(serverNames), false, Collections.emptyMap(), "",
                false, false, 0, false, false);
        ProxyServer.setInstance(this);
        pluginManager = new PluginManager(this);
    }

    public void start() {
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    @Override
    public void stop() {
        // Only each plugin's onDisable runs here. BungeeCord's stop also disconnects players and
        // shuts the proxy down.
        for (Plugin plugin : pluginManager.getPlugins()) plugin.onDisable();
    }

    /**
     * Handles one console line: join PLAYER, as PLAYER COMMAND LINE, message SERVER WORD..., kick
     * PLAYER REASON, end; any other line is a proxy command of the console. False after end.
     */
    public boolean line(String line) throws IOException {
        String[] words = line.trim().split(" ", 3);
        switch (words[0]) {
            case "end":
                stop();
                return false;
            case "join":
                join(words[1]);
                break;
            case "as":
                dispatch(players.get(words[1]), words[2]);
                break;
            case "message":
                message(words[1], words[2].split(" "));
                break;
            case "kick":
                kick(players.get(words[1]), words[2]);
                break;
            default:
                dispatch(console, line.trim());
        }
        return true;
    }

    /** What the console, a player or a backend, by name, has received so far. */
    public List<String> received(String name) {
        return received.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>());
    }

    /** The UUID that a proxy in offline mode gives a player. */
    public static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        if (!pluginManager.dispatchCommand(sender, commandLine)) record(sender.getName(), "Unknown command: " + commandLine);
    }

    private void join(String name) {
        ProxiedPlayer player = newPlayer(name);
        players.put(name, player);
        ServerInfo server = reconnectHandler.getServer(player);
        pluginManager.callEvent(new PostLoginEvent(player, server, (event, error) -> connect(player, event.getTarget(), null)));
    }

    private void connect(ProxiedPlayer player, ServerInfo target, Callback<Boolean> callback) {
        Server server = part(Server.class, target.getName(), (self, method, args) -> {
            switch (method) {
                case "getInfo": return target;
                case "sendData": target.sendData((String) args[0], (byte[]) args[1]); return null;
                default: throw new UnsupportedOperationException(method);
            }
        });
        connections.put(player, server);
        record(player.getName(), "connected to " + target.getName());
        pluginManager.callEvent(new ServerConnectedEvent(player, server));
        if (callback != null) callback.done(true, null);
    }

    /** The backend sends a plugin message through the connection of a player on it. */
    private void message(String serverName, String... words) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        for (String word : words) out.writeUTF(word);
        for (Map.Entry<ProxiedPlayer, Server> connection : connections.entrySet()) {
            if (connection.getValue().getInfo().getName().equals(serverName)) {
                pluginManager.callEvent(new PluginMessageEvent(connection.getValue(), connection.getKey(), "GalmeRio", out.toByteArray()));
                return;
            }
        }
        record("CONSOLE", "No player is on " + serverName + " to carry the message.");
    }

    private void kick(ProxiedPlayer player, String reason) {
        ServerKickEvent event = pluginManager.callEvent(new ServerKickEvent(player, connections.get(player).getInfo(),
                new TextComponent(reason), null, ServerKickEvent.State.CONNECTED));
        if (event.isCancelled() && event.getCancelServer() != null) {
            connect(player, event.getCancelServer(), null);
            return;
        }
        players.remove(player.getName());
        connections.remove(player);
        record(player.getName(), "disconnected: " + BaseComponent.toPlainText(event.getReason()));
    }

    private ServerInfo newServer(String name) {
        return part(ServerInfo.class, name, (self, method, args) -> {
            switch (method) {
                case "getName": return name;
                // The message is recorded at once even when no player is on the backend.
                // BungeeCord sends it through a connected player and otherwise queues it until one
                // joins.
                case "sendData": record(name, args[0] + " " + payload((byte[]) args[1])); return null;
                default: throw new UnsupportedOperationException(method);
            }
        });
    }

    private ProxiedPlayer newPlayer(String name) {
        UUID uuid = offlineUUID(name);
        PendingConnection pending = part(PendingConnection.class, name, (self, method, args) -> {
            switch (method) {
                // Gives no virtual host, where BungeeCord gives the address the client connected
                // to.
                case "getVirtualHost": return null;
                case "getListener": return listener;
                default: throw new UnsupportedOperationException(method);
            }
        });
        return part(ProxiedPlayer.class, name, (self, method, args) -> {
            switch (method) {
                case "getName": return name;
                case "getUniqueId": return uuid;
                // Every player lacks every permission here. BungeeCord checks the player's
                // configured permissions and lets plugins change the answer through
                // PermissionCheckEvent.
                case "hasPermission": return false;
                case "getPendingConnection": return pending;
                case "getServer": return connections.get(self);
                case "sendMessage": record(name, text(args[args.length - 1])); return null;
                case "setTabHeader": record(name, "tab: " + text(args[0]) + " / " + text(args[1])); return null;
                case "sendTitle": record(name, "title: " + args[0]); return null;
                case "connect":
                    @SuppressWarnings("unchecked")
                    Callback<Boolean> callback = args.length > 1 && args[1] instanceof Callback ? (Callback<Boolean>) args[1] : null;
                    // Connecting here fires no ServerConnectEvent, always succeeds and tells the
                    // callback true before returning. BungeeCord fires that event, which may
                    // cancel or redirect the connection, and connects asynchronously.
                    connect((ProxiedPlayer) self, (ServerInfo) args[0], callback);
                    return null;
                default: throw new UnsupportedOperationException(method);
            }
        });
    }

    private void record(String name, String what) {
        received(name).add(what);
        System.out.println(name + " <- " + what);
    }

    private static String text(Object message) {
        if (message instanceof BaseComponent[]) return BaseComponent.toPlainText((BaseComponent[]) message);
        if (message instanceof BaseComponent) return BaseComponent.toPlainText((BaseComponent) message);
        return String.valueOf(message);
    }

    /** The first UTF string, then the rest of the bytes: printable ones as they are, others as \xNN. */
    private static String payload(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        StringBuilder text = new StringBuilder(in.readUTF()).append(' ');
        for (int b; (b = in.read()) != -1; ) {
            text.append(b >= 32 && b < 127 ? String.valueOf((char) b) : String.format("\\x%02x", b));
        }
        return text.toString().trim();
    }

    interface Answer {
        Object answer(Object self, String method, Object[] args) throws Exception;
    }

    /** A part of the host that answers only the members that are called. */
    private static <T> T part(Class<T> type, String name, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "equals": return self == args[0];
                case "hashCode": return System.identityHashCode(self);
                case "toString": return name;
                default: return answer.answer(self, method.getName(), args == null ? new Object[0] : args);
            }
        }));
    }

    /**
     * Starts with the plugins folder and the backend names, then reads console lines until end.
     */
    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        StandInProxy proxy = new StandInProxy(new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
        proxy.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            try {
                if (!proxy.line(line)) System.exit(0);
            } catch (Exception e) {
                System.out.println("Could not do that: " + e);
            }
        }
        proxy.stop();
        System.exit(0);
    }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public File getPluginsFolder() { return pluginsFolder; }

    @Override
    public Collection<ProxiedPlayer> getPlayers() { return players.values(); }

    @Override
    public ProxiedPlayer getPlayer(String name) { return players.get(name); }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        for (ProxiedPlayer player : players.values()) if (player.getUniqueId().equals(uuid)) return player;
        return null;
    }

    @Override
    public ServerInfo getServerInfo(String name) { return servers.get(name); }

    @Override
    public ReconnectHandler getReconnectHandler() { return reconnectHandler; }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) { reconnectHandler = handler; }

    @Override
    public void registerChannel(String channel) { channels.add(channel); }

    @Override
    public Collection<String> getChannels() { return channels; }

    @Override
    public TaskScheduler getScheduler() { return scheduler; }

    /**
     * No command is ever disabled here, while BungeeCord takes this list from its configuration.
     */
    @Override
    public Collection<String> getDisabledCommands() { return Collections.emptyList(); }

    @Override
    public ProxyConfig getConfig() { return config; }

    private static <T> T unsupported() { throw new UnsupportedOperationException(); }

    @Override
    public String getName() { return unsupported(); }

    @Override
    public String getVersion() { return unsupported(); }

    @Override
    public String getTranslation(String name, Object... args) { return unsupported(); }

    @Override
    public Map<String, ServerInfo> getServers() { return unsupported(); }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() { return unsupported(); }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) { unsupported(); }

    @Override
    public void stop(String reason) { unsupported(); }

    @Override
    public void unregisterChannel(String channel) { unsupported(); }

    @Override
    public String getGameVersion() { return unsupported(); }

    @Override
    public int getProtocolVersion() { return unsupported(); }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return unsupported(); }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return unsupported(); }

    @Override
    public int getOnlineCount() { return unsupported(); }

    @Override
    public void broadcast(String message) { unsupported(); }

    @Override
    public void broadcast(BaseComponent... message) { unsupported(); }

    @Override
    public void broadcast(BaseComponent message) { unsupported(); }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String match) { return unsupported(); }

    @Override
    public Title createTitle() { return unsupported(); }

    @Override
    public CommandSender getConsole() { return unsupported(); }

    @Override
    public Unsafe unsafe() { return unsupported(); }
}
