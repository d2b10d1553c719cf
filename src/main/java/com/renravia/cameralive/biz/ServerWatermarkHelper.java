/*
 * Keeps a per-user, per-room local copy of the server's watermark list and the image files it
 * refers to. fetchWatermarks asks the server for the room's list and, on success, hands the
 * response to syncWatermarks, either inline or on a new thread. syncWatermarks compares that
 * response with the cached one, downloads new or changed image watermarks, deletes files of
 * removed ones, saves the response and reports each stage through WatermarkCallback. getWatermarks
 * later reads the saved response and points image entries at their local files. The static
 * downloadGeneration counter is shared by every instance, so a newer sync stops an older one's
 * downloads.
 */
package com.renravia.cameralive.biz;

import android.content.Context;
import android.util.Log;

import com.renravia.cameralive.service.LocalCache;
import com.renravia.cameralive.service.ServerAPI;
import com.renravia.cameralive.service.ServerAPIService;
import com.renravia.cameralive.service.model.server.AppWatermark;
import com.renravia.cameralive.service.model.server.CheckWatermarkRequest;
import com.renravia.cameralive.service.model.server.CheckWatermarkResponse;
import com.renravia.cameralive.service.model.server.base.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ServerWatermarkHelper
{
	void log(String s)
	{
		Log.d("ServerWatermarkHelper", s);
	}
	
	ServerAPIService serverApi = null;
	Context context = null;
	String userId = null;
	/**
	 * Bumped under the class lock at the start of each downloading sync; a running sync or
	 * download that sees a different value stops.
	 */
	static Integer downloadGeneration = 0;
	
	/**
	 * The user code is read once here, so cache keys keep that user even if the service's user
	 * changes later.
	 */
	public ServerWatermarkHelper(ServerAPIService serverApi, Context context)
	{
		this.serverApi = serverApi;
		this.context = context;
		this.userId = serverApi.getUserCode();
	}
	
	/**
	 * The UpdateStatus values are reported in roughly this order: ServerResponse, then NeedUpdate
	 * or IsUpdated, then Downloading, then Canceled, UpdateCompleted or UpdateFailed.
	 */
	public interface WatermarkCallback
	{
		public enum UpdateStatus
		{
			ServerResponse, 
			NeedUpdate, IsUpdated, Downloading,Canceled,
			UpdateCompleted, UpdateFailed
			;
		};
		abstract void onWatermarkStatus(WatermarkCallback.UpdateStatus status, CheckWatermarkResponse arg);
	}
	
	final String cacheKeyPrefix = "watermark_";
	
	/**
	 * Responses are kept in LocalCache, while images go under the app cache directory keyed only
	 * by watermark id, so image files are shared across rooms and users.
	 */
	class WatermarkCache
	{
		public boolean saveResponse(long roomId, CheckWatermarkResponse res)
		{
			log("response save to cache");
			// Prefix, user code and room id are joined with no separator, so user "u1" and room 42
			// give "watermark_u142".
			final String key = cacheKeyPrefix + userId + Long.toString(roomId);
			LocalCache cache = new com.renravia.cameralive.service.LocalCache(context);
			return cache.put(key, res);
		}
		public CheckWatermarkResponse loadResponse(long roomId)
		{
			final String key = cacheKeyPrefix + userId + Long.toString(roomId);
			LocalCache cache = new com.renravia.cameralive.service.LocalCache(context);
			return (CheckWatermarkResponse)cache.get(key, CheckWatermarkResponse.class);
		}
		/**
		 * Watermark id 7 maps to "watermark_/7.png" inside the cache directory.
		 */
		public File getImageFile(long awId)
		{
			return new File(context.getCacheDir(), cacheKeyPrefix + "/" + Long.toString(awId) + ".png");
		}
		
		public boolean deleteImageFile(long awId)
		{
			log("delete watermark file");
			return new File(context.getCacheDir(), cacheKeyPrefix + "/" + Long.toString(awId) + ".png").delete();
		}
		
		/**
		 * Streams the URL into the image file in 1024-byte chunks, returning false when opening,
		 * reading or writing throws.
		 */
		public boolean downloadImage(long awId, URL url, int generation)
		{
			

			File myFile = new File(context.getCacheDir(), cacheKeyPrefix + "/" + Long.toString(awId) + ".png");
			
			// Any earlier copy is removed first, so a failed download leaves no file in place.
			if(myFile.exists())
				myFile.delete();
			
			int count;
			InputStream input = null;
			OutputStream output = null;
			try 
			{
				URLConnection conection = url.openConnection();
				conection.getContentLength();
				input = conection.getInputStream();
								
				byte data[] = new byte[1024];
				
				// Creates the "watermark_" subdirectory on first use; FileOutputStream would fail
				// without it.
				myFile.getParentFile().mkdir();
				output = new FileOutputStream(myFile);
				
				log("begin download file:" + myFile.getAbsolutePath());
				while ((count = input.read(data)) != -1) 
				{
		        	// Compared on every chunk so that a newer sync can stop this download
		        	// mid-file.
		        	if(generation != downloadGeneration)
					{
						log("download cacneled:" + myFile.getAbsolutePath());
		        		break;
					}
		            output.write(data, 0, count);
				}
				log("download ended:" + myFile.getAbsolutePath());
				output.close();
				input.close();
				
				return true;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				// Closing again here covers the exception path; a second close after success is
				// caught and ignored.
				try { if(output != null) output.close(); } catch (Exception e) {}
				try { if(input != null) input.close(); } catch (Exception e) {}
			}
			
			return false;
			
		}
	}
	
	WatermarkCache cache = new WatermarkCache();
	
	/**
	 * Diffs by id: every new entry starts as "add" and is moved out when an old entry has the same
	 * id; a matching id with a different modifyDatetime becomes "update"; old ids absent from the
	 * new list become "delete". Old {1@t1, 2@t2} and new {2@t3, 3@t4} give add {3}, update {2},
	 * delete {1}.
	 */
	void syncWatermarks(long roomId, final CheckWatermarkResponse res, boolean syncOnly, ServerWatermarkHelper.WatermarkCallback callback)
	{
    	CheckWatermarkResponse oldRes = cache.loadResponse(roomId);
    	
    	List<AppWatermark> oldWatermarks = oldRes == null ? new ArrayList<AppWatermark>() : oldRes.getWatermarks();
    	List<AppWatermark> watermarks = res.getWatermarks();
    	
    	List<AppWatermark> watermarkToUpdate = new ArrayList<AppWatermark>();
    	List<AppWatermark> watermarkToDelete = new ArrayList<AppWatermark>();
    	List<AppWatermark> watermarkToAdd = new ArrayList<AppWatermark>();
    	boolean needUpdate = false;
    	
    	watermarkToAdd.addAll(watermarks);
    	
    	for(AppWatermark wm : oldWatermarks)
    	{
    		boolean found = false;
    		for(AppWatermark wmNew : watermarks)
    		{
    			// Ids are compared null-safely, so two null ids count as the same watermark.
    			if(wmNew.id == null ? wm.id == null : wmNew.id.equals(wm.id))
    			{
    				watermarkToAdd.remove(wmNew);
    				 // Timestamps are compared as strings, ignoring case.
    				 if(!wmNew.modifyDatetime.equalsIgnoreCase(wm.modifyDatetime))
    				 {
    					 watermarkToUpdate.add(wmNew);
    					 needUpdate = true;
    				 }
    				found = true;
    			}
    		}
    		if(!found)
    		{
    			watermarkToDelete.add(wm);
    			needUpdate = true;
    		}
    	}
    	
    	if(watermarkToAdd.size() > 0)
    		needUpdate = true;
    	
    	
		log("check finished : new" + watermarkToAdd.size() + ",update" + watermarkToUpdate.size() + ",delete"+ watermarkToDelete.size());
			
    	// The response argument is null for every status sent from this method.
    	if(callback != null)
    		callback.onWatermarkStatus(needUpdate ? WatermarkCallback.UpdateStatus.NeedUpdate : WatermarkCallback.UpdateStatus.IsUpdated, null);
    	
    	if(needUpdate)
    	{
    		//need update!!!!
    		
	    	boolean res0 = true;

    		// In sync-only mode nothing is downloaded, deleted or saved, but UpdateCompleted is
    		// still reported because res0 stays true.
    		if(!syncOnly)
    		{
    	    	if(needUpdate && callback != null)
    	    		callback.onWatermarkStatus(WatermarkCallback.UpdateStatus.Downloading, null);
    	    	
    	    	int generation = 0;
    	    	
	    		// Incrementing and reading under the class lock gives this run its own generation;
	    		// any later run makes the check below fail.
	    		synchronized (ServerWatermarkHelper.class)
	    		{
					downloadGeneration++;
					generation = downloadGeneration;
				}
    	    			    	
    	    	watermarkToUpdate.addAll(watermarkToAdd);
    	    	for(AppWatermark wm : watermarkToUpdate)
    	    	{
    	    		// On cancellation this returns before deleting old files or saving, so the
    	    		// cached response stays the old one.
    	    		if(generation != downloadGeneration)
    	    		{
    	    			if(callback != null)
    	    				callback.onWatermarkStatus(WatermarkCallback.UpdateStatus.Canceled, null);
    	    			return;
    	    		}
    	    		
    	    		// Only image watermarks have files; other types are kept in the response
    	    		// without any download.
    	    		if(wm.getType() ==  Const.WatermarkType.Image.ordinal())
    	    		{
    	    			
    					try {
							URL imgURL = new URL(wm.getContent());
	    					// A failed or malformed download removes the entry from the response
	    					// to be saved, so the next sync sees it as new and tries again.
	    					if(!cache.downloadImage(wm.id, imgURL, generation))
	    					{
	    						res0 = false;
	    						res.getWatermarks().remove(wm);
	    					}
						} 
						catch (MalformedURLException e)
						{
							res0 = false;
	    					res.getWatermarks().remove(wm);
							e.printStackTrace();
						}
    					
    	    		}
    	    	}
		    	// Removed watermarks' files are deleted only after every download has finished.
		    	for(AppWatermark wm : watermarkToDelete)
		    		cache.deleteImageFile(wm.id);

    	        
    	    	// The response saved here becomes the "old" list that the next sync diffs against.
    	    	cache.saveResponse(roomId, res);
    		}
    		
    		if(callback != null)
    			callback.onWatermarkStatus(res0 ? WatermarkCallback.UpdateStatus.UpdateCompleted : WatermarkCallback.UpdateStatus.UpdateFailed,
    					null);
    	}		
    	

	}
	
	 /**
	  * Runs the full download sync on a new, unpooled thread so the server callback returns right
	  * away.
	  */
	 void startDownloadThread(final long roomId, final CheckWatermarkResponse res,final ServerWatermarkHelper.WatermarkCallback callback)
	{
		new Thread()
		{		    
		    @Override
		    public void run() {
		    	
				log("new thread ready for download");
		    	
		    	syncWatermarks(roomId, res, false, callback);
		    	
		    }
		}.start();
	
	}
	
	/**
	 * Results arrive only through the callback; a null response or a non-success result produces
	 * no callback at all.
	 */
	public void fetchWatermarks(final long roomId, final boolean syncOnly, final ServerWatermarkHelper.WatermarkCallback callback)
	{
    	CheckWatermarkRequest req = new CheckWatermarkRequest();
    	req.setRoomID(roomId);
		serverApi.requestJson(ServerAPI.Service.checkWatermark.toString(), 
				req, CheckWatermarkResponse.class, new ServerAPIService.ServerAPICallback(){

			@Override
			public void onResult(Object response, com.renravia.cameralive.service.ServerAPIService.ServerAPICallback.CallbackStatus status,
					String message) {
				CheckWatermarkResponse res = (CheckWatermarkResponse) response;
				if(res != null && res.getResult() == Const.ServiceResult.Succed.ordinal())
				{
					// The server entries are tagged with the requested room before they are
					// reported or cached.
					for(AppWatermark wm : res.getWatermarks())
						wm.setRoomId(roomId);
					
			    	if(callback != null)
			    		callback.onWatermarkStatus(WatermarkCallback.UpdateStatus.ServerResponse, res);

					// Sync-only runs on the callback's own thread, since it does no network work.
					if(syncOnly)
						syncWatermarks(roomId, res, syncOnly, callback);
					else
						startDownloadThread(roomId, res, callback);
				}
				
			}});
		
	}

	
	 /**
	  * Returns null when nothing is cached for the room; image entries get their content replaced
	  * with the local file path before being returned.
	  */
	 public List<AppWatermark> getWatermarks(String uid,  long roomId)
	{
    	CheckWatermarkResponse res = cache.loadResponse(roomId);

		if(res != null)
		{
	    	for(AppWatermark wm : res.getWatermarks())
	    	{
	    		if(wm.getType() ==  Const.WatermarkType.Image.ordinal())
					wm.setContent(cache.getImageFile(wm.id).getAbsolutePath());
	    	}
			 
			return res.getWatermarks();
		}
		else
			return null;
		
	}
	
	
}
