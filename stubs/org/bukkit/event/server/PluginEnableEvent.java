package org.bukkit.event.server;

import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's PluginEnableEvent: called on the listeners after a plug-in is enabled.
 */
public class PluginEnableEvent extends Event
{
}
