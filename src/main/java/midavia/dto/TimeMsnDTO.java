package midavia.dto;

import java.io.Serializable;

/**
 * A Timestamp parameter sent to the server as epoch milliseconds.
 */
public class TimeMsnDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private final long timeMillis;

	public TimeMsnDTO(long timeMillis) {
		this.timeMillis = timeMillis;
	}
}
