/*
 * Matches times against an iCalendar recurrence rule. The setters store each rule part;
 * isInRecurrence then walks backward from a time through candidate start times and accepts the
 * first one that isOccurrence approves while its duration still covers the time. Candidates come
 * from index, which counts periods of the rule's smallest unit from DTSTART, and candidate, which
 * builds the instant for a period number. Every computation reads dtStart, so DTSTART must be set
 * before any query, and computeUntilFromCount reads every part, so it belongs after the other
 * setters.
 */
package edu.columbia.cpl;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * An iCalendar recurrence rule (RFC 2445 RRULE) with its DTSTART and the duration of each
 * occurrence. The rule is evaluated in DTSTART's time zone, and a time is matched against it
 * through candidate start times, as CPL time switches do (RFC 3880, appendix A).
 */
public class Recurrence
{
	/**
	 * No frequency: the rule's one occurrence is DTSTART.
	 */
	public static final int NO_FREQUENCY = 0;
	/**
	 * Codes grow with the length of the unit, so Math.min in unit() picks the finer unit and tests
	 * such as unit < DAILY select the fixed-length units.
	 */
	public static final int SECONDLY = 1;
	public static final int MINUTELY = 2;
	public static final int HOURLY = 3;
	public static final int DAILY = 4;
	public static final int WEEKLY = 5;
	public static final int MONTHLY = 6;
	public static final int YEARLY = 7;

	/**
	 * FREQ names at their codes.
	 */
	private static final String[] FREQUENCIES = { "", "SECONDLY", "MINUTELY", "HOURLY", "DAILY",
		"WEEKLY", "MONTHLY", "YEARLY" };
	/**
	 * Weekday names, each at its Calendar.DAY_OF_WEEK value less one.
	 */
	private static final String[] WEEKDAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
	/**
	 * Milliseconds in a second, minute, hour and day, at the codes of those frequencies.
	 */
	private static final long[] UNIT_MILLIS = { 0, 1000L, 60000L, 3600000L, 86400000L };

	/**
	 * Days, weeks and wall-clock fields are all read in this Calendar's own zone, whatever the
	 * default zone is.
	 */
	private Calendar dtStart;
	/**
	 * With zero length isInRecurrence is always false, because the first candidate is at or before
	 * the time and so never ends after it.
	 */
	private Duration duration = new Duration();
	private int frequency = NO_FREQUENCY;
	/**
	 * Null means the rule has no end.
	 */
	private Calendar until;
	/**
	 * COUNT, or 0 where it is not given.
	 */
	private int count;
	/**
	 * Tested against the period index in FREQ's unit, so INTERVAL=2 with DAILY keeps every other
	 * day counted from DTSTART's day.
	 */
	private int interval = 1;
	/**
	 * A Calendar.DAY_OF_WEEK value; it moves the week boundaries in week() and the WEEK_OF_YEAR
	 * used for BYWEEKNO.
	 */
	private int weekStart = Calendar.MONDAY;
	/**
	 * Null where the part is absent; unit() and isOccurrence tell an absent part by null.
	 */
	private int[] bySecond, byMinute, byHour, byMonthDay, byYearDay, byWeekNo, byMonth;
	/**
	 * BYDAY, item by item: the Calendar weekday and its ordinal (0 where the item has none).
	 */
	private int[] byDayWeekday, byDayOrdinal;

	/**
	 * An empty rule; its parts are given by the setters.
	 */
	public Recurrence()
	{
	}

	/**
	 * A rule of the given frequency code with no other part; it keeps a copy of dtStart.
	 */
	public Recurrence(Calendar dtStart, Duration duration, int frequency)
	{
		// A fresh Calendar in the same zone, so later changes to the caller's Calendar do not
		// reach the rule.
		this.dtStart = new GregorianCalendar(dtStart.getTimeZone());
		this.dtStart.setTimeInMillis(dtStart.getTimeInMillis());
		this.duration = duration;
		this.frequency = frequency;
	}

	/**
	 * Sets DTSTART from text such as 19970902T090000, local time in the default time zone at the
	 * time of the call, or 19970902T170000Z in UTC.
	 */
	public void setDtStart(String text)
	{
		dtStart = parseDateTime(text);
	}

	/**
	 * Returns a copy of DTSTART, in DTSTART's time zone.
	 */
	public Calendar getDtStart()
	{
		// Callers such as candidate() add fields to the copy without moving DTSTART.
		return (Calendar) dtStart.clone();
	}

