/*
 * Wraps one process-wide binding to ExoPlayerService in static helpers. bind() starts the
 * connection. When the connection arrives, the service is handed to the shared PlayerFunction and
 * the shared PlayerListener is registered with it. On disconnect, the service is stopped and
 * cleared. unbind() unregisters the listener before unbinding.
 */
package com.pelrivo.android.saw.library.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.pelrivo.android.saw.library.mediaplayer.listener.handlers.PlayerListener;
import com.pelrivo.android.saw.library.mediaplayer.methods.PlayerFunction;
import com.pelrivo.android.saw.library.mediaplayer.notification.MediaNotification;
import com.pelrivo.media.library.service.ExoPlayerService;

public class Player {

    private static final String TAG = Player.class.getSimpleName();
    /**
     * This eager singleton is created at class load, so its function and listener objects are
     * shared by every static call.
     */
    private static final Player instance = new Player() ;
    public static boolean servicebound = false ;
    public static boolean isServiceConnected = false ;

    private PlayerFunction function =  new PlayerFunction() ;
    private PlayerListener  listener = new PlayerListener() ;

    private Player() {
        super() ;
    }


    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.w(TAG, "service connected") ;
            isServiceConnected = true ;
            Player.getInstance().service(  ((ExoPlayerService.LocalBinder)iBinder).getService() );
            Player.getInstance().getService().registerListener(instance.listener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "service disconnected") ;
            isServiceConnected = false ;
            Player.getInstance().getService().stop();
            Player.getInstance().service( null);
        }
    };


    public static void bind(Context context){
        // BIND_AUTO_CREATE starts the service for the binding; BIND_ADJUST_WITH_ACTIVITY ties the
        // service's importance to the binding activity's visibility.
        context.bindService(new Intent(context, ExoPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);
        // Set as soon as bindService is called, before onServiceConnected runs, so it means a bind
        // was requested, not that the service is reachable. isServiceConnected tracks the live
        // connection.
        servicebound = true ;
    }

    public static PlayerFunction getInstance(){
        synchronized(instance){
            return instance.function;
        }
    }

    public static MediaNotification notification(){
        return getInstance().notification();
    }

    public static void unbind(Context context){
        // If no service is attached yet, the unbind call is skipped, but servicebound is still
        // cleared.
        if( getInstance().getService() != null){
            getInstance().getService().unregisterListener(instance.listener);
            context.unbindService(serviceConnection);
        }
        servicebound = false ;
    }
}
