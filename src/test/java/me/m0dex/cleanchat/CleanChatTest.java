/*
 * Tests the plug-in end to end by typing console lines and reading what the server prints. Before
 * each test, start() builds a Server that prints into the in-memory buffer and loads the plug-in
 * from the test class path, which enables it and writes its files. type() feeds lines to
 * Server.handle and returns only the text printed for those lines. read() and edit() work on the
 * plug-in's files on disk, so an edit takes effect only after "cc reload" or a second start().
 */
package me.m0dex.cleanchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import me.m0dex.cleanchat.utils.Lang;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the plug-in, typed at the console of the stand-in server that loads it from plugin.yml.
 */
class CleanChatTest {

    /**
     * JUnit gives every test a new empty folder, so each test starts with no config.yml or
     * lang.yml and the plug-in writes its bundled ones.
     */
    @TempDir
    File plugins;

    /**
     * Shared by every Server that start() builds; type() clears it before each batch, so
     * assertions see only that batch's output.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    private JavaPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        // Auto-flush is on, so each println reaches the buffer before type() reads it; the
        // constructor also points Bukkit's static calls at this server, replacing the one from an
        // earlier start().
        server = new Server(plugins, new PrintStream(output, true, "UTF-8"));
        // Takes plugin.yml and the main class from the test class path instead of a jar, registers
        // the declared commands and aliases, and runs onEnable.
        plugin = server.loadPlugin(getClass().getClassLoader());
    }

    /** Types the lines at the console and returns what was printed, without colour codes. */
    private String type(String... lines) {
        output.reset();
        for (String line : lines) {
            // handle catches runtime exceptions and logs them as SEVERE lines, so a failing
            // plug-in call shows up as missing expected text rather than as a thrown error.
            server.handle(line);
        }
        // Removes section-sign codes, so a line printed as "[console] §aFresh settings" comes back
        // as "[console] Fresh settings".
        return ChatColor.stripColor(new String(output.toByteArray(), StandardCharsets.UTF_8));
    }

    /**
     * The folder where the loaded plug-in keeps its files inside the temporary plugins folder.
     */
    private File file(String name) {
        return new File(plugins, "CleanChat/" + name);
    }

    /**
     * Reads the file as saved on disk, not the plug-in's in-memory copy.
     */
    private YamlConfiguration read(String name) {
        return YamlConfiguration.loadConfiguration(file(name));
    }

    /**
     * A read, change and save of the whole file; the plug-in is not told, so the change takes
     * effect only after a reload or restart.
     */
    private void edit(String name, String path, Object value) throws Exception {
        YamlConfiguration config = read(name);
        config.set(path, value);
        config.save(file(name));
    }

    /**
     * Counts whole lines only, split on any line break; each blank chat line the clear command
     * sends prints as "[Alex]  ", the prefix followed by a text of one space.
     */
    private static long count(String output, String line) {
        return Arrays.stream(output.split("\\R")).filter(line::equals).count();
    }

    @Test
    void startWritesSettingsAndMessagesAndAnswersBothCommandNames() {
        // The fallback of 0 makes a missing key fail the check instead of passing.
        assertEquals(plugin.getDescription().getVersion(), read("config.yml").getString("version"));
        assertEquals(60, read("config.yml").getInt("filter.anti-caps.trigger", 0));
        for (Lang lang : Lang.values()) {
            assertEquals(lang.getDefault(), read("lang.yml").getString(lang.getPath()));
        }
        assertTrue(type("cc").contains("[console] [CleanChat] Help message"));
        assertTrue(type("cleanchat").contains("[console] [CleanChat] Help message"));
        // Alex joins with no permissions, so the caps filter is expected to lower-case his message
        // before it is shown to every player.
        assertTrue(type("join Alex", "Alex: HELLO THERE").contains("[Alex] <Alex> hello there"));
    }

