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

    public FileUtil(Context context, String str)
    {
        try
        {
            // Any failure here, including an empty card list or a failed mkdirs, falls back to the
            // app's internal files directory.
            String cardPath = (String)SDUtil.getSDCardPath(context).get(0);
            File file = new File(cardPath, "Android/data/com.valriza/");
            sdcardPath = new File(file, str);
            if(sdcardPath != null && !sdcardPath.exists() && !sdcardPath.mkdirs())
                sdcardPath = getInternalStorageDirectory(context);
        }
        catch(Exception exception)
        {
            sdcardPath = getInternalStorageDirectory(context);
        }
        // The constructor only completes with an existing directory; otherwise it throws, and a
        // null fallback gives the message "null mkdirs error".
        if(sdcardPath != null && sdcardPath.exists())
        {
            return;
        } else
        {
            throw new RuntimeException((new StringBuilder()).append(sdcardPath).append(" mkdirs error").toString());
        }
    }

    public static File getCacheDir(Context context)
    {
        if(context == null)
            return null;
        // External storage is used only when it is both mounted and writable; otherwise the
        // app-private directory is returned.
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

    public static File getInternalStorageDirectory(Context context)
    {
        File file = context.getFilesDir();
        if(file == null)
            return null;
        String s = file.getAbsolutePath();
        if(!file.exists())
            file.mkdirs();
        // Mode 705 gives the owner full access, gives others read and execute, and gives the group
        // nothing; the command's result is ignored.
        runShellScriptForWait((new StringBuilder("chmod 705 ")).append(s).toString());
        return file;
    }

    // Waits up to about one second for the command, then interrupts it
    private static boolean runShellScriptForWait(String s)
        throws SecurityException
    {
        ShellThread shellthread = new ShellThread(s);
        // As a daemon, a hung shell command cannot keep the process alive.
        shellthread.setDaemon(true);
        shellthread.start();
        int i;
        // This polls 20 times at 50 ms each; an interrupted sleep is swallowed and still counts as
        // a poll.
        for(i = 0; !shellthread.isReturn() && i < 20; i++)
            try
            {
                Thread.sleep(50L);
            }
            catch(InterruptedException interruptedexception) { }

        // Interrupting makes waitFor throw InterruptedException in the thread, which still ends
        // with isReturn set.
        if(i >= 20)
            shellthread.interrupt();
        return shellthread.isSuccess();
    }

    public File getFile(String s)
    {
        return getFile(s, false);
    }

    public File getFile(String s, boolean flag)
    {
        File file;
        synchronized(sdcardPath)
        {
            if(s == null)
                return null;
            if(sdcardPath == null)
            {
                LogTag.warn((new StringBuilder()).append(sdcardPath).append(" is null").toString());
                file = null;
            } else
            if(sdcardPath.isDirectory())
            {
                file = new File(sdcardPath, s);
                // Creation failures are only logged, so the File is still returned.
                if(flag)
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
                LogTag.warn((new StringBuilder("Create New File ")).append(file).append(" failed").toString());
        }
        catch(IOException ioexception)
        {
            LogTag.error("create file error", ioexception, new Object[0]);
        }
    }

    public synchronized File getFilePath()
    {
        return sdcardPath;
    }

    public void deleteFile(File file)
    {
        synchronized(sdcardPath)
        {
            if(file != null && file.exists())
            {
                if(file.isFile())
                {
                    if(!file.delete())
                        LogTag.warn((new StringBuilder("Delete File ")).append(file).append(" failed").toString());
                } else
                if(file.isDirectory())
                {
                    // Children are removed first because File.delete fails on a non-empty
                    // directory.
                    File files[] = file.listFiles();
                    if(files != null)
                        for(int i = 0; i < files.length; i++)
                            deleteFile(files[i]);

                    file.delete();
                }
            }
        }
    }

    public void deleteCache(String s)
    {
        if(s == null)
            return;
        File file = null;
        // The cache file name is the decimal hashCode of the key, so "a" maps to "97" and negative
        // hashes keep their minus sign.
        String s1 = String.valueOf(s.hashCode());
        if(sdcardPath.isDirectory())
        {
            file = new File(sdcardPath, s1);
            LogTag.debug((new StringBuilder("f=")).append(file).toString());
            if(file != null && file.exists())
                file.delete();
        }
    }

    public void clearCache()
    {
        // Only direct entries are removed; non-empty subdirectories survive, since delete fails on
        // them.
        File files[] = sdcardPath.listFiles();
        if(files == null)
            return;
        for(File file : files)
        {
            if(file != null)
                file.delete();
        }

    }

    public void writeData(String s, String filename, boolean flag)
    {
        synchronized(sdcardPath)
        {
            try
            {
                // The flag selects append mode, and the file is created first. A null file fails
                // the constructor and is logged like any other error.
                FileWriter filewriter = new FileWriter(getFile(filename, true), flag);
                filewriter.write(s);
                filewriter.flush();
                filewriter.close();
            }
            catch(Exception e)
            {
                LogTag.error("write data error: ", e, new Object[0]);
            }
        }
    }

    public String readData(File file)
    {
        String s;
        synchronized(sdcardPath)
        {
            try
            {
                FileInputStream fileinputstream = new FileInputStream(file);
                // The buffer size comes from available(), and the bytes are decoded with the
                // platform default charset.
                byte buffer[] = new byte[fileinputstream.available()];
                fileinputstream.read(buffer);
                fileinputstream.close();
                s = new String(buffer);
            }
            catch(Exception e)
            {
                LogTag.error("read data error: ", e, new Object[0]);
                return null;
            }
        }
        return s;
    }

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

        public ShellThread(String s)
        {
            cmd = s;
        }

        @Override
        public void run()
        {
            try
            {
                Runtime runtime = Runtime.getRuntime();
                try
                {
                    isSuccess = runtime.exec(cmd).waitFor() == 0;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            catch(InterruptedException interruptedexception) { }
            isReturn = true;
        }
    }
}
