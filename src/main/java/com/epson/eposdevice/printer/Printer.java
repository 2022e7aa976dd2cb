/*
 * Wraps a native printer handle in a Java API that builds a print command buffer, sends it to the
 * printer, and passes printer events on to registered listeners. Each add* method checks that the
 * handle is non-zero and forwards its arguments to the matching native call. A non-zero native
 * result becomes an EposException, and call, return and failure are logged through four abstract
 * hooks that subclasses supply. addImage first turns a Bitmap into a packed BGR byte array blended
 * over white, then passes it to native code with the halftone and brightness settings stored here.
 * sendData and getPrintJobStatus pass the stored timeout and a one-shot force flag, which is
 * cleared after each send or reset. Events arrive through overridden native* hooks and are routed
 * to private dispatchers; innerDeleteInstance unregisters the native callbacks and zeroes the
 * handle, after which checkHandle fails with code 255.
 */
package com.epson.eposdevice.printer;

import android.graphics.Bitmap;

import com.epson.eposdevice.EposException;

/**
 * Subclasses must supply only the four output* logging methods. The native* methods called
 * throughout come from NativePrinter, and every call is keyed by mPrinterHandle. The event hooks
 * overridden below are where those native callbacks enter Java.
 */
public abstract class Printer extends NativePrinter {

    /*****************************************************************************
     * <タイトル> Printer クラス定義                                             *
     * <説明> プリンタのクラス定義                                               *
     **************************************************************************<*/

    //---------------------------------------------
    // PrinterHandle
    //---------------------------------------------
    private long mPrinterHandle = 0;

    //---------------------------------------------
    // Setting information
    //---------------------------------------------
    private int mHalftone;
    /**
     * Brightness factor sent with every addImage call. It starts at DEFAULT_BRIGHTNESS, and
     * setBrightness changes it only when ten times the value, truncated to an int, lies in 1..100.
     */
    private double mBrightness;
    /**
     * One-shot flag for the next nativeSendData or nativeReset call. sendData, getPrintJobStatus
     * and reset set it back to false right after the native call returns, whether that call
     * succeeded or not, so setForce has to be called again before each forced operation.
     */
    private boolean mforce;
    /**
     * Timeout passed to nativeSendData by both sendData overloads and by getPrintJobStatus. It
     * defaults to 10000, and setTimeout accepts only values from 0 to 600000.
     */
    private int mTimeout;
    /**
     * Interval passed to nativeStartMonitor. setInterval keeps it within 1000..6000 and also sends
     * it to native code at once. The constructor's default of 3000 reaches native code only when
     * startMonitor runs.
     */
    private int mInterval;
    /**
     * Last level accepted by setDrawerOpenLevel, written only after the native call succeeds. The
     * constructor stores the LOW default here without any native call.
     */
    private int mDrawerOpenLevel;

    //---------------------------------------------
    // Consts
    //---------------------------------------------
    private final static int DEFAULT_TIMEOUT = 10000;
    private final static int DEFAULT_INTERVAL = 3000;
    private final static double DEFAULT_BRIGHTNESS = 1.0;
    /**
     * Smallest bitmap size addImage accepts, in pixels. A bitmap narrower or shorter than this is
     * rejected with code 1 before any pixel is read.
     */
    private final int MIN_IMAGE_WIDTH = 1;
    private final int MIN_IMAGE_HEIGHT = 1;
    /**
     * Inclusive length bounds that checkPrintJobIdFormat enforces on job ids, counted in Java
     * chars.
     */
    private final int MIN_PRINTJOBID_LENGTH = 1;
    private final int MAX_PRINTJOBID_LENGTH = 30;
    private final boolean BLANK_TRUE = true;
    private final boolean BLANK_FALSE = false;

    //---------------------------------------------
    // Event Listener
    //---------------------------------------------

    private ReceiveListener mReceiveListener;
    /**
     * Receive listeners are kept in two fields. setReceiveEventCallback stores a
     * JobReceiveListener here and any other ReceiveListener in mReceiveListener, and
     * nativeOnPtrReceive uses this field whenever it is non-null.
     */
    private JobReceiveListener mJobReceiveListener;
    /**
     * Each remaining field is written by one set*EventCallback method and read by the matching
     * private onPtr* dispatcher. A null field means that event is dropped without being logged.
     */
    private StatusChangeListener mStatusChangeListener;
    private BatteryStatusChangeListener mBatteryStatusChangeListener;
    private OnlineListener mOnlineListener;
    private OfflineListener mOfflineListener;
    private PowerOffListener mPowerOffListener;
    private CoverOkListener mCoverOkListener;
    private CoverOpenListener mCoverOpenListener;
    private PaperOkListener mPaperOkListener;
    private PaperNearEndListener mPaperNearEndListener;
    private PaperEndListener mPaperEndListener;
    private DrawerClosedListener mDrawerClosedListener;
    private DrawerOpenListener mDrawerOpenListener;
    private BatteryLowListener mBatteryLowListener;
    private BatteryOkListener mBatteryOkListener;

    /*-------->
     * 機能     : コンストラクター
     * 引数     : プリンタハンドル
     * 戻り値   : なし
     * 機能説明 : 各メンバー変数の初期化
     <--------*/
    public Printer(long printerHandle) {
        // Initialize printer handle
        mPrinterHandle = printerHandle;

        // Initialize internal variables
        mHalftone = COLOR_NONE;
        // The constructor only stores the handle and the defaults and makes no native call. A zero
        // handle is accepted here and rejected later by checkHandle. mHalftone starts at
        // COLOR_NONE, which is 0, the same value as HALFTONE_DITHER, so getHalftone reports that
        // value until setHalftone runs.
        mBrightness = DEFAULT_BRIGHTNESS;
        mforce = false;
        mTimeout = DEFAULT_TIMEOUT;
        mInterval = DEFAULT_INTERVAL;
        mDrawerOpenLevel = DRAWER_OPEN_LEVEL_LOW;
    }

    /*-------->
     * 機能     : addBarcode
     * 引数     : See SDK documentation.
     * 機能説明 : バーコードデータを印刷コマンドに登録
     <--------*/
    public void addBarcode(String data, int type, int hri, int font, int width, int height) throws EposException {

        // Shared pattern of every add* method: log the call, check the handle (code 255 when
        // zero), check required references (code 1 for null), then call native code and throw its
        // result if it is non-zero. Failures are logged and rethrown; the return is logged only on
        // success.
        outputLogCallFunction("addBarcode", data, type, hri, font, width);
        try {
            checkHandle();

            // Null data is rejected in Java with code 1 before native code sees it. An empty
            // string passes this check and is handed to nativeAddBarcode unchanged.
            if (data == null) {
                throw new EposException(1);
            }

            // A native result of 0 means success. Any other value becomes the exception's code
            // unchanged, so callers see the native error number directly.
            int epos2_result = nativeAddBarcode(mPrinterHandle, data, type, hri, font, width, height);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            // This catch covers both the Java checks and native failures, so every failure is
            // logged once under this method's name before it reaches the caller.
            // outputLogReturnFunction is skipped on that path.
            outputException("addBarcode", e);
            throw e;
        }
        outputLogReturnFunction("addBarcode", data, type, hri, font, width);
    }

    /*-------->
     * 機能     : addCommand
     * 引数     : See SDK documentation.
     * 機能説明 : 生成済みコマンドを印刷コマンドに追加
     <--------*/
    public void addCommand(byte[] data) throws EposException {

        // Appends bytes the caller has already built. Only a null array is rejected in Java, so a
        // zero-length array is passed on to nativeAddCommand.
        outputLogCallFunction("addCommand", data);
        try {
            checkHandle();

            if (data == null) {
                throw new EposException(1);
            }

            int epos2_result = nativeAddCommand(mPrinterHandle, data);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addCommand", e);
            throw e;
        }
        outputLogReturnFunction("addCommand", data);
    }

    /*-------->
     * 機能     : addCut
     * 引数     : See SDK documentation.
     * 機能説明 : 紙カットのコマンドを印刷コマンドに追加
     <--------*/
    public void addCut(int type) throws EposException {

        // type is not range-checked in Java. CUT_NO_FEED, CUT_FEED and CUT_RESERVE (0..2), or any
        // other int, go straight to nativeAddCut, and its result decides whether an exception
        // follows.
        outputLogCallFunction("addCut", type);
        try {
            checkHandle();
            int epos2_result = nativeAddCut(mPrinterHandle, type);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addCut", e);
            throw e;
        }
        outputLogReturnFunction("addCut", type);
    }

    /*-------->
     * 機能     : addFeed
     * 引数     : なし
     * 戻り値   : なし
     * 機能説明 : 印字用紙を送るコマンドを印刷コマンドに追加
     <--------*/
    public void addFeed() throws EposException {

        // Takes no arguments, so only the handle check can fail before the native call; after
        // that, only a non-zero native result can throw.
        outputLogCallFunction("addFeed");
        try {
            checkHandle();
            int epos2_result = nativeAddFeed(mPrinterHandle);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addFeed", e);
            throw e;
        }
        outputLogReturnFunction("addFeed");
    }

    /*-------->
     * 機能     : addFeedLine
     * 引数     : See SDK documentation.
     * 機能説明 : 指定した行数分、印字用紙を送るコマンドを印刷コマンドに追加
     <--------*/
    public void addFeedLine(int line) throws EposException {

        // line is forwarded as given; zero and negative counts are not filtered here, and native
        // code decides the result code.
        outputLogCallFunction("addFeedLine", line);
        try {
            checkHandle();
            int epos2_result = nativeAddFeedLine(mPrinterHandle, line);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addFeedLine", e);
            throw e;
        }
        outputLogReturnFunction("addFeedLine", line);
    }

    /*-------->
     * 機能     : addFeedPosition
     * 引数     : See SDK documentation.
     * 機能説明 : 紙をカッターから、カットを実行する位置に、または、剥離位置に送るコマンドを印刷コマンドに追加
     <--------*/
    public void addFeedPosition(int position) throws EposException {
        // position is expected to be one of the FEED_* constants (0..3). Java does not enforce
        // that; nativeAddFeedPosition receives the raw int.
        outputLogCallFunction("addFeedPosition", position);
        try {
            checkHandle();
            int epos2_result = nativeAddFeedPosition(mPrinterHandle, position);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addFeedPosition", e);
            throw e;
        }
        outputLogReturnFunction("addFeedPosition", position);
    }

