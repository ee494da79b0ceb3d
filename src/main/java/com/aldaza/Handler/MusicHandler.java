/*
 * SAX callback that appends a MusicBean for each music element whose type attribute equals
 * typeName. It adds to the list the caller passed in, so the results stay in that list after
 * parsing.
 */
package com.aldaza.Handler;

import com.aldaza.Bean.MusicBean;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析铃声目录resouces.xml：
 * <music type="分类" name="服务器上的文件名" realname="显示的名字"/>
 * 只取typeName分类的铃声放入infos
 */
public class MusicHandler extends DefaultHandler
{
	private List<MusicBean> infos;
	private String typeName;

	public MusicHandler(List<MusicBean> infos, String typeName)
	{
		this.infos = infos;
		this.typeName = typeName;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes)
	{
		// An element without a type attribute gives null here and is skipped.
		if (qName.equals("music") && typeName.equals(attributes.getValue("type")))
		{
			infos.add(new MusicBean(attributes.getValue("name"), attributes
					.getValue("realname")));
		}
	}
}
