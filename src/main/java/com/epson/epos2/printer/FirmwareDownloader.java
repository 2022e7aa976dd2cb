/*
 * Talks to a firmware web service over HTTPS to list the firmware versions offered for a printer,
 * fetch an update history, or stream a chosen firmware image into a caller's stream. Each public
 * request method first acquires a one-permit semaphore, then builds a request object into
 * m_nextCommand and starts a worker thread that runs the matching Runnable. The worker opens a
 * connection, posts the request with its keys in a fixed order via createOrderedJSONString, reads
 * the reply and reports through the synchronized safeOn* wrappers to the registered listeners.
 * closeHttpConnection drops the connection and returns the permit; until then, a further request
 * call blocks in acquire.
 */
package com.epson.epos2.printer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener callbacks run on the worker thread that each request method starts, not on the thread
 * that made the request.
 */
public class FirmwareDownloader {

	// Error code
	public enum Error
	{
		/**
		 * Reported when openHttpConnection fails, before any request body is written.
		 */
		UNREACHABLE,		//!< UNREACHABLE
		/**
		 * Reported when the request cannot be written, when reading the reply throws IOException,
		 * or when a firmware copy does not finish, which includes a stop requested through
		 * stopDownload.
		 */
		DISCONNECT,			//!< DISCONNECT
		/**
		 * Reported when a reply lacks its expected result key but its Access value equals
		 * ERROR_SERVER_CONGESTION.
		 */
		CONGESTION,			//!< CONGESTION
		/**
		 * Reported only by getFile, when a JSON reply carries this value under UserCheck.
		 */
		WRONG_ID_PASSWORD,	//!< WRONG_ID_PASSWORD
		EXPIRED_PASSWORD,	//!< EXPIRED_PASSWORD
		/**
		 * Reported when the Version (list, file) or History value of a reply is NONE.
		 */
		FILE_NONE,			//!< FILE_NONE
		OUTPUT_STREAM,		//!< OUTPUT_STREAM
		/**
		 * Reported when no request object could be built, the reply is not parseable JSON, or its
		 * values match none of the known cases.
		 */
		UNKNOWN,			//!< UNKNOWN
	}

	/**
	 * rate is the running count of bytes written to the caller's stream and total is the reply's
	 * Content-Length; if two reads each return 1048576 bytes of a 3145728-byte body, the calls
	 * pass (1048576, 3145728) and then (2097152, 3145728).
	 */
	public interface OnProgressListener {
		public abstract void OnDownloadFirmwareProgress(int rate, int total);
	}

	/**
	 * OnFileListGet answers getFileList, OnHistoryGet answers getHistory and OnSuccess answers
	 * getFile; OnError may take the place of any of them.
	 */
	public interface OnResultListener {
		public abstract void OnSuccess();
		/**
		 * fileNames holds the pieces of the reply's comma-separated Version value, while the two
		 * names are the ones given to the constructor.
		 */
		public abstract void OnFileListGet(String productName, String requestName, String[] fileNames);
		public abstract void OnHistoryGet(String history);
		public abstract void OnError(Error error);
	}

	/**
	 * Keys of the request body, shared by the create*JSONObject builders and
	 * createOrderedJSONString.
	 */
	private static final String JSON_KEY_FORMAT_NAME 			= "FormatName";
	private static final String JSON_KEY_REV 					= "Rev";
	private static final String JSON_KEY_COMM_SERVER 			= "CommServer";
	private static final String JSON_KEY_COMMAND 				= "Command";
	private static final String JSON_KEY_TOOL_ID 				= "ToolID";
	private static final String JSON_KEY_VERSION 				= "Version";
	private static final String JSON_KEY_PRINTER_SPEC 			= "PrinterSpec";
	private static final String JSON_KEY_PRODUCT 				= "Product";
	private static final String JSON_KEY_PRODUCT_NAME 			= "ProductName";
	private static final String JSON_KEY_SERIAL_NUMBER 			= "SerialNo";
	private static final String JSON_KEY_LANGUAGE 				= "Language";
	private static final String JSON_KEY_DERIVATIVE 			= "Derivative";
	private static final String JSON_KEY_PRINTER_FIRM_VER 		= "PrinterFirmVersion";

	private static final String JSON_FIXED_FORMAT_NAME 			= "TMFirm-Form";
	private static final String JSON_FIXED_TOOL_ID 				= "TM Utility for Android";
	/**
	 * Rev is written only by createOrderedJSONString; the JSONObject builders never put it.
	 */
	private static final String JSON_FIXED_REV 					= "2";

	private static final String JSON_COMMAND_GET_FILELIST 		= "GetFileList";
	private static final String JSON_COMMAND_GET_HISTORY 		= "GetHistory";
	private static final String JSON_COMMAND_GET_FILE 			= "GetFile";

