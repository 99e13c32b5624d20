/*
 * Checked IOException subtype built with no message or cause.
 */
package com.calneno.cn.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException{
	public CEStreamExhausted() {
		super();
	}
}
