/*
 * Publishes folders from the device's storage as a UPnP/DLNA media library and reports its status
 * to the app through broadcasts. loadLibrary walks each configured shared root and adds a
 * Container per folder and an item per readable file, both to the cling container tree and to the
 * static ContentTree.contentMap under ids that begin with idPrefix. Each item carries one resource
 * whose URL is this device's Wi-Fi address, the port, and the item id. stop and stopWithError
 * clear those prefixed entries and shut down the UPnP service and the HTTP server that
 * DlnaServerStarter creates.
 */
package com.seldetra.dlnaserver;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.util.Log;

import com.wireme.mediaserver.ContentNode;
import com.wireme.mediaserver.ContentTree;
import com.wireme.mediaserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.teleal.cling.UpnpService;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.TextItem;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

public final class DlnaServer {

    /**
     * broadcastAction is replaced in the constructor, so this initial value is never used for the
     * intent.
     */
    String broadcastService = "BroadcastService";
    String broadcastAction = "com.seldetra.serverthreadupdate";
    Context context;
    Intent broadcastIntent;

    boolean running = false;
    boolean ready = false;
    /**
     * This port is used for the HTTP server and also appears in every resource URL, so the two
     * stay in agreement.
     */
    int port = 8086;
    boolean filesLoaded = false;
    Thread serverThread;

    UpnpService upnpService;
    HttpServer httpServer;

    public ServerConfig settings;
    String defaultServerName = "DLNA_Server";
    /**
     * Every container and item id created here starts with this prefix, which lets clearCache and
     * loadLibrary remove only this server's entries from the shared ContentTree.
     */
    String idPrefix = "dd";

    /**
     * Counters are never reset, so ids keep growing across calls and do not collide within one
     * instance.
     */
    int itemCount = 0;
    int containerCount = 0;


    /**
     * Builds one Intent that is reused for every status broadcast, with each send overwriting its
     * extras.
     */
    public DlnaServer(Context context, ServerConfig conf){
    	this.context = context;
    	this.settings = conf;
    	
        // The action is the package_name string resource followed by "update", which receivers
        // must match.
        broadcastAction = this.context.getResources().getString(R.string.package_name)+"update";
        broadcastIntent = new Intent(broadcastAction);
    }


    //stopping listening public method
    public final boolean stop(){
    	// Clearing this flag makes any folder scan still running in addDirectory stop at its next
    	// child.
    	running = false;
    	
    	if (settings.logMessages) {
	    	broadcastIntent.putExtra("time", new Date().getTime());
			broadcastIntent.putExtra("from", "ClassThreadDLNA");
			broadcastIntent.putExtra("server_uniqueid", settings.uniqueId);
			broadcastIntent.putExtra("server_name", settings.name);
			broadcastIntent.putExtra("server_type", settings.type);
			//
			broadcastIntent.putExtra("connection_ip", "");
			broadcastIntent.putExtra("data_type", "error");
			broadcastIntent.putExtra("data_message", "Listening stopped...");
			context.sendBroadcast(broadcastIntent);
			// The short pause gives the broadcast a moment to go out before the services are torn
			// down.
			try {Thread.sleep(100);} catch (Exception e) {}
    	}
    	
        // Each step is wrapped separately, so a failure in one, such as a NullPointerException
        // when the server never started and upnpService is null, does not skip the rest.
        try {clearCache();} catch (Exception e) {}
        try {upnpService.shutdown();} catch (Exception e) {}
        try {httpServer.stop();} catch (Exception e) {}

        return true;
    }

