package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's JavaPlugin: the base of AutoPromo and of the plug-in stand-ins. The server
 * stand-in hands it the server and enables and disables it.
 */
public abstract class JavaPlugin implements Plugin
{
	private Server server = null;
	private boolean enabled = false;

	public Server getServer()
	{
		return server;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean onCommand( CommandSender sender, Command command, String label, String[] args )
	{
		return false;
	}

	/** Host side: called by the server stand-in */
	public void initialize( Server server )
	{
		this.server = server;
	}

	/** Host side: enables or disables the plug-in */
	public void setEnabled( boolean enabled )
	{
		// Runs the hook even when unchanged, unlike Bukkit.
		this.enabled = enabled;
		if ( enabled )
			onEnable();
		else
			onDisable();
	}
}