	/**
	 * Keys looked up in the server's JSON replies.
	 */
	private static final String JSON_RESULT_KEY_VERSION 		= "Version";
	private static final String JSON_RESULT_KEY_HISTORY 		= "History";
	private static final String JSON_RESULT_KEY_USER_CHECK 		= "UserCheck";
	private static final String JSON_RESULT_KEY_ACCESS 			= "Access";
	/**
	 * A Version or History value equal to this means nothing is available and becomes
	 * Error.FILE_NONE.
	 */
	private static final String JSON_RESULT_NONE 				= "NONE";

	/**
	 * Values compared against UserCheck and Access in replies to choose the Error passed on.
	 */
	private static final String JSON_ERROR_WRONG_ID_PASSWORD 	= "ERROR_WRONG_ID_PASSWORD";
	private static final String JSON_ERROR_EXPIRED_PASSWORD 	= "ERROR_EXPIRED_PASSWORD";
	private static final String JSON_ERROR_SERVER_CONGESTION 	= "ERROR_SERVER_CONGESTION";

	/**
	 * The only language codes langStringOf can return; any other locale is sent as English.
	 */
	public static final String LANGUAGE_JA 		= "ja",
							   LANGUAGE_FR 		= "fr",
							   LANGUAGE_IT      = "it",
							   LANGUAGE_DE      = "de",
							   LANGUAGE_ES      = "es",
							   LANGUAGE_PT      = "pt",
							   LANGUAGE_NL      = "nl",
							   LANGUAGE_RU      = "ru",
							   LANGUAGE_KO      = "ko",
							   LANGUAGE_EN 		= "en";

	/**
	 * The constructor blanks the derivative when it equals this value, so requests send an empty
	 * Derivative for it.
	 */
	public static final String DEFAULT_DERIVATIVE   = "ESC/POS";

	public static final String INTENT_KEY_DEVICE_NAME 				= "DEVICE_NAME",
							   INTENT_KEY_TYPE_NAME 				= "TYPE_NAME",
							   INTENT_KEY_FIRMWARE_VERESION 		= "FIRMWARE_VERSION",
							   INTENT_KEY_TO_BE_UPDATED_VERESION	= "TO_BE_UPDATED_VERSION",
							   INTENT_KEY_SELECT_FIRMEWARE_INDEX	= "SELECT_FIRMEWARE_INDEX";

	private String  						   m_productName 			= "";
	private String  						   m_requestName 			= "";
	private String  						   m_serialNumber 			= "";
	private String  						   m_derivative 			= "";
	private String  						   m_printerFirmwareVersion = "";
	/**
	 * Captured from the JVM default when the object is built; setLocale replaces it, and each
	 * request reads it while its body is built.
	 */
	private Locale 							   m_locale 				= Locale.getDefault();

	/**
	 * Both timeouts are 60000 ms, that is 60 seconds for connecting and 60 seconds between reads.
	 */
	private final static int TIMEOUT_CONNECT 	= 60000;
	private final static int TIMEOUT_READ 		= 60000;

	/**
	 * Every command posts to this one endpoint; the Command value inside CommServer picks the
	 * operation.
	 */
	private static final String DOWNLOAD_URL 	= "https://www.epson-biz.com/api/firm/";
	public static final String UTF8 			= "UTF-8";

	/**
	 * Built on the calling thread before the worker starts; Thread.start makes the write visible
	 * to the worker.
	 */
	JSONObject 			m_nextCommand 			= null;
	/**
	 * Wraps the stream given to getFile; getFirmwareFile writes and flushes it, and this class
	 * never closes it.
	 */
	private BufferedOutputStream 	m_outputStream 				= null;

	private OnProgressListener 		m_onProgressListener 		= null;
	private OnResultListener 		m_onResultListener 			= null;

	/**
	 * volatile so that a stopDownload call from another thread is seen by the copy loop in
	 * getFirmwareFile.
	 */
	private volatile boolean 		m_stopDownload 				= false;

	/**
	 * A single permit lets only one request run at a time; it is taken by the request methods and
	 * given back by closeHttpConnection.
	 */
	private Semaphore 	m_httpSemaphore;
	/**
	 * Set by openHttpConnection and read by sendRequestToServer, getFirmwareFile and the
	 * runnables, all on the worker thread.
	 */
	URLConnection 		m_urlConnection;
	private Thread 		m_httpThread;

	/**
	 * 1048576 bytes, the chunk size for every read of a reply body.
	 */
	private final static int BUFFER_SIZE 	= (1 * 1024 * 1024);

