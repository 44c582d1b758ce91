package com.oberonserver.timerank;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the TimeRank plug-in, not the real one: from its enable it counts each online
 * player's seconds of play, one every 20 ticks.
 */
public class timerank extends JavaPlugin
{
	private final Map<String, Long> playtimes = new HashMap<String, Long>();

	@Override
	public void onEnable()
	{
		getServer().getScheduler().scheduleSyncRepeatingTask( this, new Runnable()
		{
			public void run()
			{
				for ( Player player : getServer().getOnlinePlayers() )
					playtimes.put( player.getName(), GetPlaytime( player.getName() ) + 1 );
			}
		}, 20L, 20L );
	}

	public long GetPlaytime( String player )
	{
		Long playtime = playtimes.get( player );
		return playtime == null ? 0 : playtime;
	}
}
