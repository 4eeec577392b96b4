/*
 * Contract for sending queued events, with a completion callback.
 */
package sdk.wappier.com.flush;

public interface IFlushLayer {

    public void flush(FlushCallback callback);

    public interface FlushCallback {

        public void onCompletedFlush();

    }
}
