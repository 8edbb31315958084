/*
 * Holds a reflected method and its JSON parameters. Both public fields start null.
 */
package com.lanvavel.cromimi.lib.ndk;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class NDKMessage {
	public Method methodToCall;
	public JSONObject methodParams;
}
