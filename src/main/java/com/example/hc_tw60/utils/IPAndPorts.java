package com.example.hc_tw60.utils;

/**
 * 该类为连接网络的静态类 成员包含IP与端口号
 */
public class IPAndPorts {
	//服务器ip
 	public static String IP = "203.0.113.10";
	//服务器端口
	public static int Port = 2234;
}