	/**
	 * printerFirmwareVersion must be non-null because it is split here; only a value with exactly
	 * one space yields a derivative, so "1.00 ESC/POS" gives ESC/POS, then blanked, while "1.00"
	 * or "a b c" leave it empty.
	 */
	public FirmwareDownloader(String productName, String requestName, String printerFirmwareVersion) {
		m_httpSemaphore 		 = new Semaphore(1);
		m_urlConnection 		 = null;
		m_httpThread 			 = null;
		m_productName 			 = productName;
		m_requestName 			 = requestName;
		m_printerFirmwareVersion = printerFirmwareVersion;

		String derivative = m_printerFirmwareVersion;
		String[] oparateDerivative = derivative.split(" ");
		if (oparateDerivative.length == 2) {
			m_derivative  = oparateDerivative[1]; //get last part string
		}
		if (m_derivative.equals(DEFAULT_DERIVATIVE)) {
			m_derivative = "";
		}
	}

	/**
	 * Must run once for each acquired permit; a Semaphore accepts extra releases, so calling it
	 * twice for one request would let two later requests overlap.
	 */
	final void closeHttpConnection() {
		m_urlConnection = null;
		m_httpSemaphore.release();
	}

	/**
	 * Builds the GetFile request, the only one carrying the target Version and PrinterFirmVersion;
	 * a null return makes the worker report UNKNOWN.
	 */
	private JSONObject createGetFileJSONObject(String tobeUpdatedFirmwareVersion) {
		JSONObject jsonTop 			= new JSONObject();
		JSONObject j_commServer 	= new JSONObject();
		JSONObject j_printerSpec 	= new JSONObject();
		JSONObject j_product 		= new JSONObject();
		try {
			jsonTop.put(JSON_KEY_FORMAT_NAME, 		JSON_FIXED_FORMAT_NAME);

			j_commServer.put(JSON_KEY_COMMAND, 		JSON_COMMAND_GET_FILE);
			j_commServer.put(JSON_KEY_TOOL_ID, 		JSON_FIXED_TOOL_ID);
			j_commServer.put(JSON_KEY_VERSION, 		tobeUpdatedFirmwareVersion);

			j_product.put(JSON_KEY_PRODUCT_NAME, 			m_requestName);
			j_product.put(JSON_KEY_SERIAL_NUMBER, 			m_serialNumber);
			j_product.put(JSON_KEY_LANGUAGE, 				langStringOf(m_locale));
			j_product.put(JSON_KEY_DERIVATIVE, 				m_derivative);
			j_product.put(JSON_KEY_PRINTER_FIRM_VER,        m_printerFirmwareVersion);

			j_printerSpec.put(JSON_KEY_PRODUCT, 		j_product);

			jsonTop.put(JSON_KEY_COMM_SERVER, 		j_commServer);
			jsonTop.put(JSON_KEY_PRINTER_SPEC, 		j_printerSpec);
		}
		catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonTop;
	}

	/**
	 * Builds the GetFileList request, identifying the printer by m_requestName, serial number,
	 * language and derivative.
	 */
	private JSONObject createGetFileListJSONObject() {
		JSONObject jsonTop 			= new JSONObject();
		JSONObject j_commServer 	= new JSONObject();
		JSONObject j_printerSpec 	= new JSONObject();
		JSONObject j_product 		= new JSONObject();
		try {
			jsonTop.put(JSON_KEY_FORMAT_NAME,		JSON_FIXED_FORMAT_NAME);

			j_commServer.put(JSON_KEY_COMMAND, 	JSON_COMMAND_GET_FILELIST);
			j_commServer.put(JSON_KEY_TOOL_ID, 	JSON_FIXED_TOOL_ID);

			jsonTop.put(JSON_KEY_COMM_SERVER, 		j_commServer);

			j_product.put(JSON_KEY_PRODUCT_NAME, 			m_requestName);
			j_product.put(JSON_KEY_SERIAL_NUMBER, 			m_serialNumber);
			j_product.put(JSON_KEY_LANGUAGE, 				langStringOf(m_locale));
			j_product.put(JSON_KEY_DERIVATIVE, 				m_derivative);

			j_printerSpec.put(JSON_KEY_PRODUCT, 		j_product);

			jsonTop.put(JSON_KEY_PRINTER_SPEC, 		j_printerSpec);
		}
		catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonTop;
	}

