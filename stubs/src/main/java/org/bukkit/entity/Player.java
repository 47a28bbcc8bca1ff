package org.bukkit.entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for the Bukkit API: an online player, holding the permissions it joined with. What it
 * receives goes to the server's console output.
 */
public class Player implements CommandSender {

    private final String name;
    private final Set<String> permissions;
    private final Consumer<String> screen;

    public Player(String name, Collection<String> permissions, Consumer<String> screen) {
        this.name = name;
        this.permissions = new HashSet<String>(permissions);
        this.screen = screen;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        screen.accept(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }
}
