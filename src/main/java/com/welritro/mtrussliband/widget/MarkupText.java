/*
 * Parses a marker string into a title and a body; for example, "[t]Hi[t]A[c]B" gives the title
 * "Hi" and the body "A:B".
 */
package com.welritro.mtrussliband.widget;

import com.welritro.mtrussliband.core.MTrussSDK;

public class MarkupText {

	public String title = "";
	public String body = "";

	public MarkupText(String value) {

		try {

			value = value.trim();

			// [n] newline, [c] colon, [s] slash; an optional title is wrapped in [t]...[t]
			String val = value.replace("[n]", "\n").replace("[c]", ":")
					.replace("[s]", "/")
					.replaceAll("GLOMTNAME", MTrussSDK.GLO_APP_NAME);
			
			if(val.length() == 0){
				return;
			}

			body = val;

			// Without a closing [t], indexOf gives -1 and substring throws. The catch then leaves
			// body as the whole decoded text and title empty, and the app-name default is skipped.
			if (val.startsWith("[t]")) {
				val = val.substring(3);
				title = val.substring(0, val.indexOf("[t]"));
				body = val.substring(val.indexOf("[t]") + 3);
			}

			if (title.length() == 0)
				title = MTrussSDK.GLO_APP_NAME;

		} catch (Exception e) {

		}

	}

}
