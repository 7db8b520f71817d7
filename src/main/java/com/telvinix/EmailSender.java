/*
 * Opens a chooser for apps that handle mailto links, with the subject and body URI-encoded so
 * spaces, ampersands and other reserved characters survive the query string.
 */
package com.telvinix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailSender {
	public static void sendEmail(Context context, String subject, String body) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		String uriText = "mailto:?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
		Uri uri = Uri.parse(uriText);
		emailIntent.setData(uri);
		context.startActivity(Intent.createChooser(emailIntent, "Sending email..."));
	}
}
