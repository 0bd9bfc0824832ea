package com.student.ischool.framework.loader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*类用来存储某个URL地址对应的缓存信息，包括URL、在本地存储的文件路径与缓存时间
 * */
public class CacheInfo
{
	private String url = "";
	private String fileName = "";//在本地存储的文件名称
	private String filePath= "";//在本地存储的文件路径
	private long savedTime = -1;//缓存时间

	/**
	 * @return the url
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath()
	{
		return filePath;
	}

	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	/**
	 * @return the savedTime
	 */
	public long getSavedTime()
	{
		return savedTime;
	}

	/**
	 * @param savedTime the savedTime to set
	 */
	public void setSavedTime(long savedTime)
	{
		this.savedTime = savedTime;
	}

	/**
	 * Returns false if the name contains any of \ / : * ? " < > |. An empty name passes, and null
	 * throws.
	 */
	public boolean checkNameOK(String name) 
	{
		String badCharaters = "\\/:*?\"<>|";
		int strLength = name.length();
		for (int i = 0; i < strLength; i++) 
		{
			char c = name.charAt(i);
			if (badCharaters.indexOf(c) != -1)
				return false;
		}
		return true;
	}
	
	/**
	 * 序列化实例对象
	 * @param ci
	 * @param dos
	 * @throws IOException
	 */
	public static void serialize(CacheInfo ci, DataOutputStream dos) throws IOException
	{
		//String url:
		dos.writeUTF(ci.url);
		//String filePath:
		dos.writeUTF(ci.filePath);
		//long savedTime:
		dos.writeLong(ci.savedTime);		
	}
	
	/**
	 * 反序列化实例对象
	 * @param dis
	 * @throws IOException
	 */
	public static CacheInfo deSerialize(DataInputStream dis) throws IOException
	{
		CacheInfo ci = new CacheInfo();
		//String url:
		ci.url = dis.readUTF();
		//String filePath:
		ci.filePath = dis.readUTF();
		//long savedTime:
		ci.savedTime = dis.readLong();
		return ci;
	}
	
}