	public void setDuration(String text)
	{
		// Null resets the duration to zero length.
		duration = text == null ? new Duration() : new Duration(text);
	}

	/**
	 * Sets FREQ from its name, SECONDLY to YEARLY.
	 */
	public void setFrequency(String name)
	{
		// Null gives NO_FREQUENCY; an unknown name throws IllegalArgumentException.
		frequency = name == null ? NO_FREQUENCY : indexOf(FREQUENCIES, name);
	}

	/**
	 * Sets UNTIL, in the forms of setDtStart; the instant it names is the last one allowed.
	 */
	public void setUntil(String text)
	{
		until = parseDateTime(text);
	}

	public void setCount(String text)
	{
		// Null resets to 0; only computeUntilFromCount reads COUNT.
		count = text == null ? 0 : Integer.parseInt(text);
	}

	public void setInterval(String text)
	{
		// Null resets to 1.
		interval = text == null ? 1 : Integer.parseInt(text);
	}

	public void setBySecond(String list)
	{
		bySecond = parseList(list);
	}

	public void setByMinute(String list)
	{
		byMinute = parseList(list);
	}

	public void setByHour(String list)
	{
		byHour = parseList(list);
	}

	/**
	 * Sets BYDAY from items such as TU, 1FR, -1SU or 20MO.
	 */
	public void setByDay(String list)
	{
		// Both arrays are cleared first so a null list leaves no old items; they stay parallel,
		// one slot per item.
		byDayWeekday = byDayOrdinal = null;
		if(list == null)
			return;
		String[] items = list.split(",");
		byDayWeekday = new int[items.length];
		byDayOrdinal = new int[items.length];
		for(int d = 0; d < items.length; d++)
		{
			String item = items[d].trim();
			// The last two characters name the weekday and anything before them is the signed
			// ordinal: -1SU splits at 2 into -1 and SU, while TU splits at 0 and gets ordinal 0.
			int split = item.length() - 2;
			// Adding one turns the array index into Calendar's DAY_OF_WEEK, where SUNDAY is 1.
			byDayWeekday[d] = indexOf(WEEKDAYS, item.substring(split)) + 1;
			byDayOrdinal[d] = split == 0 ? 0 : Integer.parseInt(item.substring(0, split));
		}
	}

	/**
	 * Sets BYMONTHDAY; a negative day counts from the end of the month.
	 */
	public void setByMonthDay(String list)
	{
		byMonthDay = parseList(list);
	}

	/**
	 * Sets BYYEARDAY; a negative day counts from the end of the year.
	 */
	public void setByYearDay(String list)
	{
		byYearDay = parseList(list);
	}

	/**
	 * Sets BYWEEKNO, weeks numbered as ISO 8601 does but starting on WKST.
	 */
	public void setByWeekNo(String list)
	{
		byWeekNo = parseList(list);
	}

	public void setByMonth(String list)
	{
		byMonth = parseList(list);
	}

	/**
	 * Sets WKST from MO to SU; absent means MO.
	 */
	public void setWeekStart(String name)
	{
		// Adding one maps SU to Calendar.SUNDAY (1) and MO to MONDAY (2).
		weekStart = name == null ? Calendar.MONDAY : indexOf(WEEKDAYS, name) + 1;
	}

	/**
	 * Where COUNT is given, sets UNTIL to the start of the COUNT-th occurrence, DTSTART being the
	 * first; otherwise UNTIL stays as it is.
	 */
	public void computeUntilFromCount()
	{
		if(count == 0)
			return;
		Calendar occurrence = getDtStart();
		// Each outer pass steps strictly forward through candidates until one is an occurrence;
		// COUNT=1 skips the loop and leaves UNTIL at DTSTART, and COUNT=3 on a weekly rule stops
		// at the third week's start.
		for(int n = 1; n < count; n++)
			do
				occurrence = getCandidateStartTime(occurrence, true, true);
			while(!isOccurrence(occurrence));
		until = occurrence;
	}

	/**
	 * Tells whether t lies in [s, s + duration) for some occurrence s of the rule; t is not
	 * changed.
	 */
	public boolean isInRecurrence(Calendar t)
	{
		long time = t.getTimeInMillis();
		// The loop ends at the first candidate whose end, start plus duration, is at or before t,
		// or when candidates run out before DTSTART. For a daily 09:00 rule with PT1H, t at
		// 09:59:59 finds 09:00 ending at 10:00 and matches, while t at 10:00 stops at once.
		for(Calendar start = getCandidateStartTime(t, false, false);
			start != null && time < duration.addTo(start).getTimeInMillis();
			start = getCandidateStartTime(start, false, true))
			if(isOccurrence(start))
				return true;
		return false;
	}

