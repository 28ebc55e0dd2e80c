// Stand-in server's world: a name, a spawn point (a new Location each call, as Bukkit gives) and the online players standing in it.
package standin;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class StandInWorld implements World {

    private final StandInServer server;
    private final String name;

    public StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(player -> player.getLocation().getWorld() == this).map(Player.class::cast).toList();
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }
}
