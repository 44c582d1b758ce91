package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.server.ServerListener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit server of late 2011, not the real one: it loads and enables the plug-ins it
 * is given, lets players join the world "world", runs ticks, hands typed command lines to the
 * plug-in whose plugin.yml declares the command, and disables the plug-ins. Its main is the
 * example: the arguments name the plug-ins to load, standard input the console's lines.
 */
public class Server
{
	/** The plug-in stand-ins by name; any other name is the plug-in of plugin.yml */
	private static final Map<String, String> standins = Map.of( "Stats", "com.nidefawl.Stats.Stats", "TimeRank", "com.oberonserver.timerank.timerank", "GroupManager", "org.anjocaido.groupmanager.GroupManager", "Permissions", "com.nijikokun.bukkit.Permissions.Permissions", "PermissionsEx", "ru.tehkode.permissions.bukkit.PermissionsEx", "bPermissions", "de.bananaco.permissions.Permissions" );
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final World world = new World( "world" );
	private final PluginManager pluginManager = new PluginManager();
	private final Scheduler scheduler = new Scheduler();
	public final ConsoleCommandSender console = new ConsoleCommandSender();
	/** plugin.yml of the plug-in under test */
	private final Map<String, Object> description;

	/**
	 * Loads the named plug-ins, then enables them in that order
	 */
	public Server( String... names ) throws Exception
	{
		new File( "plugins" ).mkdir();
		InputStream in = getClass().getResourceAsStream( "/plugin.yml" );
		description = new Yaml().load( in );
		in.close();
		for ( String name : names )
		{
			String main = name.equals( description.get( "name" ) ) ? (String) description.get( "main" ) : standins.get( name );
			JavaPlugin plugin = (JavaPlugin) Class.forName( main ).getDeclaredConstructor().newInstance();
			plugin.initialize( this );
			plugins.put( name, plugin );
		}
		for ( JavaPlugin plugin : plugins.values() )
			pluginManager.enablePlugin( plugin );
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public Scheduler getScheduler()
	{
		return scheduler;
	}

	public Player[] getOnlinePlayers()
	{
		return players.values().toArray( new Player[0] );
	}

	/**
	 * @return the online player of that name, or null
	 */
	public Player getPlayer( String name )
	{
		// Exact name only, unlike Bukkit, whose getPlayer also matches a name prefix.
		return players.get( name );
	}

	/**
	 * A player connects
	 */
	public Player join( String name, boolean op )
	{
		Player player = new Player( name, op, world );
		players.put( name, player );
		return player;
	}

	/**
	 * Runs that many ticks, and the tasks that fall due in them
	 */
	public void run( long ticks )
	{
		scheduler.run( ticks );
	}

	/**
	 * Hands a typed line to the plug-in that declares its first word as a command or an alias; when
	 * the plug-in returns false, the sender gets the usage
	 */
	@SuppressWarnings( "unchecked" )
	public void dispatch( CommandSender sender, String line )
	{
		String[] words = line.trim().split( " +" );
		String[] args = Arrays.copyOfRange( words, 1, words.length );
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get( "commands" );
		for ( String name : commands.keySet() )
		{
			List<?> aliases = (List<?>) commands.get( name ).getOrDefault( "aliases", List.of() );
			if ( !name.equalsIgnoreCase( words[0] ) && !aliases.contains( words[0].toLowerCase() ) )
				continue;
			try
			{
				if ( !plugins.get( description.get( "name" ) ).onCommand( sender, new Command( name ), words[0], args ) )
					for ( String usage : commands.get( name ).get( "usage" ).toString().split( "\n" ) )
						sender.sendMessage( usage.replace( "<command>", words[0] ) );
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
			return;
		}
		sender.sendMessage( "Unknown command: " + words[0] );
	}

	/**
	 * Disables every plug-in and cancels its tasks
	 */
	public void stop()
	{
		for ( JavaPlugin plugin : plugins.values() )
		{
			plugin.setEnabled( false );
			scheduler.cancelTasks( plugin );
		}
	}

	public class PluginManager
	{
		private final List<ServerListener> listeners = new ArrayList<ServerListener>();

		/**
		 * @return the loaded plug-in of that name, enabled or not, or null
		 */
		public Plugin getPlugin( String name )
		{
			return plugins.get( name );
		}

		/**
		 * Enables the plug-in, then tells the listeners
		 */
		public void enablePlugin( JavaPlugin plugin )
		{
			plugin.setEnabled( true );
			for ( ServerListener listener : new ArrayList<ServerListener>( listeners ) )
				listener.onPluginEnable( new PluginEnableEvent() );
		}

		/**
		 * The listener hears of every later plug-in enable
		 */
		public void registerEvent( Event.Type type, ServerListener listener, Event.Priority priority, Plugin plugin )
		{
			// Type, priority and plug-in are ignored: every listener hears every later enable,
			// unlike Bukkit, which delivers only events of the registered type.
			listeners.add( listener );
		}
	}

	public class Scheduler
	{
		private final List<Task> tasks = new ArrayList<Task>();
		private long tick = 0;

		/**
		 * Runs the task first after delay ticks, then every period ticks
		 */
		public void scheduleSyncRepeatingTask( Plugin plugin, Runnable task, long delay, long period )
		{
			// Returns no task id, unlike Bukkit, whose scheduleSyncRepeatingTask returns one.
			tasks.add( new Task( plugin, task, tick + delay, period ) );
		}

		public void cancelTasks( Plugin plugin )
		{
			for ( Task task : new ArrayList<Task>( tasks ) )
				if ( task.plugin == plugin )
					tasks.remove( task );
		}

		private void run( long ticks )
		{
			for ( long end = tick + ticks; tick < end; )
			{
				tick++;
				for ( Task task : new ArrayList<Task>( tasks ) )
				{
					if ( task.next != tick || !tasks.contains( task ) )
						continue;
					task.next += task.period;
					try
					{
						task.runnable.run();
					}
					catch ( Exception ex )
					{
						ex.printStackTrace();
					}
				}
			}
		}
	}

	private static class Task
	{
		final Plugin plugin;
		final Runnable runnable;
		long next;
		final long period;

		Task( Plugin plugin, Runnable runnable, long next, long period )
		{
			this.plugin = plugin;
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	/**
	 * The example: java org.bukkit.Server PLUGIN... then console lines on standard input
	 */
	public static void main( String[] args ) throws Exception
	{
		System.setProperty( "java.util.logging.SimpleFormatter.format", "%4$s: %5$s%n" );
		Server server = new Server( args );
		BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
		String line;
		while ( (line = in.readLine()) != null && !line.trim().equals( "stop" ) )
		{
			String[] words = line.trim().split( " +", 3 );
			if ( words[0].equals( "join" ) )
				server.join( words[1], words.length > 2 && words[2].equals( "op" ) );
			else if ( words[0].equals( "wait" ) )
				server.run( Long.parseLong( words[1] ) * 20 );
			else if ( words[0].equals( "as" ) )
				server.dispatch( server.getPlayer( words[1] ), words[2] );
			else if ( !words[0].isEmpty() )
				server.dispatch( server.console, line );
		}
		server.stop();
	}
}
