/*
 * Drives playback of one playable item through an ExoPlayerService that is handed in later through
 * service(). A PlayerBuilder holds the current item, its notification content and the playing
 * flag, and previousState keeps an earlier builder so restorePreviousState can switch back to it.
 * setDataObject must run first, because it stores the Context that play, pause and URL selection
 * use. play builds a fresh builder and starts the service; if none is bound yet, it sets
 * pendingPlay so service() retries, and otherwise it hands media info to the service, takes wake
 * and Wi-Fi locks and starts playback. pause and both stop methods release those locks and set
 * STREAM_IDEAL.
 */
package com.pelrivo.android.saw.library.mediaplayer.methods;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.pelrivo.android.library.util.NetworkConnectionHelper;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.builder.PlayerBuilder;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.handlers.StreamStateListener;
import com.pelrivo.android.saw.library.mediaplayer.log.PlayerLogger;
import com.pelrivo.android.saw.library.mediaplayer.notification.MediaNotification;
import com.pelrivo.android.saw.library.mediaplayer.position.PlayerPosition;
import com.pelrivo.android.saw.library.mediaplayer.state.PlayerState;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.media.library.service.ExoPlayerService;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * All Methods that are needed to play, stop, pause, etc. an MP3-Stream are
 * written in here
 *
 */
public class PlayerFunction extends StreamStateListener
{

	private static final String TAG = "PlayerFunction";

	/**
	 * Assigned only by setDataObject and updateDataObject; a null value makes play report a start
	 * failure and makes pause fail.
	 */
	private Context context;
	private PlayerBuilder playerBuilder = new PlayerBuilder();
	/**
	 * Builder that restorePreviousState returns to. setDataObject seeds it once, and
	 * setup(PlayerBuilder) then replaces it with the outgoing builder.
	 */
	private PlayerBuilder previousState;
	private ViewGroup companionAdViewGroup;
	private ArrayList<VideoAdPlayer.VideoAdPlayerCallback> videoAdPlayerCallbacks = new ArrayList<>();
	/**
	 * True after play found no bound service; service() then calls play again, and play clears it
	 * just before starting the service.
	 */
	private boolean pendingPlay;
	private boolean isPlayingAll;
	private ExoPlayerService exoPlayerService;

	private void logPlayMessage()
	{
		final String LOG_TYPE = "the player will play with these values:\ntype: \t\t\t" + playerBuilder.dataObject().type() + "\n";

		final String LOG_STREAM_URL = "url:  \t\t\t" + playerBuilder.dataObject().getLink() + "\n";
		final String LOG_QUEUE_POSITION = "startPosition:\t" + playerBuilder.getLastPosition() + "\n";
		final String LOG_STATE = "state:\t\t\t" + playerBuilder.state() + "\n";
		final String LOG_DATA = "dataObject:  \t" + playerBuilder.dataObject();

		PlayerLogger.log( Log.INFO, TAG, LOG_TYPE + LOG_STREAM_URL + LOG_QUEUE_POSITION + LOG_STATE + LOG_DATA, null );
	}

	/**
	 * Replaces the builder for a new item but keeps the playing flag; isPlaying must be read
	 * before setup(state), which swaps in a new builder. The one-argument updateDataObject is
	 * inherited from StreamStateListener.
	 */
	private PlayerFunction updateDataObject( Context context, PlayableDataObject dataObject )
	{
		this.context = context;

		// let's save the current playing state
		boolean playing = isPlaying();

		// create a new builder with the new data object
		PlayerBuilder state = setup( context, dataObject );

		// setup the new playerBuilder with the new player_builder
		setup( state );
		playerBuilder.setPlaying( playing );

		updateDataObject( dataObject );

		return this;
	}

	public void addVideoAdCallback( VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback )
	{
		if( videoAdPlayerCallbacks == null )
		{
			videoAdPlayerCallbacks = new ArrayList<>();
		}
		// The contains check keeps each callback in the list at most once, compared by equals.
		if( !videoAdPlayerCallbacks.contains( videoAdPlayerCallback ) )
		{
			videoAdPlayerCallbacks.add( videoAdPlayerCallback );
		}
	}

	/**
	 * getter for the builder
	 */
	public PlayerBuilder builder()
	{
		return playerBuilder;
	}

	public ViewGroup getCompanionAdViewGroup()
	{
		return companionAdViewGroup;
	}

