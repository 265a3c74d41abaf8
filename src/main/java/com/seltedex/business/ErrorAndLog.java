package com.seltedex.business;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/*****************************************************************************
 * Summary
 *      Error log singleton.
 *      debugFlag sends messages to the logcat, errorFlag writes them
 *      to the log file at DEBUGLOGPATH.
 *      Uncaught exceptions are written to the file at CRASHLOGPATH.
 ****************************************************************************/
public class ErrorAndLog implements Thread.UncaughtExceptionHandler {

    private static final String DEBUGTAG = "ErrorAndLog";
    /**
     * Only checked in createLogFile, just before each write. A file over 200000 bytes is deleted
     * whole rather than trimmed, so it can grow past the limit by the size of one write before
     * being reset.
     */
    private static long          maxFileSize = 200000; // limited file size to about 200KB (200000 byte)
    /**
     * Both flags start false, so nothing is logged anywhere until a setter is called. Every
     * createLog call reads them, so changing a flag takes effect on the next message.
     */
    public  static boolean       errorFlag = false;    // global boolean for writing messages to the log file
    public  static boolean       debugFlag = false;    // global boolean for writing messages to the logcat
    public  static String        APPVERSION;
    public  static String        DATABASEVERSION;
    /**
     * DEBUGLOGPATH and CRASHLOGPATH must be set before the first file write, because new
     * File(null) throws NullPointerException.
     */
    public  static String        DEBUGLOGPATH;
    public  static String        CRASHLOGPATH;

    
    /***************************************************************************
     * Summary
     *      Singleton handling the uncaught errors.
     **************************************************************************/
    private static ErrorAndLog _instance = null;
    private        Thread.UncaughtExceptionHandler _exceptionHandler = null;

