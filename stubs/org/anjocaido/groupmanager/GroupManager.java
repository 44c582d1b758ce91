package org.anjocaido.groupmanager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import permissions.PermissionStore;

/**
 * Stand-in for the GroupManager plug-in, not the real one: one world's data on the shared store of
 * plugins/permissions.yml, read at its enable. A player is in one group, the first that the store
 * lists for it.
 */
public class GroupManager extends JavaPlugin
{
	private final WorldsHolder worldsHolder = new WorldsHolder();
	private final WorldData data = new WorldData();

	@Override
	public void onEnable()
	{
		PermissionStore.load();
	}

	public WorldsHolder getWorldsHolder()
	{
		return worldsHolder;
	}

	public WorldData getData()
	{
		return data;
	}

	public class WorldsHolder
	{
		public WorldData getWorldPermissions( Player p )
		{
			return data;
		}

		public WorldData getWorldData( Player p )
		{
			return data;
		}

		public void saveChanges()
		{
			PermissionStore.save();
		}

		public void reloadAll()
		{
			PermissionStore.load();
		}
	}

	public static class WorldData
	{
		public boolean has( Player p, String node )
		{
			return PermissionStore.has( p.getName(), node );
		}

		public boolean groupExists( String group )
		{
			return PermissionStore.groups.containsKey( group );
		}

		public User getUser( String name )
		{
			return new User( name );
		}
	}

	public static class User
	{
		private final String name;

		public User( String name )
		{
			this.name = name;
		}

		/**
		 * @return the player's group, or "" for a player in none
		 */
		public String getGroupName()
		{
			List<String> groups = PermissionStore.users.get( name );
			return groups == null || groups.isEmpty() ? "" : groups.get( 0 );
		}

		public void setGroup( String group )
		{
			PermissionStore.users.put( name, new ArrayList<String>( List.of( group ) ) );
		}
	}
}
