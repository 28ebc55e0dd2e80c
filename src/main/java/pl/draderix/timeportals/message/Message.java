/*
 * Sends colour-translated chat messages, either to every online player or to one player at most
 * once per 10 seconds. The throttle uses a static map that only the constructor creates, so an
 * instance must exist before sendOnceMessage is called.
 */
package pl.draderix.timeportals.message;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import pl.draderix.timeportals.utils.Utils;

public class Message {

    private static Message instance;

    private static HashMap<UUID, Long> messagesCooldown;

    public Message() {
        instance = this;
        messagesCooldown = new HashMap<>();
    }

    public static void sendOnceMessage(Player player, String message) {

        if (!messagesCooldown.containsKey(player.getUniqueId())) {

            messagesCooldown.put(player.getUniqueId(), System.currentTimeMillis());

            player.sendMessage(Utils.setColour(message));

        } else {

            // Every call restarts the window, even when nothing is sent. For example, calls at 0
            // s, 6 s and 12 s show only the first message, because each gap is under 10 s.
            long timeElapsed = System.currentTimeMillis() - messagesCooldown.get(player.getUniqueId());

            messagesCooldown.put(player.getUniqueId(), System.currentTimeMillis());

            if (timeElapsed >= 10 * 1000) {

                player.sendMessage(Utils.setColour(message));
            }
        }
    }

    public static void sendGlobalMessage(String message) {

        if (Bukkit.getOnlinePlayers().isEmpty()) return;

        Bukkit.getOnlinePlayers().forEach(player -> {

            player.sendMessage(Utils.setColour(message));
        });
    }

    public static Message getInstance() {
        return instance;
    }
}
