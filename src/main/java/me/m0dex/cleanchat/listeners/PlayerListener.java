/*
 * Keeps plugin.playerData in step with who is online. Joining adds an empty PlayerCache under the
 * player's name unless one already exists, and quitting removes it. Because entries are keyed by
 * name and dropped on quit, a rejoining player starts with no previous message or time, so the
 * chat spam checks treat them as fresh.
 */
package me.m0dex.cleanchat.listeners;

import java.util.logging.Level;

import me.m0dex.cleanchat.CleanChat;
import me.m0dex.cleanchat.utils.PlayerCache;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    CleanChat plugin = CleanChat.getInstance();

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();

        if (plugin.logEvents) {
            plugin.getLogger().log(Level.INFO, "Player " + p.getName() + " has been added to the player cache");
        }

        if (!plugin.playerData.containsKey(p.getName())) {
            plugin.playerData.put(p.getName(), new PlayerCache());
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();

        if (plugin.logEvents) {
            plugin.getLogger().log(Level.INFO, "Player " + p.getName() + " has been removed from the player cache");
        }

        if (plugin.playerData.containsKey(p.getName())) {
            plugin.playerData.remove(p.getName());
        }
    }
}
