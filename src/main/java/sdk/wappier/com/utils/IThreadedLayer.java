/*
 * Contract with a start call and a quit call for layers.
 */
package sdk.wappier.com.utils;

public interface IThreadedLayer {
    void start();
    void quit();
}
