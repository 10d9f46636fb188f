/*
 * Exactly one of these is called per download, after the dialog closes.
 */
package maps.minecraft.forminecraftpe.network;

/**
 * Told on the main thread how a map download ended.
 */
public interface LoadingListener {
    void loadingFinished();

    void onFailure();
}
