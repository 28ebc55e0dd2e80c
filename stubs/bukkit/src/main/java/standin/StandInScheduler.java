// Stand-in server's scheduler: sync tasks run on the tick that is due, async ones on a worker thread off it.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {

    private record Task(int id, Plugin owner, Runnable runnable, long period, boolean async, long[] next) implements BukkitTask {
        @Override
        public int getTaskId() {
            return id;
        }
    }

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final List<Future<?>> running = new ArrayList<>();
    /**
     * With one worker thread, async tasks run one at a time in the order they were started; Bukkit
     * runs them on a pool, where they may overlap.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Stand-in async worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int nextId = 1;

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
        Task task = new Task(nextId++, plugin, runnable, period, async, new long[]{currentTick + Math.max(1, delay)});
        tasks.put(task.id(), task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, true);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, false);
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.values().removeIf(task -> task.owner() == plugin);
    }

    public synchronized boolean isQueued(int taskId) {
        return tasks.containsKey(taskId);
    }

    // One server tick: runs each task that is due, and queues the next run of a repeating one.
    public synchronized void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks.values())) {
            if (task.next()[0] > currentTick || !tasks.containsKey(task.id())) continue;
            // A period of 0 or less makes a one-shot task here; Bukkit's scheduler turns a period
            // of 0 into 1, so the task repeats every tick.
            if (task.period() > 0) task.next()[0] += task.period(); else tasks.remove(task.id());
            run(task);
        }
    }

    // Runs at once every one-shot task of the plug-in still waiting, as the server stops.
    public synchronized void runPending(Plugin plugin) {
        // Bukkit cancels a disabled plug-in's tasks without running them; here its waiting
        // one-shot tasks, sync and async, run first.
        for (Task task : List.copyOf(tasks.values())) {
            if (task.owner() != plugin || task.period() > 0) continue;
            tasks.remove(task.id());
            run(task);
        }
    }

    private void run(Task task) {
        if (task.async()) {
            running.add(worker.submit(() -> guarded(task)));
        } else {
            guarded(task);
        }
    }

    private void guarded(Task task) {
        try {
            task.runnable().run();
        } catch (RuntimeException e) {
            Bukkit.getServer().getLogger().log(Level.WARNING, "Task #" + task.id() + " for " + task.owner().getName() + " generated an exception", e);
        }
    }

    // Waits until every async task started so far has finished.
    public void awaitAsync() throws Exception {
        List<Future<?>> started;
        synchronized (this) {
            started = List.copyOf(running);
            running.clear();
        }
        for (Future<?> future : started) future.get();
    }
}
