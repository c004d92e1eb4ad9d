/*
 * Brings a DlnaServer online on whatever thread runs it. It builds the cling UPnP service,
 * describes a MediaServer device with a ContentDirectoryService, starts the HTTP server on
 * server.port, registers the device and then loads the shared library. Progress goes out through
 * sendUpdate. Any failure ends in stopWithError and returns, so the later steps never run.
 */
package com.seldetra.dlnaserver;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.wireme.mediaserver.ContentDirectoryService;
import com.wireme.mediaserver.HttpServer;

import java.io.IOException;

import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

final class DlnaServerStarter implements Runnable {

    final DlnaServer server;

    DlnaServerStarter(DlnaServer server) {
        this.server = server;
    }

    @Override
    public final void run() {
    	try {
	    	// The short delay before the first status broadcast is interrupted silently if the
	    	// thread is interrupted.
	    	try {Thread.sleep(200);} catch (Exception e) {}
	    	server.sendUpdate("Starting server...","");
        
            WifiManager wm = (WifiManager) server.context.getSystemService(Context.WIFI_SERVICE);
            
            server.upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(wm));
            
            UDADeviceType type = new UDADeviceType("MediaServer", 1);
            DeviceDetails details = new DeviceDetails(server.settings.name, new ManufacturerDetails(Build.MANUFACTURER),
                    new ModelDetails("GNaP", "GNaP MediaServer for Android", "v1"));
            // The device's unique id is derived from a fixed string plus the configured server
            // name, so servers with different names advertise distinct identities.
            UDN udn = UDN.uniqueSystemIdentifier("GNaP-MediaServer"+server.settings.name);
            LocalService<ContentDirectoryService> contentDirectoryService = new AnnotationLocalServiceBinder()
                    .read(ContentDirectoryService.class);
            // The manager lets cling create ContentDirectoryService instances from the class, so
            // the service works with a class rather than an instance built here.
            contentDirectoryService.setManager(new DefaultServiceManager<ContentDirectoryService>(
                    contentDirectoryService, ContentDirectoryService.class));
            
            LocalDevice localDevice = null;
            try {
                    localDevice = new LocalDevice(new DeviceIdentity(udn), type, details,
        	    	contentDirectoryService);
            } catch (ValidationException e) {
            	server.stopWithError("Error: " + e.toString(),"");
            	return;
            }
            
            // HTTP server that streams the shared files.
        	try {
        		// The HTTP server receives the DlnaServer itself along with the port that the
        		// resource URLs already use.
        		server.httpServer = new HttpServer(server.port, server);
        	} catch (IOException ioe) {
        		System.err.println("Couldn't start server:\n" + ioe);
        		server.stopWithError("Couldn't start server: " + ioe.toString(),"");
        		return;
        	}

        	// Register the media server device with the UPnP registry
            server.upnpService.getRegistry().addDevice(localDevice);

	        // Files are loaded only after the device has been registered, so the library may be
	        // browsed while it is still being filled.
	        server.sendUpdate("Loading all files...","");
	        server.loadLibrary();

	        server.sendUpdate("Listening for connections...","");
			
    	} catch (Exception e) {
    		server.stopWithError("Error: " + e.toString(),"");
    	}
	   
    }
    
    
}
