import java.util.Calendar;
import java.util.GregorianCalendar;

public class TestWOY {
    public static void main(String[] argv) {
        Calendar setup;
        int WOY1;

        /* This is a self contain demo for week of year test cases.
         * These examples will demonstrate the week of year method
         * of the Calendar class.
         */

        //
        // First test case is the week of year test with the set up
        // is the simple Iso rules with Monday set as the first day
        // of the week and minimal days in the first week of the yeat is 4.
        //
        for (int i = 1; i < 14; i++) {
            // Each pass starts from a fresh calendar at the current time, and only the fields set
            // below decide the date that is read.
            setup = new GregorianCalendar();
            // With Monday first and four minimal days, week 1 holds the year's first Thursday.
            // January 1 1999 is a Friday, so January 1 to 3 fall in week 53 and January 4 starts
            // week 1.
            setup.setMinimalDaysInFirstWeek(4);
            setup.setFirstDayOfWeek(Calendar.MONDAY);
            setup.set(Calendar.YEAR, 1999);
            setup.set(Calendar.MONTH, Calendar.JANUARY);
            setup.set(Calendar.DAY_OF_MONTH, i);
            setup.set(Calendar.HOUR_OF_DAY, 9);
            setup.set(Calendar.MINUTE, 0);
            setup.set(Calendar.SECOND, 0);
            WOY1 = setup.get(Calendar.WEEK_OF_YEAR);
            System.out.println("January " + setup.get(Calendar.DAY_OF_MONTH) + ", "
                                + setup.get(Calendar.YEAR) +": Week " 
                                + WOY1);
        }

        //
        // Second test case is to test for the dates that close to the year boundary.
        //
        for (int i = 20; i <= 31; i++) {
            setup = new GregorianCalendar();
            setup.setMinimalDaysInFirstWeek(4);
            setup.setFirstDayOfWeek(Calendar.MONDAY);
            // December 29 to 31 1997 share a week with Thursday January 1 1998, so they print as
            // week 1 while YEAR stays 1997.
            setup.set(Calendar.YEAR, 1997);
            setup.set(Calendar.MONTH, Calendar.DECEMBER);
            setup.set(Calendar.DAY_OF_MONTH, i);
            setup.set(Calendar.HOUR_OF_DAY, 9);
            setup.set(Calendar.MINUTE, 0);
            setup.set(Calendar.SECOND, 0);
            WOY1 = setup.get(Calendar.WEEK_OF_YEAR);
            System.out.println("December " + setup.get(Calendar.DAY_OF_MONTH) + ", "
                                + setup.get(Calendar.YEAR) +": Week " 
                                + WOY1);
        }

        //
        // Third test case computes the week of year of one date with Sunday
        // as the first day and 1 minimal day, then with Monday and 4 minimal
        // days, and once more after clearing the week of year field.
        //
        int WOY2;
        setup = new GregorianCalendar();
        setup.setMinimalDaysInFirstWeek(1);
        setup.setFirstDayOfWeek(Calendar.SUNDAY);
        setup.set(Calendar.YEAR, 1999);
        setup.set(Calendar.MONTH, Calendar.MAY);
        setup.set(Calendar.DAY_OF_MONTH, 10);
        setup.set(Calendar.HOUR_OF_DAY, 9);
        setup.set(Calendar.MINUTE, 0);
        setup.set(Calendar.SECOND, 0);
        setup.set(Calendar.MILLISECOND, 0);
        // May 10 1999 is a Monday. Under these rules it falls in week 20, and under the Monday and
        // four-day rules in week 19.
        WOY1 = setup.get(Calendar.WEEK_OF_YEAR);
        setup.setMinimalDaysInFirstWeek(4);
        setup.setFirstDayOfWeek(Calendar.MONDAY);
        WOY2 = setup.get(Calendar.WEEK_OF_YEAR);

        int WOY3;
        // Clearing only WEEK_OF_YEAR leaves YEAR, MONTH and DAY_OF_MONTH set, so the date still
        // resolves from them.
        setup.clear(Calendar.WEEK_OF_YEAR);
        WOY3 = setup.get(Calendar.WEEK_OF_YEAR);

        System.out.println("WOY1 = " + WOY1);
        System.out.println("WOY2 = " + WOY2);
        System.out.println("WOY3 = " + WOY3);
    }
}
