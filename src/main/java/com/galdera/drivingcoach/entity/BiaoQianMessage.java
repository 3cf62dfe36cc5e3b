/*
 * Holds a mutable pair of strings, ParamType and ParamContext, each stored and returned unchanged
 * by a plain getter and setter.
 */
package com.galdera.drivingcoach.entity;

public class BiaoQianMessage {
	String  ParamType;
	String  ParamContext;

	public String getParamType() {
		return ParamType;
	}

	public void setParamType(String paramType) {
		ParamType = paramType;
	}

	public String getParamContext() {
		return ParamContext;
	}

	public void setParamContext(String paramContext) {
		ParamContext = paramContext;
	}
	

}