	/**
	 * Builds the GetHistory request, which sends no serial number and takes its product name from
	 * useProductName instead of m_requestName.
	 */
	private JSONObject createGetHistoryJSONObject() {
		JSONObject jsonTop 			= new JSONObject();
		JSONObject j_commServer 	= new JSONObject();
		JSONObject j_printerSpec 	= new JSONObject();
		JSONObject j_product 		= new JSONObject();
		try {
			jsonTop.put(JSON_KEY_FORMAT_NAME,		JSON_FIXED_FORMAT_NAME);

			j_commServer.put(JSON_KEY_COMMAND, 	JSON_COMMAND_GET_HISTORY);
			j_commServer.put(JSON_KEY_TOOL_ID, 	JSON_FIXED_TOOL_ID);

			jsonTop.put(JSON_KEY_COMM_SERVER, 		j_commServer);

			j_product.put(JSON_KEY_PRODUCT_NAME, 			useProductName());
			j_product.put(JSON_KEY_LANGUAGE, 				langStringOf(m_locale));
			j_product.put(JSON_KEY_DERIVATIVE, 				m_derivative);

			j_printerSpec.put(JSON_KEY_PRODUCT, 		j_product);

			jsonTop.put(JSON_KEY_PRINTER_SPEC, 		j_printerSpec);
		}
		catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonTop;
	}

	/**
	 * Compares only the first two characters of Locale.toString, so Locale.JAPAN ("ja_JP") gives
	 * ja and "zh_CN" gives en; the locale must be non-null.
	 */
	public static String langStringOf(Locale locale) {
		String langStr = locale.toString();
		// A locale whose string form is shorter than two characters cannot be cut to two, so it
		// falls back to English.
		if(langStr.length() < 2) {
			return LANGUAGE_EN;
		}
		if (langStr.substring(0, 2).equals(LANGUAGE_JA)) {
			return LANGUAGE_JA;
		}
		else if (langStr.substring(0, 2).equals(LANGUAGE_FR)) {
			return LANGUAGE_FR;
		}
		else if (langStr.substring(0, 2).equals(LANGUAGE_IT)) {
			return LANGUAGE_IT;
		}
		else if (langStr.substring(0, 2).equals(LANGUAGE_DE)) {
			return LANGUAGE_DE;
		}
		else if (langStr.substring(0, 2).equals(LANGUAGE_ES)) {
			return LANGUAGE_ES;
		}
		else if (langStr.substring(0, 2).equals(LANGUAGE_PT)) {
			return LANGUAGE_PT;
		}
		else if (langStr.substring(0, 2).equals(LANGUAGE_NL)) {
			return LANGUAGE_NL;
		}
		else if (langStr.substring(0, 2).equals(LANGUAGE_RU)) {
			return LANGUAGE_RU;
		}
		else if (langStr.substring(0, 2).equals(LANGUAGE_KO)) {
			return LANGUAGE_KO;
		}
		else {
			return LANGUAGE_EN;
		}
	}

