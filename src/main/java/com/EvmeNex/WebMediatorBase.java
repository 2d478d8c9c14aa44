/*
 * Finds Unity's UnityPlayer by reflection, so the mediator compiles and runs without a direct
 * reference to it. It gives subclasses the current activity and a way to call UnitySendMessage,
 * and it holds the lazily created WebMediator singleton. If a lookup fails, the handle stays null
 * and the methods fall back to the static _activity or to logging.
 */
package com.EvmeNex;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebMediatorBase
{
	protected RelativeLayout _layout;
	
	protected static final String TAG = "WebMediator";
	
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;
	
	public static Activity _activity;
	
	private static WebMediator _instance; 
	/**
	 * The first call creates the mediator and runs Init; the web view exists only after the
	 * UI-thread runnable from Init has executed.
	 */
	public static WebMediator instance()
	{		
		if(_instance == null){		
			_instance = new WebMediator(); 	
			_instance.Init();		
		}		
		return _instance;
	}
	
	public WebMediatorBase()
	{		
		try{		
			// The lookups run in order, so a failure leaves that handle and every later one null;
			// for example, a missing currentActivity field also leaves the send method unresolved.
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");			
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");			
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage",String.class,String.class,String.class);
		}catch(ClassNotFoundException ex){
			Log.i(TAG, "could not find UnityPlayer class: " + ex.getMessage());
		}catch(NoSuchFieldException ex){
			Log.i(TAG, "could not find currentActivity field: " + ex.getMessage());
		}catch(Exception ex){
			Log.i(TAG, "unkown exception occurred locating getActivity(): " + ex.getMessage());
		}
	}
	
	protected Activity getActivity()
	{		
		// Falls back to the static _activity, which code outside this class must assign, when the
		// field was not found or reading it fails.
		if(_unityPlayerActivityField != null)
		{			
			try{			
				// currentActivity is a static field, so the argument to get is ignored.
				return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			}catch(Exception ex){
				Log.i(TAG, "error getting currentActivity: " + ex.getMessage());
			}		
		}
		return _activity;		
	}
	
	protected void UnitySendMessage(String go, String m, String p)
	{		
		if(_unitySendMessageMethod != null)
		{			
			try{			
				// Invoked with a null receiver because UnitySendMessage is a static method; all
				// three failure types are only logged.
				_unitySendMessageMethod.invoke(null, go, m, p);
				
			}catch(IllegalArgumentException ex){
				Log.i(TAG, "could not find UnitySendMessage method: " + ex.getMessage());
				
			}catch(IllegalAccessException ex){
				Log.i(TAG, "could not find UnitySendMessage method: " + ex.getMessage());
				
			}catch(InvocationTargetException ex){
				Log.i(TAG, "could not find UnitySendMessage method: " + ex.getMessage());
			
				}					
			}else{			// for debugging			
				// Without UnityPlayer, the message is only logged and never delivered.
				Log.i(TAG, "UnitySendMessage: " + go + ", " + m + ", " + p);
			}	
	}

}