    @Test
    void olderConfigIsMergedWithTheBundle() throws Exception {
        // Overwrites the config.yml that setup already wrote, then restarts so that loading starts
        // from this older file; the user's trigger of 75 must survive while the version and the
        // missing keys come from the bundle.
        Files.write(file("config.yml").toPath(), "version: '0.9'\nfilter:\n  anti-caps:\n    trigger: 75\n".getBytes());
        start();
        YamlConfiguration config = read("config.yml");
        assertEquals(plugin.getDescription().getVersion(), config.getString("version"));
        assertEquals(75, config.getInt("filter.anti-caps.trigger", 0));
        assertEquals(1000, config.getInt("filter.anti-spam.messages.time-limit", 0));
        assertTrue(config.getBoolean("filter.anti-caps.enabled", false));
    }

    @Test
    void helpIsShownToHoldersOnly() {
        // The console holds every permission, so an unknown subcommand falls back to the help
        // text.
        assertTrue(type("cc unknown").contains("[console] [CleanChat] Help message"));
        // Words after the name in a join line become that player's permissions; Alex has none.
        String out = type("join Alex", "join Bea cleanchat.admin.help", "Alex: /cc", "Bea: /cc unknown");
        assertTrue(out.contains("[Alex] [CleanChat] You do not have the permission to do this!"));
        assertTrue(out.contains("[Bea] [CleanChat] Help message"));
    }

    @Test
    void globalMuteCancelsChatOfPlayersWithoutBypass() {
        type("join Alex", "join Bea cleanchat.filter.bypass.globalmute");
        assertTrue(type("Alex: /cc gmute").contains("[Alex] [CleanChat] You do not have the permission to do this!"));
        // The console turns the mute on; the notice is broadcast to Alex and to the console alike.
        String out = type("cc gmute", "Alex: hello there friends", "Bea: good morning everyone");
        assertTrue(out.contains("[Alex] [CleanChat] Global mute turned on!"));
        assertTrue(out.contains("[console] [CleanChat] Global mute turned on!"));
        assertTrue(out.contains("[Alex] [CleanChat] You cannot write into chat when global mute is on!"));
        assertFalse(out.contains("<Alex> hello there friends"));
        assertTrue(out.contains("[Alex] <Bea> good morning everyone"));
        // The second toggle turns the mute off, and Bea, who is not the sender, gets the notice
        // too.
        assertTrue(type("cc gmute").contains("[Bea] [CleanChat] Global mute turned off!"));
    }

    @Test
    void clearSendsBlankLinesToEveryoneTheSenderOrTheTarget() {
        // Bea holds only the target permission, yet she still gets the notice that the chat was
        // cleared.
        String out = type("join Alex", "join Bea cleanchat.admin.clear.target", "cc clear -g");
        assertEquals(100, count(out, "[Alex]  "));
        assertTrue(out.contains("[Bea] [CleanChat] Chat has been cleared by Console!"));
        out = type("cc clear -s");
        assertEquals(100, count(out, "[console]  "));
        assertTrue(out.contains("[console] [CleanChat] Your chat has been cleared by Console!"));
        out = type("Bea: /cc clear -t Alex");
        assertEquals(100, count(out, "[Alex]  "));
        // Only the target gets blank lines; the sender gets just the confirmation.
        assertEquals(0, count(out, "[Bea]  "));
        assertTrue(out.contains("[Alex] [CleanChat] Your chat has been cleared by Bea!"));
        assertTrue(out.contains("[Bea] [CleanChat] Target's chat was successfully cleared!"));
    }