    /**
     * The order matters: the current default handler is read before this instance replaces it, so
     * uncaughtException can pass the crash on. Call this once; a second call would store this
     * instance as its own predecessor.
     */
    public void Init() {
        this._exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * The instance is created on first call. It handles uncaught exceptions only after Init has
     * been called on it.
     */
    public static ErrorAndLog getInstance() {
        if (_instance == null)
            _instance = new ErrorAndLog();
        return _instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable exception) {

         // create new LogFile
        File logfile = new File(CRASHLOGPATH);
        // Crash traces go through the same size check as the debug log, so the crash file is
        // deleted and restarted once it exceeds maxFileSize.
        createLogFile(logfile);
        // The trace is written before forwarding, so it is on disk before the previous handler
        // runs and possibly ends the process.
        writeExeception(logfile, exception);

        // calling original handler so we don't 'block' all android exceptions on exit
        this._exceptionHandler.uncaughtException(t, exception);
    }
    
    
    /**************************************************************************
     * Summary
     *      Sets the flag that will allow messages to be part of
     *      the log file.
     *      ErrorAndLog.setErrorFlag(boolean volume)
     * param
     *      setFlag
     *      boolean: true or false
     *************************************************************************/
    public static void setErrorFlag(boolean setFlag) {
        errorFlag = setFlag;
    }
    
    /**************************************************************************
     * Summary
     *      Sets the flag that will allow messages to appear
     *      in the logcat.
     *      ErrorAndLog.setDebugFlag(boolean volume)
     * param
     *      setFlag
     *      boolean: true or false
     *************************************************************************/
    public static void setDebugFlag(boolean setFlag) {
        debugFlag = setFlag;
    }
    /**************************************************************************
     * Summary
     *      Sets the Application version number
     * param
     *      appVersion
     *      String: example: 1.0.0.2
     *************************************************************************/
    public static void setAppVersionNumber(String appVersion) {
        APPVERSION = appVersion;
    }

    /**************************************************************************
     * Summary
     *      Sets the Database version number
     * param
     *      databaseVersion
     *      String: example: 1.0.0.0
     *************************************************************************/
    public static void setDataBaseVersionNumber(String databaseVersion) {
        DATABASEVERSION = databaseVersion;
    }



    /**************************************************************************
     * Summary
     *      If exception also needs to be included in the message
     **************************************************************************/
    public static void d(String tag, String message) {
        // Each pair of methods passes the level code listed at createLog. The two-argument form
        // passes no exception, so only the message is logged.
        createLog(1, tag, message, null, false);
    }
    public static void d(String tag, String message, Throwable exception) {
        createLog(1, tag, message, exception, true);
    }
    
    public static void e(String tag, String message) {
        createLog(2, tag, message, null, false);
    }
    public static void e(String tag, String message, Throwable exception) {
        createLog(2, tag, message, exception, true);
    }
    
    public static void i(String tag, String message) {
        createLog(3, tag, message, null, false);
    }
    public static void i(String tag, String message, Throwable exception) {
        createLog(3, tag, message, exception, true);
    }
    
    public static void v(String tag, String message) {
        createLog(4, tag, message, null, false);
    }
    public static void v(String tag, String message, Throwable exception) {
        createLog(4, tag, message, exception, true);
    }
    
    public static void w(String tag, String message) {
        createLog(5, tag, message, null, false);
    }
    public static void w(String tag, String message, Throwable exception) {
        createLog(5, tag, message, exception, true);
    }
    
    public static void wtf(String tag, String message) {
        createLog(6, tag, message, null, false);
    }
    public static void wtf(String tag, String message, Throwable exception) {
        createLog(6, tag, message, exception, true);
    }
    
    
    
    /**************************************************************************
     * Summary
     *      This method handles everything true or false related to
     *      debugging and errors
     *      logType: 1 debug, 2 error, 3 info, 4 verbose, 5 warn, 6 assert
     **************************************************************************/
    private static void createLog(int logType, String tag, String message, Throwable exception, boolean isThereAnException) {
        // create DebugLog Message
        if (debugFlag) {
            // Log Settings like:
            // <ErrorAndLog>:(tag)
            StringBuilder logTag = new StringBuilder();
            // For example, the tag "Main" gives the logcat tag "<ErrorAndLog>:Main".
            logTag.append("<").append(DEBUGTAG).append(">:").append(tag);
            
            // The public methods only pass 1 to 6, so they never reach the default branch.
            switch (logType) {
            case 1:
                if (isThereAnException) {
                    android.util.Log.d(logTag.toString(), message, exception);
                }
                else {
                    android.util.Log.d(logTag.toString(), message);
                }
                break;
                
            case 2:
                if (isThereAnException) {
                    android.util.Log.e(logTag.toString(), message, exception);
                }
                else {
                    android.util.Log.e(logTag.toString(), message);
                }
                break;
                
            case 3:
                if (isThereAnException) {
                    android.util.Log.i(logTag.toString(), message, exception);
                }
                else {
                    android.util.Log.i(logTag.toString(), message);
                }
                break;
                
            case 4:
                if (isThereAnException) {
                    android.util.Log.v(logTag.toString(), message, exception);
                }
                else {
                    android.util.Log.v(logTag.toString(), message);
                }
                break;
                
            case 5:
                if (isThereAnException) {
                    android.util.Log.w(logTag.toString(), message, exception);
                }
                else {
                    android.util.Log.w(logTag.toString(), message);
                }
                break;
                
            case 6:
                if (isThereAnException) {
                    android.util.Log.wtf(logTag.toString(), message, exception);
                }
                else {
                    android.util.Log.wtf(logTag.toString(), message);
                }
                break;
                
            default:
                System.out.println(logTag.toString() + ": " + message);
                break;
            }
        }


        // create ErrorLog Message
        if (errorFlag) {
            // This is independent of debugFlag, so one call can go to both logcat and the file.
            // The level is not written to the file, so all levels look alike there.
            if (isThereAnException) {
                writeWithExeception(tag, message, exception);
            }
            else {
                write(tag, message);
            }
        }
    }
    
    /**************************************************************************
     * Summary
     *      This is a simple write to a log file.
     *      It is using the Error log method.
     *      This one does not write the exception to the log, but just
     *      prints out the message to the log file.
     * param
     *      tag
     *      String: activity name
     *  param
     *      message
     *      String: message
     *************************************************************************/
    private static void write(String tag, String message) {
        // Each message reopens the file by path and runs the size check again.
        File logfile = new File(DEBUGLOGPATH);
        createLogFile(logfile);
        writeLog(logfile, tag, message);
    }
    
    /**************************************************************************
     * Summary
     *      This is a simple write to a log file.
     *      It is using the Error log method.
     *      This one also writes the exception to the log.
     * param
     *      tag
     *      String: activity name
     *  param
     *      message
     *      String: message
     * param
     *      exception
     *      Throwable: exception
     *************************************************************************/
    private static void writeWithExeception(String tag, String message, Throwable exception) {
        File logfile = new File(DEBUGLOGPATH);
        createLogFile(logfile);
        writeLog(logfile, tag, message);
        // The message line is appended first and the stack trace after it, both in the same file.
        writeExeception(logfile, exception);
    }
    
    /**************************************************************************
     * Summary
     *      Creates the log file if it does not already exist.
     * param
     *      logfile
     *      File:
     *************************************************************************/
    private static void createLogFile(File logfile) {
        // clear logfile if it to big
        if (logfile.exists() && logfile.length() > maxFileSize) {
            // Over the limit, all earlier entries are lost and the next write starts a new file.
            logfile.delete();
        }
            
        if (!logfile.exists()) {
            try {
                logfile.createNewFile();
            }
            catch (IOException io) {
                if (io.getMessage() != null) {
                    System.out.println("WinLog.createLogFile(): failed to create new logFile: " + io.getMessage());
                }
                else {
                    System.out.println("WinLog.createLogFile(): failed to create new logFile: ErrorLog.txt");
                }
            }
        }
    }
    
    /**************************************************************************
     * Summary
     *      writes a message to the log file
     * param
     *      logfile
     *      File:
     * param
     *      tag
     *      String: activity name
     *  param
     *      message
     *      String: message
     *************************************************************************/
    private static void writeLog(File logfile, String tag, String message) {
        BufferedWriter buffer = null;
        try {
            // write:
            // (Activity Name):message
            buffer = new BufferedWriter(new FileWriter(logfile, true));
            
            StringBuilder logOutPut = new StringBuilder();
            // For example, tag "Main" and message "started" write "(Main):started". The "\n" plus
            // newLine() leaves a blank line after every entry.
            logOutPut.append("(").append(tag).append("):").append(message).append("\n");
            
            buffer.append(logOutPut.toString());
            buffer.newLine();
            
            buffer.flush();
            buffer.close();

        }
        catch (IOException io) {
            if (io.getMessage() != null) {
                System.out.println("WinLog.writeLog(): failed to write to \"ErrorLog.txt\": " + io.getMessage());
            }
            else {
                System.out.println("WinLog.writeLog(): failed to write to \"ErrorLog.txt\"");
            }
        }
        finally {
            if (buffer != null) {
                try {
                    buffer.close();
                }
                catch (IOException ignored) {
                }
            }
        }
    }
    
    /**************************************************************************
     * Summary
     *      writes an exception stack trace to the log file
     * param
     *      logfile
     *      File:
     * param
     *      exception
     * Throwable: exception
     *************************************************************************/
    private static void writeExeception(File logfile, Throwable exception) {
        PrintWriter printWriter = null;
        
        try {
            // Opened in append mode. If opening fails, the method returns without writing
            // anything.
            printWriter = new PrintWriter(new FileWriter(logfile, true));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        // the log file could not be opened
        if (printWriter == null)
            return;
        
        // printStackTrace also prints the "Caused by" chain, so the cause is covered in the first
        // branch too.
        if (exception.getStackTrace() != null)
            exception.printStackTrace(printWriter);
        else if (exception.getCause() != null)
            exception.getCause().printStackTrace(printWriter);
        
        // The blank line separates one trace from the next.
        printWriter.println();
        printWriter.flush();
        printWriter.close();
    }
    
    
    
    /**************************************************************************
     * Summary
     *      Deletes a log file.
     *      The entry is the full path of the file.
     **************************************************************************/
    public static void delete(String path) {
        // Expects a full path, such as DEBUGLOGPATH or CRASHLOGPATH. A missing file is skipped
        // silently, and the outcome is reported only to standard output.
        File logfile = new File(path);
        String message;
        
        if (logfile.exists()) {
            try {
                boolean deletedStatus = logfile.delete();
                
                if (deletedStatus) {
                    // success
                    message = "WinLog.delete(): successfully deleted logFile";
                    System.out.println(message);
                }
                else {
                    // failed
                    message = "WinLog.delete(): failed to  delete logFile";
                    System.out.println(message);
                }
            }
            catch (Exception e) {
                if (e.getMessage() != null) {
                    e.getMessage();
                }
                else {
                    message = "WinLog.delete(): failed to delete logFile";
                    System.out.println(message);
                }
            }
        }
    }

}
