/*
 * Runs commands through su by writing them to the shell's standard input, and quotes arguments for
 * that shell.
 */
package com.ixmevex.BatteryManager.startupmanager;

import java.io.IOException;
import java.io.OutputStream;

class ShellCommand {
	/**
	 * Runs the command in a root shell and waits for it; failures are ignored.
	 */
	static void execute(String command) {
		try {
			Process process = Runtime.getRuntime().exec("su");
			OutputStream os = process.getOutputStream();
			// The trailing exit ends the shell, so waitFor can return.
			os.write((command + "\nexit\n").getBytes());
			// Closing standard input also tells su that no more input follows.
			os.close();
			process.waitFor();
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
	}

	/**
	 * One argument for the shell's command line, in single quotes, so that app-supplied names
	 * such as an inner class's "Outer$Receiver" reach the command unchanged.
	 */
	static String quote(String arg) {
		// Each embedded quote becomes '\'' (close the quote, add an escaped quote, reopen), so a'b
		// becomes 'a'\''b'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}
}