	/**
	 * Returns the latest instant at or before now (forward false), or the earliest at or after it
	 * (forward true), whose fields below the rule's smallest unit equal DTSTART's; strict leaves
	 * out now itself. The smallest unit is FREQ, or the finest BYxxx part given. There is no
	 * candidate before DTSTART, and with no frequency DTSTART is the only one: else null. now is
	 * not changed.
	 */
	public Calendar getCandidateStartTime(Calendar now, boolean forward, boolean strict)
	{
		long time = now.getTimeInMillis();
		int unit = unit();
		// DTSTART is the lone candidate here and is returned only when it lies on the asked side
		// of now.
		if(unit == NO_FREQUENCY)
			return onSide(dtStart, time, forward, strict) ? getDtStart() : null;
		// period is the index of the unit period holding now; the loop moves from it toward the
		// asked side and returns the first candidate that exists and lies on that side. Forward
		// never starts before period 0, and backward ends after period 0, giving null before
		// DTSTART. For a daily rule from September 2 09:00 with now September 3 09:00, backward
		// strict skips period 1 because it equals now and returns period 0.
		long period = index(time, unit);
		for(long n = forward ? Math.max(period, 0) : period; n >= 0; n += forward ? 1 : -1)
		{
			Calendar candidate = candidate(n, unit);
			if(candidate != null && onSide(candidate, time, forward, strict))
				return candidate;
		}
		return null;
	}

	private static boolean onSide(Calendar c, long time, boolean forward, boolean strict)
	{
		long t = c.getTimeInMillis();
		// Equal times pass only when not strict; otherwise a later time suits forward and an
		// earlier one backward.
		return t == time ? !strict : (t > time) == forward;
	}

	/**
	 * The rule's smallest unit, as a frequency code.
	 */
	private int unit()
	{
		// The finest unit named by a part: seconds, minutes, hours, then any day part as days,
		// BYWEEKNO as weeks, BYMONTH as months, else years.
		int finest = bySecond != null ? SECONDLY : byMinute != null ? MINUTELY
			: byHour != null ? HOURLY
			: dayGiven() ? DAILY
			: byWeekNo != null ? WEEKLY : byMonth != null ? MONTHLY : YEARLY;
		// The smaller code is the finer unit: YEARLY with BYMONTH gives MONTHLY, so every month
		// becomes a candidate period, and NO_FREQUENCY always wins.
		return Math.min(frequency, finest);
	}

	/**
	 * Tells whether a part that picks days is given: BYDAY, BYMONTHDAY or BYYEARDAY.
	 */
	private boolean dayGiven()
	{
		return byDayWeekday != null || byMonthDay != null || byYearDay != null;
	}

	/**
	 * How many periods of unit lie between DTSTART's period and the one holding time; weeks
	 * begin on WKST.
	 */
	private long index(long time, int unit)
	{
		long start = dtStart.getTimeInMillis();
		// Fixed-length units count elapsed milliseconds, shifted by how far DTSTART's local time
		// lies into its unit so period edges fall on wall-clock boundaries: HOURLY from 09:15 puts
		// 10:05 at 50 + 15 minutes, index 1.
		if(unit < DAILY)
			return Math.floorDiv(time - start + Math.floorMod(local(start), UNIT_MILLIS[unit]),
				UNIT_MILLIS[unit]);
		// Days and weeks are counted on local dates, so a 23- or 25-hour day across a
		// daylight-saving change still counts as one.
		if(unit == DAILY)
			return day(time) - day(start);
		if(unit == WEEKLY)
			return week(time) - week(start);
		// Months and years compare calendar fields in DTSTART's zone: DTSTART January 31, 1997
		// against March 3, 1998 gives 1 year or 12 + 2 = 14 months.
		Calendar c = getDtStart();
		c.setTimeInMillis(time);
		long years = c.get(Calendar.YEAR) - dtStart.get(Calendar.YEAR);
		return unit == YEARLY ? years
			: 12 * years + c.get(Calendar.MONTH) - dtStart.get(Calendar.MONTH);
	}

