package com.nidefawl.Stats;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Stats plug-in, not the real one: from its enable it counts each online player's
 * seconds of play, one every 20 ticks, as the stat "playedfor" of the category "stats".
 */
public class Stats extends JavaPlugin
{
	private final Map<String, Integer> stats = new HashMap<String, Integer>();

	@Override
	public void onEnable()
	{
		getServer().getScheduler().scheduleSyncRepeatingTask( this, new Runnable()
		{
			public void run()
			{
				for ( Player player : getServer().getOnlinePlayers() )
					stats.put( player.getName() + ".stats.playedfor", get( player.getName(), "stats", "playedfor" ) + 1 );
			}
		}, 20L, 20L );
	}

	public int get( String player, String category, String key )
	{
		Integer value = stats.get( player + "." + category + "." + key );
		return value == null ? 0 : value;
	}
}
