/*
 * Describes the HTTP response to send: status code and message, content type and a body object of
 * any type. The constructor starts each instance at status OK with a JSON content type and no
 * body. The named setters switch status or content type using the HttpStatus and ContentType
 * constants.
 */
package midavia.sdaresthttp.dto;

import app.support.http.ContentType;
import app.support.http.HttpStatus;

public class ResponseHttpDTO {
	
	private Integer					httpStatus;
	private String					httpMsg;
	
	private String					respContentType;
	private Object					respBodyObj;
	
	public ResponseHttpDTO() {
		
		// With these defaults, a response that is never changed goes out as OK with a JSON content
		// type.
		setHttpStatusOK();
		
		setRespContentTypeAPPLICATION_JSON();
		
		this.respBodyObj = null;
	}
	
	public String getHttpMsg() {
		return httpMsg;
	}
	
	public Integer getHttpStatus() {
		return httpStatus;
	}
	
	public Object getRespBodyObj() {
		return respBodyObj;
	}
	
	public String getRespContentType() {
		return respContentType;
	}
	
	public void setHttpMsg(String httpMsg) {
		this.httpMsg = httpMsg;
	}
	
	/**
	 * Sets only the code; the message keeps its old value, so after setHttpStatus alone the pair
	 * may no longer match, whereas the named status setters below write both from one HttpStatus
	 * constant.
	 */
	public void setHttpStatus(Integer httpStatus) {
		this.httpStatus = httpStatus;
	}
	
	public void setHttpStatusBUILT() {
		
		this.setHttpStatus(
			HttpStatus.BUILT.getCode()
		);
		
		this.setHttpMsg(
			HttpStatus.BUILT.getMessage()
		);
	}
	
	public void setHttpStatusFORBIDDEN() {
		
		HttpStatus httpStatus = HttpStatus.FORBIDDEN;
		
		this.setHttpStatus(
			httpStatus.getCode()
		);
		
		this.setHttpMsg(
			httpStatus.getMessage()
		);
	}
	
	public void setHttpStatusINTERNAL_SERVER_ERROR() {
		
		HttpStatus httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
		
		this.setHttpStatus(
			httpStatus.getCode()
		);
		
		this.setHttpMsg(
			httpStatus.getMessage()
		);
	}
	
	public void setHttpStatusOK() {
		
		this.setHttpStatus(
			HttpStatus.OK.getCode()
		);
		
		this.setHttpMsg(
			HttpStatus.OK.getMessage()
		);
	}
	
	public void setRespBodyObj(Object respBodyObj) {
		this.respBodyObj = respBodyObj;
	}
	
	public void setRespContentType(String respContentType) {
		this.respContentType = respContentType;
	}
	
	public void setRespContentTypeAPPLICATION_JSON() {
		
		this.setRespContentType(
			ContentType.APPLICATION_JSON.getValue()
		);
	}
	
	public void setRespContentTypeTEXT_HTML() {
		
		this.setRespContentType(
			ContentType.TEXT_HTML.getValue()
		);
	}
	
	public void setRespContentTypeTEXT_PLAIN() {
		
		this.setRespContentType(
			ContentType.TEXT_PLAIN.getValue()
		);
	}
	
	@Override
	public String toString() {
		return (
			ResponseHttpDTO.class.getSimpleName()
			+ "; httpStatus:" + httpStatus
			+ ", httpMsg:" + httpMsg
			+ ", respContentType:" + respContentType
		);
	}
	
}