    /*-------->
     * 機能     : addFeedUnit
     * 引数     : See SDK documentation.
     * 機能説明 : 上下の移動単位で指定した長さ分、印字用紙を送るコマンドを印刷コマンドに追加
     <--------*/
    public void addFeedUnit(int unit) throws EposException {
        // unit is forwarded without a Java range check, the same as addFeedLine, which takes a
        // line count instead of a unit count.
        outputLogCallFunction("addFeedUnit", unit);
        try {
            checkHandle();
            int epos2_result = nativeAddFeedUnit(mPrinterHandle, unit);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addFeedUnit", e);
            throw e;
        }
        outputLogReturnFunction("addFeedUnit", unit);

    }

    /*-------->
     * 機能     : addHLine
     * 引数     : See SDK documentation.
     * 機能説明 : 指定した位置に罫線を設定するコマンドを印刷コマンドに追加
     <--------*/
    public void addHLine(int x1, int x2, int style) throws EposException {
        // x1, x2 and a LINE_* style (0..5) go to native code unchecked; Java does not require x1
        // to be less than x2.
        outputLogCallFunction("addHLine", x1, x2, style);
        try {
            checkHandle();
            int epos2_result = nativeAddHLine(mPrinterHandle, x1, x2, style);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addHLine", e);
            throw e;
        }
        outputLogReturnFunction("addHLine", x1, x2, style);
    }

