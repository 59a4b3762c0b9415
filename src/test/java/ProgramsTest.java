/*
 * Runs the example programs through their main methods with System.out and System.err captured,
 * then checks chosen parts of the printed text. capture sets the locale, zone and streams before
 * each test, and restore puts them back afterward so later tests see the old defaults. section
 * cuts one titled block from the output and strips weekday and zone words, leaving text such as
 * September 2, 1997 9:00 to compare.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.columbia.cpl.Recurrence;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs each program as its README command does and reads what it prints, in the US locale and in
 * a default time zone far from the programs' own.
 */
public class ProgramsTest
{
	/**
	 * Read when the instance is built, before capture changes them; JUnit 4 builds one instance
	 * per test method, so each test restores what it found.
	 */
	private final Locale oldLocale = Locale.getDefault();
	private final TimeZone oldZone = TimeZone.getDefault();
	private final PrintStream oldOut = System.out, oldErr = System.err;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();

	@Before
	public void capture()
	{
		// US formats give the English month and weekday names and the AM or PM that section's
		// patterns remove.
		Locale.setDefault(Locale.US);
		// The printed times are Eastern, as section's pattern shows, so a Tokyo default turns any
		// output that follows the default zone into wrong hours.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		// Autoflush pushes each line into the buffers, which keep everything printed until a test
		// reads them.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void restore()
	{
		System.setOut(oldOut);
		System.setErr(oldErr);
		Locale.setDefault(oldLocale);
		TimeZone.setDefault(oldZone);
	}

	/**
	 * The lines printed under the rule called name, each cut to its date and time of day.
	 */
	private String section(String name)
	{
		String text = out.toString().replace("\r\n", "\n");
		// The title must stand on its own line; adding two skips the newlines around it, and the
		// block ends at the first blank line.
		int from = text.indexOf("\n" + name + "\n") + name.length() + 2;
		return text.substring(from, text.indexOf("\n\n", from))
			.replaceAll("[A-Za-z]+day, |:00 [AP]M Eastern [A-Za-z]+ Time", "").replace(" at ", " ");
	}

	@Test
	public void testRecurListsTheExampleRules()
	{
		TestRecur.main(new String[0]);
		assertTrue(section("Every other day - forever").startsWith(
			"September 2, 1997 9:00\nSeptember 4, 1997 9:00\nSeptember 6, 1997 9:00\n"));
		assertEquals("September 2, 1997 9:00\nSeptember 12, 1997 9:00\nSeptember 22, 1997 9:00\n"
			+ "October 2, 1997 9:00\nOctober 12, 1997 9:00", section("Every 10 days, 5 occurrences"));
		assertTrue(section("Every other week - forever").startsWith(
			"September 2, 1997 9:00\nSeptember 16, 1997 9:00\nSeptember 30, 1997 9:00\n"));
		// AM and PM are removed, so 3:00 is the afternoon occurrence after 9:00 and 12:00.
		assertEquals("September 2, 1997 9:00\nSeptember 2, 1997 12:00\nSeptember 2, 1997 3:00",
			section("Every 3 hours from 9:00 AM to 5:00 PM on a specific day"));
		assertTrue(section("Everyday in January, for 3 years (1)").endsWith("\nJanuary 31, 2000 9:00"));
		// An empty err means no exception report was printed.
		assertEquals("", err.toString());
	}

	@Test
	public void testRecurStringTakesUntilInclusive()
	{
		TestRecurString.main(new String[0]);
		assertEquals("September 2, 1997 9:00\nSeptember 2, 1997 12:00\nSeptember 2, 1997 3:00",
			section("Every 3 hours from 9:00 AM to 5:00 PM on a specific day"));
		assertTrue(section("Everyday in January, for 3 years (1)").endsWith("\nJanuary 31, 2000 9:00"));
		assertEquals("", err.toString());
	}

	@Test
	public void exploreRecurReportsAFailingStepAndGoesOn()
	{
		Calendar start = new GregorianCalendar(1997, Calendar.SEPTEMBER, 2);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 3);
		// A rule with no DTSTART throws at every step.
		TestRecur.exploreRecur(new RecurHolder(new Recurrence(), start, 1, "no DTSTART",
			Calendar.DAY_OF_MONTH, 1, end.getTimeInMillis()));
		// split with limit -1 keeps trailing empty pieces, so the piece count less one is the
		// number of reports: three, one per day step up to end.
		assertEquals(3, err.toString().split("Caught exception for ", -1).length - 1);
		// Only the rule's name and a blank line reach System.out.
		assertEquals("no DTSTART\n\n", out.toString().replace("\r\n", "\n"));
	}

	@Test
	public void testCandInstantPrintsEveryCase()
	{
		TestCandInstant.main(new String[0]);
		String text = out.toString();
		// Counts Start: the same way, one per printed case.
		assertEquals(96, text.split("Start: ", -1).length - 1);
		assertTrue(text.contains("Now:        Monday, April 2, 2001 at 4:00:00 AM Greenwich Mean Time\n"
			+ "Cand(back): Saturday, March 31, 2001 at 11:59:59 PM Greenwich Mean Time\n"
			+ "Cand(forw): Thursday, May 31, 2001 at 11:59:59 PM Greenwich Mean Time\n"));
		assertTrue(text.contains("Interval:   0\nNow:        Tuesday, October 3, 2000 at 9:41:59 PM Greenwich Mean Time\n"
			+ "Cand(back): Thursday, February 29, 1996 at 5:15:08 PM Greenwich Mean Time\nCand(forw): null\n"));
	}

	@Test
	public void testDSTAndTestWOYPrint()
	{
		TestDST.main(new String[0]);
		String[] dst = out.toString().split("\n");
		// The fourth printed line must be exactly one second, 1000 ms, before the second, both
		// read as millisecond counts.
		assertEquals(Long.parseLong(dst[1]) - 1000, Long.parseLong(dst[3]));
		out.reset();
		TestWOY.main(new String[0]);
		String woy = out.toString();
		// January 3, 1999 is a Sunday in week 53 of 1998, and January 4 opens week 1, as with ISO
		// weeks beginning Monday.
		assertTrue(woy.contains("January 3, 1999: Week 53\nJanuary 4, 1999: Week 1\n"));
		assertTrue(woy.endsWith("WOY1 = 20\nWOY2 = 19\nWOY3 = 19\n"));
		assertTrue(woy.contains("December 28, 1997: Week 52\nDecember 29, 1997: Week 1\n"));
	}
}
