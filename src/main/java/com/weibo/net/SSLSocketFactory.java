/*
 * An empty class with only a no-argument constructor and no members.
 */
package com.weibo.net;

public class SSLSocketFactory {

	public SSLSocketFactory() {
	}

}