    /*-------->
     * 機能     : addImage
     * 引数     : See SDK documentation.
     * 機能説明 : Android GraphicsクラスのBitmapオブジェクトをコマンドの印刷データとして追加する
     <--------*/
    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode) {
        // Unlike the other add* methods, this one declares no checked exception. EposException
        // still escapes through rethrow, so callers compiled against this signature are not forced
        // to catch it. OutOfMemoryError from the large buffers is turned into code 12.
        outputLogCallFunction("addImage", data, x, y, width, height, color, mode);
        try {
            int ret;
            Bitmap monobitmap = null;
            int[] col = null;

            double[] table = null;

            byte[] monobuf = null;

            // printer handle check.
            checkHandle();

            // check parameter
            if (data == null) {
                throw new EposException(1);
            }

            // Pixel dimensions come from the Bitmap itself. The x, y, width and height arguments
            // are only passed to native code, without checks against these dimensions.
            int bitmapwidth = data.getWidth();
            int bitmapheight = data.getHeight();

            // col holds one row of ARGB pixels and is reused for every row, so pixel reads need
            // one row of memory rather than the whole image.
            col = new int[bitmapwidth]; // Line data
            table = new double[256]; // Brightness Table

            // Width and height must each be at least 1; otherwise code 1 is thrown. This runs
            // after col and table are allocated.
            if ((this.MIN_IMAGE_WIDTH > bitmapwidth) || (this.MIN_IMAGE_HEIGHT > bitmapheight)) {
                throw new EposException(1);
            }

            // Set image data
            if (data.getConfig() != Bitmap.Config.ARGB_8888) {
                monobitmap = data.copy(Bitmap.Config.ARGB_8888, false);
                if (monobitmap == null) {
                    throw new EposException(12);
                }
            } else {
                monobitmap = data;
            }

            // Inverse intensity table used for alpha blending
            int index;

            // table[j] = 1 - j/255, the share of white still showing for a channel value j: j=0
            // gives 1.0 and j=255 gives 0.0. It is built once per call and used for every partly
            // transparent pixel.
            for (int j = 0; j < 256; j++) {
                table[j] = 1.0 - (double) j / 255.0;
            }

            // Three bytes per pixel with rows packed and no padding, so a 100x50 bitmap needs
            // 100*3*50 = 15000 bytes.
            monobuf = new byte[(bitmapwidth * 3) * bitmapheight];
            // index moves forward by 3 for each pixel and runs on across rows, so pixel (lx, ly)
            // starts at (ly*bitmapwidth + lx)*3.
            index = 0;
            double gra;

            for (int ly = 0; ly < bitmapheight; ly++) {
                // Copies exactly row ly into col, starting at offset 0 with a stride of
                // bitmapwidth, so col[lx] is the pixel at column lx.
                monobitmap.getPixels(col, 0, bitmapwidth, 0, ly, bitmapwidth, 1);

                // Convert each pixel to BGR, blending translucent pixels against white
                for (int lx = 0; lx < bitmapwidth; lx++) {
                    int a, rr, gg, bb;

                    // >> binds tighter than &, so each line is (pixel >> shift) & 0xff. That
                    // yields 0..255 even when the int is negative because alpha's top bit is set.
                    a = col[lx] >> 24 & 0xff;
                    rr = col[lx] >> 16 & 0xff;
                    gg = col[lx] >> 8 & 0xff;
                    bb = col[lx] & 0xff;

                    // Opaque pixels are copied as they are, stored in blue, green, red order
                    // rather than the int's red, green, blue order.
                    if (a == 255) {
                        monobuf[index] = (byte) bb;
                        monobuf[index + 1] = (byte) gg;
                        monobuf[index + 2] = (byte) rr;
                    } else if (a == 0) {
                        // Fully transparent pixels become white (255 in all three bytes), whatever
                        // their colour bits hold.
                        monobuf[index] = (byte) 255;
                        monobuf[index + 1] = (byte) 255;
                        monobuf[index + 2] = (byte) 255;
                    } else {
                        // Partial alpha is blended over white: out = 255 - a*(1 - c/255). For
                        // a=128, c=0 this gives 255 - 128 = 127; for a=128, c=255 it gives 255.
                        // The double is truncated, then narrowed to a byte, so 255 is stored as
                        // byte -1 with the same low eight bits.
                        gra = a;
                        monobuf[index] = (byte) ((double) (int) 255 - (gra * table[bb]));
                        monobuf[index + 1] = (byte) ((double) (int) 255 - (gra * table[gg]));
                        monobuf[index + 2] = (byte) ((double) (int) 255 - (gra * table[rr]));
                    }

                    index = index + 3;
                }
            }
            // Native added
            ret = nativeAddImage(mPrinterHandle, monobuf, bitmapwidth, bitmapheight, x, y, width, height, color, mode, mHalftone, mBrightness);

            // The buffer, its pixel size, and the current mHalftone and mBrightness are sent
            // together. setHalftone and setBrightness therefore have to run before addImage to
            // affect this image; later changes do not alter images already added.
            if (ret != 0) {
                throw new EposException(ret);
            }

        } catch (EposException e) {
            outputException("addImage", e);
            // throw rethrow(e) lets the checked EposException escape a method that does not
            // declare it. The leading throw only tells the compiler that this path ends, because
            // rethrow never returns.
            throw rethrow(e);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError from allocating col, table or monobuf, or from the bitmap copy,
            // becomes EposException code 12. It is logged and thrown the same way as other
            // failures, so callers deal with one exception type.
            EposException e1 = new EposException(12);
            outputException("addImage", e1);
            throw rethrow(e1);
        }
        outputLogReturnFunction("addImage", data, x, y, width, height, color, mode);
    }

    /*-------->
     * 機能     : addLayout
     * 引数     : See SDK documentation.
     * 機能説明 : 用紙種類を設定するコマンドを印刷コマンドに追加
     <--------*/
    public void addLayout(int layoutType, int reserveWidth, int reserveHeight, int horizontalReserveUnits, int verticalReserveUnits, int reserveMode, int alt) throws EposException {
        // All seven ints go to native code unchecked. PARAM_DEFAULT (-2) and PARAM_UNSPECIFIED
        // (-1), declared in the addLayout constants section, are special values that callers can
        // pass here.
        outputLogCallFunction("addLayout", layoutType, reserveWidth, reserveHeight, horizontalReserveUnits, verticalReserveUnits, reserveMode, alt);
        try {
            checkHandle();
            int epos2_result = nativeAddLayout(mPrinterHandle, layoutType, reserveWidth, reserveHeight, horizontalReserveUnits, verticalReserveUnits, reserveMode, alt);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addLayout", e);
            throw e;
        }
        outputLogReturnFunction("addLayout", layoutType, reserveWidth, reserveHeight, horizontalReserveUnits, verticalReserveUnits, reserveMode, alt);
    }

    /*-------->
     * 機能     : addLogo
     * 引数     : See SDK documentation.
     * 機能説明 : ロゴのコマンドを印刷コマンドに追加
     <--------*/
    public void addLogo(int key1, int key2) throws EposException {

        // key1 and key2 are forwarded without Java checks; nativeAddLogo alone decides whether
        // they are accepted.
        outputLogCallFunction("addLogo", key1, key2);
        try {
            checkHandle();

            int epos2_result = nativeAddLogo(mPrinterHandle, key1, key2);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addLogo", e);
            throw e;
        }
        outputLogReturnFunction("addLogo", key1, key2);
    }

    /*-------->
     * 機能     : addPageArea
     * 引数     : See SDK documentation.
     * 機能説明 : 印刷エリアを設定するコマンドを印刷コマンドに追加
     <--------*/
    public void addPageArea(int x, int y, int width, int height) throws EposException {

        // The area rectangle is forwarded unchecked. A zero or negative width or height is not
        // rejected in Java.
        outputLogCallFunction("addPageArea", x, y, width, height);
        try {
            checkHandle();

            int epos2_result = nativeAddPageArea(mPrinterHandle, x, y, width, height);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addPageArea", e);
            throw e;
        }
        outputLogReturnFunction("addPageArea", x, y, width, height);
    }

    /*-------->
     * 機能     : addPageBegin
     * 引数     : なし
     * 戻り値   : なし
     * 機能説明 : ページモードに切り替えるコマンドを設定するコマンドを印刷コマンドに追加
     <--------*/
    public void addPageBegin() throws EposException {
        // Page commands such as addPageArea, addPageDirection, addPagePosition, addPageLine and
        // addPageRectangle are appended in the order they are called. Nothing here tracks whether
        // addPageBegin came before them or whether addPageEnd follows.
        outputLogCallFunction("addPageBegin");
        try {
            checkHandle();

            int epos2_result = nativeAddPageBegin(mPrinterHandle);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addPageBegin", e);
            throw e;
        }
        outputLogReturnFunction("addPageBegin");
    }

    /*-------->
     * 機能     : addPageDirection
     * 引数     : See SDK documentation.
     * 機能説明 : 印字データ領域で印字データを印字していく方向を設定するコマンドを印刷コマンドに追加
     <--------*/
    public void addPageDirection(int dir) throws EposException {
        // dir is expected to be one of the DIRECTION_* constants (0..3), but only native code
        // checks it.
        outputLogCallFunction("addPageDirection", dir);
        try {
            checkHandle();

            int epos2_result = nativeAddPageDirection(mPrinterHandle, dir);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addPageDirection", e);
            throw e;
        }
        outputLogReturnFunction("addPageDirection", dir);
    }

    /*-------->
     * 機能     : addPageEnd
     * 引数     : なし
     * 戻り値   : なし
     * 機能説明 : 印刷命令コマンドを追加し、ページモードからスタンダードモードに戻すコマンドを設定するコマンドを印刷コマンドに追加
     <--------*/
    public void addPageEnd() throws EposException {
        // Has no parameters; like addPageBegin, it only appends to the buffer, and nothing is sent
        // until sendData runs.
        outputLogCallFunction("addPageEnd");
        try {
            checkHandle();

            int epos2_result = nativeAddPageEnd(mPrinterHandle);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addPageEnd", e);
            throw e;
        }
        outputLogReturnFunction("addPageEnd");
    }

    /*-------->
     * 機能     : addPageLine
     * 引数     : See SDK documentation.
     * 機能説明 : 印刷エリアに線を引くコマンドを印刷コマンドに追加
     <--------*/
    public void addPageLine(int x1, int y1, int x2, int y2, int style) throws EposException {

        // The two end points and a LINE_* style are forwarded unchecked, the same way addHLine
        // forwards its style.
        outputLogCallFunction("addPageLine", x1, y1, x2, y2, style);
        try {
            checkHandle();

            int epos2_result = nativeAddPageLine(mPrinterHandle, x1, y1, x2, y2, style);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addPageLine", e);
            throw e;
        }
        outputLogReturnFunction("addPageLine", x1, y1, x2, y2, style);
    }

    /*-------->
     * 機能     : addPagePosition
     * 引数     : See SDK documentation.
     * 機能説明 : 印刷エリアの原点を基準に指定した絶対位置に移動するコマンドを印刷コマンドに追加
     <--------*/
    public void addPagePosition(int x, int y) throws EposException {
        // x and y are forwarded without Java checks, as absolute coordinates whose meaning native
        // code decides.
        outputLogCallFunction("addPagePosition", x, y);
        try {
            checkHandle();

            int epos2_result = nativeAddPagePosition(mPrinterHandle, x, y);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addPagePosition", e);
            throw e;
        }
        outputLogReturnFunction("addPagePosition", x, y);
    }

    /*-------->
     * 機能     : addPageRectangle
     * 引数     : See SDK documentation.
     * 機能説明 : 印刷エリアに四角形を描画するコマンドを印刷コマンドに追加
     <--------*/
    public void addPageRectangle(int x1, int y1, int x2, int y2, int style) throws EposException {

        // Takes the same argument shape as addPageLine, two corners and a LINE_* style, but calls
        // nativeAddPageRectangle.
        outputLogCallFunction("addPageRectangle", x1, y1, x2, y2, style);
        try {
            checkHandle();

            int epos2_result = nativeAddPageRectangle(mPrinterHandle, x1, y1, x2, y2, style);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addPageRectangle", e);
            throw e;
        }
        outputLogReturnFunction("addPageRectangle", x1, y1, x2, y2, style);
    }

    /*-------->
     * 機能     : addPulse
     * 引数     : See SDK documentation.
     * 機能説明 : ドロアーを開けるためのパルス信号を送出するコマンドを印刷コマンドに追加
     <--------*/
    public void addPulse(int drawer, int time) throws EposException {
        // drawer is expected to be DRAWER_1 or DRAWER_2 (0 or 1) and time a PULSE_* value (0..4).
        // Both are forwarded unchecked.
        outputLogCallFunction("addPulse", drawer, time);
        try {
            checkHandle();

            int epos2_result = nativeAddPulse(mPrinterHandle, drawer, time);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addPulse", e);
            throw e;
        }
        outputLogReturnFunction("addPulse", drawer, time);
    }

    /*-------->
     * 機能     : addRecovery
     * 引数     : なし
     * 戻り値   : なし
     * 機能説明 : オートリカバリーコマンドを印刷コマンドに追加
     <--------*/

    public void addRecovery() throws EposException {
        // Only appends a command to the buffer. recover, by contrast, calls a different native
        // method, nativeRecovery, at once.
        outputLogCallFunction("addRecovery");

        try {
            checkHandle();

            int epos2_result = nativeAddRecovery(mPrinterHandle);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addRecovery", e);
            throw e;
        }
        outputLogReturnFunction("addRecovery");
    }

    /*-------->
     * 機能     : addReset
     * 引数     : なし
     * 戻り値   : なし
     * 機能説明 : 内部のステータスをクリアするコマンドを印刷コマンドに追加
     <--------*/
    public void addReset() throws EposException {
        // Appends a command through nativeAddReset. reset calls nativeReset at once and also uses
        // up the force flag; this method leaves mforce untouched.
        outputLogCallFunction("addReset");
        try {
            checkHandle();

            int epos2_result = nativeAddReset(mPrinterHandle);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addReset", e);
            throw e;
        }
        outputLogReturnFunction("addReset");
    }

    /*-------->
     * 機能     : addSound
     * 引数     : See SDK documentation.
     * 機能説明 : ブザー音を鳴らすコマンドを印刷コマンドに追加
     <--------*/
    public void addSound(int pattern, int repeat, int cycle) throws EposException {
        // pattern takes PATTERN_* values. PATTERN_NONE is 0, the lettered and named patterns are
        // 1..7, and PATTERN_1..PATTERN_10 are 8..17. repeat and cycle are forwarded unchecked.
        outputLogCallFunction("addSound", pattern, repeat, cycle);
        try {
            checkHandle();

            int epos2_result = nativeAddSound(mPrinterHandle, pattern, repeat, cycle);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addSound", e);
            throw e;
        }
        outputLogReturnFunction("addSound", pattern, repeat, cycle);
    }

    /*-------->
     * 機能     : addSymbol
     * 引数     : See SDK documentation.
     * 機能説明 : 2 次元シンボルを印刷データとして設定する
     <--------*/
    public void addSymbol(String data, int type, int level, int width, int height, int size) throws EposException {

        // Only a null string is rejected in Java. type (SYMBOL_* 0..18), level (LEVEL_* 0..13),
        // width, height and size are left to nativeAddSymbol.
        outputLogCallFunction("addSymbol", data, type, level, width, height, size);
        try {
            checkHandle();

            if (data == null) {
                throw new EposException(1);
            }

            int epos2_result = nativeAddSymbol(mPrinterHandle, data, type, level, width, height, size);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addSymbol", e);
            throw e;
        }
        outputLogReturnFunction("addSymbol", data, type, level, width, height, size);
    }

    /*-------->
     * 機能     : addText
     * 引数     : See SDK documentation.
     * 機能説明 : 印刷データとして文字列を設定する
     <--------*/
    public void addText(String data) throws EposException {

        // A null string is rejected with code 1; an empty string is passed on to nativeAddText.
        outputLogCallFunction("addText", data);
        try {

            checkHandle();

            if (data == null) {
                throw new EposException(1);
            }

            int epos2_result = nativeAddText(mPrinterHandle, data);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addText", e);
            throw e;
        }
        outputLogReturnFunction("addText", data);
    }

    /*-------->
     * 機能     : addTextAlign
     * 引数     : See SDK documentation.
     * 機能説明 : 文字列を印刷する際のアラインメントを設定するコマンドを印刷コマンドに追加
     <--------*/
    public void addTextAlign(int align) throws EposException {
        // align is expected to be ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT (0..2) and is forwarded
        // unchecked.
        outputLogCallFunction("addTextAlign", align);
        try {
            checkHandle();

            int epos2_result = nativeAddTextAlign(mPrinterHandle, align);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addTextAlign", e);
            throw e;
        }
        outputLogReturnFunction("addTextAlign", align);
    }

    /*-------->
     * 機能     : addTextDouble
     * 引数     : See SDK documentation.
     * 機能説明 : 文字列を印刷する際に、文字を倍角にするコマンドを印刷コマンドに追加
     <--------*/
    public void addTextDouble(int doubleWidth, int doubleHeight) throws EposException {
        // Both ints are forwarded as given; Java does not require 0 or 1.
        outputLogCallFunction("addTextDouble", doubleWidth, doubleHeight);
        try {
            checkHandle();

            int epos2_result = nativeAddTextDouble(mPrinterHandle, doubleWidth, doubleHeight);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addTextDouble", e);
            throw e;
        }
        outputLogReturnFunction("addTextDouble", doubleWidth, doubleHeight);
    }

    /*-------->
     * 機能     : addTextFont
     * 引数     : See SDK documentation.
     * 機能説明 : 文字列を印刷する際に、指定したフォントを使用するコマンドを印刷コマンドに追加
     <--------*/
    public void addTextFont(int font) throws EposException {
        // font is expected to be one of FONT_A..FONT_E (0..4); any other int still reaches native
        // code.
        outputLogCallFunction("addTextFont", font);
        try {
            checkHandle();

            int epos2_result = nativeAddTextFont(mPrinterHandle, font);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addTextFont", e);
            throw e;
        }
        outputLogReturnFunction("addTextFont", font);
    }

    /*-------->
     * 機能     : addTextLang
     * 引数     : See SDK documentation.
     * 機能説明 : 文字列を表示する際、または、バーコードのHRI を表示する際に使用する言語の設定を行う
     <--------*/
    public void addTextLang(int lang) throws EposException {
        // lang is expected to be one of LANG_EN..LANG_TH (0..5) and is forwarded unchecked.
        outputLogCallFunction("addTextLang", lang);
        try {
            checkHandle();

            int epos2_result = nativeAddTextLang(mPrinterHandle, lang);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addTextLang", e);
            throw e;
        }
        outputLogReturnFunction("addTextLang", lang);
    }

    /*-------->
     * 機能     : addTextLineSpace
     * 引数     : See SDK documentation.
     * 機能説明 : 印字用紙を送りの際、又はバーコード印刷の際に適応される改行幅を設定するコマンドを印刷コマンドに追加
     <--------*/
    public void addTextLineSpace(int linespc) throws EposException {
        // linespc is forwarded without a Java range check.
        outputLogCallFunction("addTextLineSpace", linespc);
        try {
            checkHandle();

            int epos2_result = nativeAddTextLineSpace(mPrinterHandle, linespc);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addTextLineSpace", e);
            throw e;
        }
        outputLogReturnFunction("addTextLineSpace", linespc);
    }

    /*-------->
     * 機能     : addTextPosition
     * 引数     : See SDK documentation.
     * 機能説明 : 文字列を印刷する際に指定した絶対位置から印刷するコマンドを印刷コマンドに追加
     <--------*/
    public void addTextPosition(int x) throws EposException {
        // Takes only the horizontal coordinate x; addTextVPosition is the matching call for y.
        outputLogCallFunction("addTextPosition", x);
        try {
            checkHandle();

            int epos2_result = nativeAddTextPosition(mPrinterHandle, x);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addTextPosition", e);
            throw e;
        }

        outputLogReturnFunction("addTextPosition", x);
    }

    /*-------->
     * 機能     : addTextRotate
     * 引数     : See SDK documentation.
     * 機能説明 : 文字列を印刷する際に正位置または 180°回転して印刷するコマンドを印刷コマンドに追加
     <--------*/
    public void addTextRotate(int rotate) throws EposException {
        // rotate is forwarded unchecked, like the other text setting methods.
        outputLogCallFunction("addTextRotate", rotate);
        try {
            checkHandle();

            int epos2_result = nativeAddTextRotate(mPrinterHandle, rotate);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addTextRotate", e);
            throw e;
        }
        outputLogReturnFunction("addTextRotate", rotate);
    }

    /*-------->
     * 機能     : addTextSize
     * 引数     : See SDK documentation.
     * 機能説明 : 文字列を印刷する際に拡大縮小を行う
     <--------*/

    public void addTextSize(int width, int height) throws EposException {
        // width and height are forwarded unchecked; values below 1 are not filtered here.
        outputLogCallFunction("addTextSize", width, height);
        try {
            checkHandle();

            int epos2_result = nativeAddTextSize(mPrinterHandle, width, height);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addTextSize", e);
            throw e;
        }
        outputLogReturnFunction("addTextSize", width, height);
    }

    /*-------->
     * 機能     : addTextSmooth
     * 引数     : See SDK documentation.
     * 機能説明 : 文字列を印刷する際に文字の輪郭を滑らかにするコマンドを印刷コマンドに追加
     <--------*/
    public void addTextSmooth(int smooth) throws EposException {
        // smooth is forwarded unchecked, in the same way as addTextRotate.
        outputLogCallFunction("addTextSmooth", smooth);
        try {
            checkHandle();

            int epos2_result = nativeAddTextSmooth(mPrinterHandle, smooth);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addTextSmooth", e);
            throw e;
        }
        outputLogReturnFunction("addTextSmooth", smooth);
    }

    /*-------->
     * 機能     : addTextStyle
     * 引数     : See SDK documentation.
     * 機能説明 : 文字列を印刷する際に文字のスタイルを設定するコマンドを印刷コマンドに追加
     <--------*/
    public void addTextStyle(int reverse, int ul, int em, int color) throws EposException {
        // reverse, ul, em and a COLOR_* value (0..4) are forwarded together as one native call, so
        // all four are set at once.
        outputLogCallFunction("addTextStyle", reverse, ul, em, color);
        try {
            checkHandle();

            int epos2_result = nativeAddTextStyle(mPrinterHandle, reverse, ul, em, color);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addTextStyle", e);
            throw e;
        }
        outputLogReturnFunction("addTextStyle", reverse, ul, em, color);
    }

    /*-------->
     * 機能     : addTextVPosition
     * 引数     : See SDK documentation.
     * 機能説明 : 文字列を印刷する際に指定した絶対位置から印刷するコマンドを印刷コマンドに追加
     <--------*/
    public void addTextVPosition(int y) throws EposException {
        // Takes only the vertical coordinate y; addTextPosition is the matching call for x.
        outputLogCallFunction("addTextVPosition", y);
        try {
            checkHandle();

            int epos2_result = nativeAddTextVPosition(mPrinterHandle, y);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addTextVPosition", e);
            throw e;
        }
        outputLogReturnFunction("addTextVPosition", y);
    }

    /*-------->
     * 機能     : addVLineBegin
     * 引数     : See SDK documentation.
     * 機能説明 : 指定した位置に垂直罫線を設定するコマンドを印刷コマンドに追加
     <--------*/
    public void addVLineBegin(int x, int style) throws EposException {
        // A vertical line begun here is ended by addVLineEnd. Nothing in Java pairs the two calls
        // or checks that their x and style match.
        outputLogCallFunction("addVLineBegin", x, style);
        try {
            checkHandle();

            int epos2_result = nativeAddVLineBegin(mPrinterHandle, x, style);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addVLineBegin", e);
            throw e;
        }
        outputLogReturnFunction("addVLineBegin", x, style);
    }

    /*-------->
     * 機能     : addVLineEnd
     * 引数     : See SDK documentation.
     * 機能説明 : 指定した位置の垂直罫線を終了するコマンドを印刷コマンドに追加
     <--------*/
    public void addVLineEnd(int x, int style) throws EposException {
        // Forwards x and style to nativeAddVLineEnd without checking that an addVLineBegin came
        // earlier.
        outputLogCallFunction("addVLineEnd", x, style);
        try {
            checkHandle();

            int epos2_result = nativeAddVLineEnd(mPrinterHandle, x, style);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("addVLineEnd", e);
            throw e;
        }
        outputLogReturnFunction("addVLineEnd", x, style);
    }

    /*---------->
     * 機能       : checkHandle
     * 引数       : なし
     * 機能説明   : デバイスのハンドルが生成されているかどうかをチェックする
     <----------*/
    public void checkHandle() throws EposException {

        // The handle gate used by the add*, send, recover, reset and monitor methods. A zero
        // handle, either never set or cleared by innerDeleteInstance, throws code 255. The method
        // is public, so outside code can run the same test.
        if (mPrinterHandle == 0) {
            throw new EposException(255);
        }

    }

    public void checkPrintJobIdFormat(String printjobid) throws EposException {
        // checkPrintJobIdFormat checks only the format, not whether the id exists. Every rejection
        // throws code 1, whether the id is null, has the wrong length or contains a bad character.
        if (printjobid == null) {
            throw new EposException(1);
        }
        // The length must be 1..30 chars inclusive. "" fails the lower bound and a 31-char id
        // fails the upper bound.
        if (printjobid.length() < this.MIN_PRINTJOBID_LENGTH || this.MAX_PRINTJOBID_LENGTH < printjobid.length()) {
            throw new EposException(1);
        }

        // The regex matches when any character falls outside hyphen, dot, underscore, ASCII digits
        // and ASCII letters. So "order-1.A_2" passes, "job 1" fails on the space, and "é" fails as
        // non-ASCII.
        if (printjobid.matches(".*[^-._0-9A-Za-z].*")) {
            throw new EposException(1);
        }

    }

    /*-------->
     * 機能     : clearCommandBuffer
     * 引数     : なし
     * 戻り値   : なし
     * 機能説明 : コマンドバッファをクリアする
     <--------*/
    public void clearCommandBuffer() {

        // Does nothing when the handle is zero instead of throwing, and reads no native result, so
        // this method never reports failure.
        outputLogCallFunction("clearCommandBuffer");
        if (mPrinterHandle != 0) {
            nativeClearCommandBuffer(mPrinterHandle);
        }
        outputLogReturnFunction("clearCommandBuffer");
    }

    /*-------->
     * 機能     : getBrightness
     * 引数     : なし
     * 戻り値   : 輝度設定値
     * 機能説明 : 印字時の輝度設定を取得する
     <--------*/
    public double getBrightness() {
        // Returns the last value setBrightness accepted, or 1.0; nothing is read back from native
        // code.
        return mBrightness;
    }

    /*-------->
     * 機能     : getDrawerOpenLevel
     * 引数     : なし
     * 戻り値   : ドロアーオープンレベル
     * 機能説明 : ドロアーオープンレベルを取得する
     <--------*/
    public int getDrawerOpenLevel() {
        // Reflects only successful setDrawerOpenLevel calls, or the LOW default.
        return mDrawerOpenLevel;
    }

    /*-------->
     * 機能     : getForce
     * 引数     : なし
     * 機能説明 : force の設定値を取得する
     <--------*/
    public boolean getForce() {
        // Becomes false again after any sendData, getPrintJobStatus or reset call that reaches
        // native code.
        return mforce;
    }

    /*-------->
     * 機能     : getHalftone
     * 引数     : なし
     * 戻り値   : ハーフトーンの設定値
     * 機能説明 : ハーフトーンの設定値を取得する
     <--------*/
    public int getHalftone() {
        // Reads 0 (HALFTONE_DITHER's value) until setHalftone has run, because the constructor
        // stores COLOR_NONE.
        return mHalftone;
    }

    public long getInnerHandle() {
        // Exposes the raw native handle, which reads 0 once innerDeleteInstance has run.
        return mPrinterHandle;
    }

    /*-------->
     * 機能     : getInterval
     * 引数     : なし
     * 戻り値   : インターバル設定値
     * 機能説明 : 監視間隔設定値を取得する。
     <--------*/
    public int getInterval() {
        // Returns the stored interval; the default 3000 is reported even before native code has
        // received any interval.
        return mInterval;
    }

    /*-------->
     * 機能     : getPrintJobStatus
     * 引数     : See SDK documentation.
     * 機能説明 : 指定した印刷ジョブIDのステータス取得要求を送信する
     <--------*/
    public void getPrintJobStatus(String printjobid) throws EposException {

        // Reuses nativeSendData with the job id and a final argument of true, where
        // sendData(String) passes false. It therefore also uses mTimeout and uses up the force
        // flag.
        outputLogCallFunction("getPrintJobStatus");

        try {
            checkHandle();
            // The id is checked before the native call. A bad id throws code 1 and leaves mforce
            // set for a later call.
            checkPrintJobIdFormat(printjobid);

            int epos2_result = nativeSendData(mPrinterHandle, mTimeout, printjobid, mforce, true);
            // force is cleared before the result is checked, so even a failed request uses it up.
            mforce = false;
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("getPrintJobStatus", e);
            throw e;
        }
        outputLogReturnFunction("getPrintJobStatus");
    }

    /*-------->
     * 機能     : getTimeout
     * 引数     : なし
     * 戻り値   : タイムアウト
     * 機能説明 : 設定されているタイムアウトを取得する
     <--------*/
    public int getTimeout() {
        // Returns the stored timeout as set, never a value from native code.
        return mTimeout;
    }

    /*-------->
     * 機能     : innerDeleteInstance
     * 引数     : なし
     * 戻り値   : なし
     * 機能説明 : リスナ関係を解放する
     <--------*/
    public void innerDeleteInstance() {

        // Clear all callbacks
        nativeSetPtrStatusChangeEventCallback(mPrinterHandle, null);
        // The native registrations are cleared one by one, fifteen calls in all counting the one
        // above, one for each set*EventCallback method. The Java listener fields are left as they
        // are, and there is no handle check, so a second call passes 0 to each native setter.
        nativeSetPtrOnlineEventCallback(mPrinterHandle, null);
        nativeSetPtrOfflineEventCallback(mPrinterHandle, null);
        nativeSetPtrPowerOffEventCallback(mPrinterHandle, null);
        nativeSetPtrCoverOkEventCallback(mPrinterHandle, null);
        nativeSetPtrCoverOpenEventCallback(mPrinterHandle, null);
        nativeSetPtrPaperOkEventCallback(mPrinterHandle, null);
        nativeSetPtrPaperNearEndEventCallback(mPrinterHandle, null);
        nativeSetPtrPaperEndEventCallback(mPrinterHandle, null);
        nativeSetPtrDrawerClosedEventCallback(mPrinterHandle, null);
        nativeSetPtrDrawerOpenEventCallback(mPrinterHandle, null);
        nativeSetPtrBatteryLowEventCallback(mPrinterHandle, null);
        nativeSetPtrBatteryOkEventCallback(mPrinterHandle, null);
        nativeSetPtrBatteryStatusChangeEventCallback(mPrinterHandle, null);
        nativeSetPtrReceiveEventCallback(mPrinterHandle, null);


        // The handle is zeroed last because each native setter above is keyed by it. From here on,
        // checkHandle throws code 255, the listener setters return early, and clearCommandBuffer
        // does nothing.
        mPrinterHandle = 0;
    }

    /*-------->
     * 機能     : recover
     * 引数     : なし
     * 戻り値   : なし
     * 機能説明 : 復帰コマンドを実行する
     <--------*/
    public void recover() throws EposException {

        // Calls nativeRecovery at once rather than buffering a command; see addRecovery for the
        // buffered form. It does not read or clear mforce.
        outputLogCallFunction("recover");

        try {
            checkHandle();

            int epos2_result = nativeRecovery(mPrinterHandle);
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("recover", e);
            throw e;
        }
        outputLogReturnFunction("recover");
    }

    /*-------->
     * 機能     : reset
     * 引数     : なし
     * 戻り値   : なし
     * 機能説明 : プリンタをリセットする
     <--------*/
    public void reset() throws EposException {

        // Calls nativeReset at once with the current force flag. Only a failed handle check leaves
        // mforce unconsumed.
        outputLogCallFunction("reset");
        try {
            checkHandle();

            int epos2_result = nativeReset(mPrinterHandle, mforce);
            // Cleared before the result check, as in sendData, so a failed reset still uses up the
            // force flag.
            mforce = false;
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("reset", e);
            throw e;
        }
        outputLogReturnFunction("reset");
    }

    /*-------->
     * 機能     : sendData
     * 引数     : なし
     * 戻り値   : なし
     * 機能説明 : 指定した印刷コマンドデータをプリンタに送信する
     <--------*/
    public void sendData() throws EposException {

        // Sends whatever the add* calls have buffered, using mTimeout and mforce. No job id check
        // runs on this path.
        outputLogCallFunction("sendData");

        try {
            checkHandle();

            // Beyond skipping checkPrintJobIdFormat, which would reject "", the empty id is what
            // sets this overload's native call apart from sendData(String). Its final argument is
            // false, as in sendData(String).
            int epos2_result = nativeSendData(mPrinterHandle, mTimeout, "", mforce, false);
            mforce = false;
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("sendData", e);
            throw e;
        }
        outputLogReturnFunction("sendData");
    }

    /*-------->
     * 機能     : sendData
     * 引数     : See SDK documentation.
     * 機能説明 : 指定した印刷コマンドデータをプリンタに送信する
     <--------*/
    public void sendData(String printjobid) throws EposException {

        // Same as sendData() except that the job id is checked first and passed to native code. A
        // bad id throws code 1 before the force flag is used up.
        outputLogCallFunction("sendData use JobId");

        try {
            checkHandle();
            checkPrintJobIdFormat(printjobid);

            int epos2_result = nativeSendData(mPrinterHandle, mTimeout, printjobid, mforce, false);
            mforce = false;
            if (epos2_result != 0) {
                throw new EposException(epos2_result);
            }

        } catch (EposException e) {
            outputException("sendData use JobId", e);
            throw e;
        }
        outputLogReturnFunction("sendData use JobId");
    }

    /*-------->
     * 機能     : setBatteryLowEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setBatteryLowEventCallback(BatteryLowListener callback) {

        // Every set*EventCallback method has this shape. With a zero handle the call is ignored
        // and the listener is not stored, so listeners only take effect when set while the handle
        // is non-zero.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            // On registration the listener is stored before native delivery to this object is
            // turned on, so the field is already set by the time any event can arrive. Removal
            // turns native delivery off first and only then clears the field. Passing this rather
            // than the listener routes every event through the nativeOn* overrides.
            mBatteryLowListener = callback;
            nativeSetPtrBatteryLowEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrBatteryLowEventCallback(mPrinterHandle, null);
            mBatteryLowListener = null;
        }

    }

    /*-------->
     * 機能     : setBatteryOkEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setBatteryOkEventCallback(BatteryOkListener callback) {
        // Same pattern as setBatteryLowEventCallback; null unregisters the native callback and
        // clears the field.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            mBatteryOkListener = callback;
            nativeSetPtrBatteryOkEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrBatteryOkEventCallback(mPrinterHandle, null);
            mBatteryOkListener = null;
        }

    }

    /*-------->
     * 機能     : setBatteryStatusChangeEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setBatteryStatusChangeEventCallback(BatteryStatusChangeListener callback) {
        // Same pattern; events from this registration come in through
        // nativeOnPtrBatteryStatusChange, which also carries an int status.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            mBatteryStatusChangeListener = callback;
            nativeSetPtrBatteryStatusChangeEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrBatteryStatusChangeEventCallback(mPrinterHandle, null);
            mBatteryStatusChangeListener = null;
        }

    }

    /*-------->
     * 機能     : setBrightness
     * 引数     : See SDK documentation.
     * 機能説明 : 印字時の輝度設定を実行する
     <--------*/
    public void setBrightness(double br) throws EposException {

        // Validation uses br*10 truncated toward zero, which must lie in 1..100. 0.1 gives 1 and
        // is kept, 0.09 gives 0 and fails, 10.05 gives 100 and is kept, and 10.5 gives 105 and
        // fails. NaN casts to 0 and is rejected. The raw br is stored, and it reaches native code
        // only with the next addImage.
        outputLogCallFunction("setBrightness", br);

        try {
            int brightness = (int) (br * 10);
            if (brightness < 1 || 100 < brightness) {
                throw new EposException(1);
            }
            mBrightness = br;
        } catch (EposException e) {
            outputException("setBrightness", e);
            throw e;
        }
        outputLogReturnFunction("setBrightness", br);
    }

    /*-------->
     * 機能     : setCoverOkEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setCoverOkEventCallback(CoverOkListener callback) {
        // Same pattern; passing null turns off native delivery before the stored listener is
        // cleared.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            mCoverOkListener = callback;
            nativeSetPtrCoverOkEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrCoverOkEventCallback(mPrinterHandle, null);
            mCoverOkListener = null;
        }

    }

    /*-------->
     * 機能     : setCoverOpenEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setCoverOpenEventCallback(CoverOpenListener callback) {
        // Same pattern as setCoverOkEventCallback, for the cover-open event.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            mCoverOpenListener = callback;
            nativeSetPtrCoverOpenEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrCoverOpenEventCallback(mPrinterHandle, null);
            mCoverOpenListener = null;
        }

    }

    /*-------->
     * 機能     : setDrawerClosedEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setDrawerClosedEventCallback(DrawerClosedListener callback) {

        // Same pattern; ignored entirely while the handle is zero.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            mDrawerClosedListener = callback;
            nativeSetPtrDrawerClosedEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrDrawerClosedEventCallback(mPrinterHandle, null);
            mDrawerClosedListener = null;
        }

    }

    /*-------->
     * 機能     : setDrawerOpenEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setDrawerOpenEventCallback(DrawerOpenListener callback) {

        // Same pattern as setDrawerClosedEventCallback, for the drawer-open event.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            mDrawerOpenListener = callback;
            nativeSetPtrDrawerOpenEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrDrawerOpenEventCallback(mPrinterHandle, null);
            mDrawerOpenListener = null;
        }

    }

    /*-------->
     * 機能     : setDrawerOpenLevel
     * 引数     : See SDK documentation.
     * 機能説明 : ドロアーオープンレベルを設定する
     <--------*/
    public void setDrawerOpenLevel(int level) throws EposException {
        // Only DRAWER_OPEN_LEVEL_LOW and DRAWER_OPEN_LEVEL_HIGH (0 and 1) reach native code; any
        // other value throws code 1. A non-zero native result is thrown as its own code.
        outputLogCallFunction("setDrawerOpenLevel", level);
        try {

            if ((level == DRAWER_OPEN_LEVEL_LOW) || (level == DRAWER_OPEN_LEVEL_HIGH)) {
                int epos2_result = nativeSetDrawerOpenLevel(mPrinterHandle, level);
                if (epos2_result != 0) {
                    throw new EposException(epos2_result);
                }
            } else {
                throw new EposException(1);
            }
            // Stored only after native code has accepted the level, so getDrawerOpenLevel never
            // reports a level that native code rejected.
            mDrawerOpenLevel = level;
        } catch (EposException e) {
            outputException("setDrawerOpenLevel", e);
            throw e;
        }

    }

    /*-------->
     * 機能     : setForce
     * 引数     : See SDK documentation.
     * 機能説明 : setForceの設定値を設定する
     <--------*/
    public void setForce(boolean force) {

        // Only stores the flag. It takes effect at the next sendData, getPrintJobStatus or reset,
        // and then resets to false.
        outputLogCallFunction("setForce", force);
        mforce = force;
        outputLogReturnFunction("setForce", force);
    }

    /*-------->
     * 機能     : setHalftone
     * 引数     : See SDK documentation.
     * 機能説明 : ハーフトーン処理を設定する
     <--------*/
    public void setHalftone(int halftone) throws EposException {

        // Accepts exactly the three HALFTONE_* values 0, 1 and 2; anything else throws code 1 and
        // keeps the previous setting. The value is only stored and applies from the next addImage
        // onward.
        outputLogCallFunction("setHalftone", halftone);

        try {
            switch (halftone) {
            case HALFTONE_DITHER:
            case HALFTONE_ERROR_DIFFUSION:
            case HALFTONE_THRESHOLD:
                mHalftone = halftone;
                break;
            default:
                throw new EposException(1);
            }

        } catch (EposException e) {
            outputException("setHalftone", e);
            throw e;
        }
        outputLogReturnFunction("setHalftone", halftone);
    }

    /*-------->
     * 機能     : setInterval
     * 引数     : See SDK documentation.
     * 機能説明 : 監視間隔を設定する
     <--------*/
    public void setInterval(int interval) throws EposException {

        // The range is 1000..6000 inclusive, so 999 and 6001 throw code 1. The field is updated
        // before nativeSetInterval runs, and this method calls no checkHandle.
        outputLogCallFunction("setInterval", interval);

        try {
            if (interval < 1000 || 6000 < interval) {
                throw new EposException(1);
            }
            mInterval = interval;
            nativeSetInterval(mPrinterHandle, interval);
        } catch (EposException e) {
            outputException("setInterval", e);
            throw e;
        }
        outputLogReturnFunction("setInterval", interval);

    }

    /*-------->
     * 機能     : setOfflineEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setOfflineEventCallback(OfflineListener callback) {
        // Same pattern; the listener is kept only while registration is active, and null removes
        // both.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            mOfflineListener = callback;
            nativeSetPtrOfflineEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrOfflineEventCallback(mPrinterHandle, null);
            mOfflineListener = null;
        }

    }

    /*-------->
     * 機能     : setOnlineEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setOnlineEventCallback(OnlineListener callback) {
        // Same pattern as setOfflineEventCallback, for the online event.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            mOnlineListener = callback;
            nativeSetPtrOnlineEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrOnlineEventCallback(mPrinterHandle, null);
            mOnlineListener = null;
        }
    }

    /*-------->
     * 機能     : setPaperEndEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setPaperEndEventCallback(PaperEndListener callback) {
        // Same pattern; after innerDeleteInstance this returns at once without storing anything.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            mPaperEndListener = callback;
            nativeSetPtrPaperEndEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrPaperEndEventCallback(mPrinterHandle, null);
            mPaperEndListener = null;
        }

    }

    /*-------->
     * 機能     : setPaperNearEndEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setPaperNearEndEventCallback(PaperNearEndListener callback) {
        // Same pattern as setPaperEndEventCallback, for the near-end event.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            mPaperNearEndListener = callback;
            nativeSetPtrPaperNearEndEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrPaperNearEndEventCallback(mPrinterHandle, null);
            mPaperNearEndListener = null;
        }

    }

    /*-------->
     * 機能     : setPaperOkEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setPaperOkEventCallback(PaperOkListener callback) {
        // Same pattern; a non-null listener replaces any earlier one stored in mPaperOkListener.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            mPaperOkListener = callback;
            nativeSetPtrPaperOkEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrPaperOkEventCallback(mPrinterHandle, null);
            mPaperOkListener = null;
        }
    }

    /*-------->
     * 機能     : setPowerOffEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setPowerOffEventCallback(PowerOffListener callback) {
        // Same pattern as the other single-listener setters, for the power-off event.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            mPowerOffListener = callback;
            nativeSetPtrPowerOffEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrPowerOffEventCallback(mPrinterHandle, null);
            mPowerOffListener = null;
        }

    }

    /*-------->
     * 機能     : setReceiveEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/

    public void setReceiveEventCallback(ReceiveListener callback) {
        // A JobReceiveListener goes into mJobReceiveListener and any other ReceiveListener into
        // mReceiveListener. Setting one kind leaves the other field as it was, so both can be held
        // at once. Passing null clears both and unregisters the native callback.
        if (mPrinterHandle == 0) {
            return;
        }

        if (callback != null) {
            if (callback instanceof JobReceiveListener ) {
                mJobReceiveListener = (JobReceiveListener)callback;
            } else {
                mReceiveListener = callback;
            }
            nativeSetPtrReceiveEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrReceiveEventCallback(mPrinterHandle, null);
            mReceiveListener = null;
            mJobReceiveListener = null;
        }

    }

    /*-------->
     * 機能     : setStatusChangeEventCallback
     * 引数     : リスナー (null で解除)
     * 戻り値   : なし
     * 機能説明 : イベントリスナーを設定する
     <--------*/
    public void setStatusChangeEventCallback(StatusChangeListener callback) {
        // Same pattern as the single-listener setters, for status-change events with an eventType
        // int.
        if (mPrinterHandle == 0) {
            return;
        }
        if (callback != null) {
            mStatusChangeListener = callback;
            nativeSetPtrStatusChangeEventCallback(mPrinterHandle, this);
        } else {
            nativeSetPtrStatusChangeEventCallback(mPrinterHandle, null);
            mStatusChangeListener = null;
        }
    }

    /*-------->
     * 機能     : setTimeout
     * 引数     : See SDK documentation.
     * 機能説明 : タイムアウトを設定する
     <--------*/
    public void setTimeout(int timeout) throws EposException {
        // Accepts 0..600000 inclusive, so 0 is allowed and 600001 or -1 throw code 1. The value is
        // used by the next send.
        outputLogCallFunction("setTimeout", timeout);
        try {
            if (timeout < 0 || 600000 < timeout) {
                throw new EposException(1);
            }
            mTimeout = timeout;
        } catch (EposException e) {
            outputException("setTimeout", e);
            throw e;
        }
        outputLogReturnFunction("setTimeout", timeout);
    }

    /*-------->
     * 機能     : startMonitor
     * 引数     : なし。
     * 戻り値   : なし。
     * 機能説明 : 監視を開始する。
     <--------*/
    public void startMonitor() throws EposException {
        // Passes the current mInterval. An interval changed afterwards reaches native code only
        // through setInterval's own nativeSetInterval call. Only the handle check can throw here.
        outputLogCallFunction("startMonitor");
        try {
            checkHandle();
            nativeStartMonitor(mPrinterHandle, mInterval);
        } catch (EposException e) {
            outputException("startMonitor", e);
            throw e;
        }
        outputLogReturnFunction("startMonitor");
    }

    /*-------->
     * 機能     : stopMonitor
     * 引数     : なし
     * 戻り値   : なし。
     * 機能説明 : 監視を停止する。
     <--------*/
    public void stopMonitor() throws EposException {
        // Only a zero handle makes this throw; nativeStopMonitor is called without its result
        // being checked.
        outputLogCallFunction("stopMonitor");
        try {
            checkHandle();
            nativeStopMonitor(mPrinterHandle);
        } catch (EposException e) {
            outputException("stopMonitor", e);
            throw e;
        }
        outputLogReturnFunction("stopMonitor");
    }

    /**
     * Overrides of the superclass event hooks. Each forwards its arguments unchanged to a private
     * onPtr* dispatcher, which drops the event when no listener is stored.
     */
    @Override
    public void nativeOnPtrBatteryLow(String deviceName, String status) {
        onPtrBatteryLow(deviceName, status);
    }

    @Override
    public void nativeOnPtrBatteryOk(String deviceName, String status) {
        onPtrBatteryOk(deviceName, status);
    }

    @Override
    public void nativeOnPtrBatteryStatusChange(String deviceName, String batteryLevel, int status) {
        // The only two-string hook with an extra int; all three values go on to
        // onPtrBatteryStatusChange in the same order.
        onPtrBatteryStatusChange(deviceName, batteryLevel, status);
    }

    @Override
    public void nativeOnPtrCoverOk(String deviceName, String status) {
        onPtrCoverOk(deviceName, status);
    }

    @Override
    public void nativeOnPtrCoverOpen(String deviceName, String status) {
        onPtrCoverOpen(deviceName, status);
    }

    @Override
    public void nativeOnPtrDrawerClosed(String deviceName, String status) {
        onPtrDrawerClosed(deviceName, status);
    }

    @Override
    public void nativeOnPtrDrawerOpen(String deviceName, String status) {
        onPtrDrawerOpen(deviceName, status);
    }

    @Override
    public void nativeOnPtrOffline(String deviceName, String status) {
        onPtrOffline(deviceName, status);
    }

    @Override
    public void nativeOnPtrOnline(String deviceName, String status) {
        onPtrOnline(deviceName, status);
    }

    @Override
    public void nativeOnPtrPaperEnd(String deviceName, String status) {
        onPtrPaperEnd(deviceName, status);
    }

    @Override
    public void nativeOnPtrPaperNearEnd(String deviceName, String status) {
        onPtrPaperNearEnd(deviceName, status);
    }

    @Override
    public void nativeOnPtrPaperOk(String deviceName, String status) {
        onPtrPaperOk(deviceName, status);
    }

    @Override
    public void nativeOnPtrPowerOff(String deviceName, String status) {
        onPtrPowerOff(deviceName, status);
    }

    @Override
    public void nativeOnPtrReceive(String deviceName, String status, int responseeposprint, int code, int status2, int battery, String jobid) {
        // The job-id overload is chosen whenever a JobReceiveListener is stored, so a plain
        // ReceiveListener held alongside it gets nothing in that case. Otherwise jobid is dropped
        // and the six-argument overload runs.
        if (mJobReceiveListener != null) {
            onPtrReceive(deviceName, status, responseeposprint, code, status2, battery, jobid);
        }else {
            onPtrReceive(deviceName, status, responseeposprint, code, status2, battery);
        }
    }

    @Override
    public void nativeOnPtrStatusChange(String deviceName, String status, int eventType) {
        // eventType is passed through as an int and is not interpreted here.
        onPtrStatusChange(deviceName, status, eventType);
    }

    private void onPtrBatteryLow(String deviceName, String batteryLevel) {

        // Each dispatcher logs through outputLogEvent only when a listener exists, then calls the
        // listener on the thread that ran the hook. An exception thrown by the listener propagates
        // back into that hook.
        if (mBatteryLowListener != null) {
            outputLogEvent("onPtrBatteryLow", deviceName, batteryLevel);
            mBatteryLowListener.onPtrBatteryLow(deviceName, batteryLevel);
        }

    }

    private void onPtrBatteryOk(String deviceName, String batteryLevel) {
        // Same check-log-call order as onPtrBatteryLow.
        if (mBatteryOkListener != null) {
            outputLogEvent("onPtrBatteryOk", deviceName, batteryLevel);
            mBatteryOkListener.onPtrBatteryOk(deviceName, batteryLevel);
        }
    }

    private void onPtrBatteryStatusChange(String deviceName, String batteryLevel, int value) {

        // value carries the int from the native hook and is logged along with the two strings.
        if (mBatteryStatusChangeListener != null) {
            outputLogEvent("onPtrBatteryStatusChange", deviceName, batteryLevel, value);
            mBatteryStatusChangeListener.onPtrBatteryStatusChange(deviceName, batteryLevel, value);
        }

    }

    private void onPtrCoverOk(String deviceName, String batteryLevel) {

        // Values arrive positionally from nativeOnPtrCoverOk, whose second argument is named
        // status there.
        if (mCoverOkListener != null) {
            outputLogEvent("onPtrCoverOk", deviceName, batteryLevel);
            mCoverOkListener.onPtrCoverOk(deviceName, batteryLevel);
        }

    }

    private void onPtrCoverOpen(String deviceName, String batteryLevel) {

        // Same dispatch order; nothing is logged when no listener is set.
        if (mCoverOpenListener != null) {
            outputLogEvent("onPtrCoverOpen", deviceName, batteryLevel);
            mCoverOpenListener.onPtrCoverOpen(deviceName, batteryLevel);
        }

    }

    private void onPtrDrawerClosed(String deviceName, String batteryLevel) {

        // Same dispatch pattern, reading mDrawerClosedListener.
        if (mDrawerClosedListener != null) {
            outputLogEvent("onPtrDrawerClosed", deviceName, batteryLevel);
            mDrawerClosedListener.onPtrDrawerClosed(deviceName, batteryLevel);
        }

    }

    private void onPtrDrawerOpen(String deviceName, String batteryLevel) {

        // Same dispatch pattern, reading mDrawerOpenListener.
        if (mDrawerOpenListener != null) {
            outputLogEvent("onPtrDrawerOpen", deviceName, batteryLevel);
            mDrawerOpenListener.onPtrDrawerOpen(deviceName, batteryLevel);
        }

    }

    private void onPtrOffline(String deviceName, String batteryLevel) {

        // Same dispatch pattern, reading mOfflineListener.
        if (mOfflineListener != null) {
            outputLogEvent("onPtrOffline", deviceName, batteryLevel);
            mOfflineListener.onPtrOffline(deviceName, batteryLevel);
        }

    }

    private void onPtrOnline(String deviceName, String batteryLevel) {

        // Same dispatch pattern, reading mOnlineListener.
        if (mOnlineListener != null) {
            outputLogEvent("onPtrOnline", deviceName, batteryLevel);
            mOnlineListener.onPtrOnline(deviceName, batteryLevel);
        }

    }

    private void onPtrPaperEnd(String deviceName, String batteryLevel) {

        // Same dispatch pattern, reading mPaperEndListener.
        if (mPaperEndListener != null) {
            outputLogEvent("onPtrPaperEnd", deviceName, batteryLevel);
            mPaperEndListener.onPtrPaperEnd(deviceName, batteryLevel);
        }

    }

    private void onPtrPaperNearEnd(String deviceName, String batteryLevel) {

        // Same dispatch pattern, reading mPaperNearEndListener.
        if (mPaperNearEndListener != null) {
            outputLogEvent("onPtrPaperNearEnd", deviceName, batteryLevel);
            mPaperNearEndListener.onPtrPaperNearEnd(deviceName, batteryLevel);
        }

    }

    private void onPtrPaperOk(String deviceName, String batteryLevel) {

        // Same dispatch pattern, reading mPaperOkListener.
        if (mPaperOkListener != null) {
            outputLogEvent("onPtrPaperOk", deviceName, batteryLevel);
            mPaperOkListener.onPtrPaperOk(deviceName, batteryLevel);
        }

    }

    private void onPtrPowerOff(String deviceName, String batteryLevel) {
        // Same dispatch pattern, reading mPowerOffListener.
        if (mPowerOffListener != null) {
            outputLogEvent("onPtrPowerOff", deviceName, batteryLevel);
            mPowerOffListener.onPtrPowerOff(deviceName, batteryLevel);
        }

    }

    private void onPtrReceive(final String deviceName, final String printerMACAddress, int responsePrintData, int responseNetworkSetting, int responseEpos, int batteryLevel) {
        // Reached only when no JobReceiveListener is stored. The hook's values pass through by
        // position: status arrives as printerMACAddress, and responseeposprint, code, status2 and
        // battery fill the four ints in order.
        if (mReceiveListener != null) {
            outputLogEvent("onPtrReceive", deviceName, printerMACAddress, responsePrintData, responseNetworkSetting, responseEpos, batteryLevel);
            mReceiveListener.onPtrReceive(deviceName, printerMACAddress, responsePrintData, responseNetworkSetting, responseEpos, batteryLevel);

        }
    }

    private void onPtrReceive(final String deviceName, final String printerMACAddress, int responsePrintData, int responseNetworkSetting, int responseEpos, int batteryLevel, String jobid) {
        // Reached only when mJobReceiveListener is non-null; it gets the same six values plus
        // jobid, logged and delivered in that order.
        if (mJobReceiveListener != null) {
            outputLogEvent("onPtrReceive", deviceName, printerMACAddress, responsePrintData, responseNetworkSetting, responseEpos, batteryLevel, jobid);
            mJobReceiveListener.onPtrReceive(deviceName, printerMACAddress, responsePrintData, responseNetworkSetting, responseEpos, batteryLevel, jobid);

        }
    }

    private void onPtrStatusChange(String deviceName, String printerMACAddress, int eventType) {

        // The hook's status string arrives here as printerMACAddress, by position; eventType is
        // passed through unchanged.
        if (mStatusChangeListener != null) {
            outputLogEvent("onPtrStatusChange", deviceName, printerMACAddress, eventType);
            mStatusChangeListener.onPtrStatusChange(deviceName, printerMACAddress, eventType);
        }
    }

    /**
     * Logging hooks that subclasses implement. The add* methods call outputLogCallFunction on
     * entry, outputException in their catch blocks before rethrowing, and outputLogReturnFunction
     * only on success; the event dispatchers call outputLogEvent before each listener.
     */
    public abstract void outputException(String function, Exception e);

    /**
     * Receives the method name and a varargs list of its arguments, which may include a Bitmap or
     * byte array as passed.
     */
    public abstract void outputLogCallFunction(String function, Object... o);

    /**
     * Called only by the private onPtr* dispatchers, and only when a listener is about to be
     * called.
     */
    public abstract void outputLogEvent(String function, Object... o);

    /**
     * Skipped whenever the matching call throws, so a call entry without a return entry marks a
     * failure.
     */
    public abstract void outputLogReturnFunction(String function, Object... o);

    // Rethrows a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each throw rethrow(...) site, so the unchecked cast
        // is erased and the original object, EposException or otherwise, is thrown without
        // wrapping. The RuntimeException return type is never produced; it lets call sites write
        // throw rethrow(e).
        throw (T) thrown;
    }


