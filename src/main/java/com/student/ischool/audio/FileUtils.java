/*
 * Builds absolute paths for audio files in two subdirectories of the storage selector's audio
 * directory, one for pcm and one for wav, and deletes a list of files by path. Both path getters
 * go through getDirectory, so the subdirectory is created on the first lookup that finds it
 * missing.
 */
package com.student.ischool.audio;

import com.student.ischool.framework.util.StorageSelector;

import java.io.File;
import java.util.List;

/**
 * 录音文件的存放位置:pcm分段缓存和合成后的wav文件都放在应用的音频目录下。
 */
public class FileUtils {

	private static final String PCM_DIR = "pcm";
	private static final String WAV_DIR = "wav";

	/**
	 * Returns the path as built; a directory that already exists is left alone.
	 */
	private static String getDirectory(String name) {
		File dir = new File(StorageSelector.getInstance().getAudioDirectory(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** 文件名不带扩展名时补上.pcm */
	public static String getPcmFileAbsolutePath(String fileName) {
		if (fileName == null) {
			throw new NullPointerException("fileName is null");
		}
		// The suffix check is case-sensitive, so "a" becomes "a.pcm" but "a.PCM" becomes
		// "a.PCM.pcm".
		if (!fileName.endsWith(".pcm")) {
			fileName = fileName + ".pcm";
		}
		return getDirectory(PCM_DIR) + File.separator + fileName;
	}

	/** 文件名不带扩展名时补上.wav */
	public static String getWavFileAbsolutePath(String fileName) {
		if (fileName == null) {
			throw new NullPointerException("fileName is null");
		}
		if (!fileName.endsWith(".wav")) {
			fileName = fileName + ".wav";
		}
		return getDirectory(WAV_DIR) + File.separator + fileName;
	}

	/** 删除给定的文件 */
	public static void clearFiles(List<String> filePaths) {
		if (filePaths == null) {
			return;
		}
		for (String path : filePaths) {
			File file = new File(path);
			// A path with no file is skipped without error.
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
