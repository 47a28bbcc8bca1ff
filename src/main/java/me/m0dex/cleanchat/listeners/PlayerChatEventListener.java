/*
 * Filters each chat message through a fixed chain of checks: global mute, advertising, caps,
 * repeated characters, repeated or too-quick messages, then forbidden words. A check is skipped
 * when the sender holds that filter's bypass permission or an earlier step already cancelled the
 * event. The caps and word filters rewrite the message, while the others cancel it and tell the
 * sender. Settings, patterns and the per-name PlayerCache map all come from the shared plugin
 * instance. After the chain, the final text and the time are written back to the cache, even for
 * cancelled messages, for the next message's spam checks.
 */
package me.m0dex.cleanchat.listeners;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;

import me.m0dex.cleanchat.CleanChat;
import me.m0dex.cleanchat.utils.Lang;
import me.m0dex.cleanchat.utils.PlayerCache;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class PlayerChatEventListener implements Listener {

    CleanChat plugin = CleanChat.getInstance();

    /**
     * With ignoreCancelled, Bukkit does not invoke this handler for events that were cancelled
     * before it runs.
     */
    @EventHandler(ignoreCancelled = true)
    public void onAsyncPlayerChatEvent(AsyncPlayerChatEvent e) {
        Player player = e.getPlayer();
        // Taken once at the start so that the rate check and the cached time use the same instant,
        // in milliseconds.
        long timeNow = System.currentTimeMillis();

        if (plugin.logEvents) {
            plugin.getLogger().info("---------------------------------------------");
            plugin.getLogger().info("Player: " + player.getName());
            plugin.getLogger().info("Message: " + e.getMessage());
        }

        //Global Mute
        if (plugin.globalMute) {
            if (!player.hasPermission("cleanchat.filter.bypass.globalmute")) {
                if (!e.isCancelled()) {
                    e.setCancelled(true);
                    player.sendMessage(plugin.prefix + " " + Lang.GLOBAL_MUTE.getConfigValue());
                }
            }
        }

        //Anti Ad
        if (plugin.antiWeb && !player.hasPermission("cleanchat.filter.bypass.antiad") && !e.isCancelled()) {
            // Lowercased once so that both patterns and the exception substrings are matched
            // against the same text.
            String message = e.getMessage().toLowerCase();
            boolean matchFound = false;

            Matcher webMtch = plugin.webRegEx.matcher(message);
            Matcher ipMtch = plugin.ipRegEx.matcher(message);

            if (webMtch.find()) {
                matchFound = true;
            }
            if (ipMtch.find()) {
                matchFound = true;
            }

            if (matchFound) {
                // Any exception string appearing anywhere in the message exempts the whole
                // message, even if the link that was found is a different one.
                if (plugin.antiWebExceptions.stream().filter(match -> message.contains(match)).count() == 0) {
                    e.setCancelled(true);
                    player.sendMessage(plugin.prefix + " " + Lang.AD_NOT_ALLOWED.getConfigValue());

                    //Notify admins
                    for (Player p : plugin.getAdmins()) {
                        p.sendMessage(plugin.prefix + " " + Lang.AD_DETECTED.getConfigValue(e.getPlayer().getDisplayName()));
                    }
                }
            }
        }

        //Anti Caps
        if (plugin.antiCaps && !player.hasPermission("cleanchat.filter.bypass.anticaps") && !e.isCancelled()) {
            String message = e.getMessage();
            int upperCount = 0;

            for (char c : message.toCharArray()) {
                if (Character.isUpperCase(c)) {
                    upperCount++;
                }
            }

            // Uppercase share over all characters, spaces included: "HEllo" gives 2/5*100 = 40. An
            // empty message yields NaN, which fails the >= test, so nothing changes.
            double result = ((double) upperCount / message.length() * 100);

            if (result >= plugin.antiCapsTrigger) {
                // Caps are lowered rather than cancelled, so the later filters still see this
                // message.
                e.setMessage(message.toLowerCase());
            }
        }

        //Anti Spam (character)
        if (plugin.antiSpamChars && !player.hasPermission("cleanchat.filter.bypass.antispam") && !e.isCancelled()) {
            // Counts run on stripped, space-free, lowercased text, so "A a" counts as two 'a' out
            // of two characters.
            char[] message = prepareForSimCheck(e.getMessage());
            boolean spammed = false;

            HashMap<Character, Integer> usedChars = new HashMap<>();

            //Count each character
            for (int i = 0; i < message.length; i++) {
                //Create new key if it doesn't exist
                if (!usedChars.containsKey(message[i])) {
                    usedChars.put(message[i], 1);
                } else {
                    //If exists, increment the value
                    usedChars.replace(message[i], usedChars.get(message[i]) + 1);
                }
            }

            //Check used characters
            for (char currentChar : usedChars.keySet()) {
                // Example: "aaab" gives a = 3/4*100 = 75 and b = 25. The message is spam if any
                // character strictly exceeds the configured percentage. An empty prepared message
                // leaves the map empty, so nothing is flagged.
                double percentage = (((double) usedChars.get(currentChar) / message.length) * 100);

                if (plugin.logEvents) {
                    plugin.getLogger().info(currentChar + " - " + usedChars.get(currentChar) + " (" + String.format("%.2f", percentage) + " %)");
                }

                if (percentage > plugin.antiSpamCharPercentage) {
                    spammed = true;
                }
            }

            if (spammed) {
                e.setCancelled(true);
                player.sendMessage(plugin.prefix + " " + Lang.NO_SPAM.getConfigValue());
            }
        }

        //Anti Spam (message)
        if (plugin.antiSpamMsg && !player.hasPermission("cleanchat.filter.bypass.antispam") && !e.isCancelled()) {
            // A player without an entry gets a blank cache. Its empty last message gives 0
            // similarity for any non-empty message, and its zero time makes the elapsed value the
            // full current epoch time.
            PlayerCache pCache = plugin.playerData.getOrDefault(player.getName(), new PlayerCache());
            double similarity = getSimilarity(e.getMessage(), pCache.lastMessage);

            if (plugin.logEvents) {
                plugin.getLogger().info("Message similarity: " + String.format("%.2f", similarity) + " %");
            }

            if (similarity >= plugin.antiSpamSimilarity) {
                e.setCancelled(true);
                player.sendMessage(plugin.prefix + " " + Lang.NO_SPAM.getConfigValue());
            }

            // Elapsed milliseconds since the cached message. The inner check keeps the sender from
            // getting a second notice when the similarity test already cancelled.
            if (timeNow - pCache.lastMessageTime <= plugin.antiSpamTimeLimit) {
                if (!e.isCancelled()) {
                    e.setCancelled(true);
                    player.sendMessage(plugin.prefix + " " + Lang.NO_SPAM.getConfigValue());
                }
            }
        }

        //Forbidden words filter
        if (plugin.forbFilter && !player.hasPermission("cleanchat.filter.bypass.forbidden") && !e.isCancelled()) {
            String message = e.getMessage();

            // Splits on single spaces only. The test is a substring match on the lowercased token,
            // so a filter word inside a longer word censors the whole token, and that token's text
            // is replaced wherever it occurs in the message.
            for (String word : message.split(" ")) {
                for (String filterWord : plugin.forbiddenWords) {
                    if (word.toLowerCase().contains(filterWord)) {
                        message = message.replace(word, "****");
                    }
                }
            }

            // This filter runs last, so the cached last message holds the censored text.
            e.setMessage(message);
        }

        if (plugin.logEvents) {
            plugin.getLogger().info("Previous message: " + plugin.playerData.getOrDefault(player.getName(), new PlayerCache()).lastMessage);
            plugin.getLogger().info("Previous message (time): " + plugin.playerData.getOrDefault(player.getName(), new PlayerCache()).lastMessageTime + " ms");
            plugin.getLogger().info("---------------------------------------------");
        }

        //Store message in a cache (a player who quit while this ran has no entry left)
        plugin.playerData.getOrDefault(player.getName(), new PlayerCache()).lastMessage = ChatColor.stripColor(e.getMessage());
        plugin.playerData.getOrDefault(player.getName(), new PlayerCache()).lastMessageTime = timeNow;
    }


    /**
     * Normalises text for comparison by stripping colors, removing spaces and lowercasing. Both
     * the character-spam counter and both sides of getSimilarity use it.
     */
    char[] prepareForSimCheck(String msg) {
        //Remove color
        msg = ChatColor.stripColor(msg);
        //Remove spaces
        msg = msg.replaceAll(" ", "");
        //Lowercase everything
        msg = msg.toLowerCase();

        return msg.toCharArray();
    }

    /**
     * Copies message into an array of length fillCount and pads the rest with spaces. fillCount
     * must be at least message.length or the copy loop overruns the new array.
     */
    char[] fillEmptySpace(char[] message, int fillCount) {
        char[] newMessage = new char[fillCount];

        for (int i = 0; i < message.length; i++) {
            newMessage[i] = message[i];
        }

        for (int i = message.length; i < fillCount; i++) {
            newMessage[i] = ' ';
        }

        return newMessage;
    }

    /**
     * Positional similarity as a percentage of the longer prepared message: "hello" against "help"
     * pads the shorter one to "help ", matches h, e, l at the same indexes, and gives 3/5*100 =
     * 60. Prepared text has no spaces, so padded length always counts as a mismatch. Two empty
     * messages give NaN.
     */
    double getSimilarity(String _msg1, String _msg2) {
        char[] msg1 = prepareForSimCheck(_msg1);
        char[] msg2 = prepareForSimCheck(_msg2);

        int similarChars = 0;

        //Make msg1 the longer message
        if (msg1.length < msg2.length) {
            char[] temp = msg1;
            msg1 = msg2;
            msg2 = temp;
        }

        //Normalize the message length
        msg2 = fillEmptySpace(msg2, msg1.length);

        //Compare the messages character by character
        for (int i = 0; i < msg1.length; i++) {
            if (msg1[i] == msg2[i]) {
                similarChars++;
            }
        }

        return ((double) similarChars / msg1.length * 100);
    }
}
