package com.nijikokun.bukkit.Permissions;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import permissions.PermissionStore;

/**
 * Stand-in for the Permissions plug-in (Nijikokun's), not the real one: its handler works on the
 * shared store of plugins/permissions.yml, read at its enable, as one world.
 */
public class Permissions extends JavaPlugin
{
	private final PermissionHandler handler = new PermissionHandler();

	@Override
	public void onEnable()
	{
		PermissionStore.load();
	}

	public PermissionHandler getHandler()
	{
		return handler;
	}

	public static class PermissionHandler
	{
		public boolean has( Player p, String node )
		{
			return PermissionStore.has( p.getName(), node );
		}

		/**
		 * @return the user, or null for a player the store lacks
		 */
		public User getUserObject( String world, String name )
		{
			return PermissionStore.users.containsKey( name ) ? new User( name ) : null;
		}

		/**
		 * @return the group, or null for a missing group
		 */
		public Group getGroupObject( String world, String group )
		{
			return PermissionStore.groups.containsKey( group ) ? new Group( group ) : null;
		}

		public void saveAll()
		{
			PermissionStore.save();
		}

		public void reload()
		{
			PermissionStore.load();
		}
	}

	public static class User
	{
		private final List<String> groups;

		public User( String name )
		{
			groups = PermissionStore.users.get( name );
		}

		public boolean inGroup( String world, String group )
		{
			return groups.contains( group );
		}

		public void addParent( Group group )
		{
			groups.add( group.name );
		}

		public void removeParent( Group group )
		{
			groups.remove( group.name );
		}
	}

	public static class Group
	{
		private final String name;

		public Group( String name )
		{
			this.name = name;
		}
	}
}
