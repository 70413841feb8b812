/*
 * Looks up an error message by numeric id: the "/error" resource is decoded as UTF-8 and split
 * into lines read as alternating id and message, and the message for the id's decimal string is
 * returned, or null.
 */
package app.res;

import app.ui.TextWrap;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 *
 * 类名称：ErrorMessages
 * 类描述：错误信息类
 * 
 */

public final class ErrorMessages {
	// 显示错误信息类
	public static String getErrorMessage(int errID) {
		Hashtable Error_hash = new Hashtable();
		try {
			String Error = new String(GameUtil.readResourceBytes("/error", 0), "UTF-8");
			String[] info = TextWrap.splitLines(Error);
			for (int i = 0; i < info.length; i += 2) {
				Error_hash.put(info[i], info[i + 1]);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (Error_hash.containsKey(String.valueOf(errID))) {
			String info = (String)Error_hash.get(String.valueOf(errID));
			Error_hash.clear();
			return info;
		} else
			return null;
	}
}