	/**
	 * Milliseconds since the epoch as the wall clock of DTSTART's time zone reads them.
	 */
	private long local(long time)
	{
		// getOffset includes any daylight-saving offset in force at that instant.
		return time + dtStart.getTimeZone().getOffset(time);
	}

	private long day(long time)
	{
		return Math.floorDiv(local(time), UNIT_MILLIS[DAILY]);
	}

	/**
	 * Weeks since the epoch's, each beginning on WKST; January 1, 1970 was a Thursday.
	 */
	private long week(long time)
	{
		// Adding THURSDAY less weekStart makes each floor fall on WKST: with MO (2), day 0 becomes
		// 3 and Monday, December 29, 1969 becomes 0, both in week 0, while the Sunday before falls
		// in week -1.
		return Math.floorDiv(day(time) + Calendar.THURSDAY - weekStart, 7);
	}

	/**
	 * The instant in the n-th period of unit after DTSTART's whose smaller fields are DTSTART's,
	 * or null where that date does not exist (February 30).
	 */
	private Calendar candidate(long n, int unit)
	{
		Calendar c = getDtStart();
		// Fixed units step in milliseconds from DTSTART, so HOURLY candidates keep DTSTART's
		// minutes and seconds.
		if(unit < DAILY)
			c.setTimeInMillis(c.getTimeInMillis() + n * UNIT_MILLIS[unit]);
		else if(unit < MONTHLY)
			c.add(Calendar.DAY_OF_MONTH, (int) n * (unit == WEEKLY ? 7 : 1));
		else
		{
			// Going through day 1 keeps add() from clipping January 31 to the end of a shorter
			// month; a day past the new month's end gives null, which getCandidateStartTime skips,
			// so MONTHLY from January 31 has no February candidate.
			int day = c.get(Calendar.DAY_OF_MONTH);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(unit == MONTHLY ? Calendar.MONTH : Calendar.YEAR, (int) n);
			if(day > c.getActualMaximum(Calendar.DAY_OF_MONTH))
				return null;
			c.set(Calendar.DAY_OF_MONTH, day);
		}
		return c;
	}

	/**
	 * Tells whether the candidate c starts an occurrence: DTSTART, or an instant after it, up to
	 * UNTIL, in a period that INTERVAL allows and that fits every BYxxx part. A field that no part
	 * gives and that is coarser than FREQ must be DTSTART's.
	 */
	private boolean isOccurrence(Calendar c)
	{
		long time = c.getTimeInMillis(), start = dtStart.getTimeInMillis();
		// DTSTART counts whatever the other parts say, so it is always the first occurrence.
		if(time == start)
			return true;
		// INTERVAL applies to the FREQ index, not the candidate unit: WEEKLY, INTERVAL=2 from
		// Tuesday, August 5, 1997 admits Sunday, August 10 under WKST=MO, where it is still week
		// 0, but not under WKST=SU, where it opens week 1.
		if(time < start || frequency == NO_FREQUENCY
			|| until != null && time > until.getTimeInMillis()
			|| index(time, frequency) % interval != 0)
			return false;
		// With no day part, WEEKLY rules, and MONTHLY or YEARLY rules with BYWEEKNO, keep
		// DTSTART's weekday; other MONTHLY and YEARLY rules keep its day of the month.
		boolean sameWeekday = !dayGiven() && (frequency == WEEKLY || frequency > WEEKLY && byWeekNo != null);
		boolean sameMonthDay = !dayGiven() && frequency > WEEKLY && byWeekNo == null;
		// A field finer than FREQ is free unless its list narrows it, while a coarser one must be
		// DTSTART's; an absent BYMONTH pins the month only for YEARLY rules that keep DTSTART's
		// month day, and BYYEARDAY never pins anything.
		return fits(c, Calendar.SECOND, bySecond, frequency > SECONDLY)
			&& fits(c, Calendar.MINUTE, byMinute, frequency > MINUTELY)
			&& fits(c, Calendar.HOUR_OF_DAY, byHour, frequency > HOURLY)
			&& fits(c, Calendar.DAY_OF_WEEK, null, sameWeekday)
			&& fits(c, Calendar.DAY_OF_MONTH, byMonthDay, sameMonthDay)
			&& fits(c, Calendar.DAY_OF_YEAR, byYearDay, false)
			&& fits(c, Calendar.MONTH, byMonth, sameMonthDay && frequency == YEARLY)
			&& fitsWeekNo(c) && fitsByDay(c);
	}

