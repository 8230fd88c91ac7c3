/*
 * Static parsers that turn Apache HttpResponse bodies into colon-joined ticket strings, error
 * codes, LoginResultInfo and SmsOneKeyInfo objects, and lookup maps. Most methods read the whole
 * entity into a string, walk it with a namespace-aware XmlPullParser, match tag names
 * case-insensitively and stop at the first block they need; parseApi68TgtData reads JSON instead.
 * Exceptions are printed or logged, not thrown. Depending on the method, the caller then gets
 * null, a fixed error string or a partly filled object.
 */
package com.lenovo.lsf.lenovoid.net;

import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpParser {
	private static final String TAG = "HttpParser";
	private HttpParser() {

	}

	/**
	 * Returns the first TicketInfo block as "Value:TTL:Userid:name", where name is Username if
	 * present, else PrimaryName (possibly the text "null"). Example: Value abc, TTL 3600, Userid
	 * 42 and only PrimaryName joe give "abc:3600:42:joe". A first block missing Value, TTL or
	 * Userid gives null without looking at later blocks.
	 */
	public static String parseTgtData(HttpResponse response) {
		String tgt = null;
		String ttl = null;
		String userid = null;
		String username = null;
		String PrimaryName = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (xp.getName().equalsIgnoreCase("TicketInfo")) {
						// Walks the children up to the TicketInfo end tag, ignoring child tags of
						// other names. Each nextText call leaves the parser on that child's end
						// tag.
						while (true) {
							eventType = xp.next();
							if (eventType == XmlPullParser.START_TAG) {
								if (xp.getName().equalsIgnoreCase("Value")) {
									tgt = xp.nextText();
								} else if (xp.getName().equalsIgnoreCase("TTL")) {
									ttl = xp.nextText();
								} else if (xp.getName().equalsIgnoreCase(
										"Userid")) {
									userid = xp.nextText();
								} else if (xp.getName().equalsIgnoreCase(
										"Username")) {
									username = xp.nextText();
								}else if (xp.getName().equalsIgnoreCase(
								"PrimaryName")) {
							PrimaryName = xp.nextText();
						}	
							} else if ((eventType == XmlPullParser.END_TAG)
									&& (xp.getName()
											.equalsIgnoreCase("TicketInfo"))) {
								break;
							}
						}
						if ((tgt != null) && (ttl != null) && (userid != null)) {
							if(username == null){
								return (tgt + ":" + ttl + ":" + userid + ":" + PrimaryName);
							}else{
								return (tgt + ":" + ttl + ":" + userid + ":" + username);
							}
							

						} else {
							return null;
						}
					}
				// Start tags other than TicketInfo fall through to here and are skipped.
				default:
					break;
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * Parses the ticket data returned by the api 61 phone binding login.
	 */
	public static String parse_61_phonebinding_TgtData(HttpResponse response){
		// Unlike parseTgtData, this needs no TicketInfo wrapper: it takes matching tags at any
		// depth, later ones overwriting earlier ones, and answers when the LoginResponse end tag
		// is reached. The fourth part is Username, or the text "null" when absent.
		String tgt = null;
		String ttl = null;
		String userid = null;
		String username = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (xp.getName().equalsIgnoreCase("Value")) {
						tgt = xp.nextText();
					} else if (xp.getName().equalsIgnoreCase("TTL")) {
						ttl = xp.nextText();
					} else if (xp.getName().equalsIgnoreCase("Userid")) {
						userid = xp.nextText();
					} else if (xp.getName().equalsIgnoreCase("Username")) {
						username =xp.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if (xp.getName().equalsIgnoreCase("LoginResponse")) {
						if ((tgt != null) && (ttl != null) && (userid != null)) {
							return (tgt + ":" + ttl + ":" + userid + ":" + username);
						} else {
							return null;
						}
					}
				default:
					break;
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	
		
	}
	
	/**
	 * optString yields an empty string for a missing key, so the emptiness checks replace the null
	 * checks of the XML parsers. userName is not checked, so {"tgt":"a","ttl":"60","uid":"7"}
	 * gives "a:60:7:". Errors are logged and give null.
	 */
	public static String parseApi68TgtData(HttpResponse response){
		String body = null;
		String tgt = null;
		String ttl = null;
		String Userid = null;
		String Username = null;
		try {
			body = EntityUtils.toString(response.getEntity());
			JSONObject result = new JSONObject(body);
			tgt = result.optString("tgt");
			ttl = result.optString("ttl");
			Userid = result.optString("uid");
			Username = result.optString("userName");
			if ((!TextUtils.isEmpty(tgt)) && (!TextUtils.isEmpty(ttl)) && (!TextUtils.isEmpty(Userid))) {
				return (tgt + ":" + ttl + ":" + Userid + ":" + Username);
			}
		} catch (Exception e) {
			LogUtil.d(TAG, e.toString());
		}
		
		return null;
	}

	/**
	 * Same block walk as parseTgtData, but returns only the three-part "Value:TTL:Userid".
	 */
	public static String parseNewTgtData(HttpResponse response) {
		String tgt = null;
		String ttl = null;
		String userid = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (xp.getName().equalsIgnoreCase("TicketInfo")) {
						while (true) {
							eventType = xp.next();
							if (eventType == XmlPullParser.START_TAG) {
								if (xp.getName().equalsIgnoreCase("Value")) {
									tgt = xp.nextText();
								} else if (xp.getName().equalsIgnoreCase("TTL")) {
									ttl = xp.nextText();
								} else if (xp.getName().equalsIgnoreCase(
										"Userid")) {
									userid = xp.nextText();
								}
							} else if ((eventType == XmlPullParser.END_TAG)
									&& (xp.getName()
											.equalsIgnoreCase("TicketInfo"))) {
								break;
							}
						}
						if ((tgt != null) && (ttl != null) && (userid != null)) {
							return tgt + ":" + ttl + ":" + userid;
						} else {
							return null;
						}
					}
				default:
					break;
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A failure reading the body gives the fixed string "USS-0200". Parse failures inside
	 * parseSTData(Reader) give that method's own fixed string instead.
	 */
	public static String parseSTData(HttpResponse response) {
		String vResult = null;
		try {
			Reader reader = new StringReader(EntityUtils.toString(
					response.getEntity()));
			vResult = parseSTData(reader);
		} catch (Exception e) {
			e.printStackTrace();
			vResult = "USS-0200";
		}
		
		return vResult;
		
	}
	
	/**
	 * Scans every TicketInfo block and builds each value as "Value:TTL". A block named lpsst (any
	 * case) or lpsust (exact case) sets st, and one named lpstgt sets tgt. The result is "st:tgt",
	 * or "value:ttl:null" when no lpstgt block came. The break inside the switch leaves only the
	 * switch, so scanning continues and a later st block overwrites an earlier one.
	 */
	public static String parseSTData(Reader reader) {
		String ename = null;
		String value = null;
		String ttl = null;
		String st = null;
		String tgt = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (xp.getName().equalsIgnoreCase("TicketInfo")) {
						while (true) {
							eventType = xp.next();
							if (eventType == XmlPullParser.START_TAG) {
								if (xp.getName().equalsIgnoreCase("Name")) {
									ename = xp.nextText();
								} else if (xp.getName().equalsIgnoreCase(
										"Value")) {
									value = xp.nextText();
								} else if (xp.getName().equalsIgnoreCase("TTL")) {
									ttl = xp.nextText();
								}
							} else if ((eventType == XmlPullParser.END_TAG)
									&& (xp.getName()
											.equalsIgnoreCase("TicketInfo"))) {
								break;
							}
						}

						// continue skips xp.next(), so the next pass sees the TicketInfo end tag
						// again and moves past it through the default branch.
						if ((ename == null) || (value == null) || (ttl == null))
							continue;

						if (ename.equalsIgnoreCase("lpsst")) {
							st = value + ":" + ttl;
							break;
						} else if(ename.equals("lpsust")){
							st = value + ":" + ttl;
							break;
						} else if(ename.equals("lpstgt")){
							tgt = value + ":" + ttl;
						}
					}
				default:
					break;
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without an lpsst or lpsust block, including after a parse error, the fixed string
		// "USS-0x0200" is returned.
		if (st == null)
			return "USS-0x0200";
		
		return st + ":" + tgt;
	}
	/**
	 * Reads the body and delegates to parseError(Reader). A read failure gives null.
	 */
	public static String parseError(HttpResponse response)
	{
		String vResult = null;
		try{
			Reader reader  = new StringReader(EntityUtils.toString(response.getEntity()));
			vResult = parseError(reader);
		
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return vResult;
	}
	/**
	 * Returns the text of the last Code tag found at any depth. A non-empty url tag appends "#"
	 * and its text, so Code "E1" followed by url "x" gives "E1#x". Any exception discards the
	 * partial result and returns null.
	 */
	public static String parseError(Reader reader)
	{
		String vResult = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {	
					case XmlPullParser.START_TAG:
						if (xp.getName().equalsIgnoreCase("Code")) {
							vResult = xp.nextText();
						}else if (xp.getName().equalsIgnoreCase("url")) {
							String temp = xp.nextText();
							if (temp != null && !"".equalsIgnoreCase(temp)) {
								vResult += "#" + temp;
							}
						}
						
				}
				eventType = xp.next();
				
			}
		} catch (Exception e) {
			vResult  = null;
			e.printStackTrace();
		}

		return vResult;
	}

	/**
	 * Returns the text of the first status tag at any depth, or null if there is none or parsing
	 * fails.
	 */
	public static String parseVerificationData(HttpResponse response) {
		String status = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String typeName = xp.getName();
					if (typeName.equalsIgnoreCase("status")) {
						status = xp.nextText();
						return status;
					}
				default:
					break;
				}
				eventType = xp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Fills the result from the first TicketInfo block and returns it at once. With no such block,
	 * or on error, an unfilled LoginResultInfo comes back, never null.
	 */
	public static LoginResultInfo parseSsoThirdLoginTgtData(HttpResponse response) {
		LoginResultInfo ssoResult = new LoginResultInfo();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String typeName = xp.getName();
					if (typeName.equalsIgnoreCase("TicketInfo")) {
						while (true) {
							eventType = xp.next();
							if (eventType == XmlPullParser.START_TAG) {
								if (xp.getName().equalsIgnoreCase("Value")) {
									ssoResult.setTgtData(xp.nextText());
								} else if (xp.getName().equalsIgnoreCase("TTL")) {
									ssoResult.setTtl(xp.nextText());
								} else if (xp.getName().equalsIgnoreCase(
										"Userid")) {
									ssoResult.setUserId(xp.nextText());
								} else if (xp.getName().equalsIgnoreCase(
										"Username")) {
									ssoResult.setUsername(xp.nextText());
								}
							} else if ((eventType == XmlPullParser.END_TAG)
									&& (xp.getName()
											.equalsIgnoreCase("TicketInfo"))) {
								break;
							}
						}
						return ssoResult;
					}
				default:
					break;
				}
				eventType = xp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ssoResult;
	}

	/**
	 * Collects fault fields from tags at any depth. Code goes to resultData, and Detail and
	 * UserName both go to username, so whichever comes last wins.
	 */
	public static LoginResultInfo parseSsoThirdLoginFault(HttpResponse response) {
		LoginResultInfo ssoResult = new LoginResultInfo();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (xp.getName().equalsIgnoreCase("Code")) {
						ssoResult.setResultData(xp.nextText());
					} else if (xp.getName().equalsIgnoreCase("Detail") || xp.getName().equalsIgnoreCase("UserName")) {
						ssoResult.setUsername(xp.nextText());
					} else if(xp.getName().equalsIgnoreCase("screenName")) {
						ssoResult.setScreenName(xp.nextText());						
					} else if(xp.getName().equalsIgnoreCase("profileUrl")) {
						ssoResult.setProfileUrl(xp.nextText());
					}
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ssoResult;
	}

	/**
	 * Builds "username:password:status:flag" from the last matching tags, with absent parts
	 * written as the text "null". A missing or empty status gives null.
	 */
	public static String parseOneKeyRegisterResult(HttpResponse response) {
		String username = null;
		String password = null;
		String status = null;
		String flag = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String typeName = xp.getName();
					if (typeName.equalsIgnoreCase("username")) {
						username = xp.nextText();
					} else if (typeName.equalsIgnoreCase("password")) {
						password = xp.nextText();
					} else if (typeName.equalsIgnoreCase("status")) {
						status = xp.nextText();
					} else if (typeName.equalsIgnoreCase("flag")) {
						flag = xp.nextText();
					}
				default:
					break;
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ((status == null) || status.equals(""))
			return null;
		else
			return username + ":" + password + ":" + status + ":" + flag;
	}

	/**
	 * Tags k, ttl and body keep their last text, while every from and to tag is added to its list
	 * in document order. The SmsOneKeyInfo is built only after the scan ends, so any exception
	 * returns null rather than a partial object.
	 */
	public static SmsOneKeyInfo parseOneKeyRegisterData(HttpResponse response) {
		SmsOneKeyInfo oneKeyInfo = null;
		String queryMessage = null;
		String invalidTime = null;
		ArrayList<String> numberFromList = new ArrayList<String>();
		ArrayList<String> numberSendList = new ArrayList<String>();
		String sendBody = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String typeName = xp.getName();
					if (typeName.equalsIgnoreCase("k")) {
						queryMessage = xp.nextText();
					} else if (typeName.equalsIgnoreCase("ttl")) {
						invalidTime = xp.nextText();
					} else if (typeName.equalsIgnoreCase("from")) {
						numberFromList.add(xp.nextText());
					} else if (typeName.equalsIgnoreCase("to")) {
						numberSendList.add(xp.nextText());
					} else if (typeName.equalsIgnoreCase("body")) {
						sendBody = xp.nextText();
					}
				default:
					break;
				}
				eventType = xp.next();
			}
			oneKeyInfo = new SmsOneKeyInfo();
			oneKeyInfo.setQueryMessage(queryMessage);
			oneKeyInfo.setInvalidTime(invalidTime);
			oneKeyInfo.setNumberFromList(numberFromList);
			oneKeyInfo.setNumberSendList(numberSendList);
			oneKeyInfo.setSendBody(sendBody);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oneKeyInfo;
	}

	/**
	 * Maps country name to id. An entry is put when a lang tag starts, using the latest id and
	 * country texts seen before it, so each entry needs its id and country ahead of lang. A
	 * repeated country name keeps the last id.
	 */
	public static Map<String, String> parseGetCountryResult(Reader reader) {
		Map<String, String> CountryMap = new HashMap<String, String>();
		String countrycode = null;
		String countryname = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null on non-tag events, but it is only dereferenced in the START_TAG
				// branch.
				String typeName = xp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (typeName.equalsIgnoreCase("id")) {
						countrycode = xp.nextText();
					} else if (typeName.equalsIgnoreCase("country")) {
						countryname = xp.nextText();
					} else if (typeName.equalsIgnoreCase("lang")) {
						CountryMap.put(countryname, countrycode);
					}
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CountryMap;
	}

	/**
	 * Maps pid to pidalias for each onepid element. The pid tag is read from the event right after
	 * the onepid start tag, and pidalias from the event after that. A name that does not match
	 * leaves that value null, and the pair is still put. Any exception ends the scan and returns
	 * the entries collected so far.
	 */
	public static Map<String, String> parseGetPidAliasResult(Reader reader) {
		Map<String, String> pidAliasMap = new HashMap<String, String>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(reader);
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String typeName = xp.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (typeName.equalsIgnoreCase("onepid")) {
						eventType = xp.next();
						typeName = xp.getName();
						String pid = null;
						String pidalias = null;
						if (typeName.equalsIgnoreCase("pid")) {
							pid = xp.nextText();
						}
						eventType = xp.next();
						typeName = xp.getName();
						if (typeName.equalsIgnoreCase("pidalias")) {
							pidalias = xp.nextText();
						}
						pidAliasMap.put(pid, pidalias);
					}
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pidAliasMap;
	}
}
