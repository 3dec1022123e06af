/*
 * Carries one progress message to a listener, and EventObject keeps the sending service as its
 * source.
 */
import java.util.EventObject;

/**
 * A progress message from Service3, whose source is the service that sends it, with two optional
 * named progress values.
 */
public class ServiceInfoEvents extends EventObject {
	private static final long serialVersionUID = 1L;
	
	private final String message;
	private final String nameProg1;
	/**
	 * Boxed, so an absent value can be null.
	 */
	private final Integer valProg1;
	private final String nameProg2;
	private final Integer valProg2;
	
	public ServiceInfoEvents(Object source, String message, String nameProg1, Integer valProg1,
			String nameProg2, Integer valProg2) {
		// EventObject throws IllegalArgumentException when the source is null.
		super(source);
		this.message = message;
		this.nameProg1 = nameProg1;
		this.valProg1 = valProg1;
		this.nameProg2 = nameProg2;
		this.valProg2 = valProg2;
	}
	
	public String getMessage() {
		return message;
	}
}
