/*
 * Holds a player's last chat text and its time for spam checks.
 */
package me.m0dex.cleanchat.utils;

public class PlayerCache {

    public String lastMessage = "";
    public long lastMessageTime = 0;

    public void purge() {
        lastMessage = "";
        lastMessageTime = 0;
    }
}
