package cn.renridex.streamer.overlay;

/** Hears how loading the overlay images went. */
public interface OverlayLoaderListener {
    void onImageLoaded(String layerName);

    void onLoadError(String layerName, String errorMessage);

    void onImageLoadComplete(OverlayLoader loader);
}
