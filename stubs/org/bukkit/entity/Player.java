package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for a Bukkit player: a name, whether it is an op, and its world. Its messages are
 * printed with its name before them.
 */
public class Player implements CommandSender
{
	private final String name;
	private final boolean op;
	private final World world;

	public Player( String name, boolean op, World world )
	{
		this.name = name;
		this.op = op;
		this.world = world;
	}

	public String getName()
	{
		return name;
	}

	public boolean isOp()
	{
		return op;
	}

	public World getWorld()
	{
		return world;
	}

	public void sendMessage( String message )
	{
		System.out.println( name + ": " + message.replaceAll( "\u00A7.", "" ) );
	}
}
