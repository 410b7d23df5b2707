package oracle.opatch.opatchlogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OUIReplacer;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchprereq.OPatchChecks;

/**
 *  It contains methods for managing the logging system, and the
 *  methods can be used to easily log messages during the whole
 *  period of the program running.
 */
public class OLoggerImpl
{
    private boolean  enableConsoleLater = false;
    private int      extendLogID = 0;
    private ArrayList warningList = new ArrayList();
    StringBuffer   buff = new StringBuffer();
    FileWriter     logFile = null;
    private PrintStream originalOutStream = null;
    private PrintStream originalErrStream = null;
    private boolean streamBackup = false;
    private Date     date = new Date();
    private CmdLinePrintStream cmdLineStream = null;
    private SDKPrintStream  sdkStream = null;
    private boolean  logFileClosed = false;
    private String  logFileLocation = "";
    private String debugLogFileLocation = "";
    private FileHandler debugFH = null;
    private Logger             logger = Logger.getLogger(Thread.currentThread()
            .getName());
    private FileHandler        fh = null;
    private ConsoleHandler     ch = null;
    protected FileHandler lsinvFH = null;
    protected FileHandler OUIFH = null;

    /**
     * Get the formated time string for all log files, log messages, etc.
     *
     * @return A formated time string of a Date object.
     */
    protected String getTimeString()
    {
        return date.toString();
    }
    
    protected void setTimeString()
    {
    	Date myDate= new Date();
    	this.date = myDate;    
    }

    protected String getCurrentTimeString()
    {
    	Date date= new Date();
    	return date.toString();   
    }    
    
    ConsoleHandler getConsoleHandler()
    {
        return ch;
    }

    int getExtendLogID()
    {
        return extendLogID;
    }

    void setExtendLogID(int logID)
    {
        extendLogID = logID;
    }

    FileHandler getCurrentFileHandler()
    {
        return fh;
    }

    /**
     * set enableConsoleLater
     * @param b
     */
    protected void setEnableConsoleLater(boolean b)
    {
        enableConsoleLater = b;
    }

    /**
     * Force to disable the console output.
     */
    protected void disableConsoleOutput(boolean force)
    {
        if (ch == null)
        {
            ch = new MyConsoleHandler();
            ch.setFormatter(new ConsoleFormatter());
            logger.addHandler(ch);
        }
        
        // Saves the active console level so enableConsoleOutput(boolean) can restore it through
        // OLogger.setLogLevel.
        int tmpLogLevel = logLevel;
        currentLogLevel = tmpLogLevel;
        logLevel = OLogger.OFF;
        ch.setLevel(Level.OFF);
        // In command-line mode the command-line stream is kept but its console targets are
        // cleared, so later System.out/err writes no longer reach the terminal.
        if (OLogger.isOPatchCmdLineMode() || force)
        {
        	if (null != cmdLineStream) {
	            cmdLineStream.setConsoleOut(null);
	            cmdLineStream.setConsoleErr(null);
	            System.setOut(cmdLineStream);
	            System.setErr(cmdLineStream);
        	}
        } else
        {
            // Outside command-line mode the SDK stream, which writes to the log file, is
            // reinstalled as System.out and System.err.
            if (sdkStream != null)
            {
                System.setOut(sdkStream);
                System.setErr(sdkStream);
            }
        }
    }

    /**
     * Make  the console output available.
     */
    protected void enableConsoleOutput(boolean force)
    {
    	// Does nothing when no console handler exists yet, so calling it before initialization
    	// leaves the streams untouched.
    	if(ch != null)
    	{
        // change to the level previously the disabling method was called.
        OLogger.setLogLevel(currentLogLevel);

            // Disable enableConsoleOutput() when OPatch is releasing resources
            if (originalOutStream != null && logFileClosed && !enableConsoleLater)
            {
                System.setOut(originalOutStream);
                System.setErr(originalErrStream);
            } else
            {
                // Outside command-line mode, and unless forced, the console handler is removed and
                // closed, so later console output falls back to the original streams.
                if (!OLogger.isOPatchCmdLineMode() && !force)
                {
                    if (ch != null)
                    {
                        logger.removeHandler(ch);
                        ch.close();
                    }
                    if ((originalOutStream != null))
                    {
                        System.setOut(originalOutStream);
                        System.setErr(originalErrStream);
                    }
                } 
                else
                {
                	if (null != cmdLineStream){
	                    // reset console output
	                    cmdLineStream.setConsoleOut(originalOutStream);
	                    cmdLineStream.setConsoleErr(originalErrStream);
	                    System.setOut(cmdLineStream);
	                    System.setErr(cmdLineStream);
                	}
                }
            }
    	}
    }

