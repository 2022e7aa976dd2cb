/*
 * Classifies each firmware area by comparing values from an RcxHeaderAnalyzer with a JSON update
 * description, producing a list of (area index, UpdateRequiredType) pairs. That list then drives
 * the static calculators: calcSendSize and calcAllSize read an entry stream in the same order as
 * the list to total byte sizes, while calcUpdateTime and calcUpdateAllTime add up per-area field 3
 * values. checkFirmwareInfo runs separately, checking header fields against fixed values and
 * against the JSON, and returns a numeric code. Instances hold only a stop flag and an optional
 * progress listener, which the public setters change.
 */
package com.epson.epos2.printer;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdater {
    /**
     * Sentinel that the time calculators return when a header value is not a decimal integer.
     */
    private static int invalidSize = -1;
    private FirmwareUpdater$OnProgressListener m_progressListener = null;
    private boolean m_stopUpdate = false;

    // The 37-byte header carries the payload size as hex text at bytes 19..26
    private static int calcRccSize(byte[] buf) {
        // ret starts as the offset 19 and is reused for the parsed size, so for hex text
        // "00000100" the result is 256 + 37 = 293, which is payload plus header.
        int ret = 19;
        int len = ret + 8;
        // Buffers shorter than the 37-byte header give -1, as do non-hex digits.
        if (buf.length >= 37) {
            String value = "";
            try {
                value = value + new String(Arrays.copyOfRange(buf, ret, len), "US-ASCII");
                ret = Integer.parseInt(value, 16);
                return ret + 37;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return -1;
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    public void stopUpdate() {
        this.m_stopUpdate = true;
    }

    public void setProgressListener(FirmwareUpdater$OnProgressListener progressListener) {
        this.m_progressListener = progressListener;
    }

    public void clearProgressListener() {
        this.m_progressListener = null;
    }

    /**
     * Area indices come from the children of E/6, and the output keeps their order. A
     * JSONException outside the target-id lookup discards the whole list and returns an empty one.
     * That includes a missing UpdateInfo/E, or a missing .4 or .2 for a matched area.
     */
    public static List enumUpdateAreas(RcxHeaderAnalyzer analyzer, JSONObject updateInfo) {
        int[] targetIndex = analyzer.getChildrenKeys("E", "6");
        List updateTargetInfo = new ArrayList();
        try {
            JSONObject targetFirmwareInfo = updateInfo.getJSONObject("UpdateInfo").getJSONObject("E");
            int i = 0;
            while (true) {
                if (i < targetIndex.length) {
                    Pair targetInfo;
                    String strTargetId = "";
                    try {
                        strTargetId = targetFirmwareInfo.getString("6." + targetIndex[i] + ".1");
                    } catch (JSONException e) {
                        // a missing target id is treated like an empty one: area not matched
                    }
                    if (strTargetId.isEmpty()) {
                        targetInfo = new Pair(Integer.valueOf(targetIndex[i]), FirmwareUpdater$UpdateRequiredType.AREA_NOT_MATCHED);
                    } else {
                        String strCurrentVer = analyzer.get("E", new int[]{6, targetIndex[i], 4});
                        String strTargetVer = targetFirmwareInfo.getString("6." + targetIndex[i] + ".4");
                        String strCurrentMD5 = analyzer.get("E", new int[]{6, targetIndex[i], 2});
                        String strTargetMD5 = targetFirmwareInfo.getString("6." + targetIndex[i] + ".2");
                        // Both version (field 4) and MD5 (field 2) must match to skip an area, so
                        // an equal version with a different MD5 still needs an update.
                        if (strCurrentVer.equals(strTargetVer) && strCurrentMD5.equals(strTargetMD5)) {
                            targetInfo = new Pair(Integer.valueOf(targetIndex[i]), FirmwareUpdater$UpdateRequiredType.UPDATE_NOT_REQUIRED);
                        } else if (analyzer.get("E", new int[]{6, targetIndex[i], 5}).equals("REPEAT")) {
                            targetInfo = new Pair(Integer.valueOf(targetIndex[i]), FirmwareUpdater$UpdateRequiredType.UPDATE_REQUIRED_WITH_REPEAT);
                        } else {
                            targetInfo = new Pair(Integer.valueOf(targetIndex[i]), FirmwareUpdater$UpdateRequiredType.UPDATE_REQUIRED);
                        }
                    }
                    updateTargetInfo.add(targetInfo);
                    i++;
                } else {
                    break;
                }
            }
            return updateTargetInfo;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return new ArrayList();
        }
    }

    /**
     * Each pair consumes one stream entry through next(), so areaInfo must list areas in stream
     * order. Only UPDATE_REQUIRED entries add to the total; UPDATE_REQUIRED_WITH_REPEAT is skipped
     * like the rest. The walk stops early when the stream has no further entry.
     */
    public static int calcSendSize(InputStream in, List areaInfo) {
        int sendSize = 0;
        try {
            RccStream rccStream = new RccStream(in);
            for (Pair area : (List<Pair>) areaInfo) {
                if (area.second != FirmwareUpdater$UpdateRequiredType.UPDATE_REQUIRED) {
                    if (!rccStream.next()) {
                        break;
                    }
                } else {
                    boolean hasNext;
                    try {
                        // Reads are looped because read may return fewer bytes than asked. A
                        // negative count means the entry ended before its 37-byte header was
                        // complete, which gives -1.
                        byte[] headerAsByteArray = new byte[37];
                        int headerRead = 0;
                        while (true) {
                            int readLength = rccStream.read(headerAsByteArray, headerRead, 37 - headerRead);
                            if (readLength < 0) {
                                return -1;
                            }
                            headerRead += readLength;
                            if (headerRead >= 37) {
                                break;
                            }
                        }
                        int sizeTmp = calcRccSize(headerAsByteArray);
                        if (sizeTmp == -1) {
                            return -1;
                        }
                        // For example, two required areas with hex sizes 100 and 20 total
                        // (256+37)+(32+37) = 362.
                        sendSize += sizeTmp;
                        hasNext = rccStream.next();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return -1;
                    }
                    if (!hasNext) {
                        break;
                    }
                }
            }
            return sendSize;
        } catch (IOException e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * B/3 is parsed as a decimal integer; any other text gives invalidSize.
     */
    public static int calcRebootTime(RcxHeaderAnalyzer analyzer) {
        try {
            return Integer.parseInt(analyzer.get("B", "3"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return invalidSize;
        }
    }

    /**
     * Only UPDATE_REQUIRED areas add their E/6/index/3 value, so an empty list gives 0. The first
     * non-numeric value aborts with invalidSize, even if earlier areas were summed.
     */
    public static int calcUpdateTime(RcxHeaderAnalyzer analyzer, List areaInfo) {
        int riskTime = 0;
        for (Pair area : (List<Pair>) areaInfo) {
            try {
                if (area.second == FirmwareUpdater$UpdateRequiredType.UPDATE_REQUIRED) {
                    riskTime += Integer.parseInt(analyzer.get("E", new int[]{6, ((Integer) area.first).intValue(), 3}));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return invalidSize;
            }
        }
        return riskTime;
    }

    /**
     * Unlike calcUpdateTime, every matched area counts, including UPDATE_NOT_REQUIRED and the
     * repeat variant; only AREA_NOT_MATCHED is left out.
     */
    public static int calcUpdateAllTime(RcxHeaderAnalyzer analyzer, List areaInfo) {
        int riskTime = 0;
        for (Pair area : (List<Pair>) areaInfo) {
            if (area.second != FirmwareUpdater$UpdateRequiredType.AREA_NOT_MATCHED) {
                try {
                    riskTime += Integer.parseInt(analyzer.get("E", new int[]{6, ((Integer) area.first).intValue(), 3}));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return invalidSize;
                }
            }
        }
        return riskTime;
    }

    public static int calcAllSize(InputStream img, List areaInfo) {
        // Every matched area is relabelled UPDATE_REQUIRED so calcSendSize sizes all of them.
        // AREA_NOT_MATCHED pairs stay in the list so that each still advances the stream and the
        // positions stay aligned.
        List tmp = new ArrayList();
        for (Pair area : (List<Pair>) areaInfo) {
            if (area.second != FirmwareUpdater$UpdateRequiredType.AREA_NOT_MATCHED) {
                tmp.add(new Pair(area.first, FirmwareUpdater$UpdateRequiredType.UPDATE_REQUIRED));
            } else {
                tmp.add(new Pair(area.first, FirmwareUpdater$UpdateRequiredType.AREA_NOT_MATCHED));
            }
        }
        return calcSendSize(img, tmp);
    }

    /**
     * Fixed header fields are checked first, and any mismatch returns 43 before the JSON is read.
     * A missing JSON key also returns 43, a product mismatch 41, an A/5 or E/8 mismatch 42, and a
     * full match 0.
     */
    public static int checkFirmwareInfo(RcxHeaderAnalyzer analyzer, JSONObject jsonReference, String firmVersion, boolean[] existUpDate) {
        if (!analyzer.get("A", "1").equals("1")) {
            return 43;
        }
        if (!analyzer.get("A", "2").equals("7")) {
            return 43;
        }
        if (!analyzer.get("B", "1").equals("TRUE")) {
            return 43;
        }
        if (!analyzer.get("B", "2").equals("TRUE")) {
            return 43;
        }
        if (!analyzer.get("C", "1").equals("1")) {
            return 43;
        }
        if (!analyzer.get("C", "2").equals("0")) {
            return 43;
        }
        if (!analyzer.get("E", "1").equals("2")) {
            return 43;
        }
        // E/2 accepts either of two values.
        if (!(analyzer.get("E", "2").equals("1000") || analyzer.get("E", "2").equals("1010"))) {
            return 43;
        }
        String productName = "";
        String A5Value = "";
        String E8Value = "";
        try {
            JSONObject PrinterSpec = jsonReference.getJSONObject("PrinterSpec");
            productName = PrinterSpec.getJSONObject("Product").getString("ProductName");
            // TypeName, when present, replaces ProductName as the value compared with A/3.
            if (PrinterSpec.getJSONObject("Product").has("TypeName")) {
                productName = PrinterSpec.getJSONObject("Product").getString("TypeName");
            }
            JSONObject UpdateInfo = jsonReference.getJSONObject("UpdateInfo");
            A5Value = UpdateInfo.getJSONObject("A").getString("5");
            E8Value = UpdateInfo.getJSONObject("E").getString("8");
            String printerFirmVersion = PrinterSpec.getJSONObject("Product").getString("PrinterFirmVersion");
            // existUpDate[0] is written only for a non-empty array. It is set before the product
            // and area checks, so it can be set even when the method later returns 41 or 42. It is
            // left untouched if an earlier JSON lookup fails.
            if (existUpDate.length > 0) {
                if (printerFirmVersion.equals(firmVersion)) {
                    existUpDate[0] = true;
                } else {
                    existUpDate[0] = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 43;
        }
        if (!analyzer.get("A", "3").equals(productName)) {
            return 41;
        }
        if (!analyzer.get("A", "5").equals(A5Value)) {
            return 42;
        }
        if (!analyzer.get("E", "8").equals(E8Value)) {
            return 42;
        }
        return 0;
    }
}
