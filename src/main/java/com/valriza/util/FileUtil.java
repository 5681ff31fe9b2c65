/*
 * Keeps one storage directory per instance, under the first SD card path's
 * Android/data/com.valriza folder or, failing that, the app's internal files directory, and
 * creates, reads, writes and deletes files inside it. The constructor picks and creates that
 * directory once. getFile, writeData, readData and deleteFile then lock on it so their work
 * doesn't interleave. Static helpers choose external or internal cache and files directories, and
 * the internal fallback gets chmod 705 through a shell thread that is polled for about a second.
 */
package com.valriza.util;

import android.content.Context;

import com.valriza.LogTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil
{

    private File sdcardPath;

    public FileUtil(Context context, String relativePath)
    {
        try
        {
            // Only the first reported card path is used; any exception while building the path
            // drops to the internal-storage fallback below.
            String cardPath = SDUtil.getSDCardPath(context).get(0);
            File file = new File(cardPath, "Android/data/com.valriza/");
            sdcardPath = new File(file, relativePath);
            // An existing folder is reused as is; only a missing folder that mkdirs cannot create
            // switches to internal storage.
            if(sdcardPath != null && !sdcardPath.exists() && !sdcardPath.mkdirs())
                sdcardPath = getInternalStorageDirectory(context);
        }
        catch(Exception exception)
        {
            sdcardPath = getInternalStorageDirectory(context);
        }
        // Either branch can end with a null or missing directory, and construction then fails
        // instead of yielding an unusable instance.
        if(sdcardPath != null && sdcardPath.exists())
        {
            return;
        } else
        {
            throw new RuntimeException(sdcardPath + " mkdirs error");
        }
    }

    /**
     * A null context gives null; otherwise external storage wins only when it is both available
     * and writable.
     */
    public static File getCacheDir(Context context)
    {
        if(context == null)
            return null;
        if(ExternalStorage.isAvailable() && ExternalStorage.isWritable())
            return context.getExternalCacheDir();
        else
            return context.getCacheDir();
    }

    public static File getFileDir(Context context)
    {
        if(context == null)
            return null;
        if(ExternalStorage.isAvailable() && ExternalStorage.isWritable())
            return context.getExternalFilesDir(null);
        else
            return context.getFilesDir();
    }

    /**
     * The chmod result is ignored, so the directory is returned even if that command fails or
     * times out.
     */
    public static File getInternalStorageDirectory(Context context)
    {
        File file = context.getFilesDir();
        if(file == null)
            return null;
        String path = file.getAbsolutePath();
        if(!file.exists())
            file.mkdirs();
        runShellScriptForWait("chmod 705 " + path);
        return file;
    }

    // Waits up to about one second for the command, then interrupts it
    private static boolean runShellScriptForWait(String command)
        throws SecurityException
    {
        ShellThread shellThread = new ShellThread(command);
        // As a daemon, a hung command can't keep the process alive.
        shellThread.setDaemon(true);
        shellThread.start();
        int i;
        // 20 rounds of 50 ms gives the roughly one-second limit; an interrupted sleep is swallowed
        // and polling goes on.
        for(i = 0; !shellThread.isReturn() && i < 20; i++)
            try
            {
                Thread.sleep(50L);
            }
            catch(InterruptedException e) { }

        if(i >= 20)
            shellThread.interrupt();
        // A command still running here reports false, since isSuccess starts false and is set only
        // after waitFor returns.
        return shellThread.isSuccess();
    }

    public File getFile(String fileName)
    {
        return getFile(fileName, false);
    }

    /**
     * A null name or a storage path that is not a directory gives null. A failed creation is only
     * logged, so the File is still returned.
     */
    public File getFile(String fileName, boolean create)
    {
        File file;
        synchronized(sdcardPath)
        {
            if(fileName == null)
                return null;
            if(sdcardPath == null)
            {
                LogTag.warn(sdcardPath + " is null");
                file = null;
            } else
            if(sdcardPath.isDirectory())
            {
                file = new File(sdcardPath, fileName);
                if(create)
                    createFile(file);
            } else
            {
                file = null;
            }
        }
        return file;
    }

    private void createFile(File file)
    {
        if(file == null)
            return;
        try
        {
            if(!file.exists() && !file.createNewFile())
                LogTag.warn("Create New File " + file + " failed");
        }
        catch(IOException e)
        {
            LogTag.error("create file error", e);
        }
    }

    public synchronized File getFilePath()
    {
        return sdcardPath;
    }

    /**
     * Children are removed before their directory because File.delete cannot remove a non-empty
     * directory; the recursive calls re-enter the same lock, which Java monitors allow.
     */
    public void deleteFile(File file)
    {
        synchronized(sdcardPath)
        {
            if(file != null && file.exists())
            {
                if(file.isFile())
                {
                    if(!file.delete())
                        LogTag.warn("Delete File " + file + " failed");
                } else
                if(file.isDirectory())
                {
                    File files[] = file.listFiles();
                    if(files != null)
                        for(int i = 0; i < files.length; i++)
                            deleteFile(files[i]);

                    file.delete();
                }
            }
        }
    }

    public void deleteCache(String key)
    {
        if(key == null)
            return;
        File file = null;
        // Entries are named by the key's decimal hashCode, so key "a" maps to a file named 97, and
        // keys with equal hashes share one file.
        String cacheName = String.valueOf(key.hashCode());
        if(sdcardPath.isDirectory())
        {
            file = new File(sdcardPath, cacheName);
            LogTag.debug("f=" + file);
            if(file != null && file.exists())
                file.delete();
        }
    }

    /**
     * Removes only direct entries; a non-empty subdirectory stays because File.delete refuses it.
     */
    public void clearCache()
    {
        File files[] = sdcardPath.listFiles();
        if(files == null)
            return;
        for(File file : files)
        {
            if(file != null)
                file.delete();
        }

    }

    /**
     * With append false, earlier contents are replaced; errors never reach the caller.
     */
    public void writeData(String data, String filename, boolean append)
    {
        synchronized(sdcardPath)
        {
            try
            {
                // append selects append mode, and the file is created first. A null file fails
                // the constructor and is logged like any other error.
                FileWriter writer = new FileWriter(getFile(filename, true), append);
                writer.write(data);
                writer.flush();
                writer.close();
            }
            catch(Exception e)
            {
                LogTag.error("write data error: ", e);
            }
        }
    }

    /**
     * Reads into a buffer sized by available() and decodes it with the platform default charset;
     * any failure, including a null file, is logged and gives null.
     */
    public String readData(File file)
    {
        String data;
        synchronized(sdcardPath)
        {
            try
            {
                FileInputStream inputStream = new FileInputStream(file);
                byte buffer[] = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                data = new String(buffer);
            }
            catch(Exception e)
            {
                LogTag.error("read data error: ", e);
                return null;
            }
        }
        return data;
    }

    /**
     * Runs one shell command on its own thread and exposes two flags that runShellScriptForWait
     * polls from the caller.
     */
    private static class ShellThread extends Thread
    {

        private String cmd;
        private boolean isReturn;
        private boolean isSuccess;

        public boolean isReturn()
        {
            return isReturn;
        }

        public boolean isSuccess()
        {
            return isSuccess;
        }

        public ShellThread(String command)
        {
            cmd = command;
        }

        @Override
        public void run()
        {
            try
            {
                Runtime runtime = Runtime.getRuntime();
                try
                {
                    // Only exit status 0 counts as success; an IOException from exec leaves the
                    // flag false.
                    isSuccess = runtime.exec(cmd).waitFor() == 0;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            catch(InterruptedException e) { }
            // Set after an exec failure or an interruption too, so the poller stops waiting as
            // soon as run ends.
            isReturn = true;
        }
    }
}
