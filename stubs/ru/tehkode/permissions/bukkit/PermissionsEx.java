package ru.tehkode.permissions.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import permissions.PermissionStore;
import ru.tehkode.permissions.PermissionUser;

/**
 * Stand-in for the PermissionsEx plug-in, not the real one: its manager works on the shared store
 * of plugins/permissions.yml, read at its enable.
 */
public class PermissionsEx extends JavaPlugin
{
	private static final PermissionManager manager = new PermissionManager();

	@Override
	public void onEnable()
	{
		PermissionStore.load();
	}

	public static PermissionManager getPermissionManager()
	{
		return manager;
	}

	public static class PermissionManager
	{
		public boolean has( Player p, String node )
		{
			return PermissionStore.has( p.getName(), node );
		}

		public PermissionUser getUser( Player p )
		{
			return new PermissionUser( p.getName() );
		}
	}
}