	public long getDuration()
	{
		// Returns 0 until a service is bound, so callers cannot tell "unknown" from an empty item.
		return exoPlayerService != null
				? exoPlayerService.getDuration()
				: 0;
	}

	public long getPosition()
	{
		return exoPlayerService != null
				? exoPlayerService.getCurrentPosition()
				: 0;
	}

	public ExoPlayerService getService()
	{
		return exoPlayerService;
	}

	@SuppressLint( "MissingPermission" )
	public String getStreamURLDependingOnConnectivity( StreamDataObject dataObject )
	{
		String url = null;
		// Picks a URL. An empty HQ URL gives LQ, and an empty LQ URL gives HQ. With both present,
		// Wi-Fi gives HQ, and so does mobile when the HQ_STREAM_ONLY_IN_WLAN setting (default
		// true) is false; otherwise the result is LQ.
		if( StringUtils.isEmpty( dataObject.getMP3HqUrl() ) )
			url = dataObject.getMP3LqUrl();
		else if( StringUtils.isEmpty( dataObject.getMP3LqUrl() ) )
			url = dataObject.getMP3HqUrl();
		else if( NetworkConnectionHelper.isConnectedViaWiFi( context.getApplicationContext() ) )
			url = dataObject.getMP3HqUrl();
		else if( !SettingsHelper.getBoolean( context, "HQ_STREAM_ONLY_IN_WLAN", Boolean.TRUE ) )
			url = dataObject.getMP3HqUrl();
		else
			url = dataObject.getMP3LqUrl();
		return url;
	}

	public ArrayList<VideoAdPlayer.VideoAdPlayerCallback> getVideoAdPlayerCallbacks()
	{
		return videoAdPlayerCallbacks;
	}

	public boolean isPlaying()
	{
		return playerBuilder != null
				? playerBuilder.isPlaying()
				: false;
	}

	public boolean isPlayingAll()
	{
		return isPlayingAll;
	}

	public boolean isPreparing()
	{
		// Reports preparing only when both a builder and a service exist, and then uses the
		// service's buffering flag.
		return playerBuilder != null && getService() != null
				? getService().isBuffering()
				: false;
	}

	public boolean isServicePlaying()
	{
		return getService() != null
				? getService().isPlaying()
				: false;
	}

	/**
	 * getter for the notification
	 *
	 * @return notificationBuilder
	 */
	public MediaNotification notification()
	{
		return playerBuilder.notification();
	}

	public void pause( boolean permanently )
	{
		if( getService() != null )
		{
			getService().pauseInternal( permanently );
		}
		// Locks are released only if the player lock is held; the state becomes STREAM_IDEAL even
		// without a service.
		if( Application.getInstance().hasWakelock( context.getString( R.string.player_lock ) ) )
		{
			Application.getInstance().releaseWakelock( context.getString( R.string.player_lock ) );
			Application.getInstance().releaseWifilock();
		}
		playerBuilder.setState( PlayerState.STREAM_IDEAL );
	}

