package com.velvera.videoapp.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility class to perform various stream related operations.
 */
public class StreamingUtil {

    final static private int BUFFER_SIZE = 4096;

    /**
     * Reads the content of an {@link InputStream} and places it in a byte array.
     * @param inputStream The {@link InputStream} to read from.
     * @return The byte array.
     * @throws IOException If reading from the stream fails.
     */
    public static byte[] streamToBytes(InputStream inputStream) throws IOException{
        // A null stream gives an empty array. The stream is read to its end but not closed, so the
        // caller still owns it.
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();

        if (inputStream != null) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead = -1;

            while ((bytesRead = inputStream.read(buffer)) != -1)
                oStream.write(buffer, 0, bytesRead);
        }

        return oStream.toByteArray();
    }

    public static String getStringFromInputStream(InputStream inputStream) {

        if (inputStream == null) {
            return "";
        }

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            // For a ByteArrayInputStream, reset() rewinds to its mark, the start unless mark() was
            // called, so an already-read stream is read again. Other streams continue from their
            // current position.
            if (inputStream instanceof ByteArrayInputStream) {
                inputStream.reset();
            }

            // Decodes with the platform default charset. Lines are joined without separators, so
            // "a\nb" becomes "ab".
            br = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            // Returns whatever was read before the failure.
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    // Closing the reader also closes the stream that was passed in.
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }
}
