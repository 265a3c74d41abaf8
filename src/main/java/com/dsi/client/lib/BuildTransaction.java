package com.dsi.client.lib;

import java.util.Map;

/**
 * Builds a string form of a given request Map in the DSI protocol.
 */
class BuildTransaction {
		
	/**
	 * Pairs follow the map's own iteration order. AccountSource is left out, a null value is
	 * written as "null", and an empty map gives "".
	 */
	public static String buildStringTransaction(Map<String, String> lvMap){

		StringBuilder sb = new StringBuilder();
	    for (String key : lvMap.keySet()){
	    	
	    	// key=value pairs, each terminated by the FS control character
	    	if(!key.equalsIgnoreCase("AccountSource")) {
		        sb.append(key).append("=").append(lvMap.get(key)).append('\u001c');
	    	}
	    }
	        
	    return sb.toString();      
	}
	
}//end BuildTransaction
