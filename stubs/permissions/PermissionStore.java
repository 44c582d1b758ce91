package permissions;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Part of the permission plug-in stand-ins, not of any real plug-in: the one store that the four
 * share, groups' nodes and players' groups in one world, kept in plugins/permissions.yml.
 */
public class PermissionStore
{
	private static final File file = new File( "plugins" + File.separator + "permissions.yml" );
	/** Nodes by group */
	public static Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
	/** Groups by player */
	public static Map<String, List<String>> users = new LinkedHashMap<String, List<String>>();

	/**
	 * Reads the file again; without one the store is empty
	 */
	public static void load()
	{
		groups = new LinkedHashMap<String, List<String>>();
		users = new LinkedHashMap<String, List<String>>();
		if ( !file.exists() )
			return;
		try
		{
			Reader reader = new FileReader( file );
			Map<String, Map<String, List<String>>> data = new Yaml().load( reader );
			reader.close();
			groups.putAll( data.get( "groups" ) );
			users.putAll( data.get( "users" ) );
		}
		catch ( IOException ex )
		{
			ex.printStackTrace();
		}
	}

	public static void save()
	{
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put( "groups", groups );
		data.put( "users", users );
		try
		{
			Writer writer = new FileWriter( file );
			new Yaml().dump( data, writer );
			writer.close();
		}
		catch ( IOException ex )
		{
			ex.printStackTrace();
		}
	}

	/**
	 * @return the nodes of the player's groups, or null for a player the store lacks
	 */
	public static List<String> getPlayerNodes( String player )
	{
		if ( users.get( player ) == null )
			return null;
		List<String> nodes = new ArrayList<String>();
		for ( String group : users.get( player ) )
			if ( groups.get( group ) != null )
				nodes.addAll( groups.get( group ) );
		return nodes;
	}

	public static boolean has( String player, String node )
	{
		List<String> nodes = getPlayerNodes( player );
		return nodes != null && nodes.contains( node );
	}
}