    /**
     * Removes from the static contentMap every node whose key starts with idPrefix, leaving nodes
     * with other ids untouched.
     */
    private void clearCache(){
        //clear known containers and items
        Log.i("bb1 - " + settings.name, "cleanup:" + ContentTree.contentMap.size());
        // The explicit iterator is needed so that entries can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, ContentNode>> it = ContentTree.contentMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, ContentNode> pairs = it.next();
    		if(pairs.getKey().startsWith(idPrefix)){
    			it.remove();
    		}
    	}
        Log.i("bb2 - " + settings.name, "cleanup:" + ContentTree.contentMap.size());
        
        
    }
    
    /**
     * Runs only once per instance because of filesLoaded, and later calls do nothing.
     */
    public final void loadLibrary(){
    	if(!filesLoaded){
	    	Log.i("XX1 - " + settings.name, "add:" + ContentTree.contentMap.size());
	    		
	    	ContentNode rootNode = ContentTree.getRootNode(); 

	    		// Drops any top-level folders left from an earlier load that used the same prefix,
	    		// so the roots are not listed twice.
	    		Iterator<Container> it = rootNode.getContainer().getContainers().iterator();
	    		while (it.hasNext()) {
	    			Container co = it.next();
					if(co.getId().startsWith(idPrefix)){
						it.remove();
					}
	    		}
	    		// Resets the root's child count to the containers that remain before addDirectory
	    		// increments it again for each new root.
	    		rootNode.getContainer().setChildCount(rootNode.getContainer().getContainers().size());
	    		// Each SharedRoot path becomes one top-level folder. A path that does not exist
	    		// still gets an empty container, because listFiles returns null for it.
	    		for (SharedRoot i : settings.options) {
	    		    addDirectory(rootNode.getContainer(), new File(i.path));
	    		}
	    		Log.i("XX2 - " + settings.name, "add:" + ContentTree.contentMap.size());
	    		
	    		filesLoaded=true;
    	}
    }

    /**
     * Recursively mirrors a directory. It creates a read-only container with id idPrefix plus the
     * next containerCount, for example "dd3", links it to its parent, bumps the parent's child
     * count, and registers it in ContentTree before scanning the directory's children.
     */
    private void addDirectory(Container parentContainer, File directory) {
        containerCount++;
        Container folderContainer = new Container();
        folderContainer.setClazz(new DIDLObject.Class("object.container"));
        folderContainer.setId(idPrefix+containerCount);
        folderContainer.setParentID(parentContainer.getId());
        folderContainer.setTitle(directory.getName());
        folderContainer.setRestricted(true);
        folderContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
        folderContainer.setChildCount(0);
        parentContainer.addContainer(folderContainer);
        parentContainer.setChildCount(parentContainer.getChildCount().intValue() + 1);
        ContentTree.addNode(folderContainer.getId(),new ContentNode(folderContainer.getId(),folderContainer));
        
        // listFiles gives null for a folder that is missing or can't be listed: it stays empty
        File[] children = directory.listFiles();
        if (children != null)
        for (File child : children) {
        	// Scanning stops as soon as running is false, so the folder keeps the children added
        	// up to that point.
        	if(!running)break;
            if(".".equals(child.getName()) || "..".equals(child.getName())){
            	continue; //skip
            } else if (child.isDirectory() && child.canRead()) {
                addDirectory(folderContainer, child);
            }else if (child.canRead()){
                // addFileItem returns the same container it was given, so this assignment leaves
                // folderContainer unchanged.
                folderContainer = addFileItem(folderContainer, child);
            }
        }

    }
    /**
     * Chooses a DIDL item type from the MIME type guessed from the file name. Video, audio and
     * image files are first looked up in the MediaStore for their title, artist, size and
     * duration. If no row is found, the file's own name, path and length are used. Each item is
     * added to the parent container and registered in ContentTree with its file path.
     */
    private Container addFileItem(Container parentContainer, File file) {
        //getting the mime type
        String mimeType="";
        try {
        	// getContentTypeFor guesses from the file name's extension, and it may return null for
        	// an unknown extension.
        	mimeType=URLConnection.getFileNameMap().getContentTypeFor(file.getCanonicalPath());
        } catch (Exception e) {}
        if(mimeType==null)mimeType="";

        // An unknown type falls through every category test below and ends up as a generic item.
        if(mimeType.equals(""))mimeType="application/octet-stream";
        
        if(mimeType.toLowerCase().startsWith("video") || mimeType.toLowerCase().startsWith("application/mp4") || mimeType.toLowerCase().startsWith("application/x-matroska") || mimeType.toLowerCase().startsWith("application/vnd.rn-realmedia")){
        	Cursor cursor = null;
	        	String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION};
	            Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	            
	        	    String path = file.getPath();
	        		// The canonical path is used for the lookup because MediaStore stores resolved
	        		// paths. If resolving fails, the plain path is kept.
	        		try {path = file.getCanonicalPath();} catch (Exception e) {}
	            
	            	// look up the file's metadata in the media store
	            	cursor = context.getContentResolver().query(queryUri,
                    projection,
                    MediaStore.Video.Media.DATA + " like ? ",
                    new String[] {path},
                    null);
	
	            // Only the first matching row is used when the LIKE pattern matches several.
	            if (cursor != null && cursor.moveToFirst()) {
	            	itemCount++;
	                // The MediaStore row id makes the item id stable across scans, for example
	                // "ddvideo-item-meta-42". itemCount is still incremented but is not part of
	                // the id.
	                String uniqueID=idPrefix+"video-item-meta-"+cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
	                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
	                String author = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
	                String dlnaFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
	                String dlnaMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
	                long dlnaSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
	                long dlnaDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
	                String dlnaResolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));

			        //Creating the file item and adding it to the folder created before .
			        Res res1 = new Res(new MimeType(dlnaMimeType.substring(0, dlnaMimeType.indexOf('/')), dlnaMimeType.substring(dlnaMimeType.indexOf('/') + 1)), dlnaSize, "http://"+getServerAddress()+"/"+uniqueID);
			        // Formats the duration in milliseconds as H:M:S without zero padding. For
			        // example, 3725000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5
			        // seconds, so "1:2:5". Hours wrap at 24.
			        res1.setDuration((dlnaDuration / (1000 * 60 * 60) % 24) + ":" + (dlnaDuration / (1000 * 60) % 60) + ":" + (dlnaDuration / 1000 % 60));
			        res1.setResolution(dlnaResolution);
			        // The parent id written into the item must match the container it is added to,
			        // so that browsing by parent finds it.
			        VideoItem videoItem = new VideoItem(uniqueID, parentContainer.getId(), name, author, res1);
			        
			        parentContainer.addItem(videoItem);
			        parentContainer.setChildCount(parentContainer.getChildCount().intValue() + 1);
			        ContentTree.addNode(uniqueID, new ContentNode(uniqueID, videoItem, dlnaFilePath));
			} else {
				// not in the media store: use the file's own data
				itemCount++;
		        // Without a MediaStore row, the id is built from the running itemCount instead.
		        String uniqueID=idPrefix+"video-item-"+itemCount;
                String name = file.getName();
                String author = "unkown";
                String dlnaFilePath = file.getPath();
                String dlnaMimeType = mimeType;
                long dlnaSize = file.length();
		        
	            //Creating the file item and adding it to the folder created before .
	            Res res1 = new Res(new MimeType(dlnaMimeType.substring(0, dlnaMimeType.indexOf('/')), dlnaMimeType.substring(dlnaMimeType.indexOf('/') + 1)), dlnaSize, "http://"+getServerAddress()+"/"+uniqueID);
	            VideoItem videoItem = new VideoItem(uniqueID, parentContainer.getId(), name, author, res1);
	            
	            parentContainer.addItem(videoItem);
	            parentContainer.setChildCount(parentContainer.getChildCount().intValue() + 1);
	            ContentTree.addNode(uniqueID, new ContentNode(uniqueID, videoItem, dlnaFilePath));
			}
	        // The cursor is closed on both branches once the item has been built.
	        if (cursor != null) {cursor.close();}
        }else if(mimeType.toLowerCase().startsWith("audio") || mimeType.toLowerCase().startsWith("application/ogg")){
        	Cursor cursor = null;
	        	String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM};
	            Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	        	    
	        	    String path = file.getPath();
	        		try {path = file.getCanonicalPath();} catch (Exception e) {}
	            
	            	// look up the file's metadata in the media store
	            	cursor = context.getContentResolver().query(queryUri,
                    projection,
                    MediaStore.Audio.Media.DATA + " like ? ",
                    new String[] {path},
                    null);
	
	            if (cursor != null && cursor.moveToFirst()) {
	            	itemCount++;
	                // As with video, a matched file's id comes from its audio MediaStore _ID.
	                String uniqueID=idPrefix+"audio-item-meta-"+cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
	                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
	                String author = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
	                String dlnaFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
	                String dlnaMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
	                long dlnaSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

	                long dlnaDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
	                String dlnaAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

			        //Creating the file item and adding it to the folder created before .
			        Res res1 = new Res(new MimeType(dlnaMimeType.substring(0, dlnaMimeType.indexOf('/')), dlnaMimeType.substring(dlnaMimeType.indexOf('/') + 1)), dlnaSize, "http://"+getServerAddress()+"/"+uniqueID);
			        res1.setDuration((dlnaDuration / (1000 * 60 * 60) % 24) + ":" + (dlnaDuration / (1000 * 60) % 60) + ":" + (dlnaDuration / 1000 % 60)); 
			        // The artist is passed both as the creator and as the performer, and the album
			        // comes from the MediaStore row.
			        MusicTrack musicTrack = new MusicTrack(uniqueID, parentContainer.getId(), name, author, dlnaAlbum, new PersonWithRole(author,"Performer"),res1);
			        
			        parentContainer.addItem(musicTrack);
			        parentContainer.setChildCount(parentContainer.getChildCount().intValue() + 1);
			        ContentTree.addNode(uniqueID, new ContentNode(uniqueID, musicTrack, dlnaFilePath));
			} else {
				// not in the media store: use the file's own data
				itemCount++;
		        String uniqueID=idPrefix+"audio-item-"+itemCount;
                String name = file.getName();
                String author = "unkown";
                String dlnaFilePath = file.getPath();
                String dlnaMimeType = mimeType;
                long dlnaSize = file.length();
		        
	            //Creating the file item and adding it to the folder created before .
	            Res res1 = new Res(new MimeType(dlnaMimeType.substring(0, dlnaMimeType.indexOf('/')), dlnaMimeType.substring(dlnaMimeType.indexOf('/') + 1)), dlnaSize, "http://"+getServerAddress()+"/"+uniqueID);
	            MusicTrack musicTrack = new MusicTrack(uniqueID, parentContainer.getId(), name, author, "unkown", new PersonWithRole("unkown","Performer"),res1);
	            
	            parentContainer.addItem(musicTrack);
	            parentContainer.setChildCount(parentContainer.getChildCount().intValue() + 1);
	            ContentTree.addNode(uniqueID, new ContentNode(uniqueID, musicTrack, dlnaFilePath));
			}
	        if (cursor != null) {cursor.close();}
        }else if(mimeType.toLowerCase().startsWith("image")){
        	Cursor cursor = null;
	        	// The size column is named through the Audio constant and mime_type by its literal
	        	// name. Both resolve to the same column names as in the images table.
	        	String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA, "mime_type", MediaStore.Audio.Media.SIZE};
	            Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	        	    
	        	    String path = file.getPath();
	        		try {path = file.getCanonicalPath();} catch (Exception e) {}
	            
	            	// look up the file's metadata in the media store
	            	cursor = context.getContentResolver().query(queryUri,
                    projection,
                    MediaStore.Images.Media.DATA + " like ? ",
                    new String[] {path},
                    null);
	            
	            if (cursor != null && cursor.moveToFirst()) {
	            	itemCount++;
	                // Column names are taken from the Video constants, which share the same names
	                // as the image columns.
	                String uniqueID=idPrefix+"image-item-meta-"+cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
	                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
	                String author = "unkown";
	                String dlnaFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
	                String dlnaMimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
	                long dlnaSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

			        Res res1 = new Res(new MimeType(dlnaMimeType.substring(0, dlnaMimeType.indexOf('/')), dlnaMimeType.substring(dlnaMimeType.indexOf('/') + 1)), dlnaSize, "http://"+getServerAddress()+"/"+uniqueID);
			        ImageItem imageItem = new ImageItem(uniqueID, parentContainer.getId(), name, author, res1);

			        parentContainer.addItem(imageItem);
			        parentContainer.setChildCount(parentContainer.getChildCount().intValue() + 1);
			        ContentTree.addNode(uniqueID, new ContentNode(uniqueID, imageItem, dlnaFilePath));
			} else {
				itemCount++;
		        String uniqueID=idPrefix+"audio-item-"+itemCount;
                String name = file.getName();
                String author = "unkown";
                String dlnaFilePath = file.getPath();
                String dlnaMimeType = mimeType;
                long dlnaSize = file.length();

		        Res res1 = new Res(new MimeType(dlnaMimeType.substring(0, dlnaMimeType.indexOf('/')), dlnaMimeType.substring(dlnaMimeType.indexOf('/') + 1)), dlnaSize, "http://"+getServerAddress()+"/"+uniqueID);
		        ImageItem imageItem = new ImageItem(uniqueID, parentContainer.getId(), name, author, res1);

		        parentContainer.addItem(imageItem);
		        parentContainer.setChildCount(parentContainer.getChildCount().intValue() + 1);
		        ContentTree.addNode(uniqueID, new ContentNode(uniqueID, imageItem, dlnaFilePath));
			}
	        if (cursor != null) {cursor.close();}
        }else if(mimeType.toLowerCase().startsWith("text")){
			itemCount++;
	        String uniqueID=idPrefix+"text-item-"+itemCount;
            String name = file.getName();
            String author = "unkown";
            String dlnaFilePath = file.getPath();
            String dlnaMimeType = mimeType;
            long dlnaSize = file.length();

	        Res res1 = new Res(new MimeType(dlnaMimeType.substring(0, dlnaMimeType.indexOf('/')), dlnaMimeType.substring(dlnaMimeType.indexOf('/') + 1)), dlnaSize, "http://"+getServerAddress()+"/"+uniqueID);
	        TextItem textItem = new TextItem(uniqueID, parentContainer.getId(), name, author, res1);

	        parentContainer.addItem(textItem);
	        parentContainer.setChildCount(parentContainer.getChildCount().intValue() + 1);
	        ContentTree.addNode(uniqueID, new ContentNode(uniqueID, textItem, dlnaFilePath));
        }else{
        	// any other file type is shared as a generic item
        	itemCount++;
            String uniqueID=idPrefix+"text-item-"+itemCount;
            String title = file.getName();
            String author = "unkown";
            String dlnaFilePath = file.getPath();
            String dlnaMimeType = mimeType;
            long dlnaSize = file.length();
	        
	        //Creating the file item and adding it to the folder created before .
	        Res res1 = new Res(new MimeType(dlnaMimeType.substring(0, dlnaMimeType.indexOf('/')), dlnaMimeType.substring(dlnaMimeType.indexOf('/') + 1)), dlnaSize, "http://"+getServerAddress()+"/"+uniqueID);
	        
	        // Other types become a plain object.item with the single resource attached through its
	        // resource list.
	        Item item = new Item(uniqueID, parentContainer.getId(), title, author, new DIDLObject.Class("object.item"));
	        item.getResources().addAll(Arrays.asList(res1));
	        
	        parentContainer.addItem(item);
	        parentContainer.setChildCount(parentContainer.getChildCount().intValue() + 1);
	        ContentTree.addNode(uniqueID, new ContentNode(uniqueID, item, dlnaFilePath));
        }
        
        // The caller reassigns its folder from this value, which is always the container passed
        // in.
        return parentContainer;
    }
    private String getServerAddress() {
        try{
        		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                int ip = wm.getConnectionInfo().getIpAddress();
                String ipString = String.format("%d.%d.%d.%d",
                (ip & 0xff),(ip >> 8 & 0xff),(ip >> 16 & 0xff),(ip >> 24 & 0xff));
                InetAddress ipValue = InetAddress.getByName(ipString);
                ipString = ipValue.getHostAddress();
                return ipString + ":" + port;
        } catch (UnknownHostException e) {
        }
        return "";
    }


    /**
     * Unlike stop, this shuts everything down first and then always broadcasts, whatever
     * logMessages says, with data_type "error_stop" and the given message and client address.
     */
    public final void stopWithError(String text, String clientConnection){
    	running = false;

        try {clearCache();} catch (Exception e) {}
        try {upnpService.shutdown();} catch (Exception e) {}
        try {httpServer.stop();} catch (Exception e) {}
        // The pause lets the shutdown settle before the error is reported.
        try {Thread.sleep(100);} catch (Exception e) {}

    	broadcastIntent.putExtra("time", new Date().getTime());
		broadcastIntent.putExtra("from", "ClassThreadDLNA");
		broadcastIntent.putExtra("server_uniqueid", settings.uniqueId);
		broadcastIntent.putExtra("server_name", settings.name);
		broadcastIntent.putExtra("server_type", settings.type);
		//
		broadcastIntent.putExtra("connection_ip",clientConnection);
		broadcastIntent.putExtra("data_type", "error_stop");
		broadcastIntent.putExtra("data_message", text);
	    context.sendBroadcast(broadcastIntent);
		try {Thread.sleep(100);} catch (Exception e) {}
    }

    /**
     * Sends a status line with data_type "update" only when logMessages is on, and it also depends
     * on notifyOnUpdate below.
     */
    public final void sendUpdate(String text, String clientConnection){


    	if (settings.logMessages) {
	    	broadcastIntent.putExtra("time", new Date().getTime());
			broadcastIntent.putExtra("from", "ClassThreadDLNA");
			broadcastIntent.putExtra("server_uniqueid", settings.uniqueId);
			broadcastIntent.putExtra("server_name", settings.name);
			broadcastIntent.putExtra("server_type", settings.type);
			//
			broadcastIntent.putExtra("connection_ip",clientConnection);
			broadcastIntent.putExtra("data_type", "update");
			broadcastIntent.putExtra("data_message", text);
			if (!settings.notifyOnUpdate) {
		    	context.sendBroadcast(broadcastIntent);
			}
    	}
    }

	
	
	

	
	
}
