/*
 * Parses an iCalendar duration into day, hour, minute and second amounts and adds them to a copy
 * of a Calendar, one field at a time. The constructor fills amounts once from the pattern's
 * groups, and addTo only reads them, so an instance never changes after it is built.
 */
package edu.columbia.cpl;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A length of time in the iCalendar form (RFC 2445 DURATION): P[n]W, or P[n]D[T[n]H[n]M[n]S].
 * It is added in calendar fields of the Calendar it is added to, so P1D is one calendar day even
 * across a daylight-saving change.
 */
public class Duration
{
	/**
	 * Every part is optional, so a bare P matches and gives zero length; a sign or a fraction
	 * never matches.
	 */
	private static final Pattern FORMAT = Pattern.compile(
		"P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");
	/**
	 * Fields that amounts are added in, largest first.
	 */
	private static final int[] FIELDS = { Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
		Calendar.MINUTE, Calendar.SECOND };
	/**
	 * Days (a week counts as seven), hours, minutes and seconds.
	 */
	private final int[] amounts = new int[FIELDS.length];

	/**
	 * Zero length.
	 */
	public Duration()
	{
	}

	/**
	 * Parses iCalendar duration text such as P1D, PT1H or P1DT12H30M.
	 */
	public Duration(String text)
	{
		Matcher m = FORMAT.matcher(text);
		if(!m.matches())
			throw new IllegalArgumentException("Not an iCalendar duration: " + text);
		// Group 1 holds weeks and group 2 days, both folded into the day amount, so P2W3D gives
		// 17; groups 3 to 5 then belong to FIELDS 1 to 3, hence f + 2.
		amounts[0] = 7 * number(m.group(1)) + number(m.group(2));
		for(int f = 1; f < FIELDS.length; f++)
			amounts[f] = number(m.group(f + 2));
	}

	private static int number(String digits)
	{
		// An absent group is null and counts as zero.
		return digits == null ? 0 : Integer.parseInt(digits);
	}

	/**
	 * Returns a new Calendar that lies this duration after start; start is not changed.
	 */
	public Calendar addTo(Calendar start)
	{
		Calendar end = (Calendar) start.clone();
		for(int f = 0; f < FIELDS.length; f++)
			end.add(FIELDS[f], amounts[f]);
		return end;
	}
}
