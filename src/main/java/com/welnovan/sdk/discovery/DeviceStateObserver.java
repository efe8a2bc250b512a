/*
 * Tracks whether the screen is off or the app is in the background or foreground, and reports each
 * change to one listener. The singleton built by init works out the first state from
 * FeatureValidator and passes it to onInitialState. It then subscribes to lifecycle events and to
 * screen on and off broadcasts. Pause and resume events move the state to BACKGROUND or
 * FOREGROUND, and the receiver handles the screen; every path goes through changeStateTo.
 * terminate removes the subscriptions and clears the singleton so init can run again.
 */
package com.welnovan.sdk.discovery;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.welnovan.sdk.common.FeatureValidator;
import com.welnovan.sdk.logging.BlkiLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class DeviceStateObserver implements Application.ActivityLifecycleCallbacks, LifecycleObserver
{
	/**
	 * Receives the first state once, from the constructor, and afterwards each transition as an
	 * old and a new STATE value.
	 */
	interface OnDeviceStateListener
	{

		public void onInitialState(int initialState );
		public void onStateChanged( int oldState, int newState );
	}

	/**
	 * Source-only annotation used as a holder for the three int constants that mCurrentState
	 * takes.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface STATE
	{
		int SCREEN_OFF = 0;
		int BACKGROUND = 1;
		int FOREGROUND = 2;


	}

	private int mCurrentState;
	private OnDeviceStateListener mDeviceStateListener;
	private static DeviceStateObserver mInstance;

	private BroadcastReceiverScreenState mScreenStateBroadcastReceiver;

	private DeviceStateObserver( Context context, OnDeviceStateListener deviceStateListener )
	{
		BlkiLog.verbose( "LifecycleEvent constructor DeviceStateObserver" );

		mDeviceStateListener = deviceStateListener;

		FeatureValidator featureValidator = new FeatureValidator( context );

		// The screen check comes first, so a screen that is off gives SCREEN_OFF even if the app
		// would count as foreground.
		if( !featureValidator.isScreenOn() )
		{
			mCurrentState = STATE.SCREEN_OFF;
		}
		else
		{
			if( featureValidator.isAppOnForeground() )
				mCurrentState = STATE.FOREGROUND;
			else
				mCurrentState = STATE.BACKGROUND;
		}

		BlkiLog.debug( "DeviceStateObserver.initial State: "+ stateToString( mCurrentState ) );

		// The first state is reported before any callback or receiver is registered, so
		// onInitialState comes before any onStateChanged.
		mDeviceStateListener.onInitialState(mCurrentState);

		registerLifecycleCallback( context );
		registerReceiver( context );
	}

	/**
	 * Builds the singleton on the first call only; later calls log an error, ignore their context
	 * and listener, and return the existing instance.
	 */
	static DeviceStateObserver init( Context context, OnDeviceStateListener deviceStateListener )
	{
		if( mInstance == null )
		{
			BlkiLog.debug( "init" );
			mInstance = new DeviceStateObserver( context, deviceStateListener );
		}
		else
			BlkiLog.error( "init: singleton has been already initialized" );

		return mInstance;
	}

	static DeviceStateObserver getInstance()
	{
		return mInstance;
	}

	/**
	 * An AppCompatActivity context gets an observer on that one activity's lifecycle; any other
	 * context falls back to callbacks on the Application, which cover every activity of the app.
	 * If both casts fail, nothing is registered and only a warning is logged.
	 */
	private void registerLifecycleCallback( Context context )
	{
		try
		{
			((AppCompatActivity) context).getLifecycle().addObserver(this);
		}
		catch( ClassCastException ccEx )
		{
			try
			{
				((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks( this );
			}
			catch ( ClassCastException ccEx2 )
			{
				BlkiLog.warn( "Context is invalid" );
			}
		}
	}

	private void registerReceiver( Context context )
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction( Intent.ACTION_SCREEN_ON );
		filter.addAction( Intent.ACTION_SCREEN_OFF );

		if( mScreenStateBroadcastReceiver == null )
		{
			mScreenStateBroadcastReceiver = new BroadcastReceiverScreenState();
			context.registerReceiver( mScreenStateBroadcastReceiver, filter );
		}
	}

	static String stateToString( int state )
	{
		switch ( state )
		{
			case STATE.SCREEN_OFF:
				return "SCREEN_OFF";
			case STATE.BACKGROUND:
				return "BACKGROUND";
			case STATE.FOREGROUND:
				return "FOREGROUND";
			default:
				return "UNDEFINED";
		}
	}

	/**
	 * Needs the same kind of context as registerLifecycleCallback got, so the removal reaches the
	 * lifecycle or Application that was subscribed.
	 */
	private void unregisterLifecycleCallback( Context context )
	{
		try
		{
			((AppCompatActivity)context).getLifecycle().removeObserver(this);
		}
		catch( ClassCastException ccEx )
		{
			try
			{
				((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks( this );
			}
			catch ( ClassCastException ccEx2 )
			{
				BlkiLog.warn( "Context is invalid" );
			}
		}
	}

	private void unregisterReceiver( Context context )
	{
		// Clearing the field makes a repeated call skip the unregister, which Android rejects for
		// a receiver it does not know.
		if( mScreenStateBroadcastReceiver != null )
		{
			context.unregisterReceiver( mScreenStateBroadcastReceiver );
			mScreenStateBroadcastReceiver = null;
		}
	}

	/**
	 * Does nothing once terminate has cleared the listener, and a repeated state, such as two
	 * FOREGROUND events in a row, neither updates mCurrentState nor calls the listener.
	 */
	private void changeStateTo( int newState )
	{
		BlkiLog.debug("changeStateTo: "+ stateToString( newState ) );

		if ( mDeviceStateListener != null )
		{
			if ( mCurrentState != newState )
			{
				int oldState = mCurrentState;
				mCurrentState = newState;
				mDeviceStateListener.onStateChanged(  oldState, mCurrentState);
			}
		}
	}

	int getState(  )
	{
		return mCurrentState;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
	public void onCreate()
	{
		BlkiLog.verbose( "LifecycleEvent onCreate" );
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onDestroy()
	{
		BlkiLog.verbose( "LifecycleEvent onDestroy" );
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void onPause()
	{
		BlkiLog.debug( "LifecycleEvent onPause" );
		changeStateTo( STATE.BACKGROUND );
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void onResume()
	{
		BlkiLog.debug( "LifecycleEvent onResume" );
		changeStateTo( STATE.FOREGROUND );
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onStart()
	{
		BlkiLog.verbose( "LifecycleEvent onStart" );
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onStop()
	{
		BlkiLog.verbose( "LifecycleEvent onStop" );
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		BlkiLog.verbose( "LifecycleEvent onActivityCreated (class="+ activity +")" );
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		BlkiLog.verbose( "LifecycleEvent onActivityDestroyed (class="+ activity +")" );
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		BlkiLog.verbose( "LifecycleEvent onActivityPaused (class=%s isTaskRoot=%s)", activity.getClass().getName(), activity.isTaskRoot() );

		BlkiLog.debug( "LifecycleEvent onActivityPaused  (class=%s isTaskRoot=%s)", activity.getClass().getName(), activity.isTaskRoot() );

		// Moving from one activity to another pauses the first and resumes the next, so the
		// listener sees BACKGROUND and then FOREGROUND.
		changeStateTo( STATE.BACKGROUND );
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		BlkiLog.verbose( "LifecycleEvent onActivityResumed (class=%s isTaskRoot=%s)", activity, activity.isTaskRoot() );

		BlkiLog.debug( "LifecycleEvent onActivityResumed (class=%s isTaskRoot=%s)", activity.getClass().getName(), activity.isTaskRoot() );
		changeStateTo( STATE.FOREGROUND );
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		BlkiLog.verbose( "LifecycleEvent onActivityStarted (class=%s isTaskRoot=%s)", activity, activity.isTaskRoot() );
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		BlkiLog.verbose( "LifecycleEvent onActivityStopped (class=%s isTaskRoot=%s)", activity, activity.isTaskRoot() );
	}

	/**
	 * The listener is cleared first so no callback fires during teardown. Afterwards getInstance
	 * returns null and init may build a new instance.
	 */
	void terminate( Context context )
	{
		BlkiLog.debug( "terminate" );
		mDeviceStateListener = null;
		unregisterLifecycleCallback( context );
		unregisterReceiver( context );
		mInstance = null;
	}

	private class BroadcastReceiverScreenState extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Returning here avoids a switch on a null String, which would throw a
			// NullPointerException.
			if( intent.getAction() == null )
				return;

			BlkiLog.verbose("LifecycleEvent onReceive="+ intent.getAction() );

			String action = intent.getAction();

			switch ( action )
			{
				// Screen on only lifts SCREEN_OFF to BACKGROUND; FOREGROUND comes only from a
				// later resume event.
				case Intent.ACTION_SCREEN_ON:
					if( mCurrentState == STATE.SCREEN_OFF )
						changeStateTo( STATE.BACKGROUND );
					break;
				case Intent.ACTION_SCREEN_OFF:
					changeStateTo( STATE.SCREEN_OFF );
					break;
			}
		}
	}
}
