// Stand-in server's world: a name, a spawn point and the online players standing in it.
package standin;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class StandInWorld implements World {

    private final StandInServer server;
    private final String name;
    private final Location spawn;

    public StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.spawn = new Location(this, 0, 64, 0);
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
        return spawn;
    }
}
