/*
 * Appends formatted log lines to a file. Each line holds a timestamp, the process and thread ids,
 * a level character, the tag and the message.
 */
package com.samsung.android.matecommon.library.util;

import android.os.Process;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class LogFileWriter {
	PrintWriter writer;

	LogFileWriter(File file) {
		try {
			// Opens the file in append mode. If opening fails, writer stays null and every later
			// log call writes nothing.
			this.writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
		} catch (IOException e) {
			Logger2.logWarnNoFile("LogFile", e.toString());
		}
	}

	final void log(String tag, char level, String msg) {
		String timeStamp = new SimpleDateFormat("[MM-dd HH:mm:ss.SSS]", Locale.US).format(new Date());
		this.append(timeStamp);
		// Process ids and the level character follow the timestamp, each separated by single
		// spaces.
		this.append(String.format(Locale.US, " %d %d %c ", Process.myPid(), Process.myTid(), level));
		this.append(tag + ": ");
		if (this.writer != null) {
			this.writer.println(msg);
		}
	}

	private void append(String str) {
		if (this.writer != null) {
			this.writer.print(str);
		}

	}
}
