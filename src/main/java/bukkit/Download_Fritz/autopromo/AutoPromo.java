/*
 * Promotes players from one permission group to another, using whichever time-tracking plugin
 * (Stats or TimeRank) and permissions plugin (GroupManager, Permissions, PermissionsEx or
 * bPermissions) it finds enabled. Start-up depends on loadPlugins: if either kind is missing, a
 * server listener retries on each plugin enable until both are found, and only then does Enable
 * load the config and schedule a repeating CheckerTask. Promotions live in a static map keyed
 * "from->to" whose value is the time string. The exclude list and the delay are also static and
 * are read by the static accessors. The /ap commands edit these in memory, and the save command or
 * onDisable writes them to config.yml.
 */
package bukkit.Download_Fritz.autopromo;

import com.nidefawl.Stats.Stats;
import com.nijikokun.bukkit.Permissions.Permissions;
import com.oberonserver.timerank.timerank;

import de.bananaco.permissions.worlds.WorldPermissionsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.anjocaido.groupmanager.GroupManager;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.server.ServerListener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.config.Configuration;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class AutoPromo extends JavaPlugin
{
	/** Permissions */
	private final String permadd = "autopromo.add";
	/**
	 * Each node guards one /ap subcommand and is checked through hasPermission(CommandSender,
	 * String).
	 */
	private final String permrem = "autopromo.remove";
	private final String permaddex = "autopromo.addexclude";
	private final String permremex = "autopromo.removeexclude";
	private final String permsave = "autopromo.save";
	private final String permreload = "autopromo.reload";
	private final String permenable = "autopromo.enable";
	private final String permdisable = "autopromo.disable";
	/** Files */
	private static final String mainDirectory = "plugins" + File.separator + "AutoPromo";
	/**
	 * The path is relative to the server's working directory, giving plugins/AutoPromo/config.yml.
	 */
	private static final File configfile = new File( mainDirectory + File.separator + "config.yml" );
	/** List of Auto Promos */
	private static HashMap<String, String> promolist = new HashMap<String, String>();
	/** List of name who can not be Auto Promoted */
	private static ArrayList<String> excludelist = new ArrayList<String>();
	/** Delay */
	private static long delay = 60L;
	/** Group Manager */
	private GroupManager gm = null;
	/** Permissions */
	private Permissions perm = null;
	/** Stats */
	private Stats stats = null;
	/** TimeRank */
	private timerank timerank = null;
	/** Permissions Ex. */
	private PermissionsEx permex = null;
	/** bPermisions **/
	public WorldPermissionsManager bperm;
	/**
	 * Set once Stats or TimeRank has been assigned; while true, both time-source loaders report
	 * success without probing again.
	 */
	boolean timeSourceDetected = false;
	/** Logger */
	private static final Logger log = Logger.getLogger("Minecraft");
	/** Config */
	private static final Configuration props = new Configuration( configfile );

	/**
	 * When detection fails here, the config is not loaded and no task is scheduled until the
	 * listener's retry succeeds.
	 */
	@Override
	public void onEnable()
	{
		if ( !loadPlugins() )
		{
			APServerListener srvListener = new APServerListener( this );
			getServer().getPluginManager().registerEvent( Event.Type.PLUGIN_ENABLE, srvListener, Event.Priority.Normal, this );
		}
		else
			Enable();
	}

	private void Enable()
	{
		// The config is loaded first because the schedule below reads delay. Delay is multiplied
		// by 20 ticks per second, so the default 60 gives 1200 ticks for both the first run and
		// the period. Stats wins when both time sources are set.
		loadConfig();

		if ( stats != null )
			getServer().getScheduler().scheduleSyncRepeatingTask( this, new CheckerTask( this, stats ), (delay * 20L), (delay * 20L) );
		else if ( timerank != null )
			getServer().getScheduler().scheduleSyncRepeatingTask( this, new CheckerTask( this, timerank ), (delay * 20L), (delay * 20L) );
		log.info( "[AutoPromo] AutoPromo enabled!" );
	}

	/**
	 * Only the scheduled task stops; the permissions references and the in-memory lists stay, so
	 * commands and promote still work.
	 */
	private void Disable()
	{
		getServer().getScheduler().cancelTasks( this );
		log.info( "[AutoPromo] AutoPromo disabled!" );
	}

	public boolean onCommand( CommandSender sender, Command cmd, String commandLabel, String[] args )
	{
		// Returning false from this method makes the server print the command's usage text.
		if ( cmd.getName().equalsIgnoreCase( "ap" ) || cmd.getName().equalsIgnoreCase( "autopromo" ) || cmd.getName().equalsIgnoreCase( "auto-promo" ) )
		{
			if ( args.length == 0 )
				return false;
			else if ( args.length == 1 )
			{
				// An unrecognised single word matches no branch and falls through to return true
				// with no message.
				if ( args[0].equalsIgnoreCase( "reload" ) )
				{
					if ( !hasPermission( sender, permreload ) )
					{
						sender.sendMessage( ChatColor.RED + "You don't have permissions to use this command." );
						return true;
					}
					// Clearing timeSourceDetected lets loadStats and loadTimeRank probe again, but a
					// source already assigned still short-circuits through its non-null field.
					timeSourceDetected = false;
					// loadConfig rereads the file, so promotions or excludes added since the last
					// save are discarded.
					loadPlugins();
					loadConfig();
					sender.sendMessage( "[" + ChatColor.RED + "AutoPromo" + ChatColor.WHITE + "] " + ChatColor.GREEN + "Reloaded plugin." );
				}
				else if ( args[0].equalsIgnoreCase( "save" ) )
				{
					if ( !hasPermission( sender, permsave ) )
					{
						sender.sendMessage( ChatColor.RED + "You don't have permissions to use this command." );
						return true;
					}
					saveAPConfig();
					sender.sendMessage( "[" + ChatColor.RED + "AutoPromo" + ChatColor.WHITE + "] " + ChatColor.GREEN + "Saved config." );
				}
				else if ( args[0].equalsIgnoreCase( "disable" ) )
				{
					if ( !hasPermission( sender, permdisable ) )
					{
						sender.sendMessage( ChatColor.RED + "You don't have permissions to use this command." );
						return true;
					}
					// The enable command calls Enable, which reloads the config from disk and
					// schedules a task again.
					Disable();
					sender.sendMessage( "[" + ChatColor.RED + "AutoPromo" + ChatColor.WHITE + "] " + ChatColor.GREEN + "Disabled plugin." );
				}
				else if ( args[0].equalsIgnoreCase( "enable" ) )
				{
					if ( !hasPermission( sender, permenable ) )
					{
						sender.sendMessage( ChatColor.RED + "You don't have permissions to use this command." );
						return true;
					}
					Enable();
					sender.sendMessage( "[" + ChatColor.RED + "AutoPromo" + ChatColor.WHITE + "] " + ChatColor.GREEN + "Enabled plugin." );
				}
			}
			else
			{
				// Names are stored as typed and matched with equals, so they are case-sensitive.
				// Adding the same name twice stores two copies, and a single remove takes out only
				// the first.
				if ( args[0].equalsIgnoreCase( "addexclude" ) || args[0].equalsIgnoreCase( "ae" ) )
				{
					if ( !hasPermission( sender, permaddex ) )
					{
						sender.sendMessage( ChatColor.RED + "You don't have permissions to use this command." );
						return true;
					}
					excludelist.add( args[1] );
					sender.sendMessage( "[" + ChatColor.RED + "AutoPromo" + ChatColor.WHITE + "] " + ChatColor.GREEN + "Added exclude." );
				}
				// This is a new if rather than an else-if, so after addexclude the chain below is
				// still tested, but "ae" matches none of its words.
				if ( args[0].equalsIgnoreCase( "removeexclude" ) || args[0].equalsIgnoreCase( "remexclude" ) || args[0].equalsIgnoreCase( "remex" ) )
				{
					if ( !hasPermission( sender, permremex ) )
					{
						sender.sendMessage( ChatColor.RED + "You don't have permissions to use this command." );
						return true;
					}
					if ( excludelist.contains( args[1] ) )
					{
						excludelist.remove( args[1] );
						sender.sendMessage( "[" + ChatColor.RED + "AutoPromo" + ChatColor.WHITE + "] " + ChatColor.GREEN + "Removed Exclude." );
					}
					else
						sender.sendMessage( "[" + ChatColor.RED + "AutoPromo" + ChatColor.WHITE + "] " + ChatColor.RED + "Could not find an exclude with that name: " + args[1] );
				}
				else if ( args[0].equalsIgnoreCase( "add" ) )
				{
					if ( !hasPermission( sender, permadd ) )
					{
						sender.sendMessage( ChatColor.RED + "You don't have permissions to use this command." );
						return true;
					}
					// Usage is add <from> <to> <time>. For example, "/ap add Guest Member 3600"
					// stores the key "Guest->Member" with the value "3600", replacing any earlier
					// time for that pair.
					if ( args.length != 4 )
						return false;
					promolist.put( args[1] + "->" + args[2], args[3] );
					sender.sendMessage( "[" + ChatColor.RED + "AutoPromo" + ChatColor.WHITE + "] " + ChatColor.GREEN + "Added Auto-Promotion." );
				}
				else if ( args[0].equalsIgnoreCase( "rem" ) || args[0].equalsIgnoreCase( "remove" ) )
				{
					if ( !hasPermission( sender, permrem ) )
					{
						sender.sendMessage( ChatColor.RED + "You don't have permissions to use this command." );
						return true;
					}
					// Usage is remove <from> <to>, and the key is rebuilt in the same "from->to"
					// form used by add.
					if ( args.length != 3 )
						return false;
					if ( promolist.containsKey( args[1] + "->" + args[2] ) )
					{
						promolist.remove( args[1] + "->" + args[2] );
						sender.sendMessage( "[" + ChatColor.RED + "AutoPromo" + ChatColor.WHITE + "] " + ChatColor.GREEN + "Removed Auto-Promotion." );
					}
					else
						sender.sendMessage( "[" + ChatColor.RED + "AutoPromo" + ChatColor.WHITE + "] " + ChatColor.RED + "Could not find an Auto-Promotion with this arguments." );
				}
			}
		}
		// Unknown subcommands and commands with other names also end here, so no usage text is
		// shown for them.
		return true;
	}

	/**
	 * Loads all the plugins
	 * 
	 * @return true if a time tracking plugin and a permissions plugin were found
	 */
	public boolean loadPlugins()
	{
		// A time source is required before any permissions backend is tried; once one is found,
		// timeSourceDetected makes both loaders return true on later calls, so a reload keeps the
		// first source found.
		if ( !(loadStats() || loadTimeRank()) )
			return false;
		// Backends are tried in a fixed order and the first one found wins. Each loader returns
		// true at once when its field is already set.
		if ( loadGM() )
			log.info( "[AutoPromo] 'Group Manager' detected, will use this." );
		else if ( loadPerm() )
			log.info( "[AutoPromo] 'Permissions' detected, will use this." );
		else if ( loadPermEx() )
			log.info( "[AutoPromo] 'PermissionsEx' detected, will use this." );
		else if ( loadbPerm() )
			log.info( "[AutoPromo] 'bPermissions' detected, will use this." );
		else
			return false;
		return true;
	}

	/**
	 * Loads Group Manager
	 * 
	 * @return true if Group Manager is available
	 */
	private boolean loadGM()
	{
		// A plugin that is present but not yet enabled counts as missing, so a later plugin-enable
		// event can pick it up.
		if ( gm != null )
			return true;
		Plugin gmp = getServer().getPluginManager().getPlugin( "GroupManager" );

		if ( gmp != null )
		{
			if ( !gmp.isEnabled() )
				return false;
			else
			{
				this.gm = (GroupManager) gmp;
				return true;
			}
		}
		else
			return false;
	}

	/**
	 * Load Permissions
	 * 
	 * @return true if Permissions is available
	 */
	private boolean loadPerm()
	{

		if ( perm != null )
			return true;
		Plugin permp = getServer().getPluginManager().getPlugin( "Permissions" );

		if ( permp != null )
		{
			if ( !permp.isEnabled() )
				return false;
			else
			{
				this.perm = (Permissions) permp;
				return true;
			}
		}
		else
			return false;
	}

	private boolean loadPermEx()
	{
		if ( permex != null )
			return true;
		Plugin permexp = getServer().getPluginManager().getPlugin( "PermissionsEx" );

		if ( permexp != null )
		{
			if ( !permexp.isEnabled() )
				return false;
			else
			{
				this.permex = (PermissionsEx) permexp;
				return true;
			}
		}
		else
			return false;
	}

	private boolean loadbPerm()
	{
		if ( bperm != null )
			return true;
		// For bPermissions, only presence is checked; readiness is judged by whether its static
		// call returns a manager.
		if ( getServer().getPluginManager().getPlugin( "bPermissions" ) != null )
		{
			bperm = de.bananaco.permissions.Permissions.getWorldPermissionsManager();
			if ( bperm != null )
				return true;
			else
				return false;
		}
		return false;
	}


	/**
	 * Load Stats
	 * 
	 * @return true if Stats is available or a time tracking plugin was already detected
	 */
	private boolean loadStats()
	{
		// Once any time source is known, this returns true without probing. For example, after
		// TimeRank is found it returns true with stats still null, and Enable then schedules with
		// timerank.
		if ( stats == null && !timeSourceDetected )
		{
			Plugin statsp = getServer().getPluginManager().getPlugin( "Stats" );
			if ( statsp != null )
			{
				if ( !statsp.isEnabled() )
					return false;
				else
				{
					this.stats = (Stats) statsp;
					timeSourceDetected = true;
					log.info( "[AutoPromo] 'Stats' detected, will use this." );
					return true;
				}
			}
			else
				return false;
		}
		else
			return true;
	}

	/**
	 * This is reached from loadPlugins only when loadStats returned false, meaning Stats is absent
	 * or not enabled.
	 */
	private boolean loadTimeRank()
	{
		if ( timerank == null && !timeSourceDetected )
		{
			Plugin timep = getServer().getPluginManager().getPlugin( "TimeRank" );
			if ( timep != null )
			{
				if ( !timep.isEnabled() )
					return false;
				else
				{
					this.timerank = (timerank) timep;
					timeSourceDetected = true;
					log.info( "[AutoPromo] 'TimeRank' detected, will use this." );
					return true;
				}
			}
			else
				return false;
		}
		else
			return true;
	}

	/**
	 * Loads the config, will create one if it has not been created
	 */
	private static void loadConfig()
	{
		// The result of mkdir is ignored, so an existing directory is not an error.
		new File( mainDirectory ).mkdir();

		if ( !configfile.exists() )
		{
			try
			{
				configfile.createNewFile();
				// A new file receives the current in-memory values. On first start these are an
				// empty map, an empty exclude list and a delay of 60.
				saveAPConfig();
			}
			catch ( IOException ex )
			{
				ex.printStackTrace();
			}
		}

		try
		{
			// The lists are cleared and the delay reset before parsing, so entries removed from
			// the file do not linger. If parsing throws, the lists stay empty and the delay stays
			// at 60.
			promolist.clear();
			excludelist.clear();
			delay = 60L;

			props.load();

			// Each child of Promotions is one entry, and its map key is rebuilt from the entry's
			// from and to values.
			List<String> promokeys = props.getKeys( "Promotions" );

			if ( promokeys != null )
			{
				for ( int x = 0; x < promokeys.size(); x++ )
					promolist.put( props.getString( "Promotions." + promokeys.get( x ) + ".from" ) + "->" + props.getString( "Promotions." + promokeys.get( x ) + ".to" ), props.getString( "Promotions." + promokeys.get( x ) + ".after" ) );
			}
			// Excludes are stored as a single string joined by ", ", matching what saveAPConfig
			// writes, with "[]" as the default.
			String[] excludes = props.getString( "Excludes", "[]" ).split( ", " );
			for ( String str : excludes )
			{
				// Every entry except "[]" is added, and "[]" is added at most once. An empty "[]"
				// setting therefore leaves the literal "[]" in the exclude list, and saving writes
				// it back unchanged.
				if ( (str.equals( "[]" ) && !excludelist.contains( "[]" )) || (!str.equals( "[]" )) )
					excludelist.add( str );
			}
			// The value is in seconds, as Enable converts it to ticks.
			delay = props.getInt( "delay", 60 );
			log.info( "[AutoPromo] AutoPromo loaded config." );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Writes the promotions, excludes and delay to the config file
	 */
	private static void saveAPConfig()
	{
		try
		{
			new File( mainDirectory ).mkdir();
			configfile.createNewFile();

			// Every top-level key is removed first, so promotions deleted in memory do not survive
			// in the file.
			for ( String str : props.getKeys() )
				props.removeProperty( str );
			ArrayList<String> templist = new ArrayList<String>();
			for ( String str : promolist.keySet() )
				templist.add( str );
			// With no promotions, a "[]" placeholder keeps the Promotions key present in the file.
			if ( templist.size() == 0 )
				props.setProperty( "Promotions", "[]" );
			for ( int x = 0; x < templist.size(); x++ )
			{
				// The whole key becomes the node name. For example, "Guest->Member" with time 3600
				// writes Promotions.Guest->Member.from = Guest, .to = Member and .after = 3600.
				String[] fromto = templist.get( x ).split( "->" );
				String after = promolist.get( templist.get( x ) ) + "";
				props.setProperty( "Promotions." + templist.get( x ) + ".from", fromto[0] );
				props.setProperty( "Promotions." + templist.get( x ) + ".to", fromto[1] );
				props.setProperty( "Promotions." + templist.get( x ) + ".after", after );
			}
			// Builds "a, b, c", the exact separator that loadConfig splits on.
			String excludestring = null;
			for ( int x = 0; x < excludelist.size(); x++ )
			{
				if ( x == 0 )
					excludestring = excludelist.get( x );
				else
					excludestring += ", " + excludelist.get( x );
			}
			if ( excludestring == null )
				props.setProperty( "Excludes", "[]" );
			props.setProperty( "delay", delay );
			if ( excludestring != null )
				props.setProperty( "Excludes", excludestring );
			props.save();

			log.info( "[AutoPromo] AutoPromo saved config." );
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onDisable()
	{
		// All of this plugin's scheduled tasks are cancelled before saving, so no promotion runs
		// while the config is being written. An idle AutoPromo found no permissions plugin and
		// never loaded the config, so it leaves the file as it is.
		getServer().getScheduler().cancelTasks( this );
		if ( gm != null || perm != null || permex != null || bperm != null )
			saveAPConfig();
		log.info( "[AutoPromo] No Auto-Promos will happen, AutoPromo disabled!" );
	}

	/**
	 * Returns the list of Auto-Promos
	 * 
	 * @return the promotion keys in the form "from->to"
	 */
	public static ArrayList<String> getPromosList()
	{
		// A new list is returned, so callers can change it without affecting promolist.
		ArrayList<String> temp = new ArrayList<String>();

		for ( String str : promolist.keySet() )
			temp.add( str );

		return temp;
	}

	/**
	 * Returns true if a name is in the exclude list
	 * 
	 * @return true if the name is excluded
	 */
	public static boolean isExcluded( String pname )
	{
		// The match is exact and case-sensitive, using ArrayList.contains.
		if ( excludelist.contains( pname ) )
			return true;
		return false;
	}

	/**
	 * Gets the time between to auto-promos
	 * 
	 * @param str
	 * @return the time stored for the given promotion key
	 */
	public static String getTime( String str )
	{
		// The stored time string is returned as is, or null for a key that is not in the map.
		return promolist.get( str );
	}

	/**
	 * Rereads only the config file; plugin detection and the scheduled task are left unchanged.
	 */
	public static void reload()
	{
		loadConfig();
	}

	/**
	 * Remaps to {@link #saveAPConfig()}
	 */
	public static void save()
	{
		saveAPConfig();
	}

	/**
	 * Checks for permissions
	 * 
	 * @param pname
	 * @param node
	 * @return true if the player has the node
	 */
	public boolean hasPermission( String pname, String node )
	{
		// The player is looked up by name, and operators pass before any backend is asked.
		Player p = getServer().getPlayer( pname );
		if ( p.isOp() )
			return true;

		// Only the first backend that is set is consulted, in loadPlugins' order. A denial from it
		// is final and does not fall through to the others.
		if ( gm != null )
		{
			if ( gm.getWorldsHolder().getWorldPermissions( p ).has( p, node ) )
				return true;
		}
		else
		if ( perm != null )
		{
			if ( perm.getHandler().has( p, node ) )
				return true;
		}
		else
		if ( permex != null )
		{
			if ( PermissionsEx.getPermissionManager().has( p, node ) )
				return true;
		}
		else
		if ( bperm != null )
			if ( bperm.getPermissionSet( p.getWorld().getName() ).getPlayerNodes( p ).contains( node ) )
				return true;
		return false;
	}

	/**
	 * Check for permissions
	 * 
	 * @param p
	 * @param node
	 * @return true if the player has the node
	 */
	public boolean hasPermission( Player p, String node )
	{
		if ( p.isOp() )
			return true;

		if ( gm != null )
		{
			if ( gm.getWorldsHolder().getWorldPermissions( p ).has( p, node ) )
				return true;
		}
		else
		if ( perm != null )
		{
			if ( perm.getHandler().has( p, node ) )
				return true;
		}
		else
		if ( permex != null )
		{
			if ( PermissionsEx.getPermissionManager().has( p, node ) )
				return true;
		}
		else
		if ( bperm != null )
			if ( bperm.getPermissionSet( p.getWorld().getName() ).getPlayerNodes( p ).contains( node ) )
				return true;
		return false;
	}

	/**
	 * Checks for the permission that this command sender has
	 * 
	 * @param sender
	 * @param node
	 * @return true if the sender has the node
	 */
	private boolean hasPermission( CommandSender sender, String node )
	{
		// The console is always allowed, and any sender that is neither the console nor a player
		// is refused.
		if ( sender instanceof ConsoleCommandSender )
			return true;

		else if ( sender instanceof Player )
		{
			Player p = (Player) sender;

			if ( p.isOp() )
				return true;

			// Unlike the other two overloads, the GroupManager test is joined into this condition.
			// When GroupManager is set but denies, the chain goes on to the next backend that is
			// set.
			if ( gm != null && gm.getWorldsHolder().getWorldPermissions( p ).has( p, node ) )
				return true;
			else if ( perm != null )
			{
				if ( perm.getHandler().has( p, node ) )
					return true;
			}
			else if ( permex != null )
			{
				if ( PermissionsEx.getPermissionManager().has( p, node ) )
					return true;
			}
			else if ( bperm != null )
				if ( bperm.getPermissionSet( p.getWorld().getName() ).getPlayerNodes( p ).contains( node ) )
					return true;
		}

		return false;
	}

	/**
	 * This method will try to promote the player
	 * 
	 * @param p
	 * @param fromgroup
	 * @param togroup
	 */
	public void promote( Player p, String fromgroup, String togroup )
	{
		// Each branch acts only if the player is currently in fromgroup, so calling this for a
		// player outside that group does nothing.
		String world = p.getWorld().getName();
		String name = p.getName();

		if ( gm != null )
		{
			// Membership is read from gm.getData(), while the new group is written to the world
			// data for the player's world. The change is then saved and all worlds reloaded.
			if ( gm.getData().getUser( name ).getGroupName().equalsIgnoreCase( fromgroup ) )
			{
				if ( gm.getWorldsHolder().getWorldData( p ).groupExists( togroup ) )
				{
					gm.getWorldsHolder().getWorldData( p ).getUser( p.getName() ).setGroup( togroup );
					gm.getWorldsHolder().saveChanges();
					gm.getWorldsHolder().reloadAll();
					log.info( "[AutoPromo] Player's group changed from '" + fromgroup + "' to '" + togroup + "'." );
				}
				else
					log.severe( "[AutoPromo] Tried to change player's group change from '" + fromgroup + "' to '" + togroup + "', but '" + togroup + "' does NOT exist!" );
			}
		}
		else if ( perm != null )
		{
			// With Permissions, the new parent group is added before the old one is removed. The
			// handler is then saved and reloaded so the change takes effect.
			if ( perm.getHandler().getUserObject( world, name ) == null )
			{
				log.severe( "[AutoPromo] Tried to change player's group change from '" + fromgroup + "' to '" + togroup + "', but '" + name + "' could NOT be found." );
				return;
			}
			if ( perm.getHandler().getUserObject( world, name ).inGroup( p.getWorld().getName(), fromgroup ) )
			{
				if ( perm.getHandler().getGroupObject( world, togroup ) == null )
				{
					log.severe( "[AutoPromo] Tried to change player's group change from '" + fromgroup + "' to '" + togroup + "', but '" + togroup + "' does NOT exist!" );
					return;
				}
				perm.getHandler().getUserObject( world, name ).addParent( perm.getHandler().getGroupObject( world, togroup ) );
				perm.getHandler().getUserObject( world, name ).removeParent( perm.getHandler().getGroupObject( world, fromgroup ) );
				perm.getHandler().saveAll();
				perm.getHandler().reload();
				log.info( "[AutoPromo] Player's group changed from '" + fromgroup + "' to '" + togroup + "'." );
			}
		}
		else if ( permex != null )
		{
			// With PermissionsEx, exceptions from promote or save are printed, and a successful
			// promotion is not logged.
			PermissionUser user = PermissionsEx.getPermissionManager().getUser( p );
			if ( user.inGroup( fromgroup ) )
			{
				try
				{
					user.promote( user, togroup );
					user.save();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
		else if ( bperm != null )
		{
			// With bPermissions, the player's node set is checked before groups are read, and
			// togroup is added before fromgroup is removed. No save call is made in this branch.
			if ( bperm.getPermissionSet( world ).getPlayerNodes( p ) == null )
			{
				log.severe( "[AutoPromo] Tried to change player's group change from '" + fromgroup + "' to '" + togroup + "', but '" + name + "' could NOT be found." );
				return;
			}
			if ( bperm.getPermissionSet( world ).getGroups( p ).contains( fromgroup ) )
			{
				if ( bperm.getPermissionSet( world ).getGroupNodes( togroup ) == null )
				{
					log.severe( "[AutoPromo] Tried to change player's group change from '" + fromgroup + "' to '" + togroup + "', but '" + togroup + "' does NOT exist!" );
					return;
				}
				bperm.getPermissionSet( world ).addGroup( p, togroup );
				bperm.getPermissionSet( world ).removeGroup( p, fromgroup );
				log.info( "[AutoPromo] Player's group changed from '" + fromgroup + "' to '" + togroup + "'." );
			}
		}
	}

	/**
	 * Retries plugin detection each time another plugin enables, for the case where onEnable ran
	 * before the time or permissions plugin was ready.
	 */
	protected class APServerListener extends ServerListener
	{
		AutoPromo plugin = null;
		private boolean done = false;

		public APServerListener( AutoPromo plugin )
		{
			this.plugin = plugin;

		}

		@Override
		public void onPluginEnable( PluginEnableEvent event )
		{
			// The done flag keeps Enable from running again on later plugin enables, while the
			// listener itself stays registered.
			if ( !done )
				if ( plugin.loadPlugins() )
				{
					done = true;
					plugin.Enable();
				}
		}

	}
}
