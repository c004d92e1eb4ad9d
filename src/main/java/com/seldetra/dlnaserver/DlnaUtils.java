/*
 * Gathers static helpers used across the app: network queries (Wi-Fi address, port availability,
 * local interface addresses), saving and loading the server list as a Java-serialized file, log
 * formatting, dialogs, thumbnail decoding and a filename-to-icon lookup. The helpers share no
 * state, and each call reads what it needs from the given Context or arguments. Settings go
 * through saveSettings and loadSettings, which must use the same path rule; loading passes the
 * bytes through a class-name filter before any object is built. Thumbnails flow from loadThumbnail
 * to decodeThumbnail, then to createThumbnail and scaleBitmap.
 */
package com.seldetra.dlnaserver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

/**
 * Utilities
 */
public final class DlnaUtils {
	
	/**
	 * Returns true only when File.canWrite reports the path as writable, which requires the path
	 * to exist; a SecurityException raised by the check yields false instead of propagating.
	 */
	public static boolean isWritablePath(String f) {
		boolean writable = false;
		try {
			File myFile = new File(f);
        	if (myFile.canWrite()) {
        		writable = true;
        	}
		} catch (SecurityException e) {
			writable = false;
		}
		return writable;
	}
	
	/**
	 * Builds one text block from log maps by walking a reversed copy, so the caller's list keeps
	 * its order. Each entry is added after a newline, so any non-empty result starts with a
	 * newline and an empty list gives an empty string.
	 */
	public static String formatLogEntries(ArrayList<HashMap<String, String>> logs) {
		String txt = "";
		
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>(logs);
		Collections.reverse(items);
		
		for (HashMap<String, String> logt : items) {
			long logt_time = 0;
			// A missing or non-numeric time leaves 0, which formats as the epoch instant in the
			// device's time zone.
			try { logt_time = Long.parseLong(logt.get("time")); } catch (Exception e) {}
			String logt_server_name = logt.get("server_name");
			String logt_connection_ip = logt.get("connection_ip");
			String logt_data_type = logt.get("data_type");
			String logt_data_message = logt.get("data_message");
			
			String bericht = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(logt_time);
			
			// An empty connection_ip drops the IP segment, giving "<time> [server] - message"
			// instead of "<time> [server] - ip - message".
			if (logt_connection_ip.equals("")) {
				bericht += " ["+logt_server_name+"] - "+logt_data_message;
			} else {
				bericht += " ["+logt_server_name+"] - "+logt_connection_ip+" - "+logt_data_message;
			}
			
			// Entries typed error or error_stop are wrapped in double asterisks so they stand out
			// in the text.
			if (logt_data_type.equals("error") || logt_data_type.equals("error_stop")) {
				bericht = "**"+bericht+"**";
			}
			
			txt += "\n"+bericht;
		}
		return txt;
	}
    
    /**
     * Returns the IP address assigned to the Wi-Fi interface, or {@code null}
     * when Wi-Fi is not enabled or no address is assigned.
     */
    public static InetAddress getWifiIpAddress(Context context) {
        // A null context fails here with a message instead of failing later inside
        // getSystemService.
        if (context == null) {
            throw new NullPointerException("Global context is null");
        }
        
        InetAddress inetAddress = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The address is read only while Wi-Fi reports the enabled state, and a reported address
        // of 0 means none and maps to null.
        if (DlnaUtils.isWifiEnabled(context)) {
        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            inetAddress = (ipAddress == 0 ? null : intToInetAddress(ipAddress));
        } else {
        	inetAddress = null;
        }
        
        return inetAddress;
    }
	
    /**
     * Checks whether the Wi-Fi is enabled.
     */
    public static boolean isWifiEnabled(Context context) {
        if (context == null) {
            throw new NullPointerException("Global context is null");
        }
        
        // Only WIFI_STATE_ENABLED counts, so the enabling, disabling, disabled and unknown states
        // all return false.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
    }
	
