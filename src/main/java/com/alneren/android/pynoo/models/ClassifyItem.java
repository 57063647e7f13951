/*
 * Pairs a name, typed as Object, with a goods count kept as a string.
 */
package com.alneren.android.pynoo.models;

public class ClassifyItem {
	public Object classifyName ; //名称
	public String classifyNum ;  //商品个数
	public Object getClassifyName() {
		return classifyName;
	}
	public String getClassifyNum() {
		return classifyNum;
	}
	public void setClassifyName(Object classifyName) {
		this.classifyName = classifyName;
	}
	public void setClassifyNum(String classifyNum) {
		this.classifyNum = classifyNum;
	}
	

}
