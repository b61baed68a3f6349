package com.bellero.maker.cn.demo2;

/**
 * Package CLass Manifest. This is auto generate
 * 
 * 
 *
 */
public final class Manifest {
	
	

	
	public static final class permission{
		public static final String C2D_MESSAGE = "com.bellero.maker.cn.demo2.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.bellero.maker.cn.demo2.permission.MAPS_RECEIVE";
	} 
}
