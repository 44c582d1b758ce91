package org.bukkit;

/**
 * Stand-in for Bukkit's ChatColor: the colours AutoPromo uses, written as the colour codes that the
 * stand-in server strips when it prints a message.
 */
public enum ChatColor
{
	/**
	 * Only three of Bukkit's colours are here.
	 */
	RED( 'c' ), WHITE( 'f' ), GREEN( 'a' );

	private final char code;

	private ChatColor( char code )
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00A7" + code;
	}
}
