package org.bukkit.plugin;

/**
 * Stand-in for Bukkit's Plugin: what AutoPromo asks of the plug-ins it looks up.
 */
public interface Plugin
{
	public boolean isEnabled();
}