//---------------------------------------------
// Commands for addTextStyle
//---------------------------------------------

/**
* <内容>        addTextStyleメソッドのcolorパラメータに対する指定値
*/
public static final int COLOR_NONE = 0;

/**
* <内容>        addTextStyleメソッドのcolorパラメータに対する指定値
*/
public static final int COLOR_1 = 1;

/**
* <内容>        addTextStyleメソッドのcolorパラメータに対する指定値
*/
public static final int COLOR_2 = 2;

/**
* <内容>        addTextStyleメソッドのcolorパラメータに対する指定値
*/
public static final int COLOR_3 = 3;

/**
* <内容>        addTextStyleメソッドのcolorパラメータに対する指定値
*/
public static final int COLOR_4 = 4;

//---------------------------------------------
// Commands for addTextAlign
//---------------------------------------------

/**
* <内容>        左寄せ
*/
public static final int ALIGN_LEFT = 0;

/**
* <内容>        中央寄せ
*/
public static final int ALIGN_CENTER = 1;

/**
* <内容>        右寄せ
*/
public static final int ALIGN_RIGHT = 2;

//---------------------------------------------
// Commands for addHLine/addPageLine
//---------------------------------------------

/**
* <内容>        addHLine/addPageLineメソッドのstyleに対する指定値
*/
public static final int LINE_THIN = 0;