    /**
     * Same as enableConsoleOutput(boolean), but applies the given level instead of the saved one,
     * and in non-forced SDK mode leaves the console handler in place.
     */
    protected void enableConsoleOutput(int level,boolean force)
    {
    	if(ch != null)
    	{
	        OLogger.setLogLevel(level);

	        if (originalOutStream != null && logFileClosed && !enableConsoleLater)
	        {
	            System.setOut(originalOutStream);
	            System.setErr(originalErrStream);
	        } else
	        {
	            if (OLogger.isOPatchCmdLineMode() || force)
	            {
	            	if (null != cmdLineStream) {
	                    cmdLineStream.setConsoleOut(originalOutStream);
	                    cmdLineStream.setConsoleErr(originalErrStream);
	                    System.setOut(cmdLineStream);
	                    System.setErr(cmdLineStream);
	            	}
	            }
	        }
    	}
    }

    /**
     * Disable the log file output.
     * Return a HashMap object for saving the log level of each handler for resetting it later.
     */
    protected HashMap disableLogOutput()
    {
        // Maps each file handler to its previous level so enableLogOutput can restore it; other
        // handlers are neither changed nor recorded.
        HashMap handlerMap = new HashMap();
        Handler[] handlers = logger.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
        	Handler temp = handlers[i];
        	if (temp instanceof java.util.logging.FileHandler) {
	                handlerMap.put(temp, temp.getLevel());
	                temp.setLevel(Level.OFF);
        	}
        }
        return handlerMap;
    }

    /**
     * Enable the log file output.
     */
    protected void enableLogOutput(HashMap handlerMap)
    {
            // Expects the map from disableLogOutput. A file handler added in between has no entry
            // and is set to a null level.
            Handler[] handlers = logger.getHandlers();
            for (int i = 0; i < handlers.length; i++) {
            	Handler temp = handlers[i];
            	if (temp instanceof java.util.logging.FileHandler) {
                    temp.setLevel((Level)handlerMap.get(temp));
            	}
            }
    }

    /**
     * print warning list on console before end of program execution
     */
    void printWarningList()
    {
        // Shared by printWarningList and printWarningListOnLog. Numbering follows list position,
        // so non-String entries are skipped but still use up a number.
        int len = warningList.size();
        String[] list = new String[len];
        StringBuffer buff = null;

        if (len > 0)
        {
            OLogger.println("--------------------------------------------------------------------------------");
            OLogger
                    .println("The following warnings have occurred during OPatch execution:");
            for (int i = 0; i < len; i++)
            {
                Object obj = warningList.get(i);
                if (obj instanceof String)
                {
                    buff = new StringBuffer(String.valueOf(i + 1));
                    buff.append(") ");
                    buff.append((String)obj);
                    OLogger.println(buff.toString());
                }
            }
            OLogger.println("--------------------------------------------------------------------------------");
        }
    }

    /**
     * print warning list into Log file before end of program execution
     */
    void printWarningListOnLog()
    {
        // Same layout as printWarningList, but written to the log only.
        int len = warningList.size();
        String[] list = new String[len];
        StringBuffer buff = null;

        if (len > 0)
        {
            OLogger.printlnOnLog("--------------------------------------------------------------------------------");
            OLogger
                    .printlnOnLog("The following warnings have occurred during OPatch execution:");
            for (int i = 0; i < len; i++)
            {
                Object obj = warningList.get(i);
                if (obj instanceof String)
                {
                    buff = new StringBuffer(String.valueOf(i + 1));
                    buff.append(") ");
                    buff.append((String)obj);
                    OLogger.printlnOnLog(buff.toString());
                }
            }
            OLogger.printlnOnLog("--------------------------------------------------------------------------------");
        }
    }

    /**
     * These levels are OLogger int constants and are used as keys into levelStrMap to get
     * java.util.logging levels.
     */
    private int                    logLevel = OLogger.INFO;
    private int                    currentLogLevel = OLogger.INFO; 
	private int                    logFileLevel = OLogger.INFO; 
    private int defaultLogLevel = OLogger.INFO;

    /**
     * Translates OLogger int levels to Level objects. An int with no entry maps to null, and a
     * handler given a null level throws.
     */
    static Map<Integer, Level> levelStrMap = new HashMap<Integer, Level>();

    static
    {
        levelStrMap.put(OLogger.FINEST, Level.FINEST);
        levelStrMap.put(OLogger.FINER , Level.FINER);
        levelStrMap.put(OLogger.FINE  , Level.FINE);
        levelStrMap.put(OLogger.CONFIG, Level.CONFIG);
        levelStrMap.put(OLogger.INFO, Level.INFO);
        levelStrMap.put(OLogger.WARNING, Level.WARNING);
        levelStrMap.put(OLogger.SEVERE, Level.SEVERE);
        levelStrMap.put(OLogger.OFF, Level.OFF);
    }

    /**
     * @param javaFileName
     * @param consoleLevel
     * @param fileLevel
     * @throws Exception
     */
    private void initLogger(String javaFileName,String consoleLevel, String fileLevel)throws Exception
    {
        logFileLocation = javaFileName;
        
        // A nonzero level from OPatchACL overrides the level named by the string arguments; 0
        // means nothing was set there.
        int userSpecifiedConsoleLevel = OPatchACL.getConsoleLogLevel(this);
        int userSpecifiedFileLevel = OPatchACL.getFileLogLevel(this);
        
        // Level.parse throws IllegalArgumentException for an unknown name; the initJavaLogger
        // callers catch it and only print the stack trace.
        Level userConsoleLevel = Level.parse(consoleLevel);
        Level userFileLevel = Level.parse(fileLevel);
        
        
		if (userSpecifiedConsoleLevel == 0) {
			// Stores Level.intValue(), so the OLogger constants must share java.util.logging's
			// numbering for levelStrMap lookups to succeed.
			logLevel = userConsoleLevel.intValue();
		} else{
			logLevel = userSpecifiedConsoleLevel;
		}
		if (userSpecifiedFileLevel == 0) {
			logFileLevel = userFileLevel.intValue();
		} 
		else{
			logFileLevel = userSpecifiedFileLevel;
		}
        // keep the logging system silent
        logger.setUseParentHandlers(false);
        // now remove all old handlers
    		Handler[] handlers = logger.getHandlers();
    		for (int i = 0; i < handlers.length; i++)
    			logger.removeHandler(handlers[i]);

        // Since we have different log levels for console logger and file
        // logger,
        // the final logger takes the lowest level otherwise only high warning
        // level messages will be shown.
        logger.setLevel(Level.ALL);
        // Opens in append mode, so a re-init on the same file keeps the earlier content.
        fh = new FileHandler(javaFileName, true);
        ch = new MyConsoleHandler();
        fh.setLevel(levelStrMap.get(logFileLevel));
        ch.setLevel(levelStrMap.get(logLevel));
        ch.setFormatter(new ConsoleFormatter());

        logger.addHandler(fh);
        logger.addHandler(ch);
        
        // Restricts the new log file to mode 0640.
        OUIReplacer.changePermission(javaFileName, 0640);
    }

    /**
     * Initiate the Java Logger
     * @throws Exception
     */
    protected void initJavaLogger(String oraHome, String javaFileName,String consoleLevel, String fileLevel, boolean plainFileFormat)throws Exception
    {
    	// The location flag is set before initialization, so it stays set even if initLogger
    	// throws.
    	OPatchEnv.setLogFileLocationSpecified(true);
    	OPatchEnv.setSpecifiedLogFileLocation(javaFileName);
    	try
    	{
    		// perform the initLogger update once we have the flag to initialize logFile setting true
			initLogger(javaFileName, consoleLevel, fileLevel);
	    	// plain format option
	        if (plainFileFormat)
	        {
	            fh.setFormatter(new PlainFileFormatter());
	        } else
	        {
	            fh.setFormatter(new FileFormatter());
	        }
	    	// Change the system output stream
	    	File javaLogFile = new File(javaFileName);
	    	// A second, separate append stream on the same file carries raw System.out and
	    	// System.err text into the log.
	    	PrintStream systemOut = new PrintStream(new FileOutputStream(javaLogFile,
                    true));

	    	// Only the first redirection saves System.out and System.err. Later inits would
	    	// otherwise save the SDK stream as the "original" and could never restore the
	    	// terminal.
	    	if(!streamBackup)
	    	{
	    		originalOutStream = System.out;
	    		originalErrStream = System.err;
	    		streamBackup = true;
	    	}
	    	sdkStream = new SDKPrintStream(systemOut);
            // change the global System.out
            System.setOut(sdkStream);
            System.setErr(sdkStream);

        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } 
    }

    /**
     * Gets the file path from OLogger.getSpecifiedLogFileLocation, then sets up logging like the
     * file-name overload. When the console is OFF, it can also print the log path.
     */
    protected void initJavaLogger(String oraHome, String pId, String prefix, String consoleLevel, String fileLevel, boolean printLogFile, boolean plainFileFormat)throws Exception    
    {
    	
    	String javaFileName = OLogger.getSpecifiedLogFileLocation(oraHome, pId, prefix);
		OPatchEnv.setLogFileLocationSpecified(true);
		OPatchEnv.setSpecifiedLogFileLocation(javaFileName);
		try
		{
			Level userConsoleLevel = Level.parse(consoleLevel);
			initLogger(javaFileName, consoleLevel, fileLevel);			
			
			// Before System.out is redirected, tells the user where to look when console output is
			// fully off, except in SDK mode or when printLogFile is false.
			if(userConsoleLevel.intValue()== OLogger.OFF && !OPatchEnv.isOPatchSDKMode() && printLogFile)
            {
            	System.out.println("Please monitor OPatch log file: " + javaFileName);
            }

	    	// plain format option
        	if (plainFileFormat)
        	{
            	fh.setFormatter(new PlainFileFormatter());
        	} else
        	{
            	fh.setFormatter(new FileFormatter());
        	}
			// Change the system output stream
			File javaLogFile = new File(javaFileName);
	    	PrintStream systemOut = new PrintStream(new FileOutputStream(javaLogFile,
	                    true));
			if(!streamBackup)
			{
				originalOutStream = System.out;
				originalErrStream = System.err;
	            streamBackup = true;
			}
	    	
	    	sdkStream = new SDKPrintStream(systemOut);
			// change the global System.out
	        System.setOut(sdkStream);
	        System.setErr(sdkStream);
	    } catch (IllegalArgumentException e)
	    {
	        e.printStackTrace();
	    }      	    	
    }
    
    /**
     * Initiate the Java Logger
     * @throws Exception
     */
    protected void initJavaLogger(String oraHome, String consoleLevel, String fileLevel)throws Exception
    {
    	// by default, set the flag to false
    	// flag is set to true while extracting the location from arguments and initiating the specific file location.
    	OPatchEnv.setLogFileLocationSpecified(false);
    	String fileLoc = OPatchACL.getLogFileLocation(this, oraHome);
        File dirPath = new File(fileLoc);
        boolean ok = true;
        if (! dirPath.exists())
        { // create this path
        	ok = dirPath.mkdirs();  
        	// On non-Windows, when mkdirs fails as root, the directory is created again as the
        	// Oracle home owner with "mkdir -p".
        	if( !ok && !OPatchEnv.isWindows() && OUIReplacer.isRootAccess(oraHome))
        	{
        		String ohOwner = OPatchEnv.getOHOwner(oraHome);
        		String mkdirCmd = "mkdir -p " + fileLoc;
        		ok = SystemCall.process(mkdirCmd,ohOwner).isOK();
        	}
        }
        if (!ok)
        { // report error
            throw new Exception("Unable to create directory for log location.");
        }

        String customLogDir = OPatchEnv.getCustomLogDir();
        String javaFileName = "";
        // A non-empty custom log directory decides the log file name instead of the Oracle home.
        if (customLogDir != null && !customLogDir.equals(""))
        {
        	// Custom log directory is specified, use customLogDir in file name
			javaFileName = OPatchACL.getLogFileForJavaLog(this, customLogDir);
        }
        else
        {
        	// Use oracleHome in file name
			javaFileName = OPatchACL.getLogFileForJavaLog(this, oraHome);
        }
        try
        {
            Level userConsoleLevel = Level.parse(consoleLevel);
            initLogger(javaFileName, consoleLevel, fileLevel);
            if(userConsoleLevel.intValue()== OLogger.OFF && !OPatchEnv.isOPatchSDKMode())
            {
            	System.out.println("Please monitor OPatch log file: "+javaFileName);
            }
            // This overload always uses FileFormatter; there is no plain-format option.
            fh.setFormatter(new FileFormatter());
            // Change the system output stream

            File javaLogFile = new File(javaFileName);            
	        // if opatch is invoked via command line, keep the original
	        // System.out and System.err behind the command line stream
	        if (OLogger.isOPatchCmdLineMode())
	        {
	            if(!streamBackup)
	            {
	                originalOutStream = System.out;
	                originalErrStream = System.err;
	                streamBackup = true;
	            }
	            // originalOutStream is still the terminal here only if no earlier init replaced
	            // System.out before streamBackup was set.
	            cmdLineStream = new CmdLinePrintStream(originalOutStream, originalErrStream, javaFileName);
	            System.setOut(cmdLineStream);
	            System.setErr(cmdLineStream);
	        }
	        else
	        {
	            PrintStream systemOut = new PrintStream(new FileOutputStream(javaLogFile,
	                    true));
				// perform the setLogFileLocationSpecified(true) after we have set the logFile to false
				OPatchEnv.setLogFileLocationSpecified(true);
				OPatchEnv.setSpecifiedLogFileLocation(javaFileName);
				if(!streamBackup)
				{
					originalOutStream = System.out;
					originalErrStream = System.err;
		            streamBackup = true;
				}
	            sdkStream = new SDKPrintStream(systemOut);
	            // change the global System.out
	            System.setOut(sdkStream);
	            System.setErr(sdkStream);
	        }
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Re-initiate the Java Logger
     * @throws Exception
     */
    protected void reInitJavaLogger(String logFileLocation,String consoleLevel, String fileLevel,boolean plainFileFormat)throws Exception
    {
        String javaFileName="";
        File logFile = new File(logFileLocation);
        // Re-initialization needs an existing regular file; a directory or missing path throws
        // before any handler changes.
        if( logFile.exists() && !logFile.isDirectory())
        {
        	javaFileName = logFileLocation;
        }
        else
        {
        	throw new Exception("Log file location is invalid.");
        }
        
        try
        {
            initLogger(javaFileName, consoleLevel, fileLevel);
	    	// plain format option
        	if (plainFileFormat)
        	{
            	fh.setFormatter(new PlainFileFormatter());
        	} else
        	{
            	fh.setFormatter(new FileFormatter());
        	}
			// Change the system output stream
			File javaLogFile = new File(javaFileName);
	    	PrintStream systemOut = new PrintStream(new FileOutputStream(javaLogFile,
	                    true));

			if(!streamBackup)
			{
				originalOutStream = System.out;
				originalErrStream = System.err;
				streamBackup = true;
			}
	    	sdkStream = new SDKPrintStream(systemOut);
			// change the global System.out
	        System.setOut(sdkStream);
	        System.setErr(sdkStream);
	    } catch (IllegalArgumentException e)
	    {
	        e.printStackTrace();
	    }
    }    

    protected void initOUICheckerLogFile(String oraHome) throws IOException
    {
        String fileName = "";
        String fileLoc="";
        try
        {
            // An IllegalAccessException leaves both names as empty strings.
            fileName = OPatchACL.getLogFileNameAndLocation(this, oraHome);
            fileLoc = OPatchACL.getLogFileLocation(this, oraHome);
        }
        catch (IllegalAccessException iae) { /* Do Nothing */}
        File f = new File(fileName);
        File dirPath = new File(fileLoc);

        boolean ok = true;
        // When mkdirs fails, the method returns silently with OUIFH still null, and the logger is
        // left unchanged.
        if (! dirPath.exists())
        { // create this path  
        	ok = dirPath.mkdirs();   
        }
        if (ok) {
            try
            {
                logger.setUseParentHandlers(false);

                // Removes the root logger's handlers too, so nothing logged anywhere in this JVM
                // goes to the default console handler.
                Handler[] rootHandlers = Logger.getLogger("").getHandlers();
                Logger rootLogger = Logger.getLogger("");
                for (int i = 0; i < rootHandlers.length; i++)
                {
                    rootLogger.removeHandler(rootHandlers[i]);
                }

                Handler[] handlers = logger.getHandlers();
                for (int i = 0; i < handlers.length; i++)
                {
                    logger.removeHandler(handlers[i]);
                }
                logger.setLevel(Level.ALL);//this is to enable DEBUG logging

                OUIFH = new FileHandler(fileName, true);
                // Uses the current file level, which printlnOnLog resets right after this lazy
                // init.
                OUIFH.setLevel(levelStrMap.get(getLogFileLevel())); 
                OUIFH.setFormatter(new FileFormatter());

                logger.addHandler(OUIFH);
            }
            catch (IOException ioe)
            {
                throw ioe;
            }
        }

    }

    /**
     * To close the log file so that log can be
     * deleted if required
     */
    protected void closeLogFile()
    {
        // Removes each known handler before closing it, so later log calls do not write to a
        // closed handler.
        try
        {
            if (fh != null)
            {
                logger.removeHandler(fh);
                fh.close();
            }
            if (lsinvFH != null)
            {
                logger.removeHandler(lsinvFH);
                lsinvFH.close();
            }
            if (OUIFH != null)
            {
                logger.removeHandler(OUIFH);
                OUIFH.close();
            }
            if (debugFH != null)
            {
                logger.removeHandler(debugFH);
                debugFH.close();
            }

            // Also drops handlers added through addHandler and the console handler, so
            // isLoggerInitialized returns false afterwards.
            Handler[] handlers = logger.getHandlers();
            for (int i = 0; i < handlers.length; i++)
                logger.removeHandler(handlers[i]);
            // Marks closure so enableConsoleOutput can put the original System streams back.
            logFileClosed = true;
        } catch (Throwable t)
        {
        }

    }

    /**
     * Only write log message into the log file.
     * However, you can specify a log level for this
     * log message itself.
     *
     * @param level - The log level which will be written along with the log message,
     *  and displayed by different Handler based on thier counterparts' setting. Please
     *  Note the level does not mean the minum level of the log message, since the level
     *  is just attached to the log message.
     *
     * @param str - The log message.
     */
    protected void justlog(int level, String str)
    {
        // turn off all console output then log the message and enable it
        // again.
        HashMap handlerMap = new HashMap();
            // turn off all console output handlers
            Handler[] handlers = logger.getHandlers();
            // Console handlers are silenced for this one record and their levels restored
            // afterwards, so only file handlers see it.
            Handler hand = null;
            for (int i = 0; i < handlers.length; i++)
            {
            	hand = handlers[i];                
                if(hand != null && hand instanceof ConsoleHandler){
                    handlerMap.put(hand, hand.getLevel());
                    hand.setLevel(Level.OFF);
                }
            }
            // Logs only when a log-file handler exists. lsinvFH alone does not count, even though
            // it would still receive the record.
            if (fh!= null || OUIFH!=null || debugFH!=null)
                logger.log(levelStrMap.get(level), str);
            // re-enable handlers
            Iterator itr = handlerMap.entrySet().iterator();
            while(itr.hasNext())
            {
                Map.Entry entry = (Map.Entry)itr.next();
                hand = (Handler)entry.getKey();
                hand.setLevel((Level)entry.getValue());
            }
    }


    /**
     * Only write log message into the debug log file.
     *
     * @param str - The log message.
     */
    protected void justDebugLog(String str)
    {
        HashMap handlerMap = new HashMap();
            // turn off all console output handlers
            Handler[] handlers = logger.getHandlers();
            Handler hand = null;

            for (int i = 0; i < handlers.length; i++)
            {
                hand = handlers[i];
                if(hand != null && hand instanceof ConsoleHandler){
                    handlerMap.put(hand, hand.getLevel());
                    hand.setLevel(Level.OFF);
                }else if ((hand != null) && (hand instanceof FileHandler) && (hand.getLevel() != Level.FINEST))
                {
                    // if the handler is a FileHandler and not for debug log,
                    // we should ignore this log entry.
                    handlerMap.put(hand, hand.getLevel());
                    hand.setLevel(Level.OFF);
                }
            }

            // Needs debugFH to be set; when it is null, this writes nothing at all.
            if (debugFH != null)
            {
                logger.log(Level.FINEST, str);
            }

            // re-enable handlers
            Iterator itr = handlerMap.entrySet().iterator();
            while(itr.hasNext())
            {
                Map.Entry entry = (Map.Entry)itr.next();
                hand = (Handler)entry.getKey();
                hand.setLevel((Level)entry.getValue());
            }
    }     

    /**
     * reset the warning list
     */
    protected void resetWarningList()
    {
        warningList = new ArrayList();
    }


    /**
     * Write the string message on console only and will not
     * write it to log file at all.
     *
     * @param str
     */
    private void outputToConsole(String str, boolean newline)
    {
        HashMap handlerMap = new HashMap();
            // turn off all log file handlers
            Handler[] handlers = logger.getHandlers();
            Handler hand = null;
            for (int i = 0; i < handlers.length; i++)
            {
            	hand = handlers[i];
                if(hand != null && hand instanceof FileHandler){
                    handlerMap.put(hand, hand.getLevel());
                    hand.setLevel(Level.OFF);
                }
            }
            // The newline is added to the message because the console formatter may not add one.
            if (newline)
            {
                str = str  + "\n";
            }
            // Always logged at INFO, so it appears only when the console handler's level is INFO
            // or lower.
            logger.log(Level.INFO, str);
            // re-enable handlers
            Iterator itr = handlerMap.entrySet().iterator();
            while(itr.hasNext())
            {
                Map.Entry entry = (Map.Entry)itr.next();
                hand = (Handler)entry.getKey();
                (hand).setLevel((Level)entry.getValue());
            }
    }

    /**
     * println this message on console then close the line.
     * NOTE : this message will not be logged in log file and
     * will only show on console.
     *
     * @param s
     */
    protected void printlnOnConsole(String s)
    {
        // Without a console handler, writes directly to System.out, which may already be
        // redirected to the log.
        if (ch != null)
            outputToConsole(s, true);
        else
            System.out.println(s);
    }

    /**
    * print this message on console without close the line.
    * NOTE : this message will not be logged in log file and
    * will only show on console.
    *
    * @param s
    */
    protected void printOnConsole(String s)
    {
        if (ch != null)
            outputToConsole(s, false);
        else
        	System.out.print(s);
    }

    protected void printlnOnError(String s)
    {
        // Sends a SEVERE record to every handler except fh. fh is then restored to the tracked
        // file level, not to the level it had before.
        if (null != fh)
        {	
        fh.setLevel(Level.OFF);
        	logger.log(Level.SEVERE, s + "\n");
        fh.setLevel(levelStrMap.get(getLogFileLevel()));
        }
    }
    
    /**
     *  @param level   Log level for this log. Please note this level does not
     *                 mean the minum log level of this log message.
     *                 It is only attached to this log message, and will be
     *                 used to double check if the log message can be shown
     *                 or recorded in the log file when given a specified FileHandler.
     *
     *  @param s  The log message.
     */
    protected void printlnOnLog(int level, String s)
    {
        // Reads a JVM system property, so the OUI path is chosen per process, not per call.
        boolean calledFromOUI 
                     = Boolean.getBoolean("oracle.opatch.opatchprereq.calledFromOUI");
        if (calledFromOUI)
        {
            // A failed lazy init leaves OUIFH null, and the next call will try again.
            if (OUIFH == null)	//lazy initialization of the OUI FileHandler
            {
                try
                {
                    initOUICheckerLogFile(OPatchEnv.getOracleHome());
                }
                catch (IOException ioe){OUIFH=null;}
                catch(Exception e){OUIFH=null;}
            }

			// This resets the file level of all file handlers on every call, overriding any level
			// set earlier.
			if(OPatchChecks.inDebugMode()) // log all prerequisites checks in detail
       			setLogFileLevel(OLogger.FINEST);
			else
				setLogFileLevel(OLogger.INFO);
            justlog(level, s);
        }
        else
        {
        justlog(level, s);
    }
    }

    /**
     * To log a generic message with default parameters
     * @param level - Log level to be set
     * @param messageId - Message ID to be loaded in actual message loading
     */
    protected String logres(int level, String messageId)
    {
        // The result always starts with "<messageId>:". If the resource lookup fails, the text
        // that follows describes the missing key instead of the message.
        StringBuffer str = new StringBuffer(messageId);
        str.append(":");
        try
        {
            str.append(OLogger.getString(messageId));
        } catch (IllegalArgumentException e)
        {
            str
                    .append("Matching message not found in the Resource Bundle, logres(level, key): level=");
            str.append(level);
            str.append(", key=");
            str.append(messageId);
        }
        OLogger.log(level,str.toString());        
        return str.toString();
    }

    /**
     * To log a generic message where variable values need to be inserted
     * @param level - Log level to be set
     * @param messageId - Message ID to be loaded in actual message loading
     * @param replace - Object array having values to be inserted in the actual message
     */
    protected String logres(int level, String messageId, Object[] replace)
    {
        StringBuffer str = new StringBuffer(messageId);
        str.append(":");
        try
        {
            str.append(OLogger.getString(messageId, replace));
        }
        catch (IllegalArgumentException e)
        {
            str.append("Matching message not found in the Resource Bundle, logres(level, key, objs): level=");
            str.append(level);
            str.append(", key=");
            str.append(messageId);
        }
        OLogger.log(level,str.toString());
        return str.toString();
    }

    /**
     * To log all error messages having format parameters
     * @param level - Log Level to be set
     * @param resId - Resource ID to be loaded in actual message loading
     * @param messageId - MessageID defined in the language
     * @param replace - Object array having values to be inserted in the actual error message
     */
    protected String logres(int level, String resId, String messageId, Object[] replace)
    {
        StringBuffer str = new StringBuffer(messageId);

        str.append(":");
        try
        {
            str.append(OLogger.getString(resId, messageId, replace));
        }
        catch (IllegalArgumentException e)
        {
            str.append("Matching message not found in the Resource Bundle, logres(level, sRes, key, objs): level=");
            str.append(level);
            str.append(", sRes=");
            str.append(resId);
            str.append(", key=");
            str.append(messageId);
        }
        OLogger.log(level,str.toString());
        return str.toString();
    }

    /**
     * To log all error messages without having any format parameters
     * @param level - Log Level to be set
     * @param resId - Resource ID to be loaded in actual message loading
     * @param messageId - MessageID defined in the language
     */
    protected String logres(int level, String resId, String messageId)
    {
        StringBuffer str = new StringBuffer(messageId);

        str.append(":");
        try
        {
            str.append(OLogger.getString(resId, messageId));
        }
        catch (IllegalArgumentException e)
        {
            str.append("Matching message not found in the Resource Bundle, logres(level, sRes, key): level=");
            str.append(level);
            str.append(", sRes=");
            str.append(resId);
            str.append(", key=");
            str.append(messageId);
        }
        OLogger.log(level,str.toString());
        return str.toString();
    }

    /**
     * warn method to be used to log all warnings without having any format parameters
     * @param messageId - MessageID defined in the language
     */
    protected String warn(String messageId)
    {
        // Warnings are both logged and collected, so printWarningList can summarize them at exit.
        String str = logres(OLogger.WARNING, messageId);        
        warningList.add(str);
        return str;
    }
    
    /**
     * warn method to be used to log all warnings having format parameters
     * @param messageId - MessageID defined in the language
     * @param replace - Object array having values to be inserted in the actual warning message
     */
    protected String warn(String messageId, Object[] replace)
    {
        String str = logres(OLogger.WARNING, messageId, replace);
        warningList.add(str);
        return str;
    }

    /**
     * warn method to be used to log all error messages having format parameters
     * @param resId - Resource ID to be loaded in actual message loading
     * @param messageId - MessageID defined in the language
     * @param replace - Object array having values to be inserted in the actual error message
     */
    protected String warn(String resId, String messageId, Object[] replace)
    {
        String str = logres(OLogger.WARNING, resId, messageId, replace);
        warningList.add(str);
        return str;
    }
    
    /**
     * warn method to be used to log all error messages without having any format parameters
     * @param resId - Resource ID to be loaded in actual message loading
     * @param messageId - MessageID defined in the language
     */
    protected String warn(String resId, String messageId)
    {
        String str = logres(OLogger.WARNING, resId, messageId);        
        warningList.add(str);
        return str;
    }
    
    protected String getSafeFormatTimeStamp() {
    	  SimpleDateFormat dateFormatter;
		try {
			// Example: 2 p.m. 5 seconds on 3 Jan 2020 gives "2020-01-03_14-00-05PM". It formats
			// the stored date, not the current time.
			dateFormatter = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ssa");
			return dateFormatter.format(date);
		} catch (Throwable t) {
			// An empty string means formatting failed.
			return "";
		} 
	}

    protected void setLogLevel(int level) {
            if (ch != null)
                ch.setLevel(levelStrMap.get(level));
        logLevel = level;
    }

	protected void setLogFileLevel(int level) {
		// Updates every file handler except debugFH, so debug logging keeps its own level.
		if (fh != null)
            fh.setLevel(levelStrMap.get(level));
		if (OUIFH != null)
			OUIFH.setLevel(levelStrMap.get(level));
		if (lsinvFH != null)
			lsinvFH.setLevel(levelStrMap.get(level));
		logFileLevel =  level;
	}

	protected int getLogFileLevel() {
		return logFileLevel;
	}

	protected void setCurrentLogLevel(int level) {
        currentLogLevel = level;
    }

	protected int getLogLevel() {
        return logLevel;
    }

    protected void setLsInventoryFileHandler(FileHandler fileH)
    {
        lsinvFH = fileH;
    }

    
    protected String getLogFileLocation() {
        return logFileLocation;
    }
    
    protected String getDebugLogFileLocation() {
        return debugLogFileLocation;
    }

    protected int getWarningListLength() {
        return warningList.size();
    }
        
    

    /**
     * Add handler for logger.
     * @param  h - A handler.
     */
    protected void addHandler(Handler h)
    {
        if (null != h)
        {
            logger.addHandler(h);
        }
    }


    /**
     * remove a handler from the logger.
     * Similar to addHandler(Handler h).
     * @param  h - The handler will be removed.
     */
    protected void rmHandler(Handler h)
    {
        if (null != h)
        {
            logger.removeHandler(h);
        }
    }

    /**
     * True when any handler is attached, including one added only through addHandler.
     */
    protected boolean isLoggerInitialized()
    {
        boolean loggerInitialized = false;
        Handler[] handlers = logger.getHandlers();
        if (handlers != null && handlers.length >0)
            loggerInitialized = true;
        return loggerInitialized;
    }
}
