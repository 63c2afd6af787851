/*
 * Static helpers that format numbers and dates, colour and bold text, parse date strings of
 * several layouts and hide the soft keyboard. Every formatter getter builds a new instance on each
 * call, so callers never share one formatter. isDate tries a fixed list of patterns in order and
 * returns the first parse whose re-formatted text equals the input. The three getDateString
 * variants rely on isDate and turn the zero-based month from Date.getMonth into a name with
 * getMonth or getMonthShort. A failed parse gives null from isDate and an empty string from the
 * string builders.
 */
package fi.melvono.tfg.helper;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class MiscHelper 
{
	/**
	 * Fixes '.' and ',' as separators whatever the device locale is, and forces exactly two
	 * fraction digits, so 3 formats as "3.00" and 2.5 as "2.50".
	 */
	public static DecimalFormat getDecimalFormatter()
	{
		DecimalFormatSymbols custom_symbols = new DecimalFormatSymbols(Locale.ENGLISH);
		custom_symbols.setDecimalSeparator('.');
		custom_symbols.setGroupingSeparator(',');

		DecimalFormat decimal_formatter = new DecimalFormat();
		decimal_formatter.setMaximumFractionDigits(2);
		decimal_formatter.setMinimumFractionDigits(2);
		decimal_formatter.setDecimalSeparatorAlwaysShown(false);
		// The symbols are set after the digit limits, and setting them leaves those limits
		// unchanged.
		decimal_formatter.setDecimalFormatSymbols(custom_symbols);

		return decimal_formatter;
	}

	/**
	 * Built with the default locale, so "MMM" month abbreviations follow the device language.
	 */
	public static SimpleDateFormat getDisaplayDateFormmater()
	{
		SimpleDateFormat  dateformatter = new SimpleDateFormat("dd MMM yyyy");

		return dateformatter;
	}
	
	public static SimpleDateFormat getDisaplayDate2Formmater()
	{
		SimpleDateFormat dateformatter = new SimpleDateFormat("dd MM yyyy");

		return dateformatter;
	}

	public static SimpleDateFormat getDisaplayDate3Formmater()
	{
		SimpleDateFormat dateformatter = new SimpleDateFormat("dd MMM");

		return dateformatter;
	}

	/**
	 * "hh" is the 12-hour field (01–12) and the pattern has no am/pm marker, so 13:05 and 01:05
	 * print the same way.
	 */
	public static SimpleDateFormat getDisaplayDate4Formmater()
	{
		SimpleDateFormat dateformatter = new SimpleDateFormat("dd MMM yyyy - hh:mm");

		return dateformatter;
	}
	
	public static SimpleDateFormat getDisaplayDate5Formmater()
	{
		SimpleDateFormat dateformatter = new SimpleDateFormat("dd/MM/yyyy - hh:mm");

		return dateformatter;
	}
	
	public static SimpleDateFormat getWiWalletDateFormmater()
	{
		SimpleDateFormat  dateformatter = new SimpleDateFormat("yyyy/MM/dd");

		return dateformatter;
	}
	
	public static SimpleDateFormat getWiWalletDateFormmater2()
	{
		SimpleDateFormat dateformatter = new SimpleDateFormat("dd/MM/yyyy");

		return dateformatter;
	}
	
	/**
	 * "Z" writes the offset as sign plus four digits, such as "+0300", and uses the formatter's
	 * default time zone.
	 */
	public static SimpleDateFormat getWiWalletDateFormmater3()
	{
		SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		
		return dateformatter;
	}
	
	public static SimpleDateFormat getWiWalletDateFormmater4()
	{
		SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd");
		
		return dateformatter;
	}
	
	/**
	 * Differs from getDecimalFormatter only in that it leaves the decimal-separator-always-shown
	 * flag at its default, so it also always prints two fraction digits.
	 */
	public static DecimalFormat getDisplayMoneyFormatter()
	{
		DecimalFormatSymbols custom_symbols = new DecimalFormatSymbols(Locale.ENGLISH);
		custom_symbols.setDecimalSeparator('.');
		custom_symbols.setGroupingSeparator(',');
		
		DecimalFormat decimal_formatter = new DecimalFormat();
		decimal_formatter.setMinimumFractionDigits(2);
		decimal_formatter.setMaximumFractionDigits(2);
		decimal_formatter.setDecimalFormatSymbols(custom_symbols);

		return decimal_formatter;
	}
	
	/**
	 * Strips every backslash from every value of each table, changing the tables in place and
	 * returning the same vector, so "a\b" becomes "ab". A null vector is returned unchanged.
	 */
	public static Vector<Hashtable<String,String>> escapeResult(Vector<Hashtable<String,String>> toescape)
	{
		if(toescape != null)
		{
			for(int i = 0; i < toescape.size(); i++)
			{
				@SuppressWarnings("unchecked")
				Enumeration<String> e = toescape.get(i).keys();
				String key;
				while(e.hasMoreElements())
				{
					key = e.nextElement();
					// Replacing the value under a key that is already present leaves the key set
					// unchanged, so the enumeration keeps walking the same keys.
					toescape.get(i).put(key, toescape.get(i).get(key).replace("\\", ""));
				}
			}
			return toescape;
		}
		else
			return toescape;
	}
	
	/*for changing the color of the text and making it bold */
	public static Spannable getSpannableValue(int color, String value)
	{
		// Both spans cover the whole string and are exclusive at both ends, so text inserted later
		// at either edge stays unstyled. An empty value gets zero-length spans.
		Spannable word_to_span = new SpannableString(value);
		   
		word_to_span.setSpan(new ForegroundColorSpan(color), 0, word_to_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		   
		word_to_span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, word_to_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return word_to_span;
	}
	

	/*--- parses the string with the first format that reproduces it exactly, null if none does --*/
	public static Date isDate(String theDateString)
	{
		SimpleDateFormat formatDate;

		// Order matters here, because the first pattern that both parses and round-trips wins.
		// This one uses default-locale month abbreviations.
		formatDate = new SimpleDateFormat("ddMMMyyyy");

		try 
		{
			Date theDate = formatDate.parse(theDateString);
			// The round-trip check rejects lenient parses. For example, a month 13 rolls into the
			// next year when parsed, so it prints back differently and this pattern is skipped.
			if (formatDate.format(theDate).equals(theDateString))
				return theDate;
		} 
		catch (ParseException pe) { }

		// 'Z' is printed in the formatter's time zone, so the input is re-printed at its own offset.
		formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");		

		try 
		{
			Date theDate = formatDate.parse(theDateString);
			// Reached only after a successful parse, so the string has at least the pattern's
			// length. An input ending in "+0300" gives the zone "GMT+0300".
			formatDate.setTimeZone(TimeZone.getTimeZone("GMT" + theDateString.substring(theDateString.length() - 5)));
			if (formatDate.format(theDate).equals(theDateString))
				return theDate;
		} 
		catch (ParseException pe) { }


		// With the round-trip check, only a full 14-digit string can match here. Shorter digit
		// runs fall through to "yyyyMMdd" further down.
		formatDate = new SimpleDateFormat("yyyyMMddHHmmss");

		try 
		{
			Date theDate = formatDate.parse(theDateString);
			if (formatDate.format(theDate).equals(theDateString))
				return theDate;
		} 
		catch (ParseException pe) { }

		formatDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		try 
		{
			Date theDate = formatDate.parse(theDateString);
			if (formatDate.format(theDate).equals(theDateString))
				return theDate;
		} 
		catch (ParseException pe) { }

		formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try 
		{
			Date theDate = formatDate.parse(theDateString);
			if (formatDate.format(theDate).equals(theDateString))
				return theDate;
		} 
		catch (ParseException pe) { }


		formatDate = new SimpleDateFormat("yyyyMMdd");

		try 
		{
			Date theDate = formatDate.parse(theDateString);
			if (formatDate.format(theDate).equals(theDateString))
				return theDate;
		} 
		catch (ParseException pe) { }


		formatDate = new SimpleDateFormat("yyyy/MM/dd");

		try 
		{
			Date theDate = formatDate.parse(theDateString);
			if (formatDate.format(theDate).equals(theDateString))
				return theDate;
		} 
		catch (ParseException pe) { }

		formatDate = new SimpleDateFormat("yyyy-MM-dd");

		try 
		{
			Date theDate = formatDate.parse(theDateString);
			if (formatDate.format(theDate).equals(theDateString))
				return theDate;
		} 
		catch (ParseException pe) { }
		// No pattern both parsed and reproduced the input.
		return null;
	}
	
	/**
	 * Expects the zero-based index that Date.getMonth returns, so 0 gives "JANUARY". Any value
	 * outside 0–11 gives an empty string.
	 */
	public static String getMonth(int month)
	{ 
		String myMonth = "";
		switch(month)
		{
		case 0: myMonth = "JANUARY"; break;
		case 1: myMonth = "FEBRUARY"; break;
		case 2: myMonth = "MARCH"; break;
		case 3: myMonth = "APRIL"; break;
		case 4: myMonth = "MAY"; break;
		case 5: myMonth = "JUNE"; break;
		case 6: myMonth = "JULY"; break;
		case 7: myMonth = "AUGUST"; break;
		case 8: myMonth = "SEPTEMBER"; break;
		case 9: myMonth = "OCTOBER"; break;
		case 10: myMonth = "NOVEMBER"; break;
		case 11: myMonth = "DECEMBER"; break;


		}
		return myMonth;
	}
	public static String getMonthShort(int month)
	{
		String myMonth = "";
		switch(month)
		{
		case 0: myMonth = "Jan"; break;
		case 1: myMonth = "Feb"; break;
		case 2: myMonth = "Mar"; break;
		case 3: myMonth = "Apr"; break;
		case 4: myMonth = "May"; break;
		case 5: myMonth = "Jun"; break;
		case 6: myMonth = "Jul"; break;
		case 7: myMonth = "Aug"; break;
		case 8: myMonth = "Sep"; break;
		case 9: myMonth = "Oct"; break;
		case 10: myMonth = "Nov"; break;
		case 11: myMonth = "Dec"; break;
		}
		return myMonth;
	}
	
	public static String getDateStringMsgList(String nonParsedDate)
	{
		// An unparseable input leaves the result empty. Fields are read in the default time zone,
		// and the day is not zero-padded: day 5 with month index 2 starts "5 Mar".
		Date theDate = isDate(nonParsedDate);
		String myDate  = "";
		if(theDate != null)
		{
			myDate += theDate.getDate();
			myDate += " " + getMonthShort(theDate.getMonth());
			// Date.getYear counts years from 1900, so a value of 124 prints as 2024.
			myDate += " " + (theDate.getYear()+1900);
		}
		return myDate;
	}

	public static String getDateString(String nonParsedDate)
	{
		Date theDate = isDate(nonParsedDate);
		String myDate  = "";
		if(theDate != null)
		{
			myDate += theDate.getDate();
			// Same layout as getDateStringMsgList but with the full upper-case month name.
			myDate += " " + getMonth(theDate.getMonth());
			myDate += " " + (theDate.getYear()+1900);
		}
		return myDate;
	}
	
	public static String getDateStringMsg(String nonParsedDate)
	{
		Date theDate = isDate(nonParsedDate);
		String myDate  = "";
		if(theDate != null)
		{
			myDate += theDate.getDate();
			myDate += " " + getMonthShort(theDate.getMonth());

			myDate += " " + (theDate.getYear() + 1900);
			String minutes = "";
			// Pads single-digit minutes, so 7 becomes "07".
			if(theDate.getMinutes() < 10)
				minutes += "0";
			minutes += Integer.toString(theDate.getMinutes());
			// Hours 0–11 are printed as they are with "am", so a time just after midnight shows as
			// "0:07am".
			if(theDate.getHours() < 12)
			{
				myDate += " - " + theDate.getHours();
				myDate += ":" + minutes;
				myDate += "am";
			} 
			else if(theDate.getHours() == 12)
			{
				myDate += " - " + theDate.getHours();
				myDate += ":" + minutes;
				myDate += "pm";
			}
			else if(theDate.getHours() == 24)
			{
				myDate += " - " + "0";
				myDate += ":" + minutes;
				myDate += "am";
			} 
			else 
			{
				// Hours 13–23 are shifted down by 12, so 15 prints as "3" followed by "pm".
				int houers = theDate.getHours() - 12;
				myDate += " - " + houers;
				myDate += ":" + minutes;
				myDate += "pm";
			}
		}
		return myDate;
	}

	
	public static void hideIMEKeyboard(Activity context)
	{
		// Check if no view has focus:
		try
		{
			InputMethodManager input_manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// With no focused view a null token is passed. HIDE_NOT_ALWAYS leaves a keyboard the
			// user opened explicitly in place, and any exception is swallowed so callers never see
			// one.
			input_manager.hideSoftInputFromWindow((context.getCurrentFocus() == null ? null : context.getCurrentFocus().getWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch(Exception ex)
		{

		}
	}
}
