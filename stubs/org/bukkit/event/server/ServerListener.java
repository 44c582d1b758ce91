package org.bukkit.event.server;

/**
 * Stand-in for Bukkit's ServerListener: does nothing unless a plug-in overrides it.
 */
public class ServerListener
{
	public void onPluginEnable( PluginEnableEvent event )
	{
	}
}