/**
* <内容>        addHLine/addPageLineメソッドのstyleに対する指定値
*/
public static final int LINE_MEDIUM = 1;

/**
* <内容>        addHLine/addPageLineメソッドのstyleに対する指定値
*/
public static final int LINE_THICK = 2;

/**
* <内容>        addHLine/addPageLineメソッドのstyleに対する指定値
*/
public static final int LINE_THIN_DOUBLE = 3;

/**
* <内容>        addHLine/addPageLineメソッドのstyleに対する指定値
*/
public static final int LINE_MEDIUM_DOUBLE = 4;

/**
* <内容>        addHLine/addPageLineメソッドのstyleに対する指定値
*/
public static final int LINE_THICK_DOUBLE = 5;

//---------------------------------------------
// Commands for addCut
//---------------------------------------------

/**
* <内容>        addCutメソッドのtypeに対する指定値
*/
public static final int CUT_NO_FEED = 0;

/**
* <内容>        addCutメソッドのtypeに対する指定値
*/
public static final int CUT_FEED = 1;

/**
* <内容>        addCutメソッドのtypeに対する指定値
*/
public static final int CUT_RESERVE = 2;

//---------------------------------------------
// Pulse width
//---------------------------------------------

/**
* <内容>        パルス幅を表す定数
*/
public static final int PULSE_100 = 0;

