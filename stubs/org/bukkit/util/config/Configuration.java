/*
 * Holds a YAML document as nested maps, read and written whole by load and save, with dotted paths
 * walking the nested sections.
 */
package org.bukkit.util.config;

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

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YAML Configuration of late 2011, on SnakeYAML. A dotted path walks the
 * nested sections.
 */
public class Configuration
{
	private final File file;
	private Map<String, Object> root = new LinkedHashMap<String, Object>();
	private final Yaml yaml;

	public Configuration( File file )
	{
		this.file = file;
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle( DumperOptions.FlowStyle.BLOCK );
		yaml = new Yaml( options );
	}

	@SuppressWarnings( "unchecked" )
	public void load() throws IOException
	{
		// A missing or unreadable file throws IOException here and keeps the previous sections;
		// Bukkit's Configuration.load instead catches the failure and starts from an empty root.
		Reader reader = new FileReader( file );
		try
		{
			Object loaded = yaml.load( reader );
			root = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>();
		}
		finally
		{
			reader.close();
		}
	}

	public void save() throws IOException
	{
		Writer writer = new FileWriter( file );
		try
		{
			yaml.dump( root, writer );
		}
		finally
		{
			writer.close();
		}
	}

	public List<String> getKeys()
	{
		return new ArrayList<String>( root.keySet() );
	}

	/**
	 * @return the keys of the section at the path, or null where the path is no section
	 */
	@SuppressWarnings( "unchecked" )
	public List<String> getKeys( String path )
	{
		Object section = getProperty( path );
		if ( !(section instanceof Map) )
			return null;
		return new ArrayList<String>( ((Map<String, Object>) section).keySet() );
	}

	public String getString( String path )
	{
		return getString( path, null );
	}

	public String getString( String path, String def )
	{
		Object value = getProperty( path );
		return value == null ? def : value.toString();
	}

	public int getInt( String path, int def )
	{
		Object value = getProperty( path );
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	@SuppressWarnings( "unchecked" )
	public void setProperty( String path, Object value )
	{
		String[] parts = path.split( "\\." );
		Map<String, Object> section = root;
		for ( int x = 0; x < parts.length - 1; x++ )
		{
			if ( !(section.get( parts[x] ) instanceof Map) )
				section.put( parts[x], new LinkedHashMap<String, Object>() );
			section = (Map<String, Object>) section.get( parts[x] );
		}
		section.put( parts[parts.length - 1], value );
	}

	@SuppressWarnings( "unchecked" )
	public void removeProperty( String path )
	{
		int dot = path.lastIndexOf( '.' );
		Object section = dot < 0 ? root : getProperty( path.substring( 0, dot ) );
		if ( section instanceof Map )
			((Map<String, Object>) section).remove( path.substring( dot + 1 ) );
	}

	private Object getProperty( String path )
	{
		Object value = root;
		for ( String part : path.split( "\\." ) )
			value = value instanceof Map ? ((Map<?, ?>) value).get( part ) : null;
		return value;
	}
}
