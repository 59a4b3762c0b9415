/*
 * Builds, once, a table of forty recurrence cases for callers of getTests, each a Recurrence and a
 * start packed into a RecurHolder with a name, a run count and period, step and end values. The
 * string overloads of addTest create and configure a Recurrence, then pass it with its DTSTART to
 * the Calendar overload. That overload moves the start back one day and writes the holder into the
 * next slot of the shared static array. The array is kept after the first call, and the default
 * time zone is switched to New York only for the time the cases are built.
 */
import edu.columbia.cpl.Recurrence;

import java.util.Calendar;
import java.util.TimeZone;

class RecurTests
{
	/**
	 * Slot for the next holder. It is advanced only by the last addTest and is never reset, which
	 * is why the table is built just once.
	 */
	private static int i = 0;
	/**
	 * Matches the number of addTest calls in getTests exactly. Any extra call must raise it, or
	 * the store into tests[i] throws ArrayIndexOutOfBoundsException.
	 */
	private final static int test_count = 40;
	private static RecurHolder tests[];

	/**
	 * A non-null array means the table is done, and it is returned as is. Otherwise the cases are
	 * added in a fixed order, so positions in the result stay stable.
	 */
	public static RecurHolder[] getTests()
	{
		if(tests != null)
			return tests;
		
		// Keeps the current default zone for restoring later. Until then every case is built with
		// New York as the default for the whole JVM.
		TimeZone oldTZ = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));

		tests = new RecurHolder[test_count];

		// With only DTSTART, FREQ and the fixed P1D duration set, and no computeUntilFromCount
		// call, this yearly rule has no UNTIL or COUNT.
		addTest("My birthday (May 4, every year)",29,"19730504T111100",
			"YEARLY");

		addTest("Daily for 10 occurences",15,"19970902T090000",
			"DAILY",null,"10",null);
		
		addTest("Daily until December 24, 1997",200,"19970902T090000",
			"DAILY","19971224T000000Z",null,null);
	
		addTest("Every other day - forever",100,"19970902T090000",
			"DAILY",null,null,"2");
			
		addTest("Every 10 days, 5 occurrences",10,"19970902T090000",
			"DAILY",null,"5","10");

		// A YEARLY rule with BYMONTH 1 and all seven days, and a DAILY rule with BYMONTH 1, both
		// cut off by the same UNTIL, pick the same January days.
		addTest("Everyday in January, for 3 years (1)",100,"19980101T090000",
			"YEARLY","20000131T140000Z",null,null,"SU,MO,TU,WE,TH,FR,SA",null,null,null,"1",null);

		addTest("Everyday in January, for 3 years (2)",100,"19980101T090000",
			"DAILY","20000131T140000Z",null,null,null,null,null,null,"1",null);

		addTest("Weekly for 10 occurrences",15,"19970902T090000",
			"WEEKLY",null,"10",null);

		addTest("Weekly until December 24, 1997",20,"19970902T090000",
			"WEEKLY","19971224T000000Z",null,null);

		addTest("Every other week - forever",20,"19970902T090000",
			"WEEKLY",null,null,"2");

		// Same ten dates bounded two ways: UNTIL 19971007T000000Z here, and COUNT 10 in the next
		// case, from 2 September to 2 October 1997.
		addTest("Weekly on Tuesday and Thursday for 5 weeks (1)",15,"19970902T090000",
			"WEEKLY","19971007T000000Z",null,null,"TU,TH",null,null,null,null,"SU");

		addTest("Weekly on Tuesday and Thursday for 5 weeks (2)",15,"19970902T090000",
			"WEEKLY",null,"10",null,"TU,TH",null,null,null,null,"SU");

		// The Tuesday DTSTART is not among MO,WE,FR, so the start does not match the rule's own
		// days.
		addTest("Every other week on Monday, Wednesday and Friday until December 24, 1997, but starting on Tuesday, September 2, 1997",40,
			"19970902T090000","WEEKLY","19971224T000000Z",null,"2","MO,WE,FR",null,null,null,null,"SU");

		addTest("Every other week on Tuesday and Thursday, for 8 occurrences",15,"19970902T090000",
			"WEEKLY",null,"8","2","TU,TH",null,null,null,null,"SU");

		addTest("Monthly on the 1st Friday for ten occurrences",15,"19970905T090000",
			"MONTHLY",null,"10",null,"1FR",null,null,null,null,null);

		/*
		** TODO - bug - Start period is incrementing by 5?
		** on Friday, September 5th, 1997
		*/

		addTest("Monthly on the 1st Friday until December 24, 1997",15,"19970905T090000",
			"MONTHLY","19971224T000000Z",null,null,"1FR",null,null,null,null,null);

		/*
		** TODO, this bug is similiar to the one above.  Only happens way out 
		*/

		addTest("Every other month on the 1st and last Sunday of the month for 10 occurrences",15,
			"19970907T090000","MONTHLY",null,"10","2","1SU,-1SU",null,null,null,null,null);

		// Negative BYDAY offsets count back from the month's end. September 1997 has Mondays on
		// the 1st, 8th, 15th, 22nd and 29th, so -2MO is the 22nd, the DTSTART.
		addTest("Monthly on the second to last Monday of the month for 6 months",10,
			"19970922T090000","MONTHLY",null,"6",null,"-2MO",null,null,null,null,null);

		// -3 from the end of a 30-day September is the 28th, the DTSTART given.
		addTest("Monthly on the third to the last day of the month, forever",30,
			"19970928T090000","MONTHLY",null,null,null,null,"-3",null,null,null,null);

		addTest("Monthly on the 2nd and 15th of the month for 10 occurrences",15,
			"19970902T090000","MONTHLY",null,"10",null,null,"2,15",null,null,null,null);

		addTest("Monthly on the first and last day of the month for 10 occurrences",15,
			"19970930T090000", "MONTHLY",null,"10",null,null,"1,-1",null,null,null,null);

		addTest("Every 18 months on the 10th thru 15th of the month for 10 occurrences",15,
			"19970910T090000","MONTHLY",null,"10","18",null,"10,11,12,13,14,15",null,null,null,null);

		addTest("Every Tuesday, every other month",30,
			"19970902T090000","MONTHLY",null,null,"2","TU",null,null,null,null,null);
		
		addTest("Yearly in June and July for 10 occurrences",20,
			"19970610T090000","YEARLY",null,"10",null,null,null,null,null,"6,7",null);

		addTest("Every other year in January, February, and March for 10 occurrences",15,
			"19970310T090000","YEARLY",null,"10","2",null,null,null,null,"1,2,3",null);

		addTest("Every 3rd year on the 1st, 100th and 200th day for 10 occurrences",15,
			"19970101T090000","YEARLY",null,"10","3",null,null,"1,100,200",null,null,null);

		addTest("Every 20th Monday of the year, forever",20,
			"19970519T090000","YEARLY",null,null,null,"20MO",null,null,null,null,null);
		
		addTest("Monday of week number 20 (where the default start of the week is Monday), forever",20,
			"19970512T090000","YEARLY",null,null,null,"MO",null,null,"20",null,null);

		addTest("Every Thursday in March, forever",20,
			"19970313T090000","YEARLY",null,null,null,"TH",null,null,null,"3",null);

		addTest("Every Thursday, but only during June, July, and August, forever",40,
			"19970605T090000","YEARLY",null,null,null,"TH",null,null,null,"6,7,8",null);

		// Only days that are both Fridays and the 13th pass the two filters.
		addTest("Every Friday the 13th, forever",20,
			"19970902T090000","MONTHLY",null,null,null,"FR","13",null,null,null,null);

		// Since the first Sunday falls on day 1 to 7, the Saturday after it falls on day 7 to 13.
		// In September 1997 the first Sunday is the 7th and the Saturday picked is the 13th, the
		// DTSTART.
		addTest("The first Saturday that follows the first Sunday of the month, forever",20,
			"19970913T090000","MONTHLY",null,null,null,"SA","7,8,9,10,11,12,13",null,null,null,null);
		
		// Uses the full overload with its own end. BYMONTH 11 with BYDAY TU and days 2 to 8 yields
		// the Tuesday after November's first Monday, such as 5 November 1996, and INTERVAL 4
		// repeats it every fourth year.
		addTest("Every four years, the first Tuesday after a Monday in November, forever (U.S. Presidential Election day)",
			20,"19961105T090000","P1D","YEARLY",null,null,"4",null,null,null,"TU","2,3,4,5,6,7,8",null,null,"11",null,Calendar.DAY_OF_MONTH,1,4000000000000L);

		// 21:00Z on September 2, 1997 is 17:00 in New York (UTC-4 in summer).
		addTest("Every 3 hours from 9:00 AM to 5:00 PM on a specific day",10,
			"19970902T090000","PT1H","HOURLY","19970902T210000Z",null,"3",null,null,null,null,null,null,null,null,null,Calendar.HOUR_OF_DAY,1,1000000000000L);
		
		// Period Calendar.MINUTE is passed per case. INTERVAL 15 with COUNT 6 from 09:00 runs to
		// 10:15.
		addTest("Every 15 minutes for 6 occurrences",15,
			"19970902T090000","PT1M","MINUTELY",null,"6","15",null,null,null,null,null,null,null,null,null,Calendar.MINUTE,1,880000000000L);
	
		// Ninety-minute steps from 09:00, four of them: 09:00, 10:30, 12:00 and 13:30.
		addTest("Every hour and a half for 4 occurrences",10,
			"19970902T090000","PT1M","MINUTELY",null,"4","90",null,null,null,null,null,null,null,null,null,Calendar.MINUTE,1,880000000000L);
		
		// Both 20-minute cases should give the same times. This one expands each DAILY occurrence
		// by BYMINUTE 0,20,40 and BYHOUR 9 to 16, up to 16:40, while the next case filters a
		// MINUTELY 20-minute step to hours 9 to 16. In this overload bySecond comes before
		// byMinute and byHour, so the number of leading nulls decides which list gets which
		// string.
		addTest("Every 20 minutes from 9:00 AM to 4:40 PM every day (1)",50,
			"19970902T090000","PT1M","DAILY",null,null,null,null,"0,20,40","9,10,11,12,13,14,15,16",null,null,null,null,null,null,Calendar.MINUTE,1,880000000000L);
		
		addTest("Every 20 minutes from 9:00 AM to 4:40 PM every day (2)",50,
			"19970902T090000","PT1M","MINUTELY",null,null,"20",null,null,"9,10,11,12,13,14,15,16",null,null,null,null,null,null,Calendar.MINUTE,1,880000000000L);

		// From Tuesday 5 August 1997, every other week with COUNT 4: WKST MO gives 5, 10, 19 and
		// 24 August, and WKST SU in the next case gives 5, 17, 19 and 31 August.
		addTest("An example where the days generated makes a difference because of WKST",8,
			"19970805T090000","WEEKLY",null,"4","2","TU,SU",null,null,null,null,"MO");

		addTest("changing only WKST from MO to SU, yields different results...",8,
			"19970805T090000","WEEKLY",null,"4","2","TU,SU",null,null,null,null,"SU");

		// Puts the caller's zone back after the last case is stored.
		TimeZone.setDefault(oldTZ);
				
		return tests;
	}

	/**
	 * Sets only DTSTART, FREQ and a one-day P1D duration, and computeUntilFromCount is not called.
	 */
	static void addTest(	String	name,
						int		runCount,
						String	start,
						String	frequency)
	{
		Recurrence recur = new Recurrence();
		recur.setDtStart(start);
		recur.setDuration("P1D");
		recur.setFrequency(frequency);
		addTest(name,runCount,recur,recur.getDtStart());
	}

	/**
	 * Sets UNTIL, COUNT and INTERVAL on top of the short form; unused parts arrive as null.
	 */
	static void addTest(	String	name,
							int		runCount,
							String	start,
							String	frequency,
							String	until,
							String	count,
							String	interval)
	{
		Recurrence recur = new Recurrence();
		recur.setDtStart(start);
		recur.setDuration("P1D");
		recur.setFrequency(frequency);
		recur.setUntil(until);
		recur.setCount(count);
		recur.setInterval(interval);
		// Runs after UNTIL, COUNT and INTERVAL are set, so it sees them all.
		recur.computeUntilFromCount();
		addTest(name,runCount,recur,recur.getDtStart());
	}

	/**
	 * Adds the BY* day and month lists and WKST, each a comma-separated string or null, on top of
	 * UNTIL, COUNT and INTERVAL, and keeps the default period, step and end.
	 */
	static void addTest(	String	name,
							int		runCount,
							String	start,
							String	frequency,
							String	until,
							String	count,
							String	interval,
							String	byDay,
							String	byMonthDay,
							String	byYearDay,
							String	byWeekNo,
							String	byMonth,
							String	wkst)
	{
		Recurrence recur = new Recurrence();
		recur.setDtStart(start);
		recur.setDuration("P1D");
		recur.setFrequency(frequency);
		recur.setUntil(until);
		recur.setCount(count);
		recur.setInterval(interval);
		recur.setByDay(byDay);
		recur.setByMonthDay(byMonthDay);
		recur.setByYearDay(byYearDay);
		recur.setByWeekNo(byWeekNo);
		recur.setByMonth(byMonth);
		recur.setWeekStart(wkst);
		// Comes after WKST and all the BY* setters, so it works on the complete rule.
		recur.computeUntilFromCount();
		addTest(name,runCount,recur,recur.getDtStart());
	}
	
	/**
	 * The only form that sets BYSECOND, BYMINUTE and BYHOUR or a duration other than P1D. It
	 * forwards the caller's period, step and end.
	 */
	static void addTest(	String	name,
							int		runCount,
							String	start,
							String	duration,
							String	frequency,
							String	until,
							String	count,
							String	interval,
							String	bySecond,
							String	byMinute,
							String	byHour,
							String	byDay,
							String	byMonthDay,
							String	byYearDay,
							String	byWeekNo,
							String	byMonth,
							String  wkst,
							int		period,
							int		step,
							long	end)
	{
		Recurrence recur = new Recurrence();
		recur.setDtStart(start);
		recur.setDuration(duration);
		recur.setFrequency(frequency);
		recur.setUntil(until);
		recur.setCount(count);
		recur.setInterval(interval);
		recur.setBySecond(bySecond);
		recur.setByMinute(byMinute);
		recur.setByHour(byHour);
		recur.setByDay(byDay);
		recur.setByMonthDay(byMonthDay);
		recur.setByYearDay(byYearDay);
		recur.setByWeekNo(byWeekNo);
		recur.setByMonth(byMonth);
		recur.setWeekStart(wkst);
		recur.computeUntilFromCount();
		addTest(name,runCount,recur,recur.getDtStart(),period,step,end);
	}

	static void addTest(	String				name,
							int					runCount,
							Recurrence			recurrence,
							Calendar			start)
	{
		// Default period Calendar.DAY_OF_MONTH, step 1 and end 1500000000000L.
		addTest(name,runCount,recurrence,start,Calendar.DAY_OF_MONTH,1,1500000000000L);
	}

	/**
	 * Every overload finishes here by storing into slot i and advancing it.
	 */
	static void addTest(	String				name,
							int					runCount,
							Recurrence			recurrence,
							Calendar			start,
							int					period,	
							int					step,
							long				end)
	{
		// Shifts the start one day earlier, so DTSTART 19970902T090000 is stored as 1 September
		// 1997 at 09:00 and DTSTART falls after it.
		start.add(Calendar.DAY_OF_MONTH,-1);
	
		tests[i] = new RecurHolder(recurrence,start,runCount,
			name,period,step,end);
		i++;
	}
};
