package com.student.ischool.framework.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统统一日志接口类.
 * 
 */
public class AspLog {
    /**
     * createLogFile and writeLogFile both lock LOG_FILENAME, so rotation and appends never
     * interleave. The shared SimpleDateFormat instances DATEFORMAT and DATEFORMAT1 are used only
     * inside that lock.
     */
    private static File mLogFile;

    /**
     * Size in bytes (1,000,000) above which the log file is rotated on the next log call.
     */
    private static final long LOGFILE_LIMIT = 1000 * 1000;

    private static final String LOG_FILENAME = "ischoollog";

    private static final String LOG_FILEEXT = ".txt";

    private static final String SHOW_CFGFILE = "mmloginsuccess.cfg";

    private static final boolean isShowLoginSuc = false;
    
    private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static final SimpleDateFormat DATEFORMAT1 = new SimpleDateFormat("yyyyMMddHHmmss");

	public static final String STARTUP_TAG = "startup_log";
	
	/**
	 * The existence of this file acts as a switch: when it is present, checkLog turns on both
	 * console and file logging.
	 */
	private static String path = Environment.getExternalStorageDirectory()+"/ischool/mmdebugversion_com.zentezo.mm" +
			".txt";

	/**
	 * Set false by checkLog or by either setIsPrintLog. Once it is false, checkLog no longer looks
	 * at the marker file, so calling setIsPrintLog first leaves isWriteToFile false.
	 */
	private static boolean isFirst = true;
	public static boolean isPrintLog = true;
	public static boolean isPrintSDcardLog = false;
	public static boolean isWriteToFile = false; 

	public static void setIsPrintLog(){
		try{
			File file =new File(path);
			if(file.exists()){
				
				isPrintLog = true;
			}
			isFirst = false;
		}catch (Exception e) {
			
		}
	}
	/**
	 * Turns on console logging if the marker file exists. Otherwise, while isPrintLog is false, it
	 * reads the com.zentezo.mm.debug intent extra and creates the marker file when that extra is
	 * true. If an exception is swallowed before the last line, isFirst stays true.
	 */
	public static void setIsPrintLog(Activity activity){
		try{
			Intent intent = activity.getIntent();
			File file =new File(path);
			
			
			if(file.exists()){
				isPrintLog = true;
			}
			if(!isPrintLog){
				isPrintLog = intent.getBooleanExtra("com.zentezo.mm.debug", false);
				if(isPrintLog){
					file.createNewFile();
				}
			}
			isFirst = false;
		}catch (Exception e) {
			
		}
		
	}
	/**
	 * The marker file is read only on the first call. createLogFile then runs on every call, so
	 * the size check happens before each write.
	 */
	private static void checkLog(){
		if(isFirst){
			File file =new File(path);
			if(file.exists()){
				
				isPrintLog = true;
				isWriteToFile = true;
			}else{
				isWriteToFile = false;
			}
			isFirst = false;
		}
		createLogFile();
	}
	
    /**
     * 输出信息.
     * 
     * @param string string.
     */
    public static void print(String string) {
        checkLog();
        if (isPrintLog) {

            System.out.print(string == null ? "" : string);
        }
        // File output depends only on isWriteToFile, not on isPrintLog. A null message is written
        // as "null".
        writeLogFile("", "", string);
    }

