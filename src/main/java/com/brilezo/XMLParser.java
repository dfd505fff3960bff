/*
 * Reads XML with pull parsers from two kinds of source: the URL given to the constructor, and raw
 * resources of the app found by name or id. getList and getListForWebView both walk a
 * dict/key/string layout from that URL. The first returns each dict as a key-to-string map, and
 * the second renders dicts as an HTML fragment. The static methods read raw resources: station
 * records filtered by the app's "station" string, a name-to-image map from "settings", and a
 * localization resource whose entries are kept only for names already in a given image map. Each
 * method holds its parsing state in local variables that start, text and end events update in
 * turn.
 */
package com.brilezo;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {

	/**
	 * Stays null when the constructor's string is malformed; both instance methods then get a
	 * NullPointerException from openStream, catch it, and return null.
	 */
	private URL url;

	public XMLParser (String xml_url)
	{
		try {
			url = new URL(xml_url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one map per dict element, built from its key/string pairs, or null on any I/O error,
	 * parse error or NullPointerException.
	 */
	public ArrayList<HashMap<String, String>> getList ()
	{
		XmlPullParser xml;
		ArrayList<HashMap<String, String>> list;

		try (InputStream istr = url.openStream())
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			xml = factory.newPullParser();
			xml.setInput(istr, null);
			list = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> dict = null;
			String tag_key = null;
			String tag_string = null;

			// Holds the names of open elements so that text is added only to the innermost key or
			// string; every end tag pops one entry.
			Stack<String> xml_stack = new Stack<String>();
			int eventType = xml.next();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					xml_stack.push(xml.getName());
					if (xml.getName().equals("dict"))
						dict = new HashMap<String, String>();
					else if (xml.getName().equals("key"))
						tag_key = "";
					else if (xml.getName().equals("string"))
						tag_string = "";
					break;
				case XmlPullParser.END_TAG:
					if (xml.getName().equals("dict"))
					{
						if (dict != null)
						{
							list.add(dict);
							dict = null;
						}
					}
					else if (xml.getName().equals("key"))
						;
					else if (xml.getName().equals("string"))
					{
						// A closing string pairs with the latest key, e.g. key "Title" then string
						// "Home" stores Title→Home. A string outside any dict is dropped, and both
						// values are reset so the next pair starts empty.
						if (dict != null) dict.put(tag_key, tag_string);
						tag_key = null;
						tag_string = null;
					}
					xml_stack.pop();
					break;
				case XmlPullParser.TEXT:
					// Text with no open element, such as whitespace around the root, is skipped.
					if (xml_stack.isEmpty() == false)
					{
						if (xml_stack.peek().equals("key"))
							tag_key += xml.getText();
						else if (xml_stack.peek().equals("string"))
							tag_string += xml.getText();
					}
					break;
				}
				eventType = xml.next();
			}		
		}
		catch (MalformedURLException e) {
			return null;
		}
		catch (IOException e) {
			return null;
		}
		catch (XmlPullParserException e) {
			return null;
		}
		catch (NullPointerException e) {
			return null;
		}
		return list;
	}

	/**
	 * Builds HTML from dicts whose "Type" string picks the output and whose "Data" string gives
	 * the content. Returns null on any failure, and the partly built buffer is then dropped.
	 */
	public String getListForWebView()
	{
		String xml_content = null;
		try (InputStream istr = url.openStream())
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xml = factory.newPullParser();
			xml.setInput(istr, null);
			StringBuffer contentBuffer = new StringBuffer();

			String content = null;
			String elementType = null;
			String key = null;
			String text = null;
			boolean isString = false;

			int eventType = xml.next();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					// markup nested inside a Text string is kept as literal HTML
					if (isString && text != null && elementType != null && elementType.equals("Text"))
						text = text + "<" + xml.getName() + ">";
					// The nested-markup check above runs before isString is set, so the opening
					// string tag itself is never copied. Markup inside Data is kept only if Type
					// came earlier in the same dict, because elementType is read while Data is
					// being collected.
					if (xml.getName().equals("dict"))
					{
						elementType = "";
						content = "";
					}
					else if (xml.getName().equals("key"))
					{
						key = "";
						text = "";
					}
					else if (xml.getName().equals("string"))
					{
						text = "";
						isString = true;
					}
					break;
				case XmlPullParser.END_TAG:
					if (isString && text != null && elementType != null && elementType.equals("Text"))
						text = text + "</" + xml.getName() + ">";
					if (xml.getName().equals("dict"))
					{
						// A dict with no Type leaves elementType as "", and any Type other than
						// Text, Image or Break, so such dicts add nothing.
						if (elementType.equals("Text"))
						{
							contentBuffer.append("<p>");
							contentBuffer.append(content);
							contentBuffer.append("</p>");
						}
						else if (elementType.equals("Image"))
						{
							// Image data goes inside a single-quoted attribute, so it is
							// HTML-encoded; Text content is appended as is.
							contentBuffer.append("<img src='");
							contentBuffer.append(content != null ? TextUtils.htmlEncode(content) : content);
							contentBuffer.append("' />");
						}
						else if (elementType.equals("Break"))
							contentBuffer.append("<hr/>");
						
						elementType = null;
						content = null;
					}
					else if (xml.getName().equals("key"))
					{
						// The key's text becomes the current key. text is set back to null so that
						// whitespace between elements is not collected, since text events only
						// append while text is non-null.
						key = text;
						text = null;
					}
					else if (xml.getName().equals("string"))
					{
						// A string with no key before it makes key null here. The resulting
						// NullPointerException is caught and makes the whole method return null.
						if (key.equals("Type")) elementType = text;
						else if (key.equals("Data")) content = text;
						key = null;
						text = null;
						isString = false;
					}
					break;
				case XmlPullParser.TEXT:
					if (text != null) text = text + xml.getText();
					break;
				}
				eventType = xml.next();
			}
			xml_content = contentBuffer.toString();
		}
		catch (MalformedURLException e) {
		}
		catch (IOException e) {
		}
		catch (XmlPullParserException e) {
		}
		catch (NullPointerException e) {
		}
		return xml_content;
	}
	
	/**
	 * Reads the "data" raw resource and keeps only station elements whose stationname equals the
	 * app's "station" string. Each kept map holds child text as strings, and fuels, leisure,
	 * payment and services as String arrays.
	 */
	public static ArrayList<HashMap<String, Object>> parseData (Context ctx)
	{
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		TypedValue brandName = new TypedValue();
		ctx.getResources().getValue(ctx.getPackageName() + ":string/station", brandName, false);

		int data_id = ctx.getResources().getIdentifier("data", "raw", ctx.getPackageName());
		try (InputStream istr = ctx.getResources().openRawResource(data_id))
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xml = factory.newPullParser();
			xml.setInput(istr, null);

			HashMap<String, Object> station = null;
			String tagName = null;
			String tagValue = null;
			ArrayList<String> gas = null;
			ArrayList<String> services = null;
			ArrayList<String> leisure = null;
			ArrayList<String> payment = null;
			boolean foundStation = false;

			int eventType = xml.next();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					// tagValue is reset on every start tag, and text events replace it rather than
					// append. An end tag therefore sees only the last text chunk since the most
					// recent start tag.
					tagName = xml.getName();
					tagValue = "";
					if (tagName.equals("station"))
						station = new HashMap<String, Object>();
					if (tagName.equals("fuels"))
						gas = new ArrayList<String>();
					if (tagName.equals("leisure"))
						leisure = new ArrayList<String>();
					if (tagName.equals("payment"))
						payment = new ArrayList<String>();
					if (tagName.equals("services"))
						services = new ArrayList<String>();
					break;
				case XmlPullParser.TEXT:
					tagValue = xml.getText();
					break;
				case XmlPullParser.END_TAG:
					tagName = xml.getName();
					if (tagName.equals("string"))
					{
						// A string goes into the first list that is open, checked in this order.
						// Each list is nulled when its own element closes, so only one is open at
						// a time unless they nest.
						if (gas != null) gas.add(tagValue);
						else if (leisure != null) leisure.add(tagValue);
						else if (payment != null) payment.add(tagValue);
						else if (services != null) services.add(tagValue);
					}
					else if (tagName.equals("fuels"))
					{
						String[] tmp = new String[gas.size()];
						tmp = gas.toArray(tmp);
						gas = null;
						station.put(tagName, tmp);
					}
					else if (tagName.equals("leisure"))
					{
						String[] tmp = new String[leisure.size()];
						tmp = leisure.toArray(tmp);
						leisure = null;
						station.put(tagName, tmp);
					}
					else if (tagName.equals("payment"))
					{
						String[] tmp = new String[payment.size()];
						tmp = payment.toArray(tmp);
						payment = null;
						station.put(tagName, tmp);
					}
					else if (tagName.equals("services"))
					{
						String[] tmp = new String[services.size()];
						tmp = services.toArray(tmp);
						services = null;
						station.put(tagName, tmp);
					}
					else if (station != null)
					{
						// Every other end tag inside a station, including the station tag itself,
						// stores its last text under the tag name.
						station.put(tagName, tagValue);
						if (tagName.equals("stationname") && tagValue.equals(brandName.string.toString())) foundStation = true;
					}
					// For example, with the "station" string set to "North", a station whose
					// stationname is "North" is added and one named "South" is not. A station that
					// is not added stays in station until the next station start replaces it.
					if (tagName.equals("station") && foundStation)
					{
						list.add(station);
						station = null;
						foundStation = false;
					}
					break;
				}
				eventType = xml.next();
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// Errors are only printed, so the caller gets whatever stations were added before the
		// failure.
		return list;
	}
	
	/**
	 * Reads the "settings" raw resource and maps each name's text to the text of the image that
	 * follows it. For example, name "logo" followed by image "a.png" gives logo→a.png. A later
	 * image with the same name replaces the earlier value.
	 */
	public static HashMap<String, String> getImages(Context ctx)
	{
		HashMap<String, String> images = new HashMap<String, String>();
		int settings_id = ctx.getResources().getIdentifier("settings", "raw", ctx.getPackageName());
		try (InputStream istr = ctx.getResources().openRawResource(settings_id))
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xml = factory.newPullParser();
			xml.setInput(istr, null);

			String tagValue = null;
			String imageName = null;

			int eventType = xml.next();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					tagValue = "";
					if (xml.getName().equals("name")) imageName = "";
					break;
				case XmlPullParser.TEXT:
					// Appends text, and the reset at each start tag keeps it limited to the
					// element most recently opened.
					tagValue += xml.getText();
					break;
				case XmlPullParser.END_TAG:
					if (xml.getName().equals("name")) imageName = tagValue;
					else if (xml.getName().equals("image")) images.put(imageName, tagValue);
					break;
				}
				eventType = xml.next();
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return images;
	}

	/**
	 * Uses the same reading scheme with key and value elements from a caller-given resource id.
	 * Only entries whose key is also a key in images are returned. The values come from the
	 * localization resource, not from images.
	 */
	public static HashMap<String, String> getLocalizedImages(Context ctx, int localizationID, HashMap<String, String> images)
	{
		HashMap<String, String> locImages = new HashMap<String, String>();
		try (InputStream istr = ctx.getResources().openRawResource(localizationID))
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xml = factory.newPullParser();
			xml.setInput(istr, null);

			String tagValue = null;
			String imageName = null;

			int eventType = xml.next();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					tagValue = "";
					if (xml.getName().equals("key")) imageName = "";
					break;
				case XmlPullParser.TEXT:
					tagValue += xml.getText();
					break;
				case XmlPullParser.END_TAG:
					if (xml.getName().equals("key")) imageName = tagValue;
					else if (xml.getName().equals("value")) locImages.put(imageName, tagValue);
					break;
				}
				eventType = xml.next();
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so any entries read before the failure are still filtered
		// and returned.
		HashMap<String, String> localizedImages = new HashMap<String, String>();
		String[] locKeys = new String[locImages.size()];
		locImages.keySet().toArray(locKeys);
		String[] imgKeys = new String[images.size()];
		images.keySet().toArray(imgKeys);
		// Compares every pair of keys, which amounts to intersecting the two key sets. For
		// example, images {logo, banner} and localized {logo→x, other→y} give {logo→x}.
		for (int i = 0; i < imgKeys.length; i++)
			for (int j = 0; j < locKeys.length; j++)
				if (imgKeys[i].equals(locKeys[j])) localizedImages.put(locKeys[j], locImages.get(locKeys[j]));
		return localizedImages;
	}
}
