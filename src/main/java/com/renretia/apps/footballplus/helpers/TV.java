/*
 * Shows a TV channel logo in an ImageView, caching each logo in app-private storage as
 * tv_<id>_.png. A cached file is decoded and set at once on the calling thread. Otherwise a worker
 * thread downloads the image into that file and signals a Handler, which decodes the saved file
 * and sets it. File names whose download raised FileNotFoundException are kept in
 * TvLogosFileNotFound for the life of the process and are not requested again.
 */
package com.renretia.apps.footballplus.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TV
{
    /**
     * Keys are cache file names and values are unused. It is a ConcurrentHashMap because download
     * threads read and write it.
     */
    public static Map<String,String> TvLogosFileNotFound = new ConcurrentHashMap<String, String>();

    /**
     * Never throws: every exception is swallowed, and when no logo can be decoded the ImageView
     * keeps its current image.
     */
    public static void setTvLogo(final Context context, final ImageView imageView, String idTv)
    {
        try
        {
            final String fileName = "tv_"+idTv+"_.png";

            if (Globals.fileExists(context.getApplicationContext(), fileName))
            {
                InputStream input = null;
                try
                {
                    input = context.getApplicationContext().openFileInput(fileName);
                    final Bitmap b = BitmapFactory.decodeStream(input);
                    // decodeStream returns null for data it can't decode, so an unreadable file
                    // leaves the current image in place.
                    if (b != null)
                        imageView.setImageBitmap(b);
                }
                catch (Exception ex) {}
                finally
                {
                    try
                    {
                        if (input != null)
                            input.close();
                    }
                    catch (Exception ex) {}
                }
            }
            else
            {
                // Check with handler, setting TV logo if it exists, and downloading if not:
                final Handler handler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        // Runs on the thread that called setTvLogo after a download finishes, and
                        // reads the logo back from the saved file.
                        InputStream input = null;
                        try
                        {
                            input = context.getApplicationContext().openFileInput(fileName);
                            final Bitmap b = BitmapFactory.decodeStream(input);
                            if (b != null)
                                imageView.setImageBitmap(b);
                        }
                        catch (Exception e) {}
                        finally
                        {
                            try
                            {
                                if (input != null)
                                    input.close();
                            }
                            catch (Exception e) {}
                        }
                    }
                };

                final String idTvFinal = idTv;

                Thread thread = new Thread()
                {
                    public void run()
                    {
                        InputStream input = null;
                        FileOutputStream output = null;
                        try
                        {
                            if (TvLogosFileNotFound == null)
                                TvLogosFileNotFound = new ConcurrentHashMap<String, String>();
                            // A logo already marked missing is not fetched again, and the handler
                            // is not signalled, so the view keeps its image.
                            if (TvLogosFileNotFound.containsKey(fileName))
                                return;

                            URL url = new URL(Globals.getServerUrl("http://logos.example/Images/TVNew/tv_logo_"+idTvFinal+".png"));

                            URLConnection conn = url.openConnection();
                            // Only the connect step has a limit; no read timeout is set.
                            conn.setConnectTimeout(5000); // 5 sec timeout
                            input = conn.getInputStream();

                            output = context.getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                            // Copies in 1 KB chunks until read returns -1 at end of stream.
                            byte data[] = new byte[1024];
                            int count;
                            while ((count = input.read(data)) != -1)
                                output.write(data, 0, count);

                            // Set logo:
                            handler.sendEmptyMessage(0);
                        }
                        catch (FileNotFoundException f)
                        {
                            // URLConnection for HTTP throws FileNotFoundException on a 404
                            // response, so this file name is marked missing.
                            TvLogosFileNotFound.put(fileName, "");
                        }
                        catch (Exception e)
                        {
                            // A download cut short leaves no partial file, so the next call
                            // downloads the logo again.
                            if (output != null)
                                context.getApplicationContext().deleteFile(fileName);
                        }
                        finally
                        {
                            try
                            {
                                if (output != null)
                                    output.close();
                                if (input != null)
                                    input.close();
                            }
                            catch (Exception ex) {}
                        }
                    }
                };
                thread.start();
            }
        }
        catch (Exception ex) {}
    }
}