    @Test
    void clearRefusesWrongArgumentsAbsentPlayersAndMissingPermissions() {
        type("join Bea cleanchat.admin.clear.target");
        // The console passes the permission check, so this fails only because no player named
        // Nobody has joined.
        assertTrue(type("cc clear -t Nobody").contains("[console] [CleanChat] Player is not online!"));
        // One invalid-arguments line for each command: clear with no flag, and -t with no name.
        assertEquals(2, count(type("cc clear", "cc clear -t"), "[console] [CleanChat] Invalid arguments!"));
        // With only the target permission, Bea is refused for the global flag, an unknown flag and
        // no flag, with the same message each time.
        assertEquals(3, count(type("Bea: /cc clear -g", "Bea: /cc clear -x", "Bea: /cc clear"),
                "[Bea] [CleanChat] You do not have the permission to do this!"));
    }

    @Test
    void reloadPutsEditedSettingsAndMessagesInForce() throws Exception {
        // Adding the word saves config.yml, so the edits below start from a file that contains it
        // and must win once the plug-in reloads.
        type("cc fl add heck");
        edit("config.yml", "filter.forbidden.list", Arrays.asList());
        edit("config.yml", "filter.anti-caps.enabled", false);
        edit("lang.yml", "plugin-reloaded", "&aFresh settings");
        assertTrue(type("cc reload").contains("[console] [CleanChat] Fresh settings"));
        // With the list emptied and anti-caps off, the message must pass unchanged.
        assertTrue(type("join Alex", "Alex: HELLO THERE heck").contains("[Alex] <Alex> HELLO THERE heck"));
    }

    @Test
    void forbiddenListIsEditedAndSaved() {
        // fl and forbiddenlist both reach the list; "Darn" is expected to be stored as "darn".
        type("cc fl add Darn", "cc forbiddenlist add heck");
        assertTrue(type("cc fl show").contains("[console] [0]darn|[1]heck|"));
        assertEquals(Arrays.asList("darn", "heck"), read("config.yml").getStringList("filter.forbidden.list"));
        // Removal by word ignores case; after "darn" is gone, "heck" moves to index 0.
        String out = type("cc fl remove DARN", "cc fl iremove 0");
        assertEquals(2, count(out, "[console] [CleanChat] Forbidden word successfully removed from the list!"));
        assertEquals(Arrays.asList(), read("config.yml").getStringList("filter.forbidden.list"));
    }

    @Test
    void forbiddenListRefusesUnknownWordsAndIndexes() {
        type("cc fl add heck");
        // "cc fl add  x" has two spaces, and the console command is split on single spaces into
        // cc, fl, add, "", x, so the word given is empty.
        assertEquals(3, count(type("cc fl add", "cc fl add  x", "cc fl remove darn"), "[console] [CleanChat] Invalid forbidden word"));
        // Index 1 is past the end of the one-word list, -1 is negative and x is not a number.
        assertEquals(3, count(type("cc fl iremove 1", "cc fl iremove -1", "cc fl iremove x"), "[console] [CleanChat] Invalid index!"));
        assertEquals(Arrays.asList("heck"), read("config.yml").getStringList("filter.forbidden.list"));
    }

    @Test
    void adsAreCancelledAndReportedUnlessWhitelistedOrBypassed() throws Exception {
        // Mod gets notifications, Bea may advertise, and Cy posts an address of four dotted
        // numbers rather than a domain.
        String out = type("join Alex", "join Mod cleanchat.admin.notifications", "join Bea cleanchat.filter.bypass.antiad",
                "join Cy", "Alex: visit www.example.com now", "Cy: join 12.34.56.78 today", "Bea: see www.example.com");
        assertEquals(1, count(out, "[Alex] [CleanChat] Advertisements are not allowed on this server!"));
        assertEquals(1, count(out, "[Cy] [CleanChat] Advertisements are not allowed on this server!"));
        assertTrue(out.contains("[Mod] [CleanChat] Player Alex tried to advertise!"));
        // Neither cancelled message reaches another player.
        assertFalse(out.contains("[Mod] <Alex>") || out.contains("[Mod] <Cy>"));
        assertTrue(out.contains("[Mod] <Bea> see www.example.com"));
        edit("config.yml", "filter.anti-ad.whitelist", Arrays.asList("example.org"));
        // Dee is a new player, so no earlier message of hers can trip the spam filter; only the
        // whitelist decides.
        assertTrue(type("cc reload", "join Dee", "Dee: rules at example.org").contains("[Mod] <Dee> rules at example.org"));
    }

