/*
 * Static helpers for an Android app that read and write plain-text and PNG files in private
 * storage, read a bundled asset, delete the cache or data folders, append to a log file, format
 * money amounts, and run several device checks: active network, VPN service names, a tun0
 * interface, system proxy, and installed packages matching the ads_block string array. The save
 * and open pairs share files by key under the private files directory, so a value written by
 * saveFile(int, ...) is read back by openFileInt with the same key. Most methods swallow errors
 * and return null, 0, false or an empty string instead of throwing, so callers must check those
 * values.
 */
package ru.evdenix.skidkaru.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;

/**
 * Holds no state: every method is static and takes the Context or Activity it needs, except those
 * that reach the application through App.getInstanceApp().
 */
public class BaseFunction {




    /**
     * True when there is an active network that is connected or still connecting; with no active
     * network the result is false. Whether any server can actually be reached is not tested.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    /**
     * Reads a private file line by line and joins the lines with their line breaks dropped, so a
     * file holding "a\nb" comes back as "ab". A missing file, a read error or running out of
     * memory gives null, while an empty file gives an empty string.
     */
    public static String openFile(String keyFile, Context context)  {
        String ret = null;

        try {

            InputStream inputStream = context.openFileInput(keyFile);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuffer stringBuffer = new StringBuffer();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuffer.append(receiveString);
                }

                inputStream.close();
                ret = stringBuffer.toString();
            }
        }
        catch (FileNotFoundException e) {
            ret = null;
        }
        catch (IOException ex) {
            ret = null;
        } catch (OutOfMemoryError ex) {
            ret = null;
        }

        return ret;

    }

    /**
     * Reads the file the same way as openFile and parses the joined text as an int, so a file
     * holding "42\n" gives 42. A missing file, a read error, running out of memory, or text that
     * is not a whole number (an empty file or "4.5") all give 0. A stored 0 therefore looks the
     * same as a failure.
     */
    public static int openFileInt(String keyFile, Context context)  {
        int ret = 0;

        try {

            InputStream inputStream = context.openFileInput(keyFile);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuffer stringBuffer = new StringBuffer();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuffer.append(receiveString);
                }

                inputStream.close();
                // Values outside the int range also throw NumberFormatException and end as 0.
                ret = Integer.valueOf(stringBuffer.toString());
            }
        }
        catch (FileNotFoundException e) {
            ret = 0;
        }
        catch (IOException ex) {
            ret = 0;
        } catch (NumberFormatException ex) {
            ret = 0;
        } catch (OutOfMemoryError ex) {
            ret = 0;
        }

        return ret;

    }


    // сохраняем файл с названием parFile в контекст parContext
    public static void saveFile(String parSave, String parFile, Context parContext) {

        { {

            // MODE_PRIVATE replaces any earlier content instead of appending. Text is encoded with
            // the default charset, and every Throwable is swallowed, so the caller is never told
            // that a write failed.
            try {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(parContext.openFileOutput(parFile, Context.MODE_PRIVATE));
                outputStreamWriter.write(parSave);
                outputStreamWriter.close();
            } catch (Throwable t) {

            }

        }
    }
    }

    /**
     * Writes to the same private files directory as saveFile, but through File and
     * FileOutputStream, with bytes from String.getBytes in the default charset. It also replaces
     * earlier content, and on failure it prints the stack trace instead of staying silent.
     */
    public static void saveFileFW(String parSave, String parFile, Context parContext) {

        {

            // получаем путь к внутреннему хранилищу приложения
            File path = parContext.getFilesDir();

            File file = new File(path, parFile);

            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // stream stays null when the file could not be opened, and the write is then skipped.
            if (stream != null) {
                try {
                    stream.write(parSave.getBytes());
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // сохраняем файл с названием parFile в контекст parContext
    public static void saveFile(int parSave, String parFile, Context parContext) {

        { {

            // The int is stored as its decimal text, for example -7 as "-7". openFileInt parses
            // that same form back.
            try {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(parContext.openFileOutput(parFile, Context.MODE_PRIVATE));
                outputStreamWriter.write(String.valueOf(parSave));
                outputStreamWriter.close();
            } catch (Throwable t) {

            }

        }
    }
    }


    /**
     * Reads the hosts file from the etc folder under the system root directory and joins its lines
     * without separators, so entries run together. A missing or unreadable file gives null.
     */
    public static String readFileHosts() {

        // получим файл hosts из папки /etc
        File sdcard = new File(Environment.getRootDirectory().getAbsolutePath() + "/etc/");

        // получим полное имя файла hosts
        File file = new File(sdcard, "hosts");

        BufferedReader br = null;


        try {
            br = new BufferedReader(new FileReader(file));

            String line;

            StringBuffer stringBuffer = new StringBuffer();

            while ((line = br.readLine()) != null) {
                stringBuffer.append(line);
            }

            return stringBuffer.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * True when any running service, among at most 150 returned by getRunningServices, has a class
     * name containing the lowercase text "vpn". The match is case-sensitive, so a name containing
     * only "VPN" does not count.
     */
    public static boolean getServices(Context context) {
        Boolean vpn = false;

        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> lstServcies = actManager.getRunningServices(150);

        String processes = null;
        for (int i = 0; i < lstServcies.size(); i++) {
            ActivityManager.RunningServiceInfo info = lstServcies.get(i);
            processes = processes + info.process;

            if (info.service.getClassName().contains("vpn")) vpn = true;
        }
        return vpn;
    }

    /**
     * True once an interface named exactly tun0 is found, whether or not it is up, and the loop
     * stops at that point. If listing the interfaces fails, the result stays false.
     */
    public static boolean getVpnConnection(Context context) {
        boolean isVpnUsed = false;
        List<String> networkList = new ArrayList<String>();
        try {
            // If getNetworkInterfaces returns null, Collections.list throws; that exception, like
            // a SocketException, is caught below and leaves false.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp())
                    networkList.add(networkInterface.getName());
                if ("tun0".equals(networkInterface.getName())) {
                    isVpnUsed = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return isVpnUsed;
    }



    /**
     * Scans every installed package and, for each ads_block entry whose text appears inside the
     * package name, sets ret to the label for that entry's index 0 to 4. Entries at index 5 and
     * later still match but change nothing. The scan never stops early, so when several packages
     * match, the last match in list order wins; with no match the result is null.
     */
    public static String getAdsPackageName(Context context) throws PackageManager.NameNotFoundException {

        final PackageManager pm = context.getPackageManager();

        Resources res = context.getResources();

        String[] adsBlock = res.getStringArray(R.array.ads_block);

        String ret = null;

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        int i = 0;
        for (ApplicationInfo packageInfo : packages) {
            // Reset for each package so that i counts positions within ads_block from 0 again.
            i = 0;
            for(String item : adsBlock) {
                if(packageInfo.packageName.contains(item)) {
                    // The case labels follow positions in the ads_block resource, so reordering
                    // that array without reordering these cases attaches the wrong labels.
                    switch (i) {
                        case 0:
                            ret = "WebGuard";
                            break;
                        case 1:
                            ret = "Фаервол без root-прав";
                            break;
                        case 2:
                            ret = "Kronos FW";
                            break;
                        case 3:
                            ret = "LostNer Firewall";
                            break;
                        case 4:
                            ret = "AdBlock Plus";
                            break;
                        default:
                            break;
                    }
                }
                // Incremented after every item, matched or not, so i always equals the index of
                // item.
                i++;
            }
        }


        return ret;

    }


    /**
     * On ICE_CREAM_SANDWICH and later it reads the http.proxyHost and http.proxyPort JVM
     * properties; on older versions it asks android.net.Proxy for the host and port. It reports
     * true only when a host is set and the port is not -1. An unset port property becomes -1, so a
     * host without a port gives false.
     */
    public static boolean getProxy(Context context) {
        Boolean proxy = false;
        String proxyAddress;
        int proxyPort;

        boolean useSystemDefaults = false;

        // Get system proxy settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            useSystemDefaults = true;

        if (useSystemDefaults) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }

        if (proxyAddress != null && proxyPort != -1) {
            proxy = true;
        }

        return proxy;

    }




    /**
     * Decodes an image from a private file. A missing file, a stream that BitmapFactory cannot
     * decode (decodeStream returns null) or any Throwable all give null.
     */
    public static Bitmap openImage(String keyImage, Context context) {

        Bitmap ret = null;

        try {
            FileInputStream inputStream = context.openFileInput(keyImage);
            if (inputStream != null){
                ret = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Throwable t) {

        }

        return ret;
    }


    /**
     * Stores the bitmap as PNG, replacing any earlier file with the same key; PNG is lossless, so
     * the quality argument of 100 does not change the output. A null bitmap or any write error is
     * swallowed.
     */
    public static void saveImage(String keyImage, Bitmap value, Context context) {

        try {
            FileOutputStream outputStream;
            outputStream = context.openFileOutput(keyImage, Context.MODE_PRIVATE);
            value.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Throwable t) {

        }
    }



    /**
     * Reads the bundled asset programs_data_utf.txt with the default charset and joins its lines
     * without separators. A missing asset gives null, while other IOExceptions reach the caller
     * through the throws clause.
     */
    public static String getStringFromAssetFile(Activity activity) throws IOException {

        try
        {
            AssetManager assetManager = activity.getAssets();
            InputStream inputStream = assetManager.open("programs_data_utf.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            StringBuffer buf = new StringBuffer();

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String str;

            while ((str=bufferedReader.readLine()) != null) {
                buf.append(str);
            }

            inputStreamReader.close();

            return buf.toString();

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }


        return null;

    }

    /**
     * Does the same read as the Activity version but reaches the assets through the App instance,
     * so it needs no caller context. A missing asset or running out of memory gives an empty
     * string rather than null, and other IOExceptions propagate.
     */
    public static String getStringFromAssetFile() throws IOException {

        try
        {
            AssetManager assetManager = App.getInstanceApp().getAssets();
            InputStream inputStream = assetManager.open("programs_data_utf.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            StringBuilder builder = new StringBuilder();

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String str = "";

            while ((str=bufferedReader.readLine()) != null) {
                builder.append(str);
            }

            inputStreamReader.close();

            return builder.toString();

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (java.lang.OutOfMemoryError e)
        {
            e.printStackTrace();
        }


        return "";

    }


    /**
     * Formats with two decimals and grouping, then turns every comma into a dot. Separators are
     * Russian whatever the device locale: with a comma decimal and space grouping, "1234.5" gives
     * "1 234,50" and then "1 234.50". Non-numeric input throws NumberFormatException.
     */
    public static String decimalFormat(String sumString) {
        Double sum = Double.parseDouble(sumString);

        // DecimalFormat rounds half to even by default, so "2.125" gives "2.12" and "2.135" gives
        // "2.14".
        DecimalFormat formatter = new DecimalFormat("#,###,##0.00", new DecimalFormatSymbols(new Locale("ru", "RU")));
        return formatter.format(sum).replace(",", ".");
    }



    /**
     * Removes the cache directory and everything in it through deleteDir; the boolean result and
     * any exception are dropped.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

    /**
     * Depth-first: children are removed before their parent because a directory must be empty to
     * be deleted. It stops at the first child that fails and returns false, leaving the remaining
     * entries in place; a null or nonexistent path gives false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Takes the parent of the cache directory as the app's data directory and passes every entry
     * in it, except the one named lib, to deleteFile(File); the results are ignored.
     */
    public static void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if(appDir.exists()){
            String[] children = appDir.list();
            for(String s : children){
                if(!s.equals("lib")){
                    deleteFile(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Unlike deleteDir, it continues after a failure so that as much as possible is removed, and
     * it returns false if any child failed. Directories, nested ones included, are emptied but
     * never deleted themselves. A plain file is deleted, and a null argument counts as success.
     */
    public static boolean deleteFile(File dir) {
        if (dir!= null && dir.isDirectory())
        {
            String[] children = dir.list();
            boolean success = true;
            for (int i = 0; i < children.length; i++)
            {
                // The recursive call is evaluated first for every child; && success only decides
                // whether the flag still needs to be cleared.
                if (!deleteFile(new File(dir, children[i])) && success)
                    success = false;
            }
            return success;
        }
        else
            return (dir != null) ? dir.delete() : true;
    }

    /**
     * Deletes one file by key from the private files directory, the same place saveFile writes to.
     * Returns true only if the file existed and was deleted; a missing file gives false.
     */
    public static boolean deleteFile(String keyFile, Context context) {

        boolean ret = false;

        File path = context.getFilesDir();

        File appDir = new File(path.getParent());
        if (appDir.exists())
        {
            File file = null;

            if (path != null && path.exists())
            {
                file = new File(path, keyFile);
                if (file.exists())
                    ret = file.delete();
            }
        }

        return ret;
    }



    /**
     * Appends the text and a line break to the file named log in the App instance's private files
     * directory, creating the file first when it is absent. Errors are printed rather than thrown,
     * so logging never interrupts the caller.
     */
    public static void appendLog(String text)
    {

        File path = App.getInstanceApp().getFilesDir();
        File appDir = new File(path.getParent());

        File logFile = new File(path, "log");
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
