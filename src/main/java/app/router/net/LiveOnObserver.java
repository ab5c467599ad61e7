package app.router.net;

/** The port-mapping mode's name for RouterCallback. */
public interface LiveOnObserver extends RouterCallback {
}
