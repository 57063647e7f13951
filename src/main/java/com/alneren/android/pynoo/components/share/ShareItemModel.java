/*
 * One share configuration entry, filled by Gson: an id, an image name and a caption.
 */
package com.alneren.android.pynoo.components.share;

public class ShareItemModel{
	public int shareId;      // ID
	public String image;  // 图片
	public String title;  // 描述文字
}
