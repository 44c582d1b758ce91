/*
 * Checks config.yml after the first start, after ap save, after ap reload of a hand-edited file,
 * and after the server stops. Most assertions parse the file with SnakeYAML and compare maps, so
 * key order and spacing do not matter. setUp writes "delay: 60" as the config; a test that passes
 * a config string to start overwrites it.
 */
package bukkit.Download_Fritz.autopromo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nidefawl.Stats.Stats;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/**
 * plugins/AutoPromo/config.yml: created, saved, reloaded and saved at stop
 */
class ConfigTest extends ServerTestCase
{
	private static final String CONFIG = "plugins/AutoPromo/config.yml";

	@Test
	void firstStartCreatesTheConfig() throws Exception
	{
		// Removes the config setUp wrote, so start finds none. The empty lists are expected as the
		// quoted text '[]', not as YAML lists.
		new File( CONFIG ).delete();
		start( null, "Stats", "GroupManager", "AutoPromo" );
		assertEquals( Map.of( "Promotions", "[]", "Excludes", "[]", "delay", 60 ), new Yaml().load( read( CONFIG ) ) );
	}

	@Test
	void saveWritesRulesExcludesAndDelay() throws Exception
	{
		// Only Excludes and delay are given; bob is expected to join alice as the single string
		// "alice, bob", and delay 45 is kept.
		start( "Excludes: alice\ndelay: 45\n", "Stats", "GroupManager", "AutoPromo" );
		server.dispatch( server.console, "ap add guest member 30m" );
		server.dispatch( server.console, "ap ae bob" );
		server.dispatch( server.console, "ap save" );
		assertTrue( out.toString().contains( "Saved config." ) );
		Map<String, Object> rule = Map.of( "from", "guest", "to", "member", "after", "30m" );
		assertEquals( Map.of( "Promotions", Map.of( "guest->member", rule ), "Excludes", "alice, bob", "delay", 45 ), new Yaml().load( read( CONFIG ) ) );
	}

	@Test
	void reloadReadsTheFileAsEdited() throws Exception
	{
		start( null, "Stats", "GroupManager", "AutoPromo" );
		server.dispatch( server.console, "ap add guest member 30m" );
		server.dispatch( server.console, "ap add member vip 1d" );
		// save is called directly, without the command, so no reply is printed.
		AutoPromo.save();
		// The regex drops the guest->member key line plus its three four-space lines (from, to,
		// after). The replace then inserts vip->admin right after "Promotions:", which relies on
		// the saved two- and four-space layout.
		String edited = read( CONFIG ).replaceAll( "  guest->member:\n(    .*\n){3}", "" ).replace( "Promotions:\n", "Promotions:\n  vip->admin:\n    from: vip\n    to: admin\n    after: 2 hours\n" );
		// With no excludes, the saved line reads Excludes: '[]', which is why that exact text is
		// replaced.
		write( CONFIG, edited.replace( "delay: 60", "delay: 30" ).replace( "Excludes: '[]'", "Excludes: carol" ) );
		server.dispatch( server.console, "ap reload" );
		assertTrue( out.toString().contains( "Reloaded plugin." ) );
		// Sorted because the order of getPromosList is not asserted.
		assertEquals( List.of( "member->vip", "vip->admin" ), AutoPromo.getPromosList().stream().sorted().toList() );
		assertEquals( "2 hours", AutoPromo.getTime( "vip->admin" ) );
		assertTrue( AutoPromo.isExcluded( "carol" ) );
		// Saving again and finding delay: 30 shows that reload took the edited delay.
		AutoPromo.save();
		assertTrue( read( CONFIG ).contains( "delay: 30" ) );
	}

	@Test
	void stopLeavesOtherTasksAndSavesWhatWasAdded() throws Exception
	{
		// an idle AutoPromo leaves the file and the other plug-ins' tasks
		start( "Excludes: bob\n", "Stats", "AutoPromo" ).join( "alice", false );
		// Only AutoPromo is disabled. Stats' task still counts: it first runs 20 ticks after
		// enable, so alice has 1 second. The file is left as written.
		autoPromo().setEnabled( false );
		server.run( 20 );
		assertEquals( 1, ((Stats) server.getPluginManager().getPlugin( "Stats" )).get( "alice", "stats", "playedfor" ) );
		assertEquals( "Excludes: bob\n", read( CONFIG ) );
		start( null, "Stats", "GroupManager", "AutoPromo" );
		server.dispatch( server.console, "ap add guest member 30m" );
		server.dispatch( server.console, "ap ae bob" );
		// stop disables every plug-in and is expected to save; setting server to null keeps
		// tearDown and the next start from stopping it again.
		server.stop();
		server = null;
		String saved = read( CONFIG );
		assertTrue( saved.contains( "guest->member" ) && saved.contains( "bob" ) );
		start( null, "Stats", "GroupManager", "AutoPromo" );
		assertEquals( "30m", AutoPromo.getTime( "guest->member" ) );
		assertTrue( AutoPromo.isExcluded( "bob" ) );
	}
}
