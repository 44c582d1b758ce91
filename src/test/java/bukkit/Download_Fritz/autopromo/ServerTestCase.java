package bukkit.Download_Fritz.autopromo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs AutoPromo on the stand-in server in target/server, with what it prints and logs at hand
 */
abstract class ServerTestCase
{
	/**
	 * The order matters: PromotionTest picks the time source by index parity.
	 */
	static final String[] BACKENDS = { "GroupManager", "Permissions", "PermissionsEx", "bPermissions" };
	/**
	 * Each name is a node autopromo.<name>, a group holding only that node, and a player in that
	 * group.
	 */
	static final String[] NODES = { "add", "remove", "addexclude", "removeexclude", "save", "reload", "enable", "disable" };
	/**
	 * Collects all of System.out for the whole test; start does not clear it.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final List<String> log = new ArrayList<String>();
	private final PrintStream stdout = System.out;
	private final Handler handler = new Handler()
	{
		public void publish( LogRecord record )
		{
			// Level then message, for example "INFO [AutoPromo] AutoPromo enabled!".
			log.add( record.getLevel() + " " + record.getMessage() );
		}

		public void flush()
		{
		}

		public void close()
		{
		}
	};
	Server server = null;

	@BeforeEach
	void setUp() throws IOException
	{
		// Created first so that the walk works even when the folder is missing.
		new File( "plugins" ).mkdirs();
		// Reverse order deletes files before their folders, and the plugins folder itself last.
		Files.walk( new File( "plugins" ).toPath() ).sorted( Comparator.reverseOrder() ).forEach( p -> p.toFile().delete() );
		// a config with no rules and no excludes clears what an earlier test left in AutoPromo
		write( "plugins/AutoPromo/config.yml", "delay: 60\n" );
		// AutoPromo's rules and excludes are static and live on between tests in the same JVM.
		AutoPromo.reload();
		System.setOut( new PrintStream( out, true ) );
		Logger.getLogger( "Minecraft" ).addHandler( handler );
		// Keeps the log off the console.
		Logger.getLogger( "Minecraft" ).setUseParentHandlers( false );
	}

	@AfterEach
	void tearDown()
	{
		if ( server != null )
			server.stop();
		System.setOut( stdout );
		Logger.getLogger( "Minecraft" ).removeHandler( handler );
	}

	/**
	 * Stops the running server, writes a fresh plugins/permissions.yml and the config when one is
	 * given, and starts the plug-ins
	 */
	Server start( String config, String... plugins ) throws Exception
	{
		if ( server != null )
			server.stop();
		// Rewritten at each start, so group changes made under an earlier server are undone.
		StringBuilder groups = new StringBuilder( "groups:\n  guest: []\n  member: []\n  vip: []\n" );
		StringBuilder users = new StringBuilder( "users:\n  alice: [guest]\n  bob: [guest]\n  carol: [vip]\n  dave: [guest]\n" );
		// a player of each node's name in a group holding only that node
		for ( String node : NODES )
		{
			groups.append( "  " + node + ": [autopromo." + node + "]\n" );
			users.append( "  " + node + ": [" + node + "]\n" );
		}
		write( "plugins/permissions.yml", groups + users.toString() );
		// A null config keeps the file left by setUp or by an earlier start.
		if ( config != null )
			write( "plugins/AutoPromo/config.yml", config );
		server = new Server( plugins );
		return server;
	}

	AutoPromo autoPromo()
	{
		return (AutoPromo) server.getPluginManager().getPlugin( "AutoPromo" );
	}

	void write( String path, String text ) throws IOException
	{
		new File( path ).getParentFile().mkdirs();
		Files.writeString( new File( path ).toPath(), text );
	}

	String read( String path ) throws IOException
	{
		return Files.readString( new File( path ).toPath() );
	}
}
