/**
 * Receives the progress messages of a running Service3.
 */
public interface ServiceInfoListener {
	/**
	 * As its only method, this lets a lambda act as the listener.
	 */
	void serviceInfoAvailable(ServiceInfoEvents ev);
}
