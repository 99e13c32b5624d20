/*
 * Checked IOException subtype whose only constructor requires a detail message.
 */
package com.calneno.cn.encoder;

import java.io.IOException;

public class CEFormatException extends IOException{
	public CEFormatException(String detailMessage) {
		super(detailMessage);
	}
}
