/*
 * Periodically checks every online player against each configured promotion rule and promotes them
 * once their total play time reaches the rule's threshold. Play time comes from whichever source
 * the constructor supplied. It is split into days, hours and minutes, then recombined in the
 * rule's unit before the comparison.
 */
package bukkit.Download_Fritz.autopromo;

import com.nidefawl.Stats.Stats;
import com.oberonserver.timerank.timerank;

import org.bukkit.entity.Player;

public class CheckerTask implements Runnable {

	protected AutoPromo promo;
	protected Stats stats;
	protected timerank timerank;
	/**
	 * Each constructor sets only one of these flags, which picks the play-time source used in run.
	 */
	protected boolean useStats = false;
	protected boolean useTimeRank = false;
	

	public CheckerTask(AutoPromo promoter, Stats statistics) {
		promo = promoter;
		stats = statistics;
		useStats = true;
	}
	
	public CheckerTask(AutoPromo promoter, timerank rank) {
		promo = promoter;
		timerank = rank;
		useTimeRank = true;
	}

	public void run() {
		for (Player player : promo.getServer().getOnlinePlayers()) {
			for (String grouptemp : AutoPromo.getPromosList()) {
				// Rule keys must contain "->", otherwise reading index 1 throws.
				String[] fromtotemp = grouptemp.split("->");
				String fromgroup = fromtotemp[0];
				String togroup = fromtotemp[1];
				String[] temptime = AutoPromo.getTime(grouptemp).split(" ");
				String timeText = temptime[0];
				// keep only the digits of the configured amount
				StringBuffer strBuff = new StringBuffer();
	            for (int charIndex = 0; charIndex < timeText.length(); charIndex++) {
	                char c = timeText.charAt(charIndex);
	                if (Character.isDigit(c)) {
	                    strBuff.append(c);
	                }
	            }
	            // All non-digits are dropped, so "30m" gives 30; text with no digits makes
	            // parseInt throw.
	            int time = Integer.parseInt(strBuff.toString());
				int days = 0;
				int hours = 0;
				int minutes = 0;
				if (useStats) {
					// Total seconds are broken into whole days, then the leftover hours, then the
					// leftover minutes.
					days = (int) Math.ceil(stats.get(player.getName(),"stats","playedfor") / 86400);
					hours = (int) Math.ceil((stats.get(player.getName(),"stats","playedfor") - (86400*days)) / 3600);
					minutes = (int) Math.ceil((stats.get(player.getName(),"stats","playedfor") - ((86400*days)+(3600*hours))) / 60);
				} else if (useTimeRank) {
					days = (int) Math.ceil(timerank.GetPlaytime(player.getName()) / 86400L);
					hours = (int) Math.ceil((timerank.GetPlaytime(player.getName()) - (86400*days)) / 3600L);
					minutes = (int) Math.ceil((timerank.GetPlaytime(player.getName()) - ((86400*days)+(3600*hours))) / 60L);
				}
				int finaltime = 0;
				// A single token carries its unit inside the text, as in "30m"; "m" is checked
				// before "h" and "d", and text with no letter is read as hours.
				if (temptime.length == 1) {
				if (timeText.contains("m")) {
					// For example, 1 day, 2 hours and 5 minutes give 5 + 60 * (2 + 24) = 1565
					// minutes.
					finaltime = minutes + 60 * (hours + 24 * days);
				} else if (timeText.contains("h")) {
					finaltime = hours + 24 * days;
				} else if (timeText.contains("d")) {
					finaltime = days;
				} else {
				finaltime = hours + 24 * days;
				}
				} else 
					
				if (temptime[1].equalsIgnoreCase("m") || temptime[1].equalsIgnoreCase("min") || temptime[1].equalsIgnoreCase("mins") || temptime[1].equalsIgnoreCase("minute") || temptime[1].equalsIgnoreCase("minutes")) {
					finaltime = minutes + 60 * (hours + 24 * days);
				} else if (temptime[1].equalsIgnoreCase("h") || temptime[1].equalsIgnoreCase("hr") || temptime[1].equalsIgnoreCase("hrs") || temptime[1].equalsIgnoreCase("hour") || temptime[1].equalsIgnoreCase("hours")) {
					finaltime = hours + 24 * days;
				} else if (temptime[1].equalsIgnoreCase("d") || temptime[1].equalsIgnoreCase("day") || temptime[1].equalsIgnoreCase("days")) {
					finaltime = days;
				} else {
					// Unrecognised unit words fall back to hours.
					finaltime = hours + 24 * days;
				}
				
				
				
				// The whole play time is compared in the rule's unit, so 25 h played counts as 25 hours.
				if (time <= finaltime && !AutoPromo.isExcluded(player.getName())) {
					// Each rule the player meets in this pass calls promote, so one pass can fire
					// several rules.
					promo.promote(player, fromgroup, togroup);
				}
			}
		}
	}

}
