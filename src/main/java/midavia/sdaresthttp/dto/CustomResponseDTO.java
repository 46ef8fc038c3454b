/*
 * Generic response with an id, a message, an error text and an attached object of any type; both
 * constructors set only id and message, leaving error and object null until their setters run.
 */
package midavia.sdaresthttp.dto;

public class CustomResponseDTO {
	
	private Long 	id;
	private String 	message;
	private String 	error;
	private Object 	object;
	
	public CustomResponseDTO() {
		this(null, null);
	}
	
	public CustomResponseDTO(Long id, String message) {
		
		this.id = id;
		this.message = message;
		this.error = null;
		this.object = null;
	}
	
	public String getError() {
		return error;
	}
	
	public Long getId() {
		return id;
	}
	
	public String getMessage() {
		return message;
	}
	
	public Object getObject() {
		return object;
	}
	
	public void setError(String error) {
		this.error = error;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setObject(Object object) {
		this.object = object;
	}
	
	/**
	 * Prints only message and id; the error text and the attached object are left out.
	 */
	@Override
	public String toString() {
		return (
			CustomResponseDTO.class.getSimpleName()
			+ "; message:" + message
			+ ", id:" + id
		);
	}
	
} // class
