// Stand-in server's player: a location, an operator flag that grants every permission, and the messages received,
// each printed with the player's name.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private Location location;
    private Location bedSpawnLocation;
    private boolean op;
    public final List<String> messages = new ArrayList<>();

    public StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public Location getBedSpawnLocation() {
        return bedSpawnLocation;
    }

    public void setBedSpawnLocation(Location bedSpawnLocation) {
        this.bedSpawnLocation = bedSpawnLocation;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String name) {
        // Every node is granted exactly when op is set; Bukkit also grants nodes that default to
        // true to everyone, and withholds nodes that default to false even from ops.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        receive(ChatColor.stripColor(message));
    }

    private void receive(String text) {
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    @Override
    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, location, to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        moveTo(event.getTo());
        return true;
    }

    // Steps into a portal that leads to the world's spawn.
    public void usePortal(World world) {
        PlayerPortalEvent event = new PlayerPortalEvent(this, location, world.getSpawnLocation());
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) moveTo(event.getTo());
    }

    private void moveTo(Location to) {
        boolean otherWorld = to.getWorld() != location.getWorld();
        location = to;
        if (otherWorld) System.out.println("* " + name + " is now in " + to);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                String text = ChatColor.stripColor(component.toPlainText());
                // The click event's value is added to the recorded text here, where a game client
                // would show only the text.
                receive(component.getClickEvent() == null ? text : text + " [click: " + component.getClickEvent().getValue() + "]");
            }
        };
    }
}