	public void play()
	{
		try
		{
			Intent mediaPlayerIntent = new Intent( context, ExoPlayerService.class );

			// Binding does not set exoPlayerService here, because that field is only assigned in
			// service().
			if( !Player.isServiceConnected )
			{
				Player.bind( context.getApplicationContext() );
			}
			PlayableDataObject dataObject = dataObject();
			// Rebuilds the builder from the current data object, so the notification title, text
			// and cover match it; setup(state) also moves previousState.
			PlayerBuilder state = setup( context, dataObject );
			setup( state );
			ExoPlayerService.MediaInfos mediaInfos = playerBuilder.getMediaInfo( context );

			if( getService() == null )
			{
				ContextCompat.startForegroundService( context, mediaPlayerIntent );
			}

			// Unless service() runs in between, the service is still null here, so play is
			// deferred through pendingPlay and listeners get a start failure first.
			if( getService() == null )
			{
				setPendingPlay();
				notifyOnStartFailed( playerBuilder.dataObject() );
			}

			else
			{

				// we use the custom notification
				if( mediaInfos.getCustomNotification() != null )
				{
					ContextCompat.startForegroundService( context, new Intent( context, ExoPlayerService.class ) );
				}

				else // we use the default notification
				{
					Bitmap icon =
							BitmapFactory
									.decodeResource(
											context
													.getResources(),
											R.drawable.ic_notification_large );

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( context, "10001" )
							.setSmallIcon(
									R.drawable.ic_notification )
							.setContentTitle( context
									.getString( R.string.player_notification_title ) )
							.setContentText( context
									.getString(
											R.string.app_name ) );

					if( icon != null )
					{
						mBuilder.setLargeIcon(
								icon );
					}

					Intent notifyIntent = new Intent( context, MainActivity.class );
					// FLAG_IMMUTABLE is only defined from API 23 (M), so older versions get
					// FLAG_UPDATE_CURRENT alone.
					int notificationFlag =
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
									? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
									: PendingIntent.FLAG_UPDATE_CURRENT;

					// to be able to launch your activity from the
					// notification
					PendingIntent intent =
							PendingIntent
									.getActivity(
											context,
											0,
											notifyIntent,
											notificationFlag );
					mBuilder.setContentIntent(
							intent );

					context.startService( new Intent( context, ExoPlayerService.class ) );

				}

				// If something is already playing, listeners get a stop with fromUser false before
				// the new playback begins.
				if( isPlaying() )
				{
					notifyOnStop( playerBuilder.dataObject(), false );
				}

				getService().setVolume( 1f );
				getService().setCurrentMediaInfos( mediaInfos );

				// Locks are taken only when not already active, so repeated play calls do not
				// stack them; pause and stop release them.
				if( !Application
						.getInstance()
						.wakelockActive(
								context.getString( R.string.player_lock ) ) )
				{
					Application.getInstance().acquireWakelock( context.getString( R.string.player_lock ) );
					Application
							.getInstance()
							.acquireWifilock(
									context.getString( R.string.player_lock ) );
				}

				logPlayMessage();
				// Buffering is announced before the service starts, and pendingPlay is cleared so
				// a later service() call does not replay this start.
				notifyOnBuffering( playerBuilder.dataObject(), true );
				pendingPlay = false;
				getService().play();
			}

		}
		catch( Exception e )
		{
			notifyOnStartFailed( playerBuilder.dataObject() );
			Log.w( TAG, e );
		}
	}

	public void removeAllVideoAdCallbacks()
	{
		if( videoAdPlayerCallbacks != null )
		{
			videoAdPlayerCallbacks.clear();
		}
	}

	public void removeVideoAdCallback( VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback )
	{
		if( videoAdPlayerCallbacks != null && videoAdPlayerCallbacks.contains( videoAdPlayerCallback ) )
		{
			videoAdPlayerCallbacks.remove( videoAdPlayerCallback );
		}
	}

	public void reset()
	{
		// Clears the builder and then reloads the item the Application reports as the current
		// stream.
		playerBuilder.reset();
		setDataObject( Application.getInstance().getCurrentStreamDataObject() );
	}

	public PlayerFunction restorePreviousState()
	{
		if( previousState != null )
		{
			if( previousState.dataObject() != null )
			{
				// The item and playing flag are copied first, because setDataObject can go through
				// setup and replace previousState with the builder being left.
				PlayableDataObject dataObject = previousState.dataObject();
				boolean wasPlaying = previousState.isPlaying();
				setDataObject( context, dataObject );

				if( wasPlaying )
				{
					play();
				}
			}
		}

		return this;
	}

	/**
	 * Takes seconds: 90 is sent to the service as 90000 and also stored through PlayerPosition
	 * under the item's internal id. That id must parse as an int, and no exception is caught here.
	 */
	public void seekFromHere( int position )
	{
		if( getService() != null )
		{
			getService().seek( true, position * 1000 );
			int podcastId = Integer.parseInt( dataObject().getInternalId() );
			PlayerPosition.with( context, podcastId ).seek( position );
		}
	}

	public void seekTo( int position )
	{
		try
		{
			if( getService() != null )
			{
				// The same ×1000 scaling applies, with false as the first seek argument; failures
				// are only logged.
				getService().seek( false, position * 1000 );
			}
		}
		catch( Exception e )
		{
			Log.w( TAG, "seekTo: " + position, e );
		}
	}

	public void service( Service service )
	{
		// null unbinds. A service of another type leaves the field unchanged but still replays a
		// pending play.
		if( service == null )
		{
			exoPlayerService = null;
		}
		else
		{
			if( service instanceof ExoPlayerService )
			{
				exoPlayerService = (ExoPlayerService) service;
			}

			if( pendingPlay )
			{
				play();
			}

		}
	}

