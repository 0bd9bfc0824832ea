/*
 * Joins a list of raw PCM files, in list order, into one WAV file behind a 44-byte header built by
 * WaveHeader, then deletes the PCM inputs. The header's length fields come from the summed input
 * file sizes. If the header is not 44 bytes, or any read or write fails, it returns false and
 * leaves the PCM files in place.
 */
package com.student.ischool.audio;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 转换音频
 */
public class PcmToWav {
	/**
	 * 将多个pcm文件转为wav文件
	 */
	public static boolean mergePCMFilesToWAVFile(List<String> filePaths,String outFileName) {
		File[] files = new File[filePaths.size()];
		byte buffer[] = null;
		//实例化一个wav文件的信息对象
		WaveHeader header = new WaveHeader();
		int size = filePaths.size();
		//计算长度
		int totalAudioLen = 0;
		// An empty list gives a header-only 44-byte file and returns true.
		for (int i = 0; i < size; ++i) {
			files[i] = new File(filePaths.get(i));
			totalAudioLen += files[i].length();
		}
		// The RIFF size counts everything after its own 8-byte id and size fields, which is 36
		// header bytes plus the data; 32000 data bytes give 32036.
		int totalDataLen = totalAudioLen + 36;
		//写入wav文件头
		header.fileLength = totalDataLen;
		header.FmtHdrLeth = 16;
		header.BitsPerSample = 16;
		header.Channels = 2;
		header.FormatTag = 0x0001;
		header.SamplesPerSec = 8000;
		// The header declares 16-bit, 2-channel, 8000 Hz audio, so BlockAlign is 2*16/8 = 4 bytes
		// and AvgBytesPerSec is 4*8000 = 32000.
		header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
		header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
		header.DataHdrLeth = totalAudioLen;

		byte[] h = null;
		try {
			h = header.getHeader();
		} catch (IOException e1) {
			Log.e("PcmToWav", e1.getMessage());
			return false;
		}
		if (h.length != 44) {
			return false;
		}
		//删除已存在的输出文件
		File destfile = new File(outFileName);
		if (destfile.exists())
			destfile.delete();
		try {
			int BUFFER_SIZE = 4096;
			buffer = new byte[BUFFER_SIZE];
			OutputStream os = new BufferedOutputStream(new FileOutputStream(outFileName));
			try {
			int readedBytes = 0;
			os.write(h, 0, h.length);
			//pcm文件流写入到仓库文件中
			for (int i = 0; i < size; ++i) {
				InputStream is = new BufferedInputStream(new FileInputStream(files[i]));
				try {
				readedBytes = is.read(buffer);
				while (readedBytes != -1) {
					os.write(buffer, 0, readedBytes);
					readedBytes = is.read(buffer);
				}
				} finally {
				is.close();
				}
			}
			} finally {
			os.close();
			}
		}catch (IOException e) {
			e.getMessage();
			return false;
		}
		//清除掉多个pcm文件
		FileUtils.clearFiles(filePaths);
		return true;
	}
}
