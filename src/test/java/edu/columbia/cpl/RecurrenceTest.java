/*
 * Checks Recurrence through isInRecurrence and getCandidateStartTime on small rules in UTC. rule
 * gives every occurrence a one-day duration, and days probes DTSTART's time of day on each day,
 * which turns a rule into a short string of dates to compare.
 */
package edu.columbia.cpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/**
 * The rule parts that the programs rest on, each case one that a wrong branch fails. Every rule is
 * in UTC, so no case depends on the machine's time zone.
 */
public class RecurrenceTest
{
	private static Recurrence rule(String dtStart, String frequency)
	{
		Recurrence rule = new Recurrence();
		rule.setDtStart(dtStart);
		// P1D covers exactly one day from each start, so a probe at DTSTART's time of day finds an
		// occurrence on its own day only; the one before it ends at that instant.
		rule.setDuration("P1D");
		rule.setFrequency(frequency);
		return rule;
	}

	/**
	 * The days, as yyyy-MM-dd, of the rule's first n occurrences in the four years from DTSTART,
	 * walked a day at a time at DTSTART's time of day.
	 */
	private static String days(Recurrence rule, int n)
	{
		StringBuilder days = new StringBuilder();
		Calendar t = rule.getDtStart();
		// 1461 days is four years with one leap day; in UTC each step moves exactly one day with
		// no daylight-saving shift.
		for(int step = 0; step < 1461 && n > 0; step++, t.add(Calendar.DAY_OF_MONTH, 1))
			if(rule.isInRecurrence(t))
			{
				// %tF prints yyyy-MM-dd.
				days.append(String.format("%tF ", t));
				n--;
			}
		return days.toString().trim();
	}

	private static Calendar utc(String text)
	{
		// Uses the rule's own parser, so a trailing Z yields a UTC Calendar like the rules hold
		// and assertEquals compares like with like.
		Recurrence r = new Recurrence();
		r.setDtStart(text);
		return r.getDtStart();
	}

	@Test
	public void byDayOrdinalsCountInTheMonthOrTheYear()
	{
		// DTSTART, January 1, 1997, comes first though it fits no BYDAY item.
		Recurrence monthly = rule("19970101T090000Z", "MONTHLY");
		// January 14 is the second Tuesday and January 31 the last Friday; BYDAY makes the
		// candidate unit daily.
		monthly.setByDay("2TU,-1FR");
		assertEquals("1997-01-01 1997-01-14 1997-01-31 1997-02-11 1997-02-28", days(monthly, 5));

		Recurrence yearly = rule("19970101T090000Z", "YEARLY");
		yearly.setByDay("-1MO");
		// Without BYMONTH the ordinal counts in the year: December 29, 1997 is the last Monday of
		// 1997.
		assertEquals("1997-01-01 1997-12-29 1998-12-28", days(yearly, 3));

		yearly.setByMonth("3");
		yearly.setByDay("1TH");
		// With BYMONTH the ordinal counts in March: March 6, 1997 and March 5, 1998 are its first
		// Thursdays.
		assertEquals("1997-01-01 1997-03-06 1998-03-05", days(yearly, 3));
	}

	@Test
	public void negativeDaysCountFromTheEnd()
	{
		Recurrence monthly = rule("19970101T090000Z", "MONTHLY");
		monthly.setByMonthDay("-1");
		assertEquals("1997-01-01 1997-01-31 1997-02-28 1997-03-31", days(monthly, 4));

		Recurrence yearly = rule("19960101T090000Z", "YEARLY");
		yearly.setByYearDay("60,-1");
		// Day 60 is February 29 in leap 1996 but March 1 in 1997, and -1 is December 31.
		assertEquals("1996-01-01 1996-02-29 1996-12-31 1997-03-01", days(yearly, 4));
	}

