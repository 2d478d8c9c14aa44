/*
 * Static bridge that Unity calls to drive the push SDK and report results back to Unity.
 * InitUMPush configures the push agent and stores it and the name of the receiving Unity object in
 * static fields that every other method reads, so it has to run first. AddAlias and AddTag store
 * their value and then, only if the agent exists and is registered, send it on a background
 * AsyncTask. RegisterDevice and isApkAvailable answer through UnitySendMessage to the object named
 * by mReceiver. The activity's own onCreate only logs.
 */
package com.EvmeNex.Plugins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.tag.TagManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UMMessageService extends UnityPlayerActivity {

	/**
	 * Fully qualified class name, used as the tag for every log line here.
	 */
	protected static final String TAG = UMMessageService.class.getName();

	/**
	 * Null until InitUMPush runs; AddAlias, AddTag and RegisterDevice check it and return early
	 * while it is null.
	 */
	public static PushAgent mPushAgent;
	/**
	 * Name of the Unity game object that receives RegisterAndroidDevice and
	 * isApkAvailableCallBack; empty until InitUMPush sets it.
	 */
	public static String mReceiver = "";

	/**
	 * The background task reads this field when it runs, not the value passed in, so a later
	 * AddAlias call can change what an earlier pending task sends.
	 */
	public static String currentAlias = "";// 别名
	public static String currentTag = "";//标签
	
	@Override
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		Log.i(TAG, "onCreate-------------------UMMessageService--------------------- ");
	}
	
	/**
	 * Only the exact, case-sensitive string "True" turns debug mode on; "true" or any other value
	 * turns it off, and a null debug throws NullPointerException.
	 */
	public static void InitUMPush(Context context,String receiver, String debug) {
		Log.i(TAG, "InitUMPush:" + debug);
		
		PushAgent agent = PushAgent.getInstance(context);
		
		//true 就是启用日志模式
		if(debug.equals("True"))
		{
			agent.setDebugMode(true);
		}
		else
		{
			agent.setDebugMode(false);
		}

		agent.enable();
		
		// 应用程序启动统计
		agent.onAppStart();
		agent.setNoDisturbMode(23, 0, 7, 0);
		
		// The agent is published only after it has been enabled and configured, so the other
		// methods never see a half-set-up agent.
		mPushAgent = agent;
		mReceiver = receiver;	
	}
	
	public static void AddAlias(Context context, String alias){
		Log.i(TAG, "addAlias:" + alias);
		// Stored before the null and registration checks, so the alias is kept even when nothing
		// is sent; this method makes no later retry.
		currentAlias = alias;
		
		if(mPushAgent==null){
			Log.i(TAG, "addAlias mPushAgent is null!");
			return;
		}
			
		if(!mPushAgent.isRegistered()){
			return;
		}
			
		new AsyncTask<Void, Void, Boolean> () {
		        // 为防止同步接口阻塞调用，采用异步方式调用
		        @Override
		        protected Boolean doInBackground (Void... params) {
		        	  Boolean ret = false;
		              try {
		                    // The alias is sent with type "UserID"; a thrown exception counts as
		                    // failure and yields false.
		                    ret = mPushAgent.addAlias(currentAlias, "UserID");
		              } catch (Exception e) {
		            	  e.printStackTrace();
		                  ret = false;
		              }
		              return ret;
		        }
		        
		        @Override
		        protected void onPostExecute (Boolean result) {
		        	// Boolean.TRUE.equals also treats a null result as failure; failures are not
		        	// logged.
		        	if(Boolean.TRUE.equals(result)){
		        		Log.i(TAG, "alias " + currentAlias + " was set successfully.");
		        	}
		        }
		        
		}.execute(null, null, null);
	}
	
	public static void AddTag(Context context, String tag) {
		Log.i(TAG, "AddTag:" + tag);
		currentTag = tag;
		
		if(mPushAgent==null){
			Log.i(TAG, "AddTag mPushAgent is null!");
			return;
		}
			
		if(!mPushAgent.isRegistered()){
			return;
		}
		
		new AsyncTask<Void, Void, Boolean> () {		              
		        @Override
		        protected Boolean doInBackground (Void... params) {	        	
					try {     
		                // Success requires the returned status to equal "ok", ignoring case; any
		                // other status, or an exception, returns false.
		                TagManager.Result result = mPushAgent.getTagManager().add(currentTag);   
		                Log.d(TAG, String.format("status=%s  remain=%s", result.status, result.remain));
		                if ("ok".equalsIgnoreCase(result.status)) {
		                    return true;
		                }
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            return false;
		        }
		              
		        @Override
		        protected void onPostExecute (Boolean result) {
		         if (Boolean.TRUE.equals(result)) {
					Log.i(TAG, "tags were added successfully.");
				}
		        }
		              
		}.execute(null, null, null);
	}
	
	public static void RegisterDevice(Context context)
	{
		Log.i(TAG, "Register UMeng Device");
		if(mPushAgent==null){
			Log.i(TAG, "RegisterDevice mPushAgent is null!");
			return;
		}

		if(mPushAgent.isRegistered()){		
			// The registration id is passed to the Unity method RegisterAndroidDevice on
			// mReceiver; when the device is not registered, Unity gets no callback at all.
			String device_token = UmengRegistrar.getRegistrationId(context);
			//这里回调一次
			UnityPlayer.UnitySendMessage(mReceiver, "RegisterAndroidDevice", device_token);
			Log.i(TAG, "Register DeviceID:" + device_token);
		}
		else{
			Log.i(TAG, "Not Registe DeviceID");
		}

	}

	//检测软件是否安装
	public static void isApkAvailable(Context context, String checkApkName){
		Log.i(TAG, "isApkAvailable: " + checkApkName );
		PackageInfo packageInfo = null;   
		try {   
		    // getPackageInfo throws when the package is not installed; the empty catch leaves
		    // packageInfo null, and that reports false. Unity receives "name:true" or
		    // "name:false", for example "com.example.app:false".
		    packageInfo = context.getPackageManager().getPackageInfo(checkApkName, 0);   
		} catch (Exception e) {   
		}   
		if(packageInfo == null){   
			UnityPlayer.UnitySendMessage(mReceiver, "isApkAvailableCallBack", checkApkName + 
					":" + "false");
		}else{  
			UnityPlayer.UnitySendMessage(mReceiver, "isApkAvailableCallBack", checkApkName + 
					":" + "true");
		}  
	}
}
