package com.telvinix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailSender {
	public static void sendEmail(Context context, String subject, String body) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		// Only spaces are escaped, so a subject or body containing '&', '?' or '#' changes how the
		// URI parses.
		String uriText = "mailto:?subject=" + subject + "&body=" + body;
		uriText = uriText.replace(" ", "%20");
		Uri uri = Uri.parse(uriText);
		emailIntent.setData(uri);
		context.startActivity(Intent.createChooser(emailIntent, "Sending email..."));
	}
}