	@Test
	public void weekNumbersAndWeekStart()
	{
		// 1998 has 53 weeks and 1999 has 52; the weekday comes from DTSTART, a Monday.
		Recurrence lastWeek = rule("19971222T090000Z", "YEARLY");
		lastWeek.setByWeekNo("-1");
		// December 28, 1998 lies in week 53 and December 27, 1999 in week 52, each the last week
		// of its year.
		assertEquals("1997-12-22 1998-12-28 1999-12-27", days(lastWeek, 3));

		Recurrence everyOther = rule("19970805T090000Z", "WEEKLY");
		everyOther.setInterval("2");
		everyOther.setByDay("TU,SU");
		assertEquals("1997-08-05 1997-08-10 1997-08-19 1997-08-24", days(everyOther, 4));
		everyOther.setWeekStart("SU");
		// Under WKST=SU, August 10 opens an odd week and drops out, so the Sundays August 17 and
		// 31 of the even weeks come in instead.
		assertEquals("1997-08-05 1997-08-17 1997-08-19 1997-08-31", days(everyOther, 4));
	}

	@Test
	public void untilIsInclusiveAndCountSetsIt()
	{
		Recurrence until = rule("19970902T090000Z", "DAILY");
		until.setUntil("19970904T090000Z");
		// An occurrence starting exactly at UNTIL is still allowed.
		assertEquals("1997-09-02 1997-09-03 1997-09-04", days(until, 9));

		Recurrence count = rule("19970902T090000Z", "WEEKLY");
		count.setCount("3");
		// COUNT=3 sets UNTIL to September 16, the third start, so no fourth comes though days asks
		// for nine.
		count.computeUntilFromCount();
		assertEquals("1997-09-02 1997-09-09 1997-09-16", days(count, 9));
	}

	@Test
	public void datesThatDoNotExistAreSkipped()
	{
		// February and April have no 31st, so they are skipped rather than clipped.
		assertEquals("1997-01-31 1997-03-31 1997-05-31", days(rule("19970131T090000Z", "MONTHLY"), 3));
	}

	@Test
	public void anOccurrenceLastsItsDurationWithoutItsEnd()
	{
		Recurrence daily = rule("19970902T090000Z", "DAILY");
		daily.setDuration("PT1H");
		Calendar t = utc("19970903T095959Z");
		assertTrue(daily.isInRecurrence(t));
		// isInRecurrence leaves its argument unchanged.
		assertEquals(utc("19970903T095959Z"), t);
		// The occurrence's end, 10:00, already lies outside it, and 08:59:59 comes before that
		// day's start.
		assertFalse(daily.isInRecurrence(utc("19970903T100000Z")));
		assertFalse(daily.isInRecurrence(utc("19970903T085959Z")));
	}

	@Test
	public void partsNotGivenComeFromDtStart()
	{
		Recurrence daily = rule("19970902T090000Z", "DAILY");
		daily.setDuration("PT1M");
		daily.setByMinute("0,30");
		assertTrue(daily.isInRecurrence(utc("19970903T093000Z")));
		// 10:00 has minute 0 but hour 10, and with DAILY and no BYHOUR the hour must be DTSTART's
		// 9.
		assertFalse(daily.isInRecurrence(utc("19970903T100000Z")));
	}

	@Test
	public void candidatesStayOnTheirSideAndAfterDtStart()
	{
		Recurrence daily = rule("19970902T090000Z", "DAILY");
		Calendar now = utc("19970903T090000Z");
		// Backward strict skips now and falls back to DTSTART; forward non-strict returns now,
		// forward strict the next day, and a time before DTSTART has no backward candidate.
		assertEquals(utc("19970902T090000Z"), daily.getCandidateStartTime(now, false, true));
		assertEquals(now, daily.getCandidateStartTime(now, true, false));
		assertEquals(utc("19970904T090000Z"), daily.getCandidateStartTime(now, true, true));
		assertNull(daily.getCandidateStartTime(utc("19970901T090000Z"), false, false));
	}
}
