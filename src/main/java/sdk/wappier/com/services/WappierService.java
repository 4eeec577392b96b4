/*
 * Flushes stored events in the background on each start command. It starts a session on the
 * Wappier singleton, builds and initializes a FlushLayer, then asks it to flush with this service
 * as the callback. The service stops when the flush reports completion. Binding is not offered.
 */
package sdk.wappier.com.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import sdk.wappier.com.Constants;
import sdk.wappier.com.Wappier;
import sdk.wappier.com.flush.FlushLayer;
import sdk.wappier.com.flush.IFlushLayer;
import sdk.wappier.com.logs.Logger;

public class WappierService extends Service implements IFlushLayer.FlushCallback {

    private FlushLayer mFlushLayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(Constants.LOG_TAG, "Connected to network. Flushing database events (if any)");

        Wappier.getInstance().startSession(this);

        mFlushLayer = new FlushLayer();
        mFlushLayer.init(this);
        mFlushLayer.flush(this);

        // The service stops itself once the flush ends, and each start command creates a fresh
        // FlushLayer.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * FlushLayer reaches this through the FlushCallback reference passed to flush, which is this
     * service itself.
     */
    @Override
    public void onCompletedFlush() {
        stopSelf();
        Logger.i("******* Flushed events *******");
    }
}
