/*
 * Drives the ap command through Server.dispatch, from the console and from joined players, and
 * checks two things: the text captured in out, and the rules and excludes that AutoPromo's static
 * methods report. Each test first calls start, which writes permissions.yml and enables the named
 * plug-ins in order. setUp has already reset the config to "delay: 60" and reloaded it, so no
 * rules carry over between tests. Because out accumulates, a contains check also passes on a
 * message printed by any earlier dispatch in the same test.
 */
package bukkit.Download_Fritz.autopromo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * The ap commands, typed on the stand-in server's console and by players
 */
class CommandTest extends ServerTestCase
{
	/**
	 * The tests below expect this text when a subcommand gets too few or too many words, and when
	 * ap is typed alone: dispatch prints the plugin.yml usage whenever onCommand returns false.
	 */
	private static final String USAGE = "/ap add <from> <to> <time>";

	@Test
	void addPutsTheRule() throws Exception
	{
		start( null, "Stats", "GroupManager", "AutoPromo" );
		server.dispatch( server.console, "ap add guest member 30m" );
		assertTrue( out.toString().contains( "Added Auto-Promotion." ) );
		// A rule is keyed as from->to, and getTime gives back the time exactly as typed.
		assertEquals( List.of( "guest->member" ), AutoPromo.getPromosList() );
		assertEquals( "30m", AutoPromo.getTime( "guest->member" ) );
		// With only two arguments after add, the usage is printed and the rule list keeps its
		// single entry.
		server.dispatch( server.console, "ap add guest vip" );
		assertTrue( out.toString().contains( USAGE ) );
		assertEquals( List.of( "guest->member" ), AutoPromo.getPromosList() );
	}

	@Test
	void removeTakesTheRuleOut() throws Exception
	{
		start( null, "Stats", "GroupManager", "AutoPromo" );
		server.dispatch( server.console, "ap add guest member 30m" );
		server.dispatch( server.console, "ap add guest vip 2h" );
		server.dispatch( server.console, "ap remove guest member" );
		// rem reaches the same removal as remove, so both rules are gone after these two lines.
		server.dispatch( server.console, "ap rem guest vip" );
		assertEquals( List.of(), AutoPromo.getPromosList() );
		assertTrue( out.toString().contains( "Removed Auto-Promotion." ) );
		// The rule was already removed, so this second removal is expected to report it as not
		// found.
		server.dispatch( server.console, "ap rem guest vip" );
		assertTrue( out.toString().contains( "Could not find an Auto-Promotion with this arguments." ) );
		server.dispatch( server.console, "ap remove guest" );
		assertTrue( out.toString().contains( USAGE ) );
	}

	@Test
	void excludesAreAddedAndRemoved() throws Exception
	{
		start( null, "Stats", "GroupManager", "AutoPromo" );
		// ae is expected to act as addexclude; below, remexclude and remex act as removeexclude.
		for ( String line : new String[] { "ap addexclude alice", "ap ae bob", "ap ae carol" } )
			server.dispatch( server.console, line );
		assertTrue( AutoPromo.isExcluded( "alice" ) && AutoPromo.isExcluded( "bob" ) && AutoPromo.isExcluded( "carol" ) );
		for ( String line : new String[] { "ap removeexclude alice", "ap remexclude bob", "ap remex carol" } )
			server.dispatch( server.console, line );
		assertFalse( AutoPromo.isExcluded( "alice" ) || AutoPromo.isExcluded( "bob" ) || AutoPromo.isExcluded( "carol" ) );
		// dave was never excluded, so this reaches the not-found branch.
		server.dispatch( server.console, "ap remex dave" );
		assertTrue( out.toString().contains( "Could not find an exclude with that name: dave" ) );
	}

	@Test
	void saveReloadEnableAndDisableAnswer() throws Exception
	{
		start( null, "Stats", "GroupManager", "AutoPromo" );
		// disable comes before enable, so the plug-in ends enabled; each reply carries the
		// "[AutoPromo] " prefix.
		for ( String word : new String[] { "save", "reload", "disable", "enable" } )
			server.dispatch( server.console, "ap " + word );
		for ( String message : new String[] { "Saved config.", "Reloaded plugin.", "Disabled plugin.", "Enabled plugin." } )
			assertTrue( out.toString().contains( "[AutoPromo] " + message ), message );
	}

	@Test
	void apAloneShowsTheUsageAndTheAliasesReachTheCommand() throws Exception
	{
		start( null, "Stats", "GroupManager", "AutoPromo" );
		server.dispatch( server.console, "ap" );
		assertTrue( out.toString().contains( USAGE ) );
		// dispatch lowercases the first word and matches it against the command name or its
		// aliases; the two distinct rules give a size of 2.
		server.dispatch( server.console, "autopromo add guest member 1h" );
		server.dispatch( server.console, "auto-promo add guest vip 2h" );
		assertEquals( 2, AutoPromo.getPromosList().size() );
	}

	@Test
	void rightsThroughEachPermissionsPlugin() throws Exception
	{
		// lines[x] needs the node NODES[x]; both arrays run in the same order.
		String[] lines = { "ap add guest member 1m", "ap rem guest member", "ap ae alice", "ap remex alice", "ap save", "ap reload", "ap enable", "ap disable" };
		for ( String backend : BACKENDS )
		{
			start( null, "Stats", backend, "AutoPromo" );
			// each command by the player holding its node, then by the one holding the next node
			for ( int x = 0; x < lines.length; x++ )
			{
				// NODES[x] names both a player and a group holding only autopromo.NODES[x], so the
				// first dispatch is allowed and the second is refused. For example, x = 7 wraps to
				// NODES[0], so player add tries ap disable and is refused.
				server.dispatch( server.join( NODES[x], false ), lines[x] );
				server.dispatch( server.join( NODES[(x + 1) % NODES.length], false ), lines[x] );
			}
			// alice is in guest, which holds no autopromo node, giving the ninth refusal; the op
			// root and the console are expected to pass.
			server.dispatch( server.join( "alice", false ), "ap add guest vip 1m" );
			server.dispatch( server.join( "root", true ), "ap ae root" );
			server.dispatch( server.console, "ap ae console" );
			// split with limit -1 keeps trailing empty pieces, so pieces minus one counts the
			// refusals: 8 from the loop plus alice's.
			assertEquals( 9, out.toString().split( "You don't have permissions to use this command.", -1 ).length - 1, backend );
			assertFalse( AutoPromo.getPromosList().contains( "guest->vip" ), backend );
			assertTrue( AutoPromo.isExcluded( "root" ) && AutoPromo.isExcluded( "console" ), backend );
			Player adder = server.getPlayer( "add" );
			// hasPermission is checked both by name and by Player; player add holds autopromo.add
			// but not autopromo.save.
			assertTrue( autoPromo().hasPermission( "add", "autopromo.add" ) && autoPromo().hasPermission( adder, "autopromo.add" ), backend );
			assertFalse( autoPromo().hasPermission( "add", "autopromo.save" ) || autoPromo().hasPermission( adder, "autopromo.save" ), backend );
			// Clearing out makes the next backend count only its own refusals; start stops this
			// server first.
			out.reset();
		}
	}
}
