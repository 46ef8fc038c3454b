/*
 * Splits an SQL statement into a list of string tokens and gives positional access to them. Both
 * constructors call split, which walks the text once while tracking single-quote, double-quote and
 * parenthesis state, so a quoted literal or a parenthesised group stays a single token. The
 * accessors all read one shared token list and return null, not an exception, when that list is
 * null or too short. setTokens replaces the list wholesale.
 */
package app.sql.parse2;

import java.util.ArrayList;

import midavia.common.ValueUtil;

public class Tokenizer {  
	private ArrayList tokens;
	protected Tokenizer(String statement) {
		tokens=split(statement,SqlKeywords.WHITESPACE,false);
	}
	protected Tokenizer( String statement,String separators, boolean returnDelims) {
		tokens=split(statement,separators,returnDelims);
	}
	// Splits on separators that are outside quotes and parentheses; returns null for empty input.
	private  ArrayList split(String statement, String separators, boolean returnDelims) {
		if(ValueUtil.isEmpty(statement)|| ValueUtil.isEmpty(separators)){
			return null;
		}  
		// Appending the first separator makes the loop flush the final token; with whitespace, "a
		// b" becomes "a b " and yields [a, b]. The index<textLenMinusOne check keeps this added
		// separator out of any returned delimiters.
		statement=statement+separators.charAt(0);
		ArrayList result=new ArrayList();
		boolean inSingleQuote=false;
		int tokenStart=0;
		char ch;
		char separator;
		int textLenMinusOne=statement.length()-1;
		boolean quotes=false;
		short parenthesis=0;
		for(int index=0;index<=textLenMinusOne;index++){
			ch=statement.charAt(index);
			if(separators.indexOf((int)ch)>=0 && !inSingleQuote && !quotes && parenthesis<=0){
				// Empty tokens are skipped, so runs of separators such as "a  b" produce no blank
				// entries.
				if(index>tokenStart){
					result.add(statement.substring(tokenStart,index));
				}
				if(returnDelims && index<textLenMinusOne){	
					separator=ch;
					result.add(String.valueOf(separator));
				}
				tokenStart=index+1;
			}else if(ch=='\''){
				// apostrophes inside double quotes and escaped closing apostrophes are ignored
				if(!quotes){
				 	if(inSingleQuote &&(index==0 || statement.charAt(index-1)!='\\')){
				 		inSingleQuote=false;
					} else{
				   		inSingleQuote=true;
			 		}
				}
		 	}else if(ch=='"'){
				// double quotes inside apostrophes and escaped closing quotes are ignored
				if(!inSingleQuote){
			 		if(quotes &&(index==0 || statement.charAt(index-1)!='\\')){
			 			quotes=false;
			 		}else{
			 			quotes=true;
			 		}
				}
		 	}else if(ch=='('){
		 		if(!inSingleQuote &&!quotes){
		 			parenthesis++;
		 		}
		 	}else if(ch==')'){
		 		if(!inSingleQuote &&!quotes){
		 			parenthesis--;
		 		}
		 	}
		}
		// Checked only after the whole text is scanned, so unbalanced quotes or parentheses
		// anywhere raise a RuntimeException whose message comes from ValueUtil.getResource.
		if(inSingleQuote||quotes){
			throw new RuntimeException(ValueUtil.getResource("Quoted.expression.must.be.closed"));
		}
		if(parenthesis>0){
			throw new RuntimeException(ValueUtil.getResource("Too.many.open.parenthesis.exist"));
		}else if(parenthesis<0){
			throw new RuntimeException(ValueUtil.getResource("Too.many.closed.parenthesis.exist"));
		}
		return result;
	}
	public String first() {
		int maxIndex=size();
		if(maxIndex<=0){
			return null;
		}
		return (String) tokens.get(0);
	}
	/**
	 * Any failure, including an out-of-range index or a null list, gives null instead of an
	 * exception.
	 */
	public String tokenAt(int index) {
		String result=null;
		try {
			result=(String) tokens.get(index);
		}catch(Exception e){
		}
		return result;
	}
	/**
	 * Clamps toIndex to the last token and joins with single spaces; for tokens [a, b, c],
	 * rangeText(1, 9) returns "b c", and a fromIndex past the clamped end returns null.
	 */
	public String rangeText(int fromIndex, int toIndex) {
		int maxIndex=size();
		if(maxIndex<=0){
			return null;
		}
		if(toIndex>=maxIndex){
			toIndex=maxIndex-1;
		}
		if(fromIndex<0 ||fromIndex>toIndex){
			return null;
		}
		StringBuilder result=new StringBuilder((String)tokens.get(fromIndex));
		while(++fromIndex<=toIndex){
			result.append(" "+tokens.get(fromIndex));
		}
		return result.toString();
	}
	public void setTokens(ArrayList l) {
		tokens=l;
		
	}
	public String penultimate() {
		int maxIndex=size();
		if(maxIndex<=1){
			return null;
		}
		return (String) tokens.get(maxIndex-2);
	}
	public String last() {
		int maxIndex=size();
		if(maxIndex<=0){
			return null;
		}
		return (String) tokens.get(maxIndex-1);
	}
	public ArrayList getTokens(){
		return tokens;
	}
	public String second() {
		int size=size();
		if(size<=1){
			return null;
		}
		return (String) tokens.get(1);
	}
	public int size(){
		return tokens==null?0:tokens.size();
	}
	public String third() {
		int size=size();
		if(size<=2){
			return null;
		}
		return (String)tokens.get(2);
	}
	@Override
	public String toString() {
		String result="TokenList="+tokens;
		return ""+result;
	}
}