    /**
     * Converts an integer to an internet address.
     */
    private static InetAddress intToInetAddress(int hostAddress) {
        // The lowest byte becomes the first octet, e.g. 0x0100A8C0 gives the bytes C0, A8, 00, 01,
        // which is 192.168.0.1.
        byte[] addressBytes = { (byte) (0xff & hostAddress),
                (byte) (0xff & (hostAddress >> 8)),
                (byte) (0xff & (hostAddress >> 16)),
                (byte) (0xff & (hostAddress >> 24)) };

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // This only happens if the byte array has a bad length
            return null;
        }
    }
    
    /**
     * Returns {@code true} if a port is available, {@code false} if it's already in use.
     */
    public static boolean isPortAvailable(int port) {
        // Out-of-range numbers are rejected before any bind; port 0 passes this check, and binding
        // it takes any free port, so it reports true.
        if (port < 0 || port > 65535) {
            return false;
        }

        ServerSocket serverSocket = null;
        DatagramSocket datagramSocket = null;
        try {
            // The port counts as free only if both a TCP listener and a UDP socket can bind it; a
            // failure of either lands in the catch and yields false.
            serverSocket = new ServerSocket(port);
            serverSocket.setReuseAddress(true);
            datagramSocket = new DatagramSocket(port);
            datagramSocket.setReuseAddress(true);
            return true;
        } catch (IOException e) {
            // Ignore
        } finally {
            // The finally block also runs after the successful return, so the probe never keeps
            // the port bound; each close is guarded because either socket may not have been
            // created.
            if (datagramSocket != null) {
                datagramSocket.close();
            }

            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }

        return false;
    }
    
    /**
     * Scans every running service for a class named by the package_name string resource plus
     * ".serviceAll", returning true at the first match.
     */
    public static boolean isServiceRunning(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ((ctx.getResources().getString(R.string.package_name)+".serviceAll").equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds a 20-character ID from 36 symbols (digits and upper-case letters), which gives 36^20
     * possible values.
     */
    public static String generateRandomId() {
    	Random rnd = new Random();
    	final String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            sb.append(chars.charAt(rnd.nextInt(chars.length())));
        }
        return sb.toString();
    }
    
    /**
     * Ends with a slash so a file name can be appended directly.
     */
    private static String getInternalDataDir(Context ctx) {
    	return ctx.getFilesDir() +"/";
    }
    
    /**
     * The external folder is named after the app_name string with spaces and hyphens removed, e.g.
     * "My App-X" gives a folder "MyAppX" under the external storage root, ending with a slash.
     */
    private static String getExternalDataDir(Context ctx) {
    	Resources res = ctx.getResources();
    	String appname = res.getString(R.string.app_name);
    	appname = appname.replace(" ", "");
    	appname = appname.replace("-", "");
    	return Environment.getExternalStorageDirectory()+"/" +appname+ "/";
    }
    
    /**
     * Reads DataAllFiles from the directory chosen by the savesettingstosd preference, external
     * when true and internal by default; saveSettings uses the same rule, so switching the
     * preference points loading at a different file and no data is moved.
     */
    public static ServerList loadSettings(Context ctx) {
    	File myFile;
    	PreferenceStore ps = new PreferenceStore(ctx);
    	if (ps.getBoolean("savesettingstosd", false)) {
    		myFile = new File(getExternalDataDir(ctx) +"DataAllFiles");
    	} else {
    		myFile = new File(getInternalDataDir(ctx) +"DataAllFiles");
    	}
    	// A missing file, empty content or bytes that do not deserialize to a ServerList all give
    	// a new ServerList, so none of these cases returns null.
    	if (!myFile.exists()) { return new ServerList(); }
    	
    	byte[] data = FileUtils.readFile(myFile);
    	
		if (data.length == 0) {
			return new ServerList();
		} else {
			// deserialize returns null on any read failure or rejected class, and null fails
			// instanceof, which sends such files to the fallback branch.
			if (deserialize(data) instanceof ServerList) {
				return (ServerList) deserialize(data);
			} else {
				return new ServerList();
			}
		}  
    }
    
    /**
     * Writes the list to the same location that loadSettings reads, chosen by the savesettingstosd
     * preference.
     */
    public static boolean saveSettings(Context ctx, ServerList servers) {
    	File myFile;
    	PreferenceStore ps = new PreferenceStore(ctx);
    	if (ps.getBoolean("savesettingstosd", false)) {
    		myFile = new File(getExternalDataDir(ctx) +"DataAllFiles");
    	} else {
    		myFile = new File(getInternalDataDir(ctx) +"DataAllFiles");
    	}
    	// The parent check runs only for a missing file, because an existing file implies its
    	// directory exists; mkdirs creates every missing level, such as the external app folder on
    	// the first save.
    	if (!myFile.exists()) {
    		File myParent = myFile.getParentFile();
    		if (!myParent.exists()) myParent.mkdirs();
    	}
    	// Uses standard Java serialization, so ServerList and everything it holds must be
    	// Serializable and must also pass the class filter in deserialize to load again.
    	byte[] data = serialize(servers);
    	FileUtils.writeFile(myFile, data);
    	return true;
    }
    
    /**
     * Reads one object through an ObjectInputStream with restricted class resolution; a read
     * error, an unknown class or a rejected class yields null instead of an exception.
     */
    private static Object deserialize(byte[] data) {
	    try {
	        ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(data)) {
	            @Override
	            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
	                // Array class names carry one "[" per dimension, and counting them reaches the
	                // element type.
	                String name = desc.getName();
	                int dims = 0;
	                while (dims < name.length() && name.charAt(dims) == '[') dims++;
	                String element = name.substring(dims);
	                // Object arrays are named like "[[Ljava.lang.String;", whose element part is
	                // trimmed to "java.lang.String" for the check; primitive arrays such as "[I"
	                // or "[B" have no class name to check and are resolved directly.
	                if (dims > 0) {
	                    if (element.startsWith("L") && element.endsWith(";")) {
	                        element = element.substring(1, element.length() - 1);
	                    } else {
	                        return super.resolveClass(desc);
	                    }
	                }
	                // Every non-array class and every object array's element class must pass
	                // isSettingsClass; InvalidClassException is an IOException, so the catch below
	                // turns a rejection into null.
	                if (!isSettingsClass(element)) {
	                    throw new InvalidClassException(name, "Unexpected class in settings data");
	                }
	                return super.resolveClass(desc);
	            }

	            @Override
	            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
	                // Dynamic proxy classes are refused whatever interfaces they list.
	                throw new InvalidClassException("Proxy", "Unexpected class in settings data");
	            }
	        };
	        Object o = is.readObject();
	        is.close();
	        return o;
	    } catch (ClassNotFoundException e) {
	        return null;
	    } catch (IOException e) {
	        return null;
	    }
	}
    
    /**
     * Accepts a class by name prefix: this class's package with its trailing dot (which also
     * covers subpackages), or java.lang. and java.util. and their subpackages.
     */
    private static boolean isSettingsClass(String className) {
        String own = DlnaUtils.class.getName();
        // For a name like a.b.C this keeps "a.b.", and the trailing dot stops a sibling package
        // such as "a.bx" from matching.
        String ownPackage = own.substring(0, own.lastIndexOf('.') + 1);
        return className.startsWith(ownPackage)
                || className.startsWith("java.lang.")
                || className.startsWith("java.util.");
    }
    
    /**
     * Counterpart of deserialize: writes one object graph to memory and returns the bytes, or null
     * if serialization throws, e.g. NotSerializableException for a member that is not
     * Serializable.
     */
    private static byte[] serialize(Object obj) {
	    try {
	        ByteArrayOutputStream b = new ByteArrayOutputStream();
	        ObjectOutput o = new ObjectOutputStream(b);
	        o.writeObject(obj);
	        // Closing flushes the object stream into the byte buffer before toByteArray reads it.
	        o.close();
	        return b.toByteArray();
	    } catch (IOException e) {
	        return null;
	    }
	}
    
    /**
     * Lists every address of every network interface, one per line; an address containing a colon
     * is shown as IPv6 in brackets, and any other is shown as IPv4.
     */
    public static String getLocalIpAddresses() {
    	String ipsc = "";
    	try {
    		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
    		while( interfaces.hasMoreElements() ) {
    			NetworkInterface adapter = interfaces.nextElement();
    			Enumeration<InetAddress> inetAddresses = adapter.getInetAddresses();
    			while( inetAddresses.hasMoreElements() ) {
    					InetAddress inetAddress = inetAddresses.nextElement();
    					String tmp = inetAddress.getHostAddress();
    					if (tmp.contains(":"))
    						ipsc = ipsc + "IPv6: ["+tmp+"]"+ "\n";
    					else
    						ipsc = ipsc + "IPv4: "+tmp+"\n";
    			}
    		}
    		} catch ( SocketException ex ) {
    	}
    	// With no addresses collected, the literal "error" is returned; a SocketException stops
    	// enumeration but keeps any lines already built.
    	if (ipsc.equals("")) ipsc = "error";
    	return ipsc;
    }
    
    /**
     * Shows a modal message with one OK button; back presses and outside touches do not close it,
     * and the button's empty listener leaves only the dialog's default dismissal.
     */
    public static void showMessageDialog(Context mContext, String title, String message) {
    	new AlertDialog.Builder(mContext)
		 	.setTitle(title)
		 	.setMessage(message)
     	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
     		public void onClick(DialogInterface dialog, int sumthin) {
     			
     		}
     	})
 	    .setCancelable(false)
 	    .create().show();
    }
    
    /**
     * Scale a bitmap.
     */
    private static Bitmap scaleBitmap(Bitmap src, int toWidth, int toHeight) {
        // Returns null when scaling throws, e.g. for a null source or a target size of zero or
        // less; filtering is off, so pixels are sampled without smoothing.
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createScaledBitmap(src, toWidth, toHeight, false);
        } catch (Exception e) {
            // Ignore it.
        }
        return scaledBitmap;
    }

    /**
     * Fits the bitmap inside a 50 by 50 box while keeping its aspect ratio; percent and percent2
     * are the scale factors, in percent, that would bring the width or the height to 50.
     */
    private static Bitmap createThumbnail(Bitmap src) {
        Bitmap bitmap = null;
        // A null source throws on getWidth and reaches the catch, which leaves null as the result.
        try {
            int bWidth = src.getWidth();
            int bHeight = src.getHeight();
            int mw = 50;
            int mh = 50;
            double percent = 100 / (bWidth / (double) mw);
            double percent2 = 100 / (bHeight / (double) mh);
            double percentfinal = 0.0;
            int bstretchedW = bWidth;
            int bstretchedH = bHeight;

            // When both sides are under 50 the original size is kept, and the bitmap is still
            // passed through scaleBitmap at that size.
            if (bWidth < mw && bHeight < mh) {
                // too small, do nothing
            }
            else if ((int) Math.floor(bHeight * (percent * 0.01)) < mh) {
                // Width-limited case: for 200x100, percent is 25 and percent2 is 50; the height at
                // 25% is 25, which is under 50, so the result is 50x25.
                percentfinal = percent * 0.01;
                bstretchedW = mw;
                bstretchedH = (int) Math.floor(bHeight * percentfinal);
            } else {
                // Height-limited case: for 100x200, percent is 50 and the height at 50% would be
                // 100, so percent2 (25) applies and the result is 25x50.
                percentfinal = percent2 * 0.01;
                bstretchedW = (int) Math.floor(bWidth * percentfinal);
                bstretchedH = mh;
            }

            bitmap = scaleBitmap(src, bstretchedW, bstretchedH);
        } catch (Exception e) {
            //nothing right now. 
        }
        return bitmap;
    }

	/**
	 * Decodes the file downsampled and then fits it into 50 by 50, returning null if the file
	 * cannot be opened or decoded.
	 */
	public static Bitmap loadThumbnail(String file) {
    	return decodeThumbnail(file);
    }
	
	private static Bitmap decodeThumbnail(String file) {
		Bitmap bitmap2 = null;
		
		try {
			//Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        // The first pass reads only the dimensions into o and allocates no pixels, so the
	        // second pass can choose a sample factor.
	        o.inJustDecodeBounds = true;
	        FileInputStream in = new FileInputStream(file);
	        BitmapFactory.decodeStream(in, null, o);
	        in.close();
	        
	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        // The factor is the larger of width/50 and height/50 in integer division, e.g.
	        // 4000x3000 gives max(80, 60) = 80; an image under 100 pixels on both sides gives 0 or
	        // 1, which decodes at full size.
	        o2.inSampleSize = Math.max(o.outWidth / 50, o.outHeight / 50);
	        
	        // A 16 KB scratch buffer is used for decoding, and RGB_565 stores two bytes per pixel
	        // with no alpha channel.
	        o2.inTempStorage = new byte[16 * 1024];
	        o2.inPreferredConfig = Bitmap.Config.RGB_565;
			
	        in = new FileInputStream(file);
	        // The file is opened a second time because the bounds pass has consumed the first
	        // stream.
	        bitmap2 = BitmapFactory.decodeStream(in, null, o2);
	        in.close();

			// Downsampling only brings the image near the target, so createThumbnail does the
			// exact fit; a null decode result also ends as null there.
			bitmap2 = createThumbnail(bitmap2);
		} catch (Exception e) {
			
		}
		
		return bitmap2;
	}
    
    /**
     * Splits on a literal delimiter, not a regex; empty pieces before a delimiter are dropped, but
     * the text after the last delimiter is always kept even when empty, so "a,,b," with "," gives
     * ["a", "b", ""]. Any exception, such as one from a null source, gives an empty array.
     */
    public static String[] splitString(String source, String delimiter) {
        String[] temp = {};
        try {
            Vector<String> bufferUitvoer = new Vector<String>();
            int intKomma = source.indexOf(delimiter);
            int startpunt = 0;
            while (intKomma != -1){
                // A piece is added only when it has characters, which drops the empty piece from a
                // leading delimiter and the pieces between doubled delimiters.
                if (intKomma>startpunt) bufferUitvoer.addElement(source.substring(startpunt, intKomma));
                startpunt = intKomma + delimiter.length();
                intKomma = source.indexOf(delimiter, startpunt);
            }
            // The tail is added on every path, so a source with no delimiter returns a one-element
            // array holding the whole source.
            bufferUitvoer.addElement(source.substring(startpunt, source.length()));
            temp = new String[bufferUitvoer.size()];
            for(int i = 0; i < bufferUitvoer.size(); i++)
            {
                temp[i] = bufferUitvoer.elementAt(i);
            }
        } catch (Exception ex) { }
        return temp;
    }
    
    /**
     * The exact name "folder" gets R.drawable.open; any other name is mapped through its extension
     * to an icon group, and an unmatched name gets default2.
     */
    public static int getFileIconResource(String filename) {
    	if (filename.equals("folder")) {
    		return R.drawable.open;
    	}
    	
    	
		String extension = "";
		// The extension includes the dot and is taken from the last dot only when that dot is not
		// the first character, so "archive.tar.gz" gives ".gz" and ".profile" gives none; matching
		// is case-sensitive, so ".JPG" falls to the default.
		int i = filename.lastIndexOf('.');
		if(i > 0) 	extension = filename.substring(i);
		
		// Several extensions share a group, e.g. ".jpeg" and ".jpg" both set "jpg", which the
		// second chain turns into R.drawable.jpg.
		String descSequence="";
		if (extension.equals(".aac")) descSequence = "aac";
		if (extension.equals(".accdb")) descSequence = "access";
		if (extension.equals(".accde")) descSequence = "access";
		if (extension.equals(".accdt")) descSequence = "access";
		if (extension.equals(".accdr")) descSequence = "access";
		if (extension.equals(".avi")) descSequence = "avi";
		if (extension.equals(".bat")) descSequence = "bat";
		if (extension.equals(".bmp")) descSequence = "bmp";
		if (extension.equals(".chm")) descSequence = "chm";
		if (extension.equals(".css")) descSequence = "css";
		if (extension.equals(".dat")) descSequence = "dat";
		if (extension.equals(".dll")) descSequence = "dll";
		if (extension.equals(".xls")) descSequence = "excel";
		if (extension.equals(".xlsx")) descSequence = "excel";
		if (extension.equals(".xlsm")) descSequence = "excel";
		if (extension.equals(".xltx")) descSequence = "excel";
		if (extension.equals(".xltm")) descSequence = "excel";
		if (extension.equals(".xlsb")) descSequence = "excel";
		if (extension.equals(".xlam")) descSequence = "excel";
		if (extension.equals(".xll")) descSequence = "excel";
		if (extension.equals(".exe")) descSequence = "exe";
		if (extension.equals(".apk")) descSequence = "exe";
		if (extension.equals(".fon")) descSequence = "fon";
		if (extension.equals(".gif")) descSequence = "gif";
		if (extension.equals(".html")) descSequence = "html";
		if (extension.equals(".htm")) descSequence = "html";
		if (extension.equals(".ini")) descSequence = "ini";
		if (extension.equals(".jar")) descSequence = "jar";
		if (extension.equals(".jpg")) descSequence = "jpg";
		if (extension.equals(".jpeg")) descSequence = "jpg";
		if (extension.equals(".js")) descSequence = "js";
		if (extension.equals(".log")) descSequence = "log";
		if (extension.equals(".mov")) descSequence = "mov";
		if (extension.equals(".mp3")) descSequence = "mp3";
		if (extension.equals(".mpg")) descSequence = "mpg";
		if (extension.equals(".mpeg")) descSequence = "mpg";
		if (extension.equals(".otf")) descSequence = "otf";
		if (extension.equals(".pdf")) descSequence = "pdf";
		if (extension.equals(".png")) descSequence = "png";
		if (extension.equals(".ppt")) descSequence = "powerpoint";
		if (extension.equals(".pptx")) descSequence = "powerpoint";
		if (extension.equals(".pptm")) descSequence = "powerpoint";
		if (extension.equals(".potx")) descSequence = "powerpoint";
		if (extension.equals(".potm")) descSequence = "powerpoint";
		if (extension.equals(".ppam")) descSequence = "powerpoint";
		if (extension.equals(".ppsx")) descSequence = "powerpoint";
		if (extension.equals(".ppsm")) descSequence = "powerpoint";
		if (extension.equals(".rm")) descSequence = "real";
		if (extension.equals(".reg")) descSequence = "reg";
		if (extension.equals(".rtf")) descSequence = "rtf";
		if (extension.equals(".swf")) descSequence = "swf";
		if (extension.equals(".sys")) descSequence = "sys";
		if (extension.equals(".txt")) descSequence = "text";
		if (extension.equals(".text")) descSequence = "text";
		if (extension.equals(".ttc")) descSequence = "ttc";
		if (extension.equals(".ttf")) descSequence = "ttf";
		if (extension.equals(".vbs")) descSequence = "vbs";
		if (extension.equals(".wav")) descSequence = "wav";
		if (extension.equals(".wave")) descSequence = "wav";
		if (extension.equals(".wma")) descSequence = "wma";
		if (extension.equals(".wmv")) descSequence = "wmv";
		if (extension.equals(".doc")) descSequence = "word";
		if (extension.equals(".docx")) descSequence = "word";
		if (extension.equals(".docm")) descSequence = "word";
		if (extension.equals(".dotx")) descSequence = "word";
		if (extension.equals(".dotm")) descSequence = "word";
		if (extension.equals(".xml")) descSequence = "xml";
		if (extension.equals(".xsl")) descSequence = "xsl";
		if (extension.equals(".tiff")) descSequence = "other_image";
		
		if (descSequence == "") return R.drawable.default2;
		
		if (descSequence == "aac") return R.drawable.aac;
		if (descSequence == "access") return R.drawable.access;
		if (descSequence == "avi") return R.drawable.avi;
		if (descSequence == "bat") return R.drawable.bat;
		if (descSequence == "bmp") return R.drawable.bmp;
		if (descSequence == "chm") return R.drawable.chm;
		if (descSequence == "css") return R.drawable.css;
		if (descSequence == "dat") return R.drawable.dat;
		if (descSequence == "dll") return R.drawable.dll;
		if (descSequence == "excel") return R.drawable.excel;
		if (descSequence == "exe") return R.drawable.exe;
		if (descSequence == "fon") return R.drawable.fon;
		if (descSequence == "gif") return R.drawable.gif;
		if (descSequence == "html") return R.drawable.html;
		if (descSequence == "ini") return R.drawable.ini;
		if (descSequence == "jar") return R.drawable.jar;
		if (descSequence == "jpg") return R.drawable.jpg;
		if (descSequence == "js") return R.drawable.js;
		if (descSequence == "log") return R.drawable.log;
		if (descSequence == "mov") return R.drawable.mov;
		if (descSequence == "mp3") return R.drawable.mp3;
		if (descSequence == "mpg") return R.drawable.mpg;
		if (descSequence == "otf") return R.drawable.otf;
		if (descSequence == "pdf") return R.drawable.pdf;
		if (descSequence == "png") return R.drawable.png;
		if (descSequence == "powerpoint") return R.drawable.powerpoint;
		if (descSequence == "real") return R.drawable.real;
		if (descSequence == "reg") return R.drawable.reg;
		if (descSequence == "rtf") return R.drawable.rtf;
		if (descSequence == "swf") return R.drawable.swf;
		if (descSequence == "sys") return R.drawable.sys;
		if (descSequence == "text") return R.drawable.text;
		if (descSequence == "ttc") return R.drawable.ttc;
		if (descSequence == "ttf") return R.drawable.ttf;
		if (descSequence == "vbs") return R.drawable.vbs;
		if (descSequence == "wav") return R.drawable.wav;
		if (descSequence == "wma") return R.drawable.wma;
		if (descSequence == "wmv") return R.drawable.wmv;
		if (descSequence == "word") return R.drawable.word;
		if (descSequence == "xml") return R.drawable.xml;
		if (descSequence == "xsl") return R.drawable.xsl;
		if (descSequence == "other_image") return R.drawable.other_image;
		
		return R.drawable.default2;
    }
}
