package org.bukkit.command;

/**
 * Stand-in for Bukkit's console: its messages are printed without colour codes.
 */
public class ConsoleCommandSender implements CommandSender
{
	public void sendMessage( String message )
	{
		// Prints to standard output; Bukkit sends the message to the player's client instead.
		System.out.println( message.replaceAll( "\u00A7.", "" ) );
	}
}
