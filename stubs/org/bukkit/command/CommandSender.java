package org.bukkit.command;

/**
 * Stand-in for Bukkit's CommandSender: whoever types a command and gets messages back.
 */
public interface CommandSender
{
	public void sendMessage( String message );
}
