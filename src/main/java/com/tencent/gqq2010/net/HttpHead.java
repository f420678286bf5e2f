/*
 * Parses pieces of HTTP header text with static helpers. It extracts host names from URLs, turns
 * dates in three textual forms into epoch milliseconds, and splits semicolon-separated tokens and
 * key=value parameters. parseField and parseParam keep the unparsed tail of their input in the
 * shared static remainString. parseParam reads it between its two parseField calls, and callers
 * fetch it through getRemainString to go on with the next token.
 */
package com.tencent.gqq2010.net;

import com.tencent.gqq2010.utils.PkgTools;

import java.util.Calendar;

public class HttpHead {
    /**
     * Month values match parseMonth's 0-based result and Calendar.MONTH numbering.
     */
    public static final char Jan=0, Feb=1, Mar=2, Apr=3, May=4, Jun=5, 
    Jul=6, Aug=7, Sep=8, Oct=9, Nov=10, Dec=11,
    Sun=0, Mon=1, Tue=2, Wed=3, Thu=4, Fri=5, Sat=6;

    /**
     * Holds the text after the last token taken by parseField or parseParam. Every call that
     * returns a token overwrites it, while calls returning null leave it unchanged. Being static,
     * it is one value shared by all callers.
     */
    private static String remainString = null;
    
