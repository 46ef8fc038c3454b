/*
 * Holds one parsed HTTP request: method, URL with query, version, headers and body. Headers are
 * added one at a time through setReqHeaderValue into a map created on first use. getReqAuthToken
 * and getReqOrigin read the Authorization and Origin entries from that map, and the isHttpMethod
 * checks compare the method text with HttpMethod names.
 */
package midavia.sdaresthttp.dto;

import app.support.http.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class RequestHttpDTO {

	private String 						httpMethod;
	private String 						httpUrlQuery;
	private String 						httpVer;
	private Map<String, String>			reqHeaders;
	private String 						reqBody;
	
	public RequestHttpDTO() {
		this.httpMethod = null;
		this.httpUrlQuery = null;
		this.httpVer = null;
		this.reqHeaders = null;
		this.reqBody = null;
	}
	
	public String getHttpMethod() {
		return httpMethod;
	}
	
	public String getHttpUrlQuery() {
		return httpUrlQuery;
	}
	
	public String getHttpVer() {
		return httpVer;
	}
	
	/**
	 * Returns null both when no header was ever added and when none is stored under exactly
	 * Authorization, since HashMap keys match case-sensitively.
	 */
	public String getReqAuthToken() {
		
		if (reqHeaders == null) {
			return null;
		}
		
		return reqHeaders.get("Authorization");
	}
	
	public String getReqBody() {
		return reqBody;
	}
	
	public String getReqOrigin() {
		
		if (reqHeaders == null) {
			return null;
		}
		
		return reqHeaders.get("Origin");
	}
	
	public boolean isHttpMethodGET() {
		
		String httpMethod;
		
		httpMethod = this.getHttpMethod();
		
		// A null method yields false; otherwise equals requires the text to match
		// HttpMethod.GET.getName() character for character, including case.
		if (
			(httpMethod != null)
			&&
			(
				httpMethod.equals(
					HttpMethod.GET.getName()
				)
			)
		) {
			return true;
		}
		
		return false;
	}
	
	public boolean isHttpMethodOPTIONS() {
		
		String httpMethod;
		
		httpMethod = this.getHttpMethod();
		
		return (
			httpMethod != null
				&&
			httpMethod.equals(
				HttpMethod.OPTIONS.getName()
			)
		);
	}
	
	public boolean isHttpMethodPOST() {
		
		String httpMethod;
		
		httpMethod = this.getHttpMethod();
		
		return (
			httpMethod != null
				&&
			httpMethod.equals(
				HttpMethod.POST.getName()
			)
		);
	}
	
	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}
	
	public void setHttpUrlQuery(String httpUrlQuery) {
		this.httpUrlQuery = httpUrlQuery;
	}
	
	public void setHttpVer(String httpVer) {
		this.httpVer = httpVer;
	}
	
	public void setReqBody(String reqBody) {
		this.reqBody = reqBody;
	}
	
	public void setReqHeaderValue(
		String key
		, String value
	) {
		// The map is created on first use here; a repeated key replaces the earlier value.
		if (reqHeaders == null) {
			reqHeaders = new HashMap<>();
		}
		
		reqHeaders.put(key, value);
	}
	
	@Override
	public String toString() {
		
		return (
			RequestHttpDTO.class.getSimpleName()
			+ "; " + "httpMethod:" + httpMethod
			+ ", " + "httpUrlQuery:" + httpUrlQuery
		);
	}
	
} // class
