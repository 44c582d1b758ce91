package de.bananaco.permissions;

import org.bukkit.plugin.java.JavaPlugin;

import de.bananaco.permissions.worlds.WorldPermissionsManager;
import permissions.PermissionStore;

/**
 * Stand-in for the bPermissions plug-in, not the real one: loaded as "bPermissions", it hands out
 * its manager, on the shared store of plugins/permissions.yml, only while it is enabled.
 */
public class Permissions extends JavaPlugin
{
	private static WorldPermissionsManager manager = null;

	@Override
	public void onEnable()
	{
		PermissionStore.load();
		manager = new WorldPermissionsManager();
	}

	@Override
	public void onDisable()
	{
		manager = null;
	}

	public static WorldPermissionsManager getWorldPermissionsManager()
	{
		return manager;
	}
}