    /**
     * The initialiser already fills this array. The instance block below only stores the same
     * names again on each construction, so the static methods need no instance.
     */
    static String strMonths[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    {
        strMonths[0] = "Jan";
        strMonths[1] = "Feb";
        strMonths[2] = "Mar";
        strMonths[3] = "Apr";
        strMonths[4] = "May";
        strMonths[5] = "Jun";
        strMonths[6] = "Jul";
        strMonths[7] = "Aug";
        strMonths[8] = "Sep";
        strMonths[9] = "Oct";
        strMonths[10] = "Nov";
        strMonths[11] = "Dec";
    }

	public HttpHead(){

	}
	
	public static String findFullHost(String csURL) {
		int hostOffset, endOfStr, endOfStr2, endOfStr3;
		String host;

		if(csURL == null || csURL.length() <= 0) {
			host = null;
		}

		else {
			// 存在http
			hostOffset = csURL.indexOf("//");
			if (hostOffset < 0) {
				if(csURL.charAt(0) != '.') {
					hostOffset = 0;
				}

				else {
					hostOffset = 1;
				}
			} else {
				hostOffset += 2;
			}

			endOfStr = csURL.indexOf('/', hostOffset);
			if (endOfStr < 0)
				endOfStr = csURL.length();

			endOfStr2 = csURL.indexOf('?', hostOffset);
			if (endOfStr2 < 0)
				endOfStr2 = csURL.length();
			if (endOfStr2 < endOfStr)
				endOfStr = endOfStr2;

			endOfStr3 = csURL.indexOf(':', hostOffset);
			if (endOfStr3 < 0)
				endOfStr3 = csURL.length();
			if (endOfStr3 < endOfStr)
				endOfStr = endOfStr3;

			host = csURL.substring(hostOffset, endOfStr);
		}

		return host;
	}
    
	public static String findFatherHost(String sURL) {
		int nStart, nEnd;
		String sHost;
		
		if (null == sURL || sURL.length() <= 0) {
			sHost = null;
		}
		
		else if(URI.isIpAddress(sURL)) {
			sHost = null;
		}
		
		else {
			nStart = sURL.indexOf("//");
			if (nStart < 0)
				nStart = 0;
			else
				nStart += 2;
			nEnd = sURL.indexOf('/', nStart);
			if (nEnd < 0)
				nEnd = sURL.length();
			if (nEnd - nStart <= 0) {
				sHost = null;
			} else {

				if (nStart > 0 || nEnd != sURL.length()) {
					sURL = sURL.substring(nStart, nEnd);
				}
				nStart = sURL.indexOf('.');
				if (nStart <= 0) {
					sHost = null;
				} else {
					sHost = sURL.substring(nStart + 1);
				}
			}
		}
		return sHost;
	}

	/**
	 * An unknown name returns 0, the same as January, so parseTime's range check cannot reject a
	 * bad month.
	 */
	public static int parseMonth(String sMonth) {
	    int nRet;
	    
	    for (nRet = 0; nRet <= 11; nRet++) {

	        if (PkgTools.equalsIgnoreCase(sMonth, strMonths[nRet])) {
                
	            return nRet;
	        }
	    }
	    return 0;
	}

	/**
	 * Returns epoch milliseconds, or 0 for null, empty, too-short or out-of-range input. A comma
	 * selects the weekday-first form, a leading digit selects a dotted 'T' date or a plain number,
	 * and anything else is read as the asctime layout. Fields go into a Calendar from
	 * Calendar.getInstance(), so they are read in its default time zone.
	 */
	public static long parseTime(String csSource) {
		
	    int nYear, nMon, nDay, nHour, nMin, nSec, nStart, nSplit, nSpace;
		char chartest = '-';
        Calendar now = null;

		if(csSource != null && csSource.length() > 0) {
			csSource = csSource.trim();
			nYear = 0;
			nMon = 0;
			nDay = 0;
			nHour = 0;
			nMin = 0;
			nSec = 0;
			
			//check the format: Wdy, dd-Mon-yyyy hh:mm:ss
			nStart = 0;
			now = Calendar.getInstance();
			if((nSplit=csSource.indexOf(',', nStart))>= 0) {
				
				nStart = nSplit + 1;
				
			    if (csSource.length() - nStart < 18) {
					return 0;
				}
				
				// Any '-' after the comma selects dashes as separators; otherwise spaces are used
				// and leading ones are skipped. "Sun, 06-Nov-1994 08:49:37 GMT" and "Sun, 06 Nov
				// 1994 08:49:37 GMT" both give day 6, month 10, year 1994 and 08:49:37.
				nSpace = csSource.indexOf('-', nStart);
				if (nSpace > 0){
					chartest = '-';
				}else {
					chartest = ' ';
					while (csSource.charAt(nStart) == ' ') {
						nStart++;
					}
				}
				
				if((nSplit=csSource.indexOf(chartest, nStart))>0 ) {
					// A NumberFormatException stops parsing at that field, leaving it and every
					// later field 0. A bad day then fails the range check, but a bad hour, minute
					// or second just becomes zero.
					try{
						nDay = Integer.parseInt(csSource.substring(nStart,nSplit).trim());
						nStart = nSplit + 1;
						
						nSplit=csSource.indexOf(chartest, nStart);
						nMon = parseMonth(csSource.substring(nStart,nSplit).trim());
						nStart = nSplit + 1;
						
						nSplit=csSource.indexOf(' ', nStart);
						nYear = Integer.parseInt(csSource.substring(nStart,nSplit).trim());
					
						nStart = nSplit + 1;
						nSplit=csSource.indexOf(':',nStart);
						nHour = Integer.parseInt(csSource.substring(nStart,nSplit).trim());
						nStart = nSplit + 1;
						nSplit=csSource.indexOf(':',nStart);
						nMin = Integer.parseInt(csSource.substring(nStart,nSplit).trim());
						nSplit++;
						// Seconds are exactly two characters, so anything after them, such as a
						// zone name, is ignored.
						nSec = Integer.parseInt(csSource.substring(nSplit,nSplit+2).trim());
					}catch(NumberFormatException e){
						
					}
				}
			} 
			
			// numeric timestamp or yyyy.mm.ddThh:mm:ss
			else if(csSource.charAt(nStart) >= '0' && csSource.charAt(nStart) <= '9') {
			    
				// For "2009.12.31T23:59:58" this gives month 11 after the -1, day 31 and 23:59:58.
				// No try surrounds these parses, so a malformed number throws
				// NumberFormatException to the caller.
				if (csSource.indexOf('T') > 0) {
				    
				    if (csSource.length() < 19) {
				        return 0;
				    }
				    
					nStart = 0;
					nYear = Integer.parseInt(csSource.substring(nStart,
							(nSplit=csSource.indexOf('.', nStart))).trim());
					nStart = nSplit + 1;
					nMon = Integer.parseInt(csSource.substring(nStart,
							(nSplit=csSource.indexOf('.', nStart))).trim()) - 1;
					nStart = nSplit + 1;
					nDay = Integer.parseInt(csSource.substring(nStart,
							(nSplit=csSource.indexOf('T', nStart))).trim());
					nStart = nSplit + 1;
					nHour = Integer.parseInt(csSource.substring(nStart,
							(nSplit=csSource.indexOf(':', nStart))).trim());
					nStart = nSplit + 1;
					nMin = Integer.parseInt(csSource.substring(nStart,
							(nSplit=csSource.indexOf(':', nStart))).trim());
					nStart = nSplit + 1;
					nSec = Integer.parseInt(csSource.substring(nStart, nStart + 2).trim());
				}

			    else {
			        // A plain number is returned as is, bypassing the range checks.
			        return Long.parseLong(csSource);
			    }
			}

			// from time.h
			else {
			    
			    // The asctime form carries the year after the seconds.
			    if (csSource.length() < 24) {
			        return 0;
			    }
			    
				// "Sun Nov 16 08:49:37 1994" is read by skipping the weekday and taking month 10,
				// day 16, 08, 49 and "37". The remaining " 1994" is trimmed to give the year.
				nStart = 0;
				nSplit=csSource.indexOf(' ',nStart);
				nStart=nSplit+1;
				
				nSplit=csSource.indexOf(' ',nStart);
				nMon = parseMonth(csSource.substring(nStart,nSplit).trim());

				nStart = nSplit + 1;	
				nSplit=csSource.indexOf(' ', nStart);
				nDay = Integer.parseInt(csSource.substring(nStart,nSplit).trim());
				nStart = nSplit + 1;
				nSplit=csSource.indexOf(':', nStart);
				nHour = Integer.parseInt(csSource.substring(nStart,nSplit).trim());
				nStart = nSplit + 1;
				nSplit=csSource.indexOf(':', nStart);
				nMin = Integer.parseInt(csSource.substring(nStart,nSplit).trim());
				nStart = nSplit + 1;
				nSec = Integer.parseInt(csSource.substring(nStart,nStart + 2).trim());
				nYear = Integer.parseInt(csSource.substring(nStart + 2).trim());
			}
			
			// Each field is checked only against its own range, not the month's length. Calendar's
			// default lenient mode then rolls 31 Feb forward into March.
			if(nSec<0 || nSec > 59)
				return 0;
			if(nMin<0 || nMin > 59)
				return 0;
			if(nHour<0 || nHour >23)
				return 0;
			if(nDay < 1 || nDay >31)
				return 0;
			if(nMon < 0 || nMon >11)
				return 0;
			if(nYear < 1970)
				return 0;
    		
			now.set(Calendar.YEAR,nYear);
			now.set(Calendar.MONTH,nMon);
			now.set(Calendar.DATE,nDay);
			now.set(Calendar.HOUR_OF_DAY,nHour);
			now.set(Calendar.MINUTE, nMin);
			now.set(Calendar.SECOND, nSec);

			return now.getTime().getTime();
		}
		return 0;
	}

	public static boolean isSpace(char ch) {
		return (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n');
	}

	/**
	 * Returns the next token and puts what follows its delimiter in remainString. Leading space,
	 * ',', ';' and '=' are skipped. A token in quotes or angle brackets runs to the closing mark,
	 * stepping over backslash pairs and keeping the escapes. A bare token ends at ';' when bEqual
	 * is true, which lets a value contain '=' or ','; otherwise it also ends at ',' or '='. For
	 * example, "a=b; c=d" with false gives "a" and leaves "b; c=d".
	 */
	public static String parseField(String csSource, boolean bEqual) {
		String sField;
		int nStart, nEnd;
		int nLength;

		if(csSource == null || csSource.length() <= 0) {
			sField = null;
		}

		else {
			csSource = csSource.trim();
			nStart = 0;
			nLength = csSource.length();

			while (nStart < nLength
					&& (isSpace(csSource.charAt(nStart))
							|| csSource.charAt(nStart) == ','
							|| csSource.charAt(nStart) == ';' 
							|| csSource.charAt(nStart) == '=')) {

				nStart++;

			}
			
			if (nStart < nLength && csSource.charAt(nStart) == '(') {
				// skip the comment; scanning goes on at the closing parenthesis
				nEnd = ++nStart;
				while (nEnd < nLength && csSource.charAt(nEnd) != ')') {
					if (csSource.charAt(nEnd) == '\\' && nEnd + 1 < nLength) {
						nEnd += 2;
					}

					else {
						nEnd++;
					}
				}

				nStart = nEnd;
			}
			
			if (nStart >= nLength) {
				sField = null;
			}

			else {
				if (csSource.charAt(nStart) == '"') {
					nEnd = ++nStart;
					while (nEnd < nLength && csSource.charAt(nEnd) != '"') {

						if (csSource.charAt(nEnd) == '\\' && nEnd + 1 < nLength) {
							nEnd += 2;
						}

						else {
							nEnd++;
						}
					}
				}

				else if (csSource.charAt(nStart) == '<') {
					nEnd = ++nStart;
					while (nEnd < nLength && csSource.charAt(nEnd) != '>') {

						if (csSource.charAt(nEnd) == '\\' && nEnd + 1 < nLength) {

							nEnd += 2;
						}

						else {

							nEnd++;
						}
					}
				}

				else {
					nEnd = nStart;
					if (bEqual) {
						while (nEnd < nLength && csSource.charAt(nEnd) != ';') {
							nEnd++;
						}
					}

					else {
						while (nEnd < nLength && csSource.charAt(nEnd) != ','
								&& csSource.charAt(nEnd) != ';'
								&& csSource.charAt(nEnd) != '=') {
							nEnd++;
						}
					}
				}
				
				sField = csSource.substring(nStart, nEnd);
				
				// One character, the delimiter or closing mark, is dropped before the rest is
				// stored. For the input "x";z, the field is x and the rest is ;z, whose ';' the
				// next call skips.
				if (nEnd < nLength) {
					nEnd++;
					remainString = csSource.substring(nEnd, nLength);
				}
				
				else {
					remainString = "";
				}
			}
		}
		return sField;
	}

	// ;aaaa=bbbb
	static HttpHeadItem parseParam(String csSource) {
		// Takes one ';'-separated parameter and splits it with parseField into a key up to '=' and
		// a value read from the remainder that the key call left. remainString is then reset to
		// the text after this parameter. For example, "; charset=utf-8; q=1" gives charset and
		// utf-8 and leaves " q=1".
		HttpHeadItem item;
		String sField;
		int nStart, nEnd;
		int nLength;

		if(csSource == null || csSource.length() <= 0)
			item = null;
		else {
			csSource = csSource.trim();
			nStart = 0;
			nLength = csSource.length();

			while (nStart < nLength && csSource.charAt(nStart) == ';') {
				nStart++;
			}
			
			if (nStart < nLength && csSource.charAt(nStart) == '(') {
				// skip the comment; scanning goes on at the closing parenthesis
				nEnd = ++nStart;
				while (nEnd < nLength && csSource.charAt(nEnd) != ')') {
					if (csSource.charAt(nEnd) == '\\' && nEnd + 1 < nLength) {
						nEnd += 2;
					}

					else {
						nEnd++;
					}
				}
				nStart = nEnd;
			}
			
			if (nStart >= nLength)
				item = null;

			else {
				if (csSource.charAt(nStart) == '"') {
					nEnd = ++nStart;
					while (nEnd < nLength && csSource.charAt(nEnd) != '"') {

						if (csSource.charAt(nEnd) == '\\' && nEnd + 1 < nLength) {
							nEnd += 2;
						}

						else {
							nEnd++;
						}
					}
				}

				else if (csSource.charAt(nStart) == '<') {
					nEnd = ++nStart;
					while (nEnd < nLength && csSource.charAt(nEnd) != '>') {
						if (csSource.charAt(nEnd) == '\\' && nEnd + 1 < nLength) {
							nEnd += 2;
						}

						else {
							nEnd++;
						}
					}
				}

				else {
					nEnd = nStart;
					while (nEnd < nLength && csSource.charAt(nEnd) != ';') {
						nEnd++;
					}
				}

				sField = csSource.substring(nStart, nEnd);

				// An item is returned even for an empty segment, with null key and value. A key
				// without '=' gets a null value, because parseField returns null on the empty
				// remainder.
				item = new HttpHeadItem();
				
				if (sField.length() > 0) {

				    item.key = parseField(sField, false);
					
				    if (item.key != null && item.key.length() > 0) {
						// This must follow the key call directly, since it reads the remainString
						// that call set before the lines below overwrite it.
						item.value = parseField(remainString, true);
					}
				}
				
				if (nEnd < nLength) {
					nEnd++;
					remainString = csSource.substring(nEnd, nLength);
				}
				else {
					remainString = "";
				}
			}
		}
		
		return item;
	}

    /**
     * @return the remainString
     */
    public static String getRemainString() {
        // Returns null before any token has been taken, and "" when the last token reached the end
        // of its input.
        return remainString;
    }

}
