package app.formula;

public  class DateUtils {

	private DateUtils() {
	}
	
	static boolean isBlank(String s) {
		return  s == null || s.equals("") ;
	}
	
	static boolean isInvalidNumber(double n ) {
		return Double.isInfinite(n) || Double.isNaN(n);
	}
	
	static double min(double a, double b) {
		return (a < b) ? a : b;
	}
	
	static double max(double a, double b) {
		return (a > b) ? a : b;
	}

	/**
	 * Gregorian rule: 1900 is not a leap year, 2000 is.
	 */
	static boolean isLeapYear(int y) {
		return (y%4==0) && y%100!=0 || (y%400 == 0);
	}
	
	static int daysInMonth(int x, int year){
		boolean Nian=isLeapYear(year);
		return monthLength(x, Nian)  ;
	} 
	
	/**
	 * Months outside 1..12 fall through to 31.
	 */
	static int monthLength(int x ,  boolean Nian) {
		switch(x){  
			case 2: return Nian ? 29:28;  
			case 1:case 3:case 5:case 7:case 8:case 10:case 12:return 31;  
			case 4:case 6:case 9:case 11:return 30;  
		}  
		return 31;
	}
	
	static boolean isLastDay(int year, int month , int day ) {
		return (day == daysInMonth(month,year));
	}
	
	static boolean isInvalidMode(int n) {
		// Only modes 1, 2 and 4 are accepted.
		return !(n == 1 || n == 2 || n == 4);
	}
	
	
	static boolean isOutOfRange(int n ) {
		// Valid values are 0 through 4 inclusive.
		return !( n >= 0 && n <= 4 );
	}
	/**
	 * The date serial of a day: days since 1900-01-00, counting the 1900-02-29 that the serials
	 * hold (so 1900-03-01 is 61), as the date formats read them (DateFormatter).
	 */
	public static double toSerial(java.time.LocalDate d) {
		long n = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(1899, 12, 30), d);
		return n < 61 ? n - 1 : n;
	}

	/** The day of a date serial (its fraction, the time of day, left out). */
	public static java.time.LocalDate toDate(double serial) {
		long n = (long) Math.floor(serial);
		return java.time.LocalDate.of(1899, 12, n < 61 ? 31 : 30).plusDays(n);
	}

	private static final int MAX_SERIAL = 2958465 ; // largest accepted date serial
	static boolean isInvalidSerial(long serial ) {
		// Accepted serials run from 0 through MAX_SERIAL inclusive.
		return !(serial >= 0 && serial <= MAX_SERIAL );
	}
	

}
