package de.bananaco.permissions.worlds;

import java.util.List;

import org.bukkit.entity.Player;

import permissions.PermissionStore;

/**
 * Stand-in for the bPermissions world manager, not the real one: every world's set is the shared
 * store of plugins/permissions.yml. Its changes stay in memory.
 */
public class WorldPermissionsManager
{
	private final PermissionSet set = new PermissionSet();

	public PermissionSet getPermissionSet( String world )
	{
		return set;
	}

	public static class PermissionSet
	{
		/**
		 * @return the nodes of the player's groups, or null for a player the store lacks
		 */
		public List<String> getPlayerNodes( Player p )
		{
			return PermissionStore.getPlayerNodes( p.getName() );
		}

		public List<String> getGroups( Player p )
		{
			return PermissionStore.users.get( p.getName() );
		}

		/**
		 * @return the group's nodes, or null for a missing group
		 */
		public List<String> getGroupNodes( String group )
		{
			return PermissionStore.groups.get( group );
		}

		public void addGroup( Player p, String group )
		{
			PermissionStore.users.get( p.getName() ).add( group );
		}

		public void removeGroup( Player p, String group )
		{
			PermissionStore.users.get( p.getName() ).remove( group );
		}
	}
}
