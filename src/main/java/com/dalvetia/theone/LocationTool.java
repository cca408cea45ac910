/*
 * createQuery reads the whole asset once into prefixes. getLocation then tries the number's
 * prefixes from longest to shortest. If the asset cannot be read, the map stays empty and every
 * lookup returns "".
 */
package com.dalvetia.theone;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Tells where a phone number belongs: a landline's city from its area code, a mobile's carrier
 * from its first three digits. The data is the "location" asset, lines of "prefix name".
 */
class LocationTool {
	HashMap<String, String> prefixes = new HashMap<String, String>();

	static LocationTool createQuery(Context context) {
		LocationTool tool = new LocationTool();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("location"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Lines that do not split into exactly two fields on single spaces are skipped. A
				// later line with the same prefix replaces the earlier one.
				String[] pair = line.split(" ");
				if (pair.length == 2)
					tool.prefixes.put(pair[0], pair[1]);
			}
			br.close();
		} catch (IOException e) {
		}
		return tool;
	}

	/**
	 * The area of a landline when showArea, the carrier of a mobile when showCarrier, found by the
	 * longest known prefix; "" when nothing is known. Spaces, dashes and a leading +86 are
	 * ignored.
	 */
	String getLocation(String number, boolean showArea, boolean showCarrier) {
		String n = number.replace(" ", "").replace("-", "");
		if (n.startsWith("+86"))
			n = n.substring(3);
		// For example, "+86 010-1234" becomes "0101234". It is tried as "0101234", then "010123",
		// and so on until "010" matches. An empty number skips the loop and returns "".
		for (int len = n.length(); len > 0; len--) {
			String name = prefixes.get(n.substring(0, len));
			if (name != null) {
				// Area codes start with 0, mobile prefixes with 1.
				boolean isArea = n.startsWith("0");
				// A match whose kind is switched off returns "" at once, without trying shorter
				// prefixes.
				return (isArea ? showArea : showCarrier) ? name : "";
			}
		}
		return "";
	}
}
