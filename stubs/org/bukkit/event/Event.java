package org.bukkit.event;

/**
 * Stand-in for Bukkit's Event of late 2011: the one type and priority AutoPromo registers for.
 */
public abstract class Event
{
	public enum Type
	{
		PLUGIN_ENABLE
	}

	public enum Priority
	{
		Normal
	}
}
