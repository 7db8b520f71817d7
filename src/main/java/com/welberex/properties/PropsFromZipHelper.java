/*
 * Reads a properties entry from inside a zip archive, such as an APK. The same entry is parsed
 * twice, once as XML and once as plain key=value text. Whichever parse yields entries is returned,
 * with XML preferred. Every failure is logged and ends in an empty Properties object, so callers
 * never get null or an exception.
 */
package com.welberex.properties;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class PropsFromZipHelper {
    private static final String TAG = PropsFromZipHelper.class.getName();

    public static Properties loadPropertiesFromZip(String zipFilePath, String propertiesFilePath) {
        // Result that stays empty unless one of the two parses succeeds.
        Properties p = new Properties();
        Properties normalProperties = new Properties();
        Properties xmlProperties = new Properties();
        try {
            ZipFile zipFile = new ZipFile(new File(zipFilePath));
            try {
                ZipEntry zipEntryWithProperties = zipFile.getEntry(propertiesFilePath);
                if (zipEntryWithProperties != null) {
                    try {
                        InputStream inptutStream = zipFile.getInputStream(zipEntryWithProperties);
                        // An entry that is not XML throws here and leaves xmlProperties empty, so
                        // the plain-text pass below decides the result.
                        xmlProperties.loadFromXML(inptutStream);
                        inptutStream.close();
                    } catch (InvalidPropertiesFormatException e) {
                        // Do nothing
                    } catch (IOException e) {
                        // Do nothing
                    }

                    try {
                        // A fresh stream is opened because the XML pass has already consumed the
                        // first one.
                        InputStream inptutStream = zipFile.getInputStream(zipEntryWithProperties);
                        normalProperties.load(inptutStream);
                        inptutStream.close();
                    } catch (IOException e) {
                        // Do nothing
                    }

                    // A plain file such as "PID=7" gives an empty XML set and one plain entry, so
                    // normalProperties is returned; when both sets are empty the entry is treated
                    // as invalid.
                    if (xmlProperties.isEmpty() && normalProperties.isEmpty()) {
                        throw new InvalidPropertiesFormatException("Invalid properties format or empty");
                    } else {
                        p = xmlProperties.isEmpty() ? normalProperties : xmlProperties;
                    }
                } else {
                    // A missing entry is routed to the not-found log, and p stays empty.
                    throw new FileNotFoundException();
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "Failed to load properties from file : Params file not found");
            } catch (InvalidPropertiesFormatException e) {
                Log.w(TAG, "Failed to load properties from file : Invalid properties format or empty");
            }
            zipFile.close();
        } catch (ZipException e) {
            Log.w(TAG, "Failed access zipFile : ZipException occured");
            e.printStackTrace();
        } catch (IOException e) {
            Log.w(TAG, "Failed access zipFile : IOException occured");
            e.printStackTrace();
        }
        // An empty set here means the archive or the entry could not be read, or held no entries.
        return p;
    }
}
