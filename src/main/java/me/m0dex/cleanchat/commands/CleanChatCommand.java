/*
 * Handles the cleanchat command by dispatching on its first argument: toggling the shared global
 * mute flag, filling players' chat with blank lines, reloading the plugin, or editing the
 * forbidden word list held on the plugin instance. Each subcommand checks its own permission node
 * and replies with a Lang message after the plugin prefix. Edits to the forbidden list change the
 * plugin's in-memory list and then write the whole list back to config.yml, so a later reload
 * reads the same words. A missing or unknown subcommand falls back to the admin help, and
 * onCommand returns true on every path, so Bukkit never prints the usage text.
 */
package me.m0dex.cleanchat.commands;

import me.m0dex.cleanchat.CleanChat;
import me.m0dex.cleanchat.utils.Lang;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CleanChatCommand implements CommandExecutor  {

	/**
	 * Read once when the executor is built; CleanChat sets its static instance at the start of
	 * onEnable, before registerCommands creates this object, so the field is set by then.
	 */
	CleanChat plugin = CleanChat.getInstance();

	@Override
	public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
		if(cmd.getName().equalsIgnoreCase("cleanchat")) {			
			if(args.length > 0) {

				if(args[0].equalsIgnoreCase("gmute")) {
					if(sender.hasPermission("cleanchat.admin.globalmute")) {
						// The flag lives on the plugin instance, so a toggle here affects every
						// place that reads globalMute; the new state is broadcast to everyone, not
						// just the sender.
						if(!plugin.globalMute) {
							plugin.globalMute = true;
							Bukkit.broadcastMessage(plugin.prefix + " " + Lang.GLOBAL_MUTE_ON.getConfigValue());
						}
						else {
							plugin.globalMute = false;
							Bukkit.broadcastMessage(plugin.prefix + " " + Lang.GLOBAL_MUTE_OFF.getConfigValue());
						}				
					}
					else {
						sender.sendMessage(plugin.prefix + " " + Lang.NO_PERMISSION.getConfigValue());
					}
				}

				else if(args[0].equalsIgnoreCase("clear")) {
					if(args.length > 1) {
						if(args[1].equalsIgnoreCase("-g")) {
							if(sender.hasPermission("cleanchat.admin.clear.global")) {
								for (Player p : Bukkit.getOnlinePlayers()) {
									// One hundred blank lines per player scroll earlier messages
									// up the chat window; the same count is used for self and
									// target clears.
									for(int i = 0; i < 100; i++) {
										p.sendMessage(" ");
									}
								}							
								// Senders that are not players, such as the console, are named as
								// "&4Console" in the broadcast instead of a display name.
								if(sender instanceof Player) {
									Player psender = (Player)sender;
									Bukkit.broadcastMessage(plugin.prefix + " " + Lang.CHAT_CLEARED.getConfigValue(psender.getDisplayName()));
								}
								else {
									Bukkit.broadcastMessage(plugin.prefix + " " + Lang.CHAT_CLEARED.getConfigValue("&4Console"));
								}
								return true;
							}
							else {
								sender.sendMessage(plugin.prefix + " " + Lang.NO_PERMISSION.getConfigValue());
							}
						}
						else if(args[1].equalsIgnoreCase("-s")) {
							if(sender.hasPermission("cleanchat.admin.clear.self")) {
								for(int i = 0; i < 100; i++) {
									sender.sendMessage(" ");
								}
								if(sender instanceof Player) {
									Player psender = (Player)sender;
									sender.sendMessage(plugin.prefix + " " + Lang.PERSONAL_CHAT_CLEARED.getConfigValue(psender.getDisplayName()));
								}
								else {
									sender.sendMessage(plugin.prefix + " " + Lang.PERSONAL_CHAT_CLEARED.getConfigValue("&4Console"));
								}
								return true;
							}
							else {
								sender.sendMessage(plugin.prefix + " " + Lang.NO_PERMISSION.getConfigValue());
							}
						}
						else if(args[1].equalsIgnoreCase("-t")) {
							if(sender.hasPermission("cleanchat.admin.clear.target")) {
								if(args.length > 2) {
									// Bukkit.getPlayer gives null when no online player matches
									// the name, which leads to the not-online reply below.
									Player target = Bukkit.getPlayer(args[2]);
									if(target != null) {
										for(int i = 0; i < 100; i++) {
											target.sendMessage(" ");
										}
										if(sender instanceof Player) {
											Player psender = (Player)sender;
											target.sendMessage(plugin.prefix + " " + Lang.PERSONAL_CHAT_CLEARED.getConfigValue(psender.getDisplayName()));
										}
										else {
											target.sendMessage(plugin.prefix + " " + Lang.PERSONAL_CHAT_CLEARED.getConfigValue("&4Console"));
										}
										sender.sendMessage(plugin.prefix + " " + Lang.TARGET_CHAT_CLEARED.getConfigValue());
										return true;
									}
									else {
										sender.sendMessage(plugin.prefix + " " + Lang.PLAYER_NOT_ONLINE.getConfigValue());
									}
								}
								else {
									sender.sendMessage(plugin.prefix + " " + Lang.INVALID_ARGUMENTS.getConfigValue());
								}
							}
							else {
								sender.sendMessage(plugin.prefix + " " + Lang.NO_PERMISSION.getConfigValue());
							}
						}
						else {
							// An unrecognised flag after clear gets invalid-arguments only for
							// holders of the general clear permission; everyone else is told they
							// lack permission, just as with a bare clear.
							if(sender.hasPermission("cleanchat.admin.clear")) {
								sender.sendMessage(plugin.prefix + " " + Lang.INVALID_ARGUMENTS.getConfigValue());
							}
							else {
								sender.sendMessage(plugin.prefix + " " + Lang.NO_PERMISSION.getConfigValue());
							}
						}
					}
					else {
						if(sender.hasPermission("cleanchat.admin.clear")) {
							sender.sendMessage(plugin.prefix + " " + Lang.INVALID_ARGUMENTS.getConfigValue());
						}
						else {
							sender.sendMessage(plugin.prefix + " " + Lang.NO_PERMISSION.getConfigValue());
						}
					}
				}

				else if(args[0].equalsIgnoreCase("reload")) {
					if(sender.hasPermission("cleanchat.admin.reload")) {
						plugin.reloadPlugin();
						sender.sendMessage(plugin.prefix + " " +Lang.PLUGIN_RELOADED.getConfigValue());
					}
					else {
						sender.sendMessage(plugin.prefix + " " + Lang.NO_PERMISSION.getConfigValue());
					}
				}

				else if(args[0].equalsIgnoreCase("forbiddenlist") || args[0].equalsIgnoreCase("fl")) {
					if(sender.hasPermission("cleanchat.admin.forblist")) {
						if(args.length > 1) {
							if(args[1].equalsIgnoreCase("show")) {
								sender.sendMessage(plugin.prefix + " " + Lang.FORBIDDEN_LIST.getConfigValue());
								String message = "";
								for(String fWord : plugin.forbiddenWords) {
									// The bracketed number is the word's list position, the same
									// index that iremove takes, so admins can remove a word
									// without typing it.
									message += (ChatColor.translateAlternateColorCodes('&', "&7[&b" + plugin.forbiddenWords.indexOf(fWord) + "&7]" + fWord + "&r|"));
								}
								sender.sendMessage(message);
								return true;
							}

							else if(args[1].equalsIgnoreCase("add")) {
								if(args.length > 2) {

									// Blank or whitespace-only words are refused; accepted words
									// are lower-cased to match how loadConfig stores the list.
									if(args[2].trim().isEmpty()) {
										sender.sendMessage(plugin.prefix + " " + Lang.INVALID_FORBIDDEN_WORD.getConfigValue());
									}
									else {
										plugin.forbiddenWords.add(args[2].toLowerCase());
										// Writing the whole list under the same key that
										// loadConfig reads keeps a later reload from undoing the
										// change.
										plugin.getConfig().set("filter.forbidden.list", plugin.forbiddenWords);
										plugin.saveConfig();
										sender.sendMessage(plugin.prefix + " " + Lang.FORBIDDEN_ADDED.getConfigValue());
									}
								}
								else {
									sender.sendMessage(plugin.prefix + " " + Lang.INVALID_FORBIDDEN_WORD.getConfigValue());
								}
							}

							else if(args[1].equalsIgnoreCase("remove")) {
								if(args.length > 2) {
									// The argument is lower-cased because the list holds
									// lower-case words, so removing "Spam" finds "spam".
									if(plugin.forbiddenWords.contains(args[2].toLowerCase())) {
										// Passing a String selects List.remove(Object), which
										// drops the first equal element, unlike the int overload
										// used by iremove.
										plugin.forbiddenWords.remove(args[2].toLowerCase());
										plugin.getConfig().set("filter.forbidden.list", plugin.forbiddenWords);
										plugin.saveConfig();
										sender.sendMessage(plugin.prefix + " " + Lang.FORBIDDEN_REMOVED.getConfigValue());							
									}
									else {
										sender.sendMessage(plugin.prefix + " " + Lang.INVALID_FORBIDDEN_WORD.getConfigValue());
									}				
								}
								else {
									sender.sendMessage(plugin.prefix + " " + Lang.INVALID_FORBIDDEN_WORD.getConfigValue());
								}
							}

							else if(args[1].equalsIgnoreCase("iremove")) {
								if(args.length > 2) {
									int index = 0;
									try {
										// Non-numeric input such as "two" makes parseInt throw;
										// the catch replies with invalid-index and returns before
										// anything is removed.
										index = Integer.parseInt(args[2]);
									}
									catch (Exception ex) {
										sender.sendMessage(plugin.prefix + " " + Lang.INVALID_INDEX.getConfigValue());
										return true;
									}
									// Only indices from 0 to size minus one pass; with three
									// words, 0, 1 and 2 are accepted and 3 or -1 get
									// invalid-index.
									if(index < plugin.forbiddenWords.size() && index >= 0) {
										// Because index is an int, this calls List.remove(int);
										// removing 1 from [a, b, c] leaves [a, c], and c then
										// shows as index 1 in the list output.
										plugin.forbiddenWords.remove(index);
										plugin.getConfig().set("filter.forbidden.list", plugin.forbiddenWords);
										plugin.saveConfig();
										sender.sendMessage(plugin.prefix + " " + Lang.FORBIDDEN_REMOVED.getConfigValue());
									}
									else {
										sender.sendMessage(plugin.prefix + " " + Lang.INVALID_INDEX.getConfigValue());
									}
								}
								else {
									sender.sendMessage(plugin.prefix + " " + Lang.INVALID_FORBIDDEN_WORD.getConfigValue());
								}
							}
							else {
								sender.sendMessage(plugin.prefix + " " + Lang.INVALID_ARGUMENTS.getConfigValue());
							}

						}
						else {
							sender.sendMessage(plugin.prefix + " " + Lang.INVALID_ARGUMENTS.getConfigValue());
						}
					}
				}

				else {
					if(sender.hasPermission("cleanchat.admin.help")) {
						showAdminHelp(sender);
					}
					else {
						sender.sendMessage(plugin.prefix + " " + Lang.NO_PERMISSION.getConfigValue());
					}
				}
			}
			else {
				if(sender.hasPermission("cleanchat.admin.help")) {
					showAdminHelp(sender);
				}
				else {
					sender.sendMessage(plugin.prefix + " " + Lang.NO_PERMISSION.getConfigValue());
				}
			}
		}
		return true;
	}

	public void showAdminHelp(CommandSender sender) {
		// The dashed separator frames the help block at both top and bottom; the color codes are
		// translated before sending.
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"&3§m---------------------------------------------------"));
		sender.sendMessage(" ");
		sender.sendMessage(plugin.prefix + " " +Lang.HELP_DESC.getConfigValue());
		sender.sendMessage(" ");
		// The help lines come straight from Lang without the prefix, so their wording and colors
		// are set entirely by lang.yml.
		sender.sendMessage(Lang.HELP_MAIN.getConfigValue());
		sender.sendMessage(Lang.HELP_GLOBAL_MUTE.getConfigValue());
		sender.sendMessage(Lang.HELP_FORBLIST.getConfigValue());
		sender.sendMessage(Lang.HELP_CLEAR.getConfigValue());
		sender.sendMessage(Lang.HELP_RELOAD.getConfigValue());
		sender.sendMessage(" ");
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&',"&3§m---------------------------------------------------"));
	}
}
