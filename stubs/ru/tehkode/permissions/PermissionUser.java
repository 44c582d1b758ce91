package ru.tehkode.permissions;

import java.util.ArrayList;
import java.util.List;

import permissions.PermissionStore;

/**
 * Stand-in for a PermissionsEx user, not the real one: a player of the shared store of
 * plugins/permissions.yml.
 */
public class PermissionUser
{
	private final String name;

	public PermissionUser( String name )
	{
		this.name = name;
	}

	public boolean inGroup( String group )
	{
		List<String> groups = PermissionStore.users.get( name );
		return groups != null && groups.contains( group );
	}

	/**
	 * Moves the user into the group in place of its groups
	 * 
	 * @throws IllegalArgumentException when the group does not exist
	 */
	public void promote( PermissionUser promoter, String group )
	{
		if ( !PermissionStore.groups.containsKey( group ) )
			throw new IllegalArgumentException( "Group '" + group + "' does not exist" );
		PermissionStore.users.put( name, new ArrayList<String>( List.of( group ) ) );
	}

	public void save()
	{
		PermissionStore.save();
	}
}
