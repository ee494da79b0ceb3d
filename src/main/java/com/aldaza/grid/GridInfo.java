/*
 * Holds one grid cell's label and drawable resource ID, read by GridAdapter.
 */
package com.aldaza.grid;

/**
 * 网格中的一项：分类名与图片
 */
public class GridInfo
{
	private String name;
	private int imageId;

	public GridInfo(String name, int imageId)
	{
		this.name = name;
		this.imageId = imageId;
	}

	public String getName()
	{
		return name;
	}

	public int getImageId()
	{
		return imageId;
	}
}