/**
* <内容>        パルス幅を表す定数
*/
public static final int PULSE_200 = 1;

/**
* <内容>        パルス幅を表す定数
*/
public static final int PULSE_300 = 2;

/**
* <内容>        パルス幅を表す定数
*/
public static final int PULSE_400 = 3;

/**
* <内容>        パルス幅を表す定数
*/
public static final int PULSE_500 = 4;

//---------------------------------------------
// Commands for addImage/setHalftone
//---------------------------------------------

/**
* <内容>        addImageメソッドのmodeパラメータに対する指定値
*/
public static final int MODE_MONO = 0;

/**
* <内容>        addImageメソッドのmodeパラメータに対する指定値
*/
public static final int MODE_GRAY16 = 1;

/**
* <内容>		setHalftoneメソッドに対する指定値
*/
public static final int HALFTONE_DITHER = 0;

/**
* <内容>		setHalftoneメソッドに対する指定値
*/
public static final int HALFTONE_ERROR_DIFFUSION = 1;

/**
* <内容>		setHalftoneメソッドに対する指定値
*/
public static final int HALFTONE_THRESHOLD = 2;

//---------------------------------------------
// Commands for addSymbol
//---------------------------------------------

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_0 = 0;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_1 = 1;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_2 = 2;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_3 = 3;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_4 = 4;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_5 = 5;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_6 = 6;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_7 = 7;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_8 = 8;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_L = 9;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_M = 10;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_Q = 11;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_H = 12;