    /** 创建日志文件. */
    private static void createLogFile() {
        // Nothing is created while isWriteToFile is false or external storage is not mounted. In
        // that case mLogFile stays null and writeLogFile skips writing.
        if (isWriteToFile) {
            synchronized (LOG_FILENAME) {
                if (mLogFile == null) {
                    try {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            // The file name carries the process id, for example
                            // ischoollog(1234).txt, so each process writes its own file.
                            mLogFile = new File(StorageSelector.getInstance().getLogDirectory() + File.separator
                                    + LOG_FILENAME + "(" + android.os.Process.myPid() + ")" + LOG_FILEEXT);
                            if (!mLogFile.exists()) {
                                // d() re-enters createLogFile and writeLogFile under the same
                                // reentrant lock. mLogFile is already set, so the call only
                                // appends this message, and opening the file in "rw" mode creates
                                // it first.
                                d("TestFile", "Create the file:" + LOG_FILENAME);
                                mLogFile.createNewFile();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Once the file passes LOGFILE_LIMIT, it is renamed to ischoollog(pid) plus a
                    // yyyyMMddHHmmss stamp plus .txt. Logging then continues in ischoollog.txt,
                    // which has no process id.
                    if (mLogFile.isFile() && mLogFile.length() > LOGFILE_LIMIT) {
                        //保存旧的日志文件
                        StringBuffer sb = new StringBuffer(StorageSelector.getInstance().getLogDirectory()
                                + File.separator).append(LOG_FILENAME + "(" + android.os.Process.myPid() + ")").append(DATEFORMAT1.format(new java.util.Date())).append(LOG_FILEEXT);
                        mLogFile.renameTo(new File(sb.toString()));

                        StringBuffer fname = new StringBuffer(StorageSelector.getInstance()
                                                            .getLogDirectory()
                                                            + File.separator).append(LOG_FILENAME).append(LOG_FILEEXT);

                        mLogFile = new File(fname.toString());
                        if (!mLogFile.exists()) {
                            // As above, d() appends through writeLogFile, which creates the file
                            // before createNewFile runs.
                            d("TestFile", "Create the file:" + LOG_FILENAME + LOG_FILEEXT);
                            try {
                                mLogFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 写入mm日志文件
     * @param level
     * @param tag
     * @param logMsg
     */
    private static void writeLogFile(String level, String tag, String logMsg) {
    	if(isWriteToFile){
    			synchronized (LOG_FILENAME) {
    			if (mLogFile != null) {
    				// Line layout is timestamp, level, tag and message joined by ": ". print and
    				// println pass an empty level and tag, which gives "<time>: : : text".
    				StringBuffer sb=new StringBuffer().append(DATEFORMAT.format(new Date())).append(": ").append(level).append(": ").append(tag).append(": ").append(logMsg).append("\n");
                    RandomAccessFile logFileRafWriter = null;
                    try {
                         // "rw" mode creates the file if it was deleted, and seeking to the
                         // current length makes each write an append.
                         logFileRafWriter= new RandomAccessFile(mLogFile, "rw");
                         logFileRafWriter.seek(mLogFile.length());
                        // 写到文件的内容最后追加的方式
                         logFileRafWriter.write(sb.toString().getBytes("UTF-8"));
                       
     
                     } catch (UnsupportedEncodingException e) {
                         e.printStackTrace();
                     } catch (IOException e) {
                         e.printStackTrace();
                     }finally{
                         if(logFileRafWriter!=null){
                             try {
                            	 logFileRafWriter.close();
                             } catch (IOException e) {
                                 e.printStackTrace();
                             }
                         }    
             		}
                 }
              }
    		
    	}
    }

    /**
     * 输出信息，换行回车.
     * 
     * @param string
     *            string.
     */
    public static void println(String string) {
        checkLog();
        if (isPrintLog) {
            System.out.println(string == null ? "" : string);
        }
        writeLogFile("", "", string);
    }

    /**
     * Send an INFO log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void i(String tag, String msg) {
        checkLog();
        if (isPrintLog) {
            Log.i(tag, msg == null ? "" : msg);
        }
        writeLogFile("INFO", tag, msg);
    }

    /**
     * Send an INFO log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static void i(String tag, String msg, Throwable tr) {
        checkLog();
        if (isPrintLog) {
            Log.i(tag, msg == null ? "" : msg, tr);
        }
        writeLogFile("INFO", tag, msg);
    }

    /**
     * Send a DEBUG log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void d(String tag, String msg) {
        checkLog();
        if (isPrintLog) {
            Log.d(tag, msg == null ? "" : msg);
        }
        writeLogFile("DEBUG", tag, msg);
    }

    /**
     * Send a DEBUG log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static void d(String tag, String msg, Throwable tr) {
        checkLog();
        if (isPrintLog) {
            Log.d(tag, msg == null ? "" : msg, tr);
        }
        writeLogFile("DEBUG", tag, msg);
    }

    /**
     * Send an ERROR log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void e(String tag, String msg) {
        checkLog();
        if (isPrintLog) {
            Log.e(tag, msg == null ? "" : msg);
        }
        writeLogFile("ERROR", tag, msg);
    }

    /**
     * Send a ERROR log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static void e(String tag, String msg, Throwable tr) {
        checkLog();
        if (isPrintLog) {
            Log.e(tag, msg == null ? "" : msg, tr);
        }
        writeLogFile("ERROR", tag, msg);
    }

    /**
     * Send a VERBOSE log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void v(String tag, String msg) {
        checkLog();
        if (isPrintLog) {
            Log.v(tag, msg == null ? "" : msg);
        }
        writeLogFile("VERBOSE", tag, msg);
    }

    /**
     * Send a VERBOSE log message with each of the given HTTP headers.
     */
    public static void h(String tag, String msg, org.apache.http.Header[] headers) {
        StringBuilder sb = new StringBuilder(msg == null ? "" : msg);
        if (headers != null) {
            for (org.apache.http.Header header : headers) {
                sb.append('\n').append(header.getName()).append(": ").append(header.getValue());
            }
        }
        v(tag, sb.toString());
    }

    /**
     * Send a VERBOSE log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static void v(String tag, String msg, Throwable tr) {
        checkLog();
        if (isPrintLog) {
            Log.v(tag, msg == null ? "" : msg, tr);
        }
        writeLogFile("VERBOSE", tag, msg);
    }

    /**
     * Send a WARN log message.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    public static void w(String tag, String msg) {
        checkLog();
        if (isPrintLog) {
            Log.w(tag, msg == null ? "" : msg);
        }
        writeLogFile("WARN", tag, msg);
    }

    /**
     * Send a WARN log message and log the exception.
     * 
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or activity where
     *            the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    public static void w(String tag, String msg, Throwable tr) {
        checkLog();
        if (isPrintLog) {
            Log.w(tag, msg == null ? "" : msg, tr);
        }
        writeLogFile("WARN", tag, msg);
    }
    
    /**
     * Writes content to a new file under the working directory and never overwrites an existing
     * file.
     */
    public static void save2sd(String fileName, String content) {
    	String dir = StorageSelector.getInstance().getWorkingDirectory() + File.separator;
    	File file = new File(dir + fileName);
    	
    	// Only the last path segment is used for numbered names. A leading '/' (index 0) is not
    	// stripped.
    	int lastindex = fileName.lastIndexOf('/');
    	if(lastindex > 0) {
    		fileName = fileName.substring(lastindex + 1);
    	}
    		
    	String filePrefix;
    	String fileSuffix;		
		// Because the check is index > 0, a name like ".log" is kept whole, and its numbered
		// variants become .log0, .log1.
		int index = fileName.lastIndexOf('.');
		if(index > 0) {
			filePrefix = fileName.substring(0, index);
			fileSuffix = fileName.substring(index);
		} else {
			filePrefix = fileName;
			fileSuffix = "";
		}
				
		// find a file name that is not taken yet
		int i = 0;    	
    	// Tries dir + fileName first, then prefix + counter + suffix: if report.txt is taken,
    	// report0.txt, then report1.txt. Numbered names always sit directly in dir.
    	while(file.exists()) {
    		file = new File(dir + filePrefix + i + fileSuffix);
    		i++;
    	}    	
    	
    	FileOutputStream fos = null;
    	try {
    		file.createNewFile();
    		fos = new FileOutputStream(file, true);
			// Uses the platform default charset, while writeLogFile writes UTF-8.
			fos.write(content.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
}