	/**
	 * Tells whether c's field is in list, or where list is null, whether it is DTSTART's or need
	 * not be (fromStart false).
	 */
	private boolean fits(Calendar c, int field, int[] list, boolean fromStart)
	{
		if(list == null)
			return !fromStart || c.get(field) == dtStart.get(field);
		// Calendar counts months from 0, the rule from 1.
		int base = field == Calendar.MONTH ? 1 : 0;
		// getActualMaximum gives the last value in c's own month or year, so -1 means that value:
		// in February 1997 the last day is 28, and -1 matches day 28.
		return contains(list, c.get(field) + base, c.getActualMaximum(field) + base);
	}

	private boolean fitsWeekNo(Calendar c)
	{
		if(byWeekNo == null)
			return true;
		Calendar weeks = (Calendar) c.clone();
		// The clone takes WKST and a four-day first week, so WEEK_OF_YEAR follows ISO 8601's rule
		// with weeks starting on WKST, and c keeps its own settings.
		weeks.setFirstDayOfWeek(weekStart);
		weeks.setMinimalDaysInFirstWeek(4);
		// The week year has 52 or 53 weeks, so -1 is its last one: in 1998 that is week 53,
		// holding December 28.
		return contains(byWeekNo, weeks.get(Calendar.WEEK_OF_YEAR), weeks.getWeeksInWeekYear());
	}

	/**
	 * Tells whether c's weekday is in BYDAY; an ordinal counts within the year for YEARLY without
	 * BYMONTH, else within the month.
	 */
	private boolean fitsByDay(Calendar c)
	{
		if(byDayWeekday == null)
			return true;
		int field = frequency == YEARLY && byMonth == null ? Calendar.DAY_OF_YEAR : Calendar.DAY_OF_MONTH;
		int day = c.get(field), last = c.getActualMaximum(field);
		for(int d = 0; d < byDayWeekday.length; d++)
			if(byDayWeekday[d] == c.get(Calendar.DAY_OF_WEEK) && (byDayOrdinal[d] == 0
				|| byDayOrdinal[d] == (day - 1) / 7 + 1 || byDayOrdinal[d] == -((last - day) / 7 + 1)))
				return true;
		return false;
	}

	/**
	 * Tells whether list holds value, counted from 1, or holds it counted back from last as -1.
	 */
	private static boolean contains(int[] list, int value, int last)
	{
		for(int v : list)
			if(v == value || v == value - last - 1)
				return true;
		return false;
	}

	private static int indexOf(String[] names, String name)
	{
		for(int n = 0; n < names.length; n++)
			if(names[n].equals(name))
				return n;
		// Names match exactly, case included.
		throw new IllegalArgumentException("Unknown name: " + name);
	}

	private static int[] parseList(String list)
	{
		if(list == null)
			return null;
		// Items are trimmed, so spaces after commas are allowed; an empty item throws
		// NumberFormatException.
		String[] items = list.split(",");
		int[] values = new int[items.length];
		for(int v = 0; v < items.length; v++)
			values[v] = Integer.parseInt(items[v].trim());
		return values;
	}

	/**
	 * Parses yyyyMMddTHHmmss, local time in the default time zone, or with a trailing Z in UTC.
	 */
	private static Calendar parseDateTime(String text)
	{
		if(text == null)
			return null;
		// Only a trailing Z gives UTC; anything else is read in the default zone at the call, so
		// the same text gives different instants under different defaults.
		Calendar c = new GregorianCalendar(text.endsWith("Z") ? TimeZone.getTimeZone("UTC")
			: TimeZone.getDefault());
		// Clears milliseconds and every other field that set() does not touch.
		c.clear();
		// Fixed positions: year 0-4, month 4-6 less one for Calendar's zero-based months, day 6-8,
		// then after the T hour 9-11, minute 11-13, second 13-15.
		c.set(digits(text, 0, 4), digits(text, 4, 6) - 1, digits(text, 6, 8),
			digits(text, 9, 11), digits(text, 11, 13), digits(text, 13, 15));
		// Computes the instant from the fields now, so the returned Calendar holds a settled time;
		// a lenient Calendar rolls out-of-range values forward here.
		c.getTimeInMillis();
		return c;
	}

	private static int digits(String text, int from, int to)
	{
		return Integer.parseInt(text.substring(from, to));
	}
}
