/*
 * Downloads a URL with a blocking HTTP GET and streams the response body into "aaaa.pdf" at the
 * root of external storage. The caller gets no result; errors are printed and swallowed. Because
 * it does network I/O directly, it has to be called off the main thread.
 */
package com.org.ep.serviceplusapp.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadFile {
    public static void downloadFile(String url){
        try {
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.connect();
           // Opening with FileOutputStream replaces any existing file of that name.
           FileOutputStream f = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "aaaa.pdf"));
            InputStream in;
            in = c.getInputStream();

            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks and stops when read returns -1 at end of stream.
            while ( (len = in.read(buffer)) > 0 ) {
                f.write(buffer,0, len);
            }
            f.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