	public void setCompanionAdViewGroup( ViewGroup companionAdViewGroup )
	{
		this.companionAdViewGroup = companionAdViewGroup;
	}

	public PlayerFunction setDataObject( Context context, PlayableDataObject dataObject )
	{

		this.context = context;
		// Only the first non-null item seeds previousState.
		if( previousState == null && dataObject != null )
		{
			previousState = setup( context, dataObject );
		}

		PlayableDataObject dObject = dataObject();
		// A non-LOCAL item replacing an existing one keeps the playing flag through
		// updateDataObject; a LOCAL item, a null item, or the very first item goes straight to the
		// inherited setDataObject.
		if( dObject != null && dataObject != null && dataObject.type() != StreamType.LOCAL )
		{
			updateDataObject( context, dataObject );
		}
		else
		{
			setDataObject( dataObject );
		}

		return this;
	}

	public void setPendingPlay()
	{
		pendingPlay = true;
	}

	public void setPlayingAll( boolean isPlayingAll )
	{
		this.isPlayingAll = isPlayingAll;
	}

	/**
	 * setup the playerBuilder
	 *
	 * @param previousState a preset of the playerBuilder
	 */
	public PlayerFunction setup( PlayerBuilder previousState )
	{
		// PARTIAL and NEWS builders never become previousState. The first call stores the incoming
		// builder; later calls store the outgoing one. For example, if A is current and setup(B)
		// runs, previousState becomes A and B becomes current.
		if( previousState.type() != StreamType.PARTIAL )
		{
			if( previousState.type() != StreamType.NEWS )
			{
				if( this.previousState == null )
				{
					this.previousState = previousState;
				}
				else
				{
					this.previousState = playerBuilder;
				}
			}
		}

		// The current builder is replaced for every stream type, including PARTIAL and NEWS.
		playerBuilder = previousState;

		return this;
	}

	public void stop()
	{
		if( getService() != null )
		{
			getService().stop();
			getService().stopSelf();
		}

		// Uses the Application's strings rather than context, so this path works even before
		// setDataObject has stored one.
		if( Application.getInstance().hasWakelock( Application.getInstance().getString( R.string.player_lock ) ) )
		{
			Application.getInstance().releaseWakelock( Application.getInstance().getString( R.string.player_lock ) );
			Application.getInstance().releaseWifilock();
		}
		playerBuilder.setState( PlayerState.STREAM_IDEAL );
	}

	/**
	 * setup a player_builder
	 */
	private PlayerBuilder setup( Context context, PlayableDataObject dataObject )
	{

		PlayerBuilder playerBuilder = new PlayerBuilder();
		playerBuilder.dataObject( dataObject );

		// Fills the notification object from MediaNotification.getInstance() for the new builder;
		// a null item clears the title, the text and the cover URL.
		MediaNotification notification = MediaNotification.getInstance();
		notification.with( context );

		if( dataObject != null )
		{
			notification.setContentTitle( dataObject.getTitle() );
			notification.setContentText( dataObject.getSubTitle() );

			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
			{
				// On API 21 and later, a cover that is empty or the literal text "null" falls back
				// to the item's cover resource; below 21 no icon is set.
				if( !StringUtils.isEmpty( dataObject.getCover() )
						&& !StringUtils.equals( "null", dataObject.getCover() ) )
				{
					notification.setLargeIconURL( dataObject.getCover() );
				}

				else
				{
					notification.setLargeIconID(
							dataObject.getCoverFallbackResource( context )
					);
				}
			}
		}

		else
		{
			notification.setContentTitle( "" );
			notification.setContentText( "" );
			notification.setLargeIconURL( null );
		}

		return playerBuilder.notification( notification );
	}

	public void stop( boolean permanently )
	{

		// A permanent stop also stops the service itself. Otherwise only stopInternal(false) runs,
		// followed by the same lock release and STREAM_IDEAL state.
		if( permanently )
		{
			stop();
		}
		else
		{
			if( getService() != null )
			{
				getService().stopInternal( permanently );
			}
			if( Application.getInstance().hasWakelock( Application.getInstance().getString( R.string.player_lock ) ) )
			{
				Application.getInstance().releaseWakelock( Application.getInstance().getString( R.string.player_lock ) );
				Application.getInstance().releaseWifilock();
			}
			playerBuilder.setState( PlayerState.STREAM_IDEAL );
		}

	}
}