	/**
	 * openConnection does not contact the server yet; setDoOutput lets sendRequestToServer write a
	 * body, which turns the HTTP request into a POST.
	 */
	final boolean openHttpConnection() {
		boolean ret = true;

		try {
			URL downloadUrl = new URL(DOWNLOAD_URL);
			m_urlConnection = downloadUrl.openConnection();
			m_urlConnection.setDoOutput(true);
			m_urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
			m_urlConnection.setReadTimeout(TIMEOUT_READ);
			// On false, each runnable releases the permit and reports UNREACHABLE.
			m_urlConnection.setRequestProperty("Content-type", "application/json");
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
			ret = false;
		}
		catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * These wrappers share the object lock with the listener setters and clearListeners, so a
	 * listener cannot be swapped during a callback, and a null listener silently drops the event.
	 */
	final synchronized void safeOnError(Error error) {
		if (m_onResultListener != null) {
			m_onResultListener.OnError(error);
		}
	}

	final synchronized void safeOnFileListGet(String[] versions) {
		if (m_onResultListener != null) {
			m_onResultListener.OnFileListGet(m_productName, m_requestName, versions);
		}
	}

	final synchronized void safeOnHistoryGet(String history) {
		if (m_onResultListener != null) {
			m_onResultListener.OnHistoryGet(history);
		}
	}

	private synchronized void safeOnProgress(int rate, int total) {
		if (m_onProgressListener != null) {
			m_onProgressListener.OnDownloadFirmwareProgress(rate, total);
		}
	}

	final synchronized void safeOnSuccess() {
		if (m_onResultListener != null) {
			m_onResultListener.OnSuccess();
		}
	}

	/**
	 * Only GetHistory uses this mapping; the other requests send m_requestName.
	 */
	private String useProductName() {
		if ("TM-T88VI".equals(m_productName)) {
			return "TM-T88VI-iUIB";
		}
		else {
			return m_productName;
		}
	}

	/**
	 * Results of a request still running are dropped once the listeners are cleared.
	 */
	public synchronized void clearListeners() {
		m_onProgressListener = null;
		m_onResultListener = null;
	}

	/**
	 * Writes the keys in one fixed order and adds Rev, which a JSONObject does not promise; an
	 * unknown command or a missing key leaves the result empty, and sendRequestToServer then
	 * reports a failed send.
	 */
	public String createOrderedJSONString(JSONObject jsonObject) {
		String jsonData = "";

		try {
			String command = jsonObject.getJSONObject(JSON_KEY_COMM_SERVER).getString(JSON_KEY_COMMAND);
			if(command.equals(JSON_COMMAND_GET_FILELIST)) {
				jsonData = "{"
						+ "\"" + JSON_KEY_FORMAT_NAME + "\":" + "\"" + JSON_FIXED_FORMAT_NAME + "\"" + ","
						+ "\"" + JSON_KEY_REV + "\":" + "\"" + JSON_FIXED_REV + "\"" + ","
						+ "\"" + JSON_KEY_COMM_SERVER + "\":" + "{"
						+ "\"" + JSON_KEY_COMMAND + "\":" + "\"" + JSON_COMMAND_GET_FILELIST + "\"" + ","
						+ "\"" + JSON_KEY_TOOL_ID + "\":" + "\"" + JSON_FIXED_TOOL_ID + "\""
						+ "}" + ","
						+ "\"" + JSON_KEY_PRINTER_SPEC + "\":" + "{"
						+ "\"" + JSON_KEY_PRODUCT + "\":" + "{"
						+ "\"" + JSON_KEY_PRODUCT_NAME + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_PRINTER_SPEC).getJSONObject(JSON_KEY_PRODUCT).getString(JSON_KEY_PRODUCT_NAME) + "\"" + ","
						+ "\"" + JSON_KEY_SERIAL_NUMBER + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_PRINTER_SPEC).getJSONObject(JSON_KEY_PRODUCT).getString(JSON_KEY_SERIAL_NUMBER) + "\"" + ","
						+ "\"" + JSON_KEY_LANGUAGE + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_PRINTER_SPEC).getJSONObject(JSON_KEY_PRODUCT).getString(JSON_KEY_LANGUAGE) + "\"" + ","
						+ "\"" + JSON_KEY_DERIVATIVE + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_PRINTER_SPEC).getJSONObject(JSON_KEY_PRODUCT).getString(JSON_KEY_DERIVATIVE) + "\""
						+ "}"
						+ "}"
						+ "}";
			}
			else if(command.equals(JSON_COMMAND_GET_FILE)) {
				// GetFile puts Version inside CommServer and PrinterFirmVersion right after
				// ProductName.
				jsonData = "{"
						+ "\"" + JSON_KEY_FORMAT_NAME + "\":" + "\"" + JSON_FIXED_FORMAT_NAME + "\"" + ","
						+ "\"" + JSON_KEY_REV + "\":" + "\"" + JSON_FIXED_REV + "\"" + ","
						+ "\"" + JSON_KEY_COMM_SERVER + "\":" + "{"
						+ "\"" + JSON_KEY_COMMAND + "\":" + "\"" + JSON_COMMAND_GET_FILE + "\"" + ","
						+ "\"" + JSON_KEY_TOOL_ID + "\":" + "\"" + JSON_FIXED_TOOL_ID + "\"" + ","
						+ "\"" + JSON_KEY_VERSION + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_COMM_SERVER).getString(JSON_KEY_VERSION) + "\""
						+ "}"
						+ ","
						+ "\"" + JSON_KEY_PRINTER_SPEC + "\":" + "{"
						+ "\"" + JSON_KEY_PRODUCT + "\":" + "{"
						+ "\"" + JSON_KEY_PRODUCT_NAME + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_PRINTER_SPEC).getJSONObject(JSON_KEY_PRODUCT).getString(JSON_KEY_PRODUCT_NAME) + "\"" + ","
						+ "\"" + JSON_KEY_PRINTER_FIRM_VER + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_PRINTER_SPEC).getJSONObject(JSON_KEY_PRODUCT).getString(JSON_KEY_PRINTER_FIRM_VER) + "\"" + ","
						+ "\"" + JSON_KEY_SERIAL_NUMBER + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_PRINTER_SPEC).getJSONObject(JSON_KEY_PRODUCT).getString(JSON_KEY_SERIAL_NUMBER) + "\"" + ","
						+ "\"" + JSON_KEY_LANGUAGE + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_PRINTER_SPEC).getJSONObject(JSON_KEY_PRODUCT).getString(JSON_KEY_LANGUAGE) + "\"" + ","
						+ "\"" + JSON_KEY_DERIVATIVE + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_PRINTER_SPEC).getJSONObject(JSON_KEY_PRODUCT).getString(JSON_KEY_DERIVATIVE) + "\""
						+ "}"
						+ "}"
						+ "}";
			}
			else if(command.equals(JSON_COMMAND_GET_HISTORY)) {
				// GetHistory has no SerialNo field, matching createGetHistoryJSONObject.
				jsonData = "{"
						+ "\"" + JSON_KEY_FORMAT_NAME + "\":" + "\"" + JSON_FIXED_FORMAT_NAME + "\"" + ","
						+ "\"" + JSON_KEY_REV + "\":" + "\"" + JSON_FIXED_REV + "\"" + ","
						+ "\"" + JSON_KEY_COMM_SERVER + "\":" + "{"
						+ "\"" + JSON_KEY_COMMAND + "\":" + "\"" + JSON_COMMAND_GET_HISTORY + "\"" + ","
						+ "\"" + JSON_KEY_TOOL_ID + "\":" + "\"" + JSON_FIXED_TOOL_ID + "\""
						+ "}" + ","
						+ "\"" + JSON_KEY_PRINTER_SPEC + "\":" + "{"
						+ "\"" + JSON_KEY_PRODUCT + "\":" + "{"
						+ "\"" + JSON_KEY_PRODUCT_NAME + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_PRINTER_SPEC).getJSONObject(JSON_KEY_PRODUCT).getString(JSON_KEY_PRODUCT_NAME) + "\"" + ","
						+ "\"" + JSON_KEY_LANGUAGE + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_PRINTER_SPEC).getJSONObject(JSON_KEY_PRODUCT).getString(JSON_KEY_LANGUAGE) + "\"" + ","
						+ "\"" + JSON_KEY_DERIVATIVE + "\":" + "\""
						+ jsonObject.getJSONObject(JSON_KEY_PRINTER_SPEC).getJSONObject(JSON_KEY_PRODUCT).getString(JSON_KEY_DERIVATIVE) + "\""
						+ "}"
						+ "}"
						+ "}";
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonData;
	}

	/**
	 * Blocks until any earlier request has released the permit; if interrupted while waiting it
	 * returns with no callback at all.
	 */
	public void getFile(String tobeUpdatedVersion, OutputStream stream) {
		try {
			m_httpSemaphore.acquire();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		m_nextCommand  = createGetFileJSONObject(tobeUpdatedVersion);
		m_outputStream = new BufferedOutputStream(stream);
		// Cleared here so that a stop requested for an earlier download does not end this one.
		m_stopDownload = false;

		m_httpThread = new Thread(getFileRunnable);
		m_httpThread.start();
	}

	/**
	 * Same blocking and interruption rules as getFile; the result arrives through OnFileListGet or
	 * OnError.
	 */
	public void getFileList() {
		try {
			m_httpSemaphore.acquire();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		m_nextCommand = createGetFileListJSONObject();

		m_httpThread = new Thread(getFileListRunnable);
		m_httpThread.start();
	}

	/**
	 * Copies the reply body into m_outputStream chunk by chunk; when the length is unknown (-1) or
	 * no output stream is set it reads nothing and returns false.
	 */
	public boolean getFirmwareFile(InputStream urlIn) {
		boolean ret       = false;
		int contentLength = m_urlConnection.getContentLength();

		int dl_len        = 0;
		int len;

		if (m_outputStream != null && contentLength != -1) {
			byte[] buf = new byte[BUFFER_SIZE];
			do {
				try {
					len = urlIn.read(buf, 0, BUFFER_SIZE);
				}
				catch (IOException e) {
					e.printStackTrace();
					break;
				}
				// End of stream is the only way to return true, and only if the flush succeeds.
				if (len == -1) {
					// push the data still held in the buffer to the caller's stream
					try {
						m_outputStream.flush();
						ret = true;
					}
					catch (IOException e) {
						e.printStackTrace();
						ret = false;
					}
					break;
				}

				// Checked after each read, so the chunk just read is discarded when a stop is
				// requested.
				if (m_stopDownload) {
					ret = false;
					break;
				}

				try {
					m_outputStream.write(buf, 0, len);
				}
				catch (IOException e) {
					e.printStackTrace();
					ret = false;
					break;
				}
				dl_len += len;

				if (contentLength != -1) {
					safeOnProgress(dl_len, contentLength);
				}
			} while(true);
		}

		return ret;
	}

	/**
	 * Same blocking and interruption rules as getFile; the result arrives through OnHistoryGet or
	 * OnError.
	 */
	public void getHistory() {
		try {
			m_httpSemaphore.acquire();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		m_nextCommand = createGetHistoryJSONObject();

		m_httpThread = new Thread(getHistoryRunnable);
		m_httpThread.start();
	}

	public Locale getLocale() {
		return m_locale;
	}

	/**
	 * Getting the output stream starts the HTTP exchange; the body is encoded as UTF-8, and the
	 * reply is read later through getInputStream.
	 */
	public boolean sendRequestToServer(JSONObject jsonObject) {
		boolean ret = false;

		String jsonStr = createOrderedJSONString(jsonObject);
		if (jsonStr.isEmpty()) {
			return ret;
		}
		OutputStream urlOut        = null;
		OutputStreamWriter wrConn  = null;
		try {
			urlOut = m_urlConnection.getOutputStream();
		}
		catch (IOException e) {
			return ret;
		}
		try {
			wrConn = new OutputStreamWriter(urlOut, UTF8);
			wrConn.write(jsonStr);

			ret = true;
		}
		catch (Exception e) {
			ret = false;
		}
		finally {
			try {
				if (wrConn != null) {
					// Closing the writer also closes urlOut beneath it.
					wrConn.close();
				}
			}
			catch (Exception e) {
				ret = false;
			}
		}

		try {
			if (urlOut != null) {
				urlOut.close();
			}
		}
		catch (IOException e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Affects only requests built after this call; a null locale makes the next request throw
	 * while its body is built.
	 */
	public void setLocale(Locale locale) {
		m_locale = locale;
	}

	public synchronized void setOnProgressListener(OnProgressListener listener) {
		m_onProgressListener = listener;
	}

	public synchronized void setOnResultListener(OnResultListener listener) {
		m_onResultListener = listener;
	}

	/**
	 * Only the firmware copy loop reads this flag, and a stopped download is reported as
	 * DISCONNECT.
	 */
	public void stopDownload() {
		m_stopDownload = true;
	}

	/**
	 * Worker for getFileList: sends the request, reads the whole reply into memory, frees the
	 * permit, then parses Version.
	 */
	private Runnable getFileListRunnable = new Runnable() {
		@Override
		public void run() {
			if(m_nextCommand == null){
				safeOnError(Error.UNKNOWN);
				return;
			}

			if(!openHttpConnection()) {
				closeHttpConnection();
				safeOnError(Error.UNREACHABLE);
				return;
			}

			if (!sendRequestToServer(m_nextCommand)) {
				safeOnError(Error.DISCONNECT);
				closeHttpConnection();
				return;
			}

			InputStream is = null;
			try {
				is      = m_urlConnection.getInputStream();
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				byte[] buffer = new byte[BUFFER_SIZE];
				// Reads until end of stream so the complete JSON text is parsed at once.
				while(true) {
					int size = is.read(buffer, 0, buffer.length);
					if(size == -1) { break; }
					outputStream.write(buffer, 0, size);
				}
				is.close();
				// The permit is returned before any callback, so a listener may start another
				// request from within its callback without blocking this thread.
				closeHttpConnection();

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(outputStream.toString(UTF8));
					outputStream.close();
				}
				catch (JSONException e) {
					e.printStackTrace();
					safeOnError(Error.UNKNOWN);
					return;
				}

				try {
					String versions = jsonObject.getString(JSON_RESULT_KEY_VERSION);
					if (versions.equals(JSON_RESULT_NONE) == true) {
						safeOnError(Error.FILE_NONE);
					}
					else {
						// "1.00,1.01" becomes the two-element array {"1.00", "1.01"}.
						String[] list = versions.split(",");
						safeOnFileListGet(list);
					}

				}
				catch (JSONException e) {
					// Without Version, the reply counts as congestion only when Access holds the
					// congestion value; any other shape becomes UNKNOWN.
					try {
						if(jsonObject.getString(JSON_RESULT_KEY_ACCESS).equals(JSON_ERROR_SERVER_CONGESTION)) {
							safeOnError(Error.CONGESTION);
						}
						else {
							safeOnError(Error.UNKNOWN);
						}
					}
					catch (JSONException ee) {
						safeOnError(Error.UNKNOWN);
					}
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				if (is != null) {
					try {
						is.close();
					}
					catch (IOException ee) {
					}
				}
				safeOnError(Error.DISCONNECT);
				closeHttpConnection();
				return;
			}
		}
	};

	/**
	 * Worker for getHistory: the same steps as the file-list worker, but it passes the History
	 * text on whole instead of splitting it.
	 */
	private Runnable getHistoryRunnable = new Runnable() {
		@Override
		public void run() {
			if(m_nextCommand == null){
				safeOnError(Error.UNKNOWN);
				return;
			}

			if(!openHttpConnection()) {
				closeHttpConnection();
				safeOnError(Error.UNREACHABLE);
				return;
			}

			if (!sendRequestToServer(m_nextCommand)) {
				safeOnError(Error.DISCONNECT);
				closeHttpConnection();
				return;
			}

			InputStream is = null;
			try {
				is      = m_urlConnection.getInputStream();

				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				byte[] buffer = new byte[BUFFER_SIZE];
				while(true) {
					int size = is.read(buffer, 0, buffer.length);
					if(size == -1) { break; }
					outputStream.write(buffer, 0, size);
				}
				is.close();
				// As in the file-list worker, the permit is returned before the reply is parsed
				// and reported.
				closeHttpConnection();

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(outputStream.toString(UTF8));
					outputStream.close();
				}
				catch (JSONException e) {
					e.printStackTrace();
					safeOnError(Error.UNKNOWN);
					return;
				}

				try {
					String history = jsonObject.getString(JSON_RESULT_KEY_HISTORY);
					if (history .equals(JSON_RESULT_NONE) == true) {
						safeOnError(Error.FILE_NONE);
					}
					else {
						safeOnHistoryGet(history);
					}

				}
				catch (JSONException e) {
					try {
						if(jsonObject.getString(JSON_RESULT_KEY_ACCESS).equals(JSON_ERROR_SERVER_CONGESTION)) {
							safeOnError(Error.CONGESTION);
						}
						else {
							safeOnError(Error.UNKNOWN);
						}
					}
					catch (JSONException ee) {
						safeOnError(Error.UNKNOWN);
					}
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				if (is != null) {
					try {
						is.close();
					}
					catch (IOException ee) {
					}
				}
				safeOnError(Error.DISCONNECT);
				closeHttpConnection();
				return;
			}
		}
	};

	/**
	 * Worker for getFile: the reply's Content-Type decides whether the body is firmware to copy or
	 * a JSON message explaining a refusal.
	 */
	private Runnable getFileRunnable = new Runnable() {
		@Override
		public void run() {
			if(m_nextCommand == null){
				safeOnError(Error.UNKNOWN);
				return;
			}

			if(!openHttpConnection()) {
				closeHttpConnection();
				safeOnError(Error.UNREACHABLE);
				return;
			}

			if (!sendRequestToServer(m_nextCommand)) {
				safeOnError(Error.DISCONNECT);
				closeHttpConnection();
				return;
			}

			InputStream inputStream = null;
			try {
				inputStream = m_urlConnection.getInputStream();
				String contentType = m_urlConnection.getContentType();
				// Any other content type is read as JSON and always ends in OnError.
				if (contentType.equals("application/force-download")) {
					// OK. this is firmware body.
					boolean ret = getFirmwareFile(inputStream);
					if(ret) {
						safeOnSuccess();
					}
					else {
						safeOnError(Error.DISCONNECT);
					}
				}
				else {
					// The error is chosen in order: UserCheck first, then Access, then a Version
					// of NONE, else UNKNOWN.
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

					byte[] buffer = new byte[BUFFER_SIZE];
					while(true) {
						int size = inputStream.read(buffer, 0, buffer.length);
						if(size == -1) { break; }
						outputStream.write(buffer, 0, size);
					}

					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(outputStream.toString(UTF8));
						outputStream.close();
					}
					catch (JSONException e) {
						e.printStackTrace();
						safeOnError(Error.UNKNOWN);
						return;
					}

					try {
						String userCheck = jsonObject.getString(JSON_RESULT_KEY_USER_CHECK);
						if (userCheck.equals(JSON_ERROR_WRONG_ID_PASSWORD)) {
							safeOnError(Error.WRONG_ID_PASSWORD);
						}
						else if (userCheck.equals(JSON_ERROR_EXPIRED_PASSWORD)) {
							safeOnError(Error.EXPIRED_PASSWORD);
						}
						else {
							safeOnError(Error.UNKNOWN);
						}
					}
					catch (JSONException e) {
						try {
							if(jsonObject.getString(JSON_RESULT_KEY_ACCESS).equals(JSON_ERROR_SERVER_CONGESTION)) {
								safeOnError(Error.CONGESTION);
							}
							else {
								safeOnError(Error.UNKNOWN);
							}
						}
						catch (JSONException ee) {
							try {
								if (jsonObject.getString(JSON_RESULT_KEY_VERSION).equals(JSON_RESULT_NONE) == true) {
									safeOnError(Error.FILE_NONE);
								}
								else {
									safeOnError(Error.UNKNOWN);
								}
							}
							catch (JSONException eee) {
								safeOnError(Error.UNKNOWN);
							}
						}
					}
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				safeOnError(Error.DISCONNECT);
			}
			finally {
				try {
					inputStream.close();
				}
				catch (Exception e) {
				}
				closeHttpConnection();
			}
		}
	};
}
