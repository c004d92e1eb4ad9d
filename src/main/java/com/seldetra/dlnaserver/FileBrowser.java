/*
 * Lists one folder's contents in a ListView and lets the user walk into subfolders by tapping
 * them; it also offers a separate dialog that points to the paid version. listFolder fills two
 * parallel lists, filePaths and entries, in the same order, so row N of the adapter is path N.
 * ItemClickListener relies on that to open the tapped folder by calling listFolder again. Folders
 * are always listed, while plain files are listed only when extensions is null or the name ends
 * with one of them. context and listView are read by listFolder, so both must be set before it
 * runs.
 */
package com.seldetra.dlnaserver;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FileBrowser {
	
	LinearLayout layout;
	TextView titleView;
	ListView listView;

	// helper instances
	ViewFactory viewFactory = new ViewFactory();
	FileUtils fileUtils = new FileUtils();
	
	// implementation starts here
	Context context = null;
	String currentPath = "";
	
	/**
	 * Full path for each row, index-aligned with entries; when not at "/", index 0 is the parent
	 * folder.
	 */
	public List<String> filePaths = null;
	public String rootFolder = "/";
	public String currentFolder = "/";
	/**
	 * Null lists every file; otherwise only names ending with one of these suffixes are listed,
	 * and the match is case-sensitive, so ".mp3" skips "SONG.MP3".
	 */
	String[] extensions = null;
	String filter = "";
	boolean showThumbnails = false;
	
	public CheckBox filterCheckBox;
	
	
	
	/**
	 * Row data for SimpleAdapter: each map holds line1 (name), line2 (details) and img (a drawable
	 * id or a Bitmap).
	 */
	List<Map<String, Object>> entries = null;
	Map<String, Object> currentEntry;
	
	
	
	/**
	 * Purchase opens the store page of the paid package, Rate opens the store page of this
	 * package, and Close only dismisses; every button closes the dialog.
	 */
	public final void showUpgradeDialog(final Context context)
	{
		// and show
		final Dialog dialog = new Dialog(context);
		
		dialog.setTitle(context.getResources().getString(R.string.app_name));
		LinearLayout dialog_mainlayout = viewFactory.createLayout(context);
		
		LinearLayout alertlayout = viewFactory.createLayout(context);
		// The message and buttons sit inside a ScrollView so a long message stays reachable on
		// small screens; alertlayout wraps it as the dialog content.
		ScrollView sw = viewFactory.createScrollView(context);
		sw.addView(dialog_mainlayout);
		alertlayout.addView(sw);
		
		TextView message = new TextView(context);
		message.setText("You can't add more items in this free version. Please consider buying " + context.getResources().getString(R.string.app_name_paid) + " to help development, remove advertisements and add unlimited items! And if not we would really appreciate it if you could rate this app.\n\nFor help or questions you can contact us at support@mail.example");
		message.setPadding(4,0,4,10);
		dialog_mainlayout.addView(message);
		
		
		Button btnpurchase = new Button(context);
		btnpurchase.setText("Purchase");
		btnpurchase.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + context.getResources().getString(R.string.package_name_paid))));
			dialog.dismiss();
		}});
		dialog_mainlayout.addView(btnpurchase);
		
		
		Button btnrate = new Button(context);
		btnrate.setText("Rate");
		btnrate.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + context.getResources().getString(R.string.package_name))));
			dialog.dismiss();
		}});
		dialog_mainlayout.addView(btnrate);
		
		Button btndismiss = new Button(context);
		btndismiss.setText("Close");
		btndismiss.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			dialog.dismiss();
		}});
		dialog_mainlayout.addView(btndismiss);
		
		dialog.setContentView(alertlayout);

		dialog.show();
	}

	
	
	
	/**
	 * Rebuilds both row lists for path and rebinds listView; currentFolder and showThumbnails are
	 * reset on each call, so the previous listing is dropped.
	 */
	public final void listFolder(String path)
	{
		currentFolder = path;
		showThumbnails = false;
		filePaths = new ArrayList<String>();
		entries = new ArrayList<Map<String, Object>>();
		File pathf = new File(currentFolder);
		// listFiles returns null for an unreadable path or one that is not a folder, which then
		// lists as empty.
		File[] files = pathf.listFiles();
		if(files == null)
			files = new File[0];
		
		// Set just before sorting, so the comparator below orders every listing by lowercase name,
		// ascending.
		sortOrder = "nameasc";
		
		// any other order sorts by date, newest first
		Arrays.sort(files, new Comparator(){ public final int compare(Object obj1, Object obj2) { final File f1 = (File)obj1; final File f2 = (File)obj2; 
		int order;
		if(sortOrder.equals("dateasc"))
			order = String.valueOf(f1.lastModified()).compareTo(String.valueOf(f2.lastModified()));
		else if(sortOrder.equals("nameasc"))
			order = String.valueOf(f1.getName().toLowerCase()).compareTo(String.valueOf(f2.getName().toLowerCase()));
		else if(sortOrder.equals("namedesc"))
			order = String.valueOf(f2.getName().toLowerCase()).compareTo(String.valueOf(f1.getName().toLowerCase()));
		else
			order = String.valueOf(f2.lastModified()).compareTo(String.valueOf(f1.lastModified()));
		return order;
		} });
		
		//add the .. folder to the list
		if(!currentFolder.equals("/"))
		{
			filePaths.add(pathf.getParent());
			currentEntry = new HashMap<String, Object>();
			currentEntry.put("line1", "../");
			currentEntry.put("line2", "go one folder up");
			currentEntry.put("img", android.R.drawable.ic_menu_revert);
			entries.add(currentEntry);
		}

		for(int i=0; i < files.length; i++)
		{
			File file = files[i];
			if(file.isDirectory())
			{
				filePaths.add(file.getPath());
				currentEntry = new HashMap<String, Object>();
				currentEntry.put("line1", file.getName() + "/");
				
				String modified = " (" + (new SimpleDateFormat("yyyy-MM-dd")).format(file.lastModified()) + ")";
				
				String fileNames = "-";
				try {
					File directory = new File(file.getPath());
					// If listFiles returns null, reading its length throws and the catch leaves
					// "-"; one child reads "1 file", and any other count, zero included, reads "N
					// files".
					File[] children = directory.listFiles();
					if(children.length==1)
						fileNames = children.length + " file";
					else
						fileNames = children.length + " files";
				} catch (Exception e) {
					
				}
				

				currentEntry.put("line2", fileNames + modified);
				currentEntry.put("img", DlnaUtils.getFileIconResource("folder"));
				entries.add(currentEntry);
			}else{
				
				String fileName = file.getName();
				if(extensions!=null)
				{
					// The break after a match adds a file only once even when several suffixes
					// fit, as ".mp3" and "3" both match "a.mp3".
					for(int p=0; p<extensions.length; p++)
					{
						if(file.getName().endsWith(extensions[p]))
						{
							filePaths.add(file.getPath());
							currentEntry = new HashMap<String, Object>();
							currentEntry.put("line1", fileName);
							
							String modified = " (" + (new SimpleDateFormat("yyyy-MM-dd")).format(file.lastModified()) + ")";
							
							currentEntry.put("line2", FileUtils.formatFileSize(file.length()) + modified);
							
							// A Bitmap thumbnail is stored only for image suffixes while
							// showThumbnails is true; otherwise a drawable resource id chosen from
							// the name is stored.
							if((fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png") || fileName.endsWith(".bmp") || fileName.endsWith(".tiff") || fileName.endsWith(".gif")) && showThumbnails)
								currentEntry.put("img", DlnaUtils.loadThumbnail(currentFolder + "/" + fileName));
							else
								currentEntry.put("img", DlnaUtils.getFileIconResource(fileName));
							entries.add(currentEntry);
					
							break;
						}
					}
				} else {
					filePaths.add(file.getPath());
					currentEntry = new HashMap<String, Object>();
					currentEntry.put("line1", fileName);
					
					String modified = " (" + (new SimpleDateFormat("yyyy-MM-dd")).format(file.lastModified()) + ")";
					
					currentEntry.put("line2", FileUtils.formatFileSize(file.length()) + modified);
					
					if((fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png") || fileName.endsWith(".bmp") || fileName.endsWith(".tiff") || fileName.endsWith(".gif")) && showThumbnails)
						currentEntry.put("img", DlnaUtils.loadThumbnail(currentFolder + "/" + fileName));
					else
						currentEntry.put("img", DlnaUtils.getFileIconResource(fileName));
					entries.add(currentEntry);
				}
			}
		}

		// The keys line1, line2 and img map in order onto text1, text2 and img of layout list1.
		SimpleAdapter fileList = new SimpleAdapter(context, entries, R.layout.list1, new String[] { "line1", "line2", "img" }, new int[] { R.id.text1, R.id.text2, R.id.img });
		// set the view binder for this list to load the thumbnails
		fileList.setViewBinder(new SimpleAdapter.ViewBinder() { public boolean setViewValue(View view, Object data, String textRepresentation) { boolean b = false;
		// Returning true only for a Bitmap bound to an ImageView leaves all other values, such as
		// int drawable ids and text, to SimpleAdapter's default binding.
		if ((view instanceof ImageView) & (data instanceof Bitmap)) {
			((ImageView)view).setImageBitmap((Bitmap)data);
		b = true;
		} return b;
		}});
		listView.setAdapter(fileList);
	}
	
	
	
	// implementation ends here

	String sortOrder = "";

	/**
	 * Opens a tapped folder by listing it again; taps on files do nothing, and an unreadable
	 * folder shows an error dialog instead.
	 */
	static final class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			File file = new File(browser.filePaths.get(position));
			if(file.isDirectory())
				if(file.canRead()){
					try {
						// The canonical path resolves "..", so the parent row leads to a plain
						// path; if resolving throws, the stored path is listed as it is.
						browser.listFolder(file.getCanonicalPath());
					} catch (Exception e) {
						browser.listFolder(browser.filePaths.get(position));
					}
				} else DlnaUtils.showMessageDialog(browser.context, "Error", "\"" + file.getName() + "\" folder can't be read.");
		}

		final FileBrowser browser;
		ItemClickListener(FileBrowser browser) {
			this.browser = browser;
		}
	}
}
