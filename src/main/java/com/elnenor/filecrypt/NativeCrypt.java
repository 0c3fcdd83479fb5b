/*
 * Loads the native library "sf" when the class is initialized and exposes its functions as static
 * methods. Java helpers open a raw resource, a file or an asset and pass the stream to the native
 * df or df0. Every method is static synchronized, so all calls, native ones included, run one at a
 * time under the class lock. The helpers catch every Throwable, log it, close the streams they
 * opened and report failure as null or false.
 */
package com.elnenor.filecrypt;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.RawRes;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeCrypt
{
    static
    {
        // Runs once, on first use of the class. If the library cannot be found, loadLibrary throws
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("sf");
    }

    /**
     * Has no body; calling it only forces the static block to load the library early.
     */
    public static void Init()
    {
    }

    public static synchronized native String b(Context context);

    public static synchronized native boolean c(Context context);

    public static synchronized native byte[] df(InputStream is);

    public static synchronized native boolean df0(InputStream is, OutputStream os);

    public static synchronized native int g1();

    public static synchronized native long g2();

    public static synchronized native boolean g3();

    public static synchronized native void i(Context context);

    public static synchronized native void s1(int value);

    public static synchronized native void s2(long value);

    public static synchronized native void s3(boolean value);

    /**
     * Returns null if the resource id is unknown or df throws, and otherwise whatever df returns.
     * The stream is closed here, so df must finish reading before it returns.
     */
    public static synchronized byte[] df2(Context context, @RawRes int res)
    {
        byte[] data = null;
        InputStream is = null;
        try
        {
            is = context.getResources().openRawResource(res);
            data = NativeCrypt.df(is);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }

        }

        return data;
    }

    /**
     * Works like df2 but reads from a file path; a missing file gives null.
     */
    public static synchronized byte[] df3(String path)
    {
        byte[] data = null;
        InputStream is = null;
        try
        {
            is = new FileInputStream(path);
            data = NativeCrypt.df(is);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }

        }

        return data;
    }

    /**
     * The source is opened before the destination, so a missing source fails before destPath is
     * created. An existing destination is truncated when its FileOutputStream opens.
     */
    public static synchronized boolean df5(String srcPath, String destPath)
    {
        boolean flag = false;
        InputStream is = null;
        OutputStream os = null;

        try
        {
            is = new FileInputStream(srcPath);
            os = new FileOutputStream(destPath);
            // Returns false when opening either stream or calling df0 throws. Each stream is
            // closed in its own try, so a failing close does not skip the other.
            flag = NativeCrypt.df0(is, os);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }

            if(os != null)
            {
                try
                {
                    os.close();
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }

        }

        return flag;
    }

    public static synchronized boolean df6(Context context, String srcPath, String destPath)
    {
        // Null or empty paths return false without opening anything.
        if(!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(destPath))
        {
            boolean flag = false;
            InputStream is = null;
            OutputStream os = null;

            try
            {
                if(srcPath.startsWith("file:///android_asset/") && context != null)
                {
                    String assetPath = srcPath.replace("file:///android_asset/", "");
                    is = context.getAssets().open(assetPath);
                }
                else
                {
                    is = new FileInputStream(srcPath);
                }

                os = new FileOutputStream(destPath);
                flag = NativeCrypt.df0(is, os);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch(Throwable e)
                    {
                        e.printStackTrace();
                    }
                }

                if(os != null)
                {
                    try
                    {
                        os.close();
                    }
                    catch(Throwable e)
                    {
                        e.printStackTrace();
                    }
                }

            }

            return flag;
        }
        else
        {
            return false;
        }
    }
}