/**
* <内容>        コードレベルの表現方法を表す
*/
public static final int LEVEL_DEFAULT = 13;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_PDF417_STANDARD = 0;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_PDF417_TRUNCATED = 1;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_QRCODE_MODEL_1 = 2;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_QRCODE_MODEL_2 = 3;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_MAXICODE_MODE_2 = 4;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_MAXICODE_MODE_3 = 5;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_MAXICODE_MODE_4 = 6;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_MAXICODE_MODE_5 = 7;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_MAXICODE_MODE_6 = 8;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_GS1_DATABAR_STACKED = 9;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_GS1_DATABAR_STACKED_OMNIDIRECTIONAL = 10;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_GS1_DATABAR_EXPANDED_STACKED = 11;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_AZTECCODE_FULLRANGE = 12;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_AZTECCODE_COMPACT = 13;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_DATAMATRIX_SQUARE = 14;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_DATAMATRIX_RECTANGLE_8 = 15;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_DATAMATRIX_RECTANGLE_12 = 16;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_DATAMATRIX_RECTANGLE_16 = 17;

/**
* <内容>        addSymbolメソッドのtypeパラメータに対する指定値
*/
public static final int SYMBOL_QRCODE_MICRO = 18;

//---------------------------------------------
// Commands for addBarcode
//---------------------------------------------

