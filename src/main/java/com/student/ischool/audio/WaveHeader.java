/*
 * Callers fill the public fields, then getHeader writes them in header order through three private
 * writers: four-character tags as single bytes, shorts and ints little-endian. Nothing is computed
 * or checked here, so lengths, rates and block alignment must already agree with the PCM data.
 */
package com.student.ischool.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * WAV文件头(RIFF格式,PCM数据),共44字节,数值按小端序写入。
 */
public class WaveHeader {

	public final char fileID[] = {'R', 'I', 'F', 'F'};
	/** RIFF块的长度:数据长度加36 */
	public int fileLength;
	public char wavTag[] = {'W', 'A', 'V', 'E'};
	public char FmtHdrID[] = {'f', 'm', 't', ' '};
	/** fmt块的长度,PCM为16 */
	public int FmtHdrLeth;
	/** 编码格式,1为PCM */
	public short FormatTag;
	public short Channels;
	public int SamplesPerSec;
	public int AvgBytesPerSec;
	public short BlockAlign;
	public short BitsPerSample;
	public char DataHdrID[] = {'d', 'a', 't', 'a'};
	/** 音频数据的长度 */
	public int DataHdrLeth;

	/**
	 * Field sizes in write order are 4+4+4+4+4+2+2+4+4+2+2+4+4, which gives the 44 bytes.
	 */
	public byte[] getHeader() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(44);
		writeChar(bos, fileID);
		writeInt(bos, fileLength);
		writeChar(bos, wavTag);
		writeChar(bos, FmtHdrID);
		writeInt(bos, FmtHdrLeth);
		writeShort(bos, FormatTag);
		writeShort(bos, Channels);
		writeInt(bos, SamplesPerSec);
		writeInt(bos, AvgBytesPerSec);
		writeShort(bos, BlockAlign);
		writeShort(bos, BitsPerSample);
		writeChar(bos, DataHdrID);
		writeInt(bos, DataHdrLeth);
		bos.flush();
		byte[] r = bos.toByteArray();
		bos.close();
		return r;
	}

	/**
	 * Only the low 16 bits are written, low byte first: 0x1234 becomes 34 12.
	 */
	private void writeShort(ByteArrayOutputStream bos, int s) throws IOException {
		byte[] mybyte = new byte[2];
		mybyte[1] = (byte) ((s >> 8) & 0xFF);
		mybyte[0] = (byte) (s & 0xFF);
		bos.write(mybyte);
	}

	/**
	 * Low byte first: 44100 (0x0000AC44) becomes 44 AC 00 00.
	 */
	private void writeInt(ByteArrayOutputStream bos, int n) throws IOException {
		byte[] buf = new byte[4];
		buf[3] = (byte) ((n >> 24) & 0xFF);
		buf[2] = (byte) ((n >> 16) & 0xFF);
		buf[1] = (byte) ((n >> 8) & 0xFF);
		buf[0] = (byte) (n & 0xFF);
		bos.write(buf);
	}

	/**
	 * write(int) keeps only the low byte of each char, which holds the whole of each ASCII tag.
	 */
	private void writeChar(ByteArrayOutputStream bos, char[] id) {
		for (char c : id) {
			bos.write(c);
		}
	}
}
