/*
 * Holds a server IP and an access code for logging in, both null until set; toString prints the IP
 * but shows the access code only as an asterisk.
 */
package midavia.sdaresthttp.dto;

public class UserLoginDTO {
	
	private String 	serverIp;
	private String 	accessCode;
	
	public UserLoginDTO() {
		this.serverIp = null;
		this.accessCode = null;
	}
	
	public String getAccessCode() {
		return accessCode;
	}
	
	public String getServerIp() {
		return serverIp;
	}
	
	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}
	
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	
	@Override
	public String toString() {
		return (
			UserLoginDTO.class.getSimpleName()
			+ "; serverIp:" + serverIp
			+ ", accessCode:" + "*"
		);
	}
	
	// end of class
}
