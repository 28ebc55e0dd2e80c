package pl.draderix.timeportals.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

import pl.draderix.timeportals.TimePortals;

/**
 * Reads the latest version of a Spigot resource. The address is the system property
 * timeportals.update-url (the resource id is appended to it), Spigot's update API by default.
 */
public class UpdateChecker {

    private final int resourceId;

    public UpdateChecker(int resourceId) {
        this.resourceId = resourceId;
    }

    // Runs off the main thread; on a failure only a warning is logged and the consumer is not called.
    public void getLatestVersion(final Consumer<String> consumer) {
        Bukkit.getScheduler().runTaskAsynchronously(TimePortals.getInstance(), () -> {
            String address = System.getProperty("timeportals.update-url", "https://api.spigotmc.org/legacy/update.php?resource=") + resourceId;
            try (InputStream inputStream = new URL(address).openStream(); Scanner scanner = new Scanner(inputStream)) {
                if (scanner.hasNext()) {
                    consumer.accept(scanner.next());
                }
            } catch (IOException e) {
                TimePortals.getInstance().getLogger().warning("Unable to check for updates: " + e);
            }
        });
    }
}