    @Test
    void capsAreLowerCasedAtTheTrigger() {
        String out = type("join Alex", "join Bea", "Alex: HELLO THERE", "Bea: Hello There");
        assertTrue(out.contains("[Alex] <Alex> hello there"));
        // Bea's mixed-case message stays as typed.
        assertTrue(out.contains("[Alex] <Bea> Hello There"));
    }

    @Test
    void oneCharacterSpamIsCancelled() {
        // Eight repeats of one letter in a nine-letter message.
        String out = type("join Alex", "Alex: aaaaaaaab");
        assertTrue(out.contains("[Alex] [CleanChat] Please do not spam in the chat."));
        assertFalse(out.contains("<Alex>"));
    }

    @Test
    void repeatedOrFastMessagesAreCancelled() throws Exception {
        // The second message comes well within the default time limit of 1000 ms.
        String out = type("join Alex", "Alex: hello there friends", "Alex: good morning everyone");
        assertTrue(out.contains("[Alex] [CleanChat] Please do not spam in the chat."));
        assertFalse(out.contains("good morning everyone"));
        // With no time limit, only the similarity check is left: "hello there friends!" differs
        // from the previous message by one character.
        edit("config.yml", "filter.anti-spam.messages.time-limit", 0);
        type("cc reload", "join Bea", "Bea: hello there friends");
        // The pauses make each message come at a later millisecond than the one before.
        Thread.sleep(5);
        out = type("Bea: hello there friends!");
        assertTrue(out.contains("[Bea] [CleanChat] Please do not spam in the chat."));
        Thread.sleep(5);
        assertTrue(type("Bea: good morning everyone").contains("[Bea] <Bea> good morning everyone"));
    }

    @Test
    void forbiddenWordsAreStarredUnlessBypassed() {
        String out = type("cc fl add heck", "join Alex", "join Bea cleanchat.filter.bypass.forbidden",
                "Alex: what the Heck is it", "Bea: what the heck is it");
        // Matching ignores case, and each letter of "Heck" becomes one star.
        assertTrue(out.contains("[Alex] <Alex> what the **** is it"));
        assertTrue(out.contains("[Alex] <Bea> what the heck is it"));
    }

    @Test
    void quitDropsThePlayerCache() {
        // Quitting drops Alex from the cache, so his message after rejoining is not compared with
        // the one before.
        String out = type("join Alex", "Alex: hello there friends", "quit Alex", "join Alex", "Alex: good morning everyone");
        assertTrue(out.contains("[Alex] <Alex> good morning everyone"));
    }

    @Test
    void eventsAreLoggedWhenEnabled() throws Exception {
        edit("config.yml", "logging.enabled", true);
        String out = type("cc reload", "join Alex", "Alex: hello there friends", "quit Alex");
        assertTrue(out.contains("[INFO] [CleanChat] Player Alex has been added to the player cache"));
        assertTrue(out.contains("[INFO] [CleanChat] Message: hello there friends"));
        // The first message has nothing earlier to compare with, so its similarity is 0.00 %.
        assertTrue(out.contains("[INFO] [CleanChat] Message similarity: 0.00 %"));
        assertTrue(out.contains("[INFO] [CleanChat] Player Alex has been removed from the player cache"));
    }

    @Test
    void changedMessagesAreWhatPlayersGet() throws Exception {
        // Edited before the restart, so the plug-in loads the new message text when it starts.
        edit("lang.yml", "chat-cleared", "&bWiped by %player%");
        start();
        assertTrue(type("join Alex cleanchat.admin.clear.global", "Alex: /cc clear -g").contains("[Alex] [CleanChat] Wiped by Alex"));
    }
}
