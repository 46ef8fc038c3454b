/*
 * Copies a User's id and server IP into a response object and adds a grant list that stays null
 * until setListGrant runs; toString leaves the grant list out.
 */
package midavia.sdaresthttp.dto;

import java.util.List;

import midavia.sdaresthttp.model.User;

public class CurrentUserDTO {
	
	private Long			id;
	private	String			serverIp;
	private List<String> 	listGrant;
	
	/**
	 * The user must not be null, since its getters are called directly and a null argument throws
	 * NullPointerException.
	 */
	public CurrentUserDTO(User user) {
		
		id 				= user.getId();
		serverIp 		= user.getServerIp();
		listGrant 		= null;
	}
	
	public Long getId() {
		return id;
	}
	
	public List<String> getListGrant() {
		return listGrant;
	}
	
	public String getServerIp() {
		return serverIp;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setListGrant(List<String> listGrant) {
		this.listGrant = listGrant;
	}
	
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	
	@Override
	public String toString() {
		
		return (
			CurrentUserDTO.class.getSimpleName()
			+ "; id:" + id
			+ ", serverIp:" + serverIp
		);
	}
	
} // class