/**
* <内容>        addBarcodeメソッドのhriPositionパラメータに対する指定値
*/
public static final int HRI_NONE = 0;

/**
* <内容>        addBarcodeメソッドのhriPositionパラメータに対する指定値
*/
public static final int HRI_ABOVE = 1;

/**
* <内容>        addBarcodeメソッドのhriPositionパラメータに対する指定値
*/
public static final int HRI_BELOW = 2;

/**
* <内容>        addBarcodeメソッドのhriPositionパラメータに対する指定値
*/
public static final int HRI_BOTH = 3;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_UPC_A = 0;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_UPC_E = 1;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_EAN13 = 2;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_JAN13 = 3;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_EAN8 = 4;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_JAN8 = 5;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_CODE39 = 6;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_ITF = 7;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_CODABAR = 8;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_CODE93 = 9;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_CODE128 = 10;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_GS1_128 = 11;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_GS1_DATABAR_OMNIDIRECTIONAL = 12;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_GS1_DATABAR_TRUNCATED = 13;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_GS1_DATABAR_LIMITED = 14;

/**
* <内容>        addBarcodeメソッドのtypeパラメータに対する指定値
*/
public static final int BARCODE_GS1_DATABAR_EXPANDED = 15;

//---------------------------------------------
// Commands for addTextFont
//---------------------------------------------

/**
* <内容>        addTestFontメソッドのfontに対する指定値
*/
public static final int FONT_A = 0;

/**
* <内容>        addTestFontメソッドのfontに対する指定値
*/
public static final int FONT_B = 1;

/**
* <内容>        addTestFontメソッドのfontに対する指定値
*/
public static final int FONT_C = 2;

/**
* <内容>        addTestFontメソッドのfontに対する指定値
*/
public static final int FONT_D = 3;

/**
* <内容>        addTestFontメソッドのfontに対する指定値
*/
public static final int FONT_E = 4;

//---------------------------------------------
// Commands for addTextLang
//---------------------------------------------

/**
* <内容>        addTestLangメソッドのLangに対する指定値
*/
public static final int LANG_EN = 0;

/**
* <内容>        addTestLangメソッドのLangに対する指定値
*/
public static final int LANG_JA = 1;

/**
* <内容>        addTestLangメソッドのLangに対する指定値
*/
public static final int LANG_ZH_CN = 2;

/**
* <内容>        addTestLangメソッドのLangに対する指定値
*/
public static final int LANG_ZH_TW = 3;

/**
* <内容>        addTestLangメソッドのLangに対する指定値
*/
public static final int LANG_KO = 4;

/**
* <内容>        addTestLangメソッドのLangに対する指定値
*/
public static final int LANG_TH = 5;

//---------------------------------------------
// Commands for addLayout
//---------------------------------------------

/**
* <内容>        addLayoutメソッドのlayoutTypeに対する指定値
*/
public static final int LAYOUT_RECEIPT = 0;

/**
* <内容>        addLayoutメソッドのlayoutTypeに対する指定値
*/
public static final int LAYOUT_LABEL = 1;

/**
* <内容>        addLayoutメソッドのlayoutTypeに対する指定値
*/
public static final int LAYOUT_LABEL_BM = 2;

/**
* <内容>        addLayoutメソッドのlayoutTypeに対する指定値
*/
public static final int LAYOUT_RECEIPT_BM = 3;

/**
* <内容>        パラメータの既定値を表す
*/
public static final int PARAM_DEFAULT = -2;

/**
* <内容>        パラメータの未指定を表す
*/
public static final int PARAM_UNSPECIFIED = -1;

//---------------------------------------------
// Commands for addPageDirection
//---------------------------------------------

/**
* <内容>        addPageDirectionメソッドのdirectionに対する指定値
*/
public static final int DIRECTION_LEFT_TO_RIGHT = 0;

/**
* <内容>        addPageDirectionメソッドのdirectionに対する指定値
*/
public static final int DIRECTION_BOTTOM_TO_TOP = 1;

/**
* <内容>        addPageDirectionメソッドのdirectionに対する指定値
*/
public static final int DIRECTION_RIGHT_TO_LEFT = 2;

/**
* <内容>        addPageDirectionメソッドのdirectionに対する指定値
*/
public static final int DIRECTION_TOP_TO_BOTTOM = 3;

//---------------------------------------------
// Commands for addPulse
//---------------------------------------------

/**
* <内容>        addPulseメソッドのdrawerに対する指定値
*/
public static final int DRAWER_1 = 0;

/**
* <内容>        addPulseメソッドのdrawerに対する指定値
*/
public static final int DRAWER_2 = 1;

//---------------------------------------------
// Commands for setDrawerOpenLevel
//---------------------------------------------

/**
* <内容>        setDrawerOpenLevelメソッドのlevelに対する指定値
*/
public static final int DRAWER_OPEN_LEVEL_LOW = 0;

/**
* <内容>        setDrawerOpenLevelメソッドのlevelに対する指定値
*/
public static final int DRAWER_OPEN_LEVEL_HIGH = 1;

//---------------------------------------------
// Commands for addSound
//---------------------------------------------

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_A = 1;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_B = 2;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_C = 3;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_D = 4;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_E = 5;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_ERROR = 6;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_PAPER_END = 7;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_NONE = 0;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_1 = 8;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_2 = 9;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_3 = 10;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_4 = 11;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_5 = 12;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_6 = 13;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_7 = 14;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_8 = 15;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_9 = 16;

/**
* <内容>        addSoundメソッドのpatternに対する指定値
*/
public static final int PATTERN_10 = 17;

//---------------------------------------------
// Commands For FeedPositionParameter
//---------------------------------------------

/**
* <内容>        addFeedPositionメソッドのpositionに対する指定値
*/
public static final int FEED_PEELING = 0;

/**
* <内容>        addFeedPositionメソッドのpositionに対する指定値
*/
public static final int FEED_CUTTING = 1;

/**
* <内容>        addFeedPositionメソッドのpositionに対する指定値
*/
public static final int FEED_CURRENT_TOF = 2;

/**
* <内容>        addFeedPositionメソッドのpositionに対する指定値
*/
public static final int FEED_NEXT_TOF = 3;

//---------------------------------------------
// Common parameters
//---------------------------------------------

/**
* <内容>        真を表す定数(値)
*/
public static final int TRUE = 1;

/**
* <内容>        偽を表す定数(値)
*/
public static final int FALSE = 0;

//---------------------------------------------
// Event callback definitions
//---------------------------------------------

/**
* <内容>        データ受信を表す定数(値)
*/
public static final int ST_NO_RESPONSE = 1;

/**
* <内容>        データ受信を表す定数(値)
*/
public static final int ST_PRINT_SUCCESS = 2;

/**
* <内容>        印刷可否を表す定数(値)
*/
public static final int ST_BATTERY_OFFLINE = 4;

/**
* <内容>        プリンタの状態を表す定数(値)
*/
public static final int ST_OFF_LINE = 8;

/**
* <内容>        プリンタの状態を表す定数(値)
*/
public static final int ST_PAPER_FEED = 64;

/**
* <内容>        プリンタの状態を表す定数(値)
*/
public static final int ST_COVER_OPEN = 32;

/**
* <内容>        プリンタの状態を表す定数(値)
*/
public static final int ST_DRAWER_KICK = 4;

/**
* <内容>        プリンタの状態を表す定数(値)
*/
public static final int ST_WAIT_ON_LINE = 256;

/**
* <内容>        プリンタの状態を表す定数(値)
*/
public static final int ST_PANEL_SWITCH = 512;

/**
* <内容>        プリンタの状態を表す定数(値)
*/
public static final int ST_MECHANICAL_ERR = 1024;

/**
* <内容>        プリンタの状態を表す定数(値)
*/
public static final int ST_AUTOCUTTER_ERR = 2048;

/**
* <内容>        プリンタの状態を表す定数(値)
*/
public static final int ST_UNRECOVER_ERR = 8192;

/**
* <内容>        プリンタの状態を表す定数(値)
*/
public static final int ST_AUTORECOVER_ERR = 16384;

/**
* <内容>        プリンタの状態を表す定数(値)
*/
public static final int ST_BUZZER = 16777216;

/**
* <内容>        プリンタの状態を表す定数(値)
*/
public static final int ST_SPOOLER_IS_STOPPED = -2147483648;

/**
* <内容>        用紙残量を表す定数(値)
*/
public static final int ST_RECEIPT_NEAR_END = 131072;

/**
* <内容>        用紙残量を表す定数(値)
*/
public static final int ST_RECEIPT_END = 524288;

}
