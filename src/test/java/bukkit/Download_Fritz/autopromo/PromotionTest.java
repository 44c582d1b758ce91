/*
 * Joins players, runs ticks while Stats or TimeRank counts one second of play per 20 ticks, and
 * reads each player's groups from PermissionStore to see whether AutoPromo promoted them. The
 * tests expect a check every delay seconds, 60 unless the config sets another value. A player is
 * therefore promoted at the first check at or after the rule's time. rule builds the config text
 * for one rule, and groups reads the store's live list.
 */
package bukkit.Download_Fritz.autopromo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import permissions.PermissionStore;

/**
 * Start, deferred start and the checker's promotions, with play time counted by the stand-ins
 */
class PromotionTest extends ServerTestCase
{
	private static String rule( String from, String to, String after )
	{
		// For example, rule("guest", "member", "1m") gives Promotions:, then two-space
		// guest->member:, then four-space from, to and after lines; no delay line is written.
		return "Promotions:\n  " + from + "->" + to + ":\n    from: " + from + "\n    to: " + to + "\n    after: " + after + "\n";
	}

	private static List<String> groups( String player )
	{
		// This is the live list the permissions plug-ins edit, so any promotion shows at once.
		return PermissionStore.users.get( player );
	}

	@Test
	void directStartPromotesEverySixtySeconds() throws Exception
	{
		start( null, "Stats", "GroupManager", "AutoPromo" );
		assertTrue( log.containsAll( List.of( "INFO [AutoPromo] 'Stats' detected, will use this.", "INFO [AutoPromo] 'Group Manager' detected, will use this.", "INFO [AutoPromo] AutoPromo enabled!" ) ) );
		server.dispatch( server.console, "ap add guest member 1m" );
		server.join( "alice", false );
		// At tick 1199 alice has 59 counted seconds. At tick 1200, Stats' task runs before
		// AutoPromo's, since Stats was enabled first, so the check sees 60 seconds and promotes
		// her.
		server.run( 1199 );
		assertEquals( List.of( "guest" ), groups( "alice" ) );
		server.run( 1 );
		assertEquals( List.of( "member" ), groups( "alice" ) );
		assertTrue( log.contains( "INFO [AutoPromo] Player's group changed from 'guest' to 'member'." ) );
	}

	@Test
	void deferredStartRunsOneCheckerOnceTheDependenciesAreEnabled() throws Exception
	{
		// AutoPromo is enabled before its dependencies, yet the later enables are expected to
		// start it just once.
		start( rule( "guest", "member", "1m" ), "AutoPromo", "Stats", "GroupManager", "Permissions" );
		assertEquals( 1, log.stream().filter( line -> line.endsWith( "AutoPromo enabled!" ) ).count() );
		server.join( "alice", false );
		server.run( 1200 );
		assertEquals( List.of( "member" ), groups( "alice" ) );
		// without a time source, or without a permissions plug-in, AutoPromo idles
		start( null, "AutoPromo", "GroupManager" ).run( 1200 );
		// The log is not cleared, so the single line counted is the one from the first start.
		start( null, "Stats", "AutoPromo" ).run( 1200 );
		assertEquals( 1, log.stream().filter( line -> line.endsWith( "AutoPromo enabled!" ) ).count() );
	}

	@Test
	void promotesThroughEachPermissionsPluginAndTimeSource() throws Exception
	{
		for ( int x = 0; x < BACKENDS.length; x++ )
		{
			// Even x uses Stats and odd x uses TimeRank, so GroupManager and PermissionsEx count
			// with Stats, Permissions and bPermissions with TimeRank.
			start( rule( "guest", "member", "2m" ) + "Excludes: bob\n", x % 2 == 0 ? "Stats" : "TimeRank", BACKENDS[x], "AutoPromo" );
			for ( String player : new String[] { "alice", "bob", "carol" } )
				server.join( player, false );
			server.run( 1200 );
			server.join( "dave", false );
			// After 2400 ticks alice has 120 s and is promoted. bob is excluded, carol is in vip
			// not guest, and dave has only 60 s.
			server.run( 1200 );
			assertEquals( List.of( "member" ), groups( "alice" ), BACKENDS[x] );
			assertEquals( List.of( "guest" ), groups( "bob" ), BACKENDS[x] );
			assertEquals( List.of( "vip" ), groups( "carol" ), BACKENDS[x] );
			assertEquals( List.of( "guest" ), groups( "dave" ), BACKENDS[x] );
		}
	}

	@Test
	void missingGroupOrPlayerLeavesThePlayer() throws Exception
	{
		for ( String backend : BACKENDS )
		{
			log.clear();
			// ghost is no group in permissions.yml and zed no user there. Only PermissionsEx is
			// expected to skip the missing-group message, and only Permissions and bPermissions to
			// log the unknown player.
			start( rule( "guest", "ghost", "1m" ), "Stats", backend, "AutoPromo" );
			server.join( "alice", false );
			server.join( "zed", false );
			server.run( 1200 );
			assertEquals( List.of( "guest" ), groups( "alice" ), backend );
			assertEquals( !backend.equals( "PermissionsEx" ), log.contains( "SEVERE [AutoPromo] Tried to change player's group change from 'guest' to 'ghost', but 'ghost' does NOT exist!" ), backend );
			boolean unknown = backend.equals( "Permissions" ) || backend.equals( "bPermissions" );
			assertEquals( unknown, log.contains( "SEVERE [AutoPromo] Tried to change player's group change from 'guest' to 'ghost', but 'zed' could NOT be found." ), backend );
		}
	}

	@Test
	void unitsAsTheCheckerReadsThem() throws Exception
	{
		String[] afters = { "2h", "1d", "2 mins", "1 hours", "1 days", "1 minute", "1 day", "90m", "25" };
		// Each entry matches afters at the same index; a bare 25 is expected to mean hours, since
		// 25 × 3600 = 90000.
		int[] seconds = { 7200, 86400, 120, 3600, 86400, 60, 86400, 5400, 90000 };
		for ( int x = 0; x < afters.length; x++ )
		{
			start( rule( "guest", "member", afters[x] ), "Stats", "GroupManager", "AutoPromo" );
			server.join( "alice", false );
			// For example, 2h runs (7200 − 60) × 20 = 142800 ticks, so the last check sees 7140 s;
			// the next 1200 ticks reach 7200.
			server.run( (seconds[x] - 60) * 20 );
			assertEquals( List.of( "guest" ), groups( "alice" ), afters[x] );
			server.run( 1200 );
			assertEquals( List.of( "member" ), groups( "alice" ), afters[x] );
		}
	}

	@Test
	void disableStopsPromotionsWhilePlayTimeCounts() throws Exception
	{
		start( rule( "guest", "member", "3m" ) + "delay: 30\n", "Stats", "GroupManager", "AutoPromo" );
		server.join( "alice", false );
		server.dispatch( server.console, "ap disable" );
		// 180 seconds of play reach the 3m rule while disabled, yet no promotion happens.
		server.run( 180 * 20 );
		assertEquals( List.of( "guest" ), groups( "alice" ) );
		server.dispatch( server.console, "ap enable" );
		// With delay 30, the promotion is expected 600 ticks after enable, not one tick earlier.
		server.run( 599 );
		assertEquals( List.of( "guest" ), groups( "alice" ) );
		server.run( 1 );
		assertEquals( List.of( "member" ), groups( "alice" ) );
	}
}
