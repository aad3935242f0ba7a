// Stand-in for the Umeng share library (com.umeng.socialize), a share/sign-in service not available here:
// the kind of service asked for.
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
