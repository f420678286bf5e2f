/*
 * SAX handler that turns the skin list XML into a SkinlistItemSet. Each item element appends an
 * empty SkinlistItem, and the data attribute of six known child elements is copied into the newest
 * item; other elements and all text are ignored. A new set is created at each document start, so
 * the handler holds only the latest parse. setContext must be called first because icon elements
 * load bitmaps during parsing.
 */
package com.tencent.q1.skindownload;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @类名: 皮肤配置文件解析类
 */
public class SkinHandler extends DefaultHandler {

	private SkinlistItemSet mySkinlistItemSet = null;
	private Context mContext;
	
	/* 是否要收则模式项条数信息 true: 需要解析， false： 不需要解析 */
	private boolean is_Skin_Items = false;
    
	/**
	 * Matching uses localName, which is filled only when the parser is namespace-aware.
	 */
	private final String ITEM  = "item";

	/* getSkinlistItemSet方法 */
	public SkinlistItemSet getSkinlistItemSet() {
		return mySkinlistItemSet;
	}

	@Override
	public void startDocument() throws SAXException {
		// 实例化mySkinlistItemSet对象
		mySkinlistItemSet = new SkinlistItemSet();		
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length) {

	}

	/*
	 * 接收元素开始的通知. 当遇到:<?xml version="1.0" encoding="utf-8"?><>
	 * 的时候，如果是没有做特殊处理的情况下localName和name是一样的 参数 name的是元素的原始名称，
	 * 当解析器开启名称空间处理功能的时候，这里的“name”为获取到的NULL， 如果没有开启名称空间的处理的话，“name”将返回原始的元素名称.
	 * 参数 attributes 这个是就是获取到的属性了!
	 */
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		
		
		// Any of the six child names seen before the first item throws IndexOutOfBoundsException
		// from the empty list; unrecognised elements, such as a root, touch nothing.
		if(localName.equals(ITEM)) {   	
			mySkinlistItemSet.getMySkinlistItems().add(new SkinlistItem());
			is_Skin_Items = true;
        } else {         
           // A missing data attribute yields null, which is stored as is.
           String dataAttribute = attributes.getValue("data");
           
           if (localName.equals("title")) {
        	   mySkinlistItemSet.getLastSkinlistItem().setAliasName(dataAttribute);   
           }           
           else if (localName.equals("downdir")) {
        	   mySkinlistItemSet.getLastSkinlistItem().setFileURL(dataAttribute);
           }
           else if (localName.equals("file")) {
        	   mySkinlistItemSet.getLastSkinlistItem().setFileName(dataAttribute);
           }
           else if (localName.equals("size")) {
        	   mySkinlistItemSet.getLastSkinlistItem().setSize(dataAttribute);           
           }
           else if (localName.equals("icon")) {
        	   // Loads the icon from the cache or the network while parsing; downdir must come
        	   // before icon in an item, since the network fetch splits FileURL.
        	   mySkinlistItemSet.getLastSkinlistItem().setIconURL(mContext, dataAttribute);
           }
           else if (localName.equals("packagename")) {
        	   mySkinlistItemSet.getLastSkinlistItem().setPackageName(dataAttribute);
           }

        }
	}

	/* 接收元素结束的通知. */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		
		
		if(localName.equals(ITEM)) {   
			is_Skin_Items = false;
        } 
		   
	}

	public void setContext(Context mcon) {
		mContext = mcon;
	}
}
