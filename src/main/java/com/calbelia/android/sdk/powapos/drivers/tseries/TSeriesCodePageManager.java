/*
 * Maps single characters to printer bytes and the code page each one needs. getBytes tries three
 * steps in order: a two-byte Kanji conversion for characters from 0x3000 to 0xFFEF, then a search
 * of every code-page table from TSeriesCodePagesValues, and finally the USA page with the
 * character's own two bytes. getBytesQR does the same lookup for one given code page and returns a
 * single byte. Results are carried in GetBytesReturn, which always holds two bytes.
 */
package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.content.Context;

import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

import java.util.Set;

public class TSeriesCodePageManager {
    private Context context;
    private TSeriesCodePagesValues codePagesValues;

    public TSeriesCodePageManager(Context newContext) {
        context = newContext;
        codePagesValues = new TSeriesCodePagesValues(context);
    }

    public GetBytesReturn getBytes(char unicode) {
        byte[] tmpCast = new byte[0];

        GetBytesReturn result = new GetBytesReturn();
        // Characters up to 0x7F skip every lookup and take the USA fallback.
        if (unicode > 0x7F) {
            // Kanji
            if (unicode >= 0x3000 && unicode <= 0xFFEF) {
                try {
                    tmpCast = new String(new char[]{unicode}).getBytes("");
                    byte byte1 = 0, byte2;
                    if (tmpCast.length > 1) {
                        byte1 = tmpCast[0];
                        byte2 = tmpCast[1];
                    } else {
                        byte2 = tmpCast[0];
                    }
                    // Subtracting 0x8080 clears the high bit of each byte, so bytes B0 A1 give
                    // 0x3021, which splits into 0x30 and 0x21. A one-byte conversion uses 0 as the
                    // high byte.
                    int paramDec = ((byte1 & 0xFF) << 8 | (byte2 & 0xFF)) - 0x8080;
                    result.bytes[0] = (byte) ((paramDec & 0xFF00) >> 8);
                    result.bytes[1] = (byte) (paramDec & 0xFF);
                    result.encode = PowaPOSEnums.PowaCodePage.CP_KANJI;
                    return result;
                } catch (Exception ex) {

                }
            }
            // Also reached when the Kanji conversion throws. Each table row pairs a Unicode
            // character with its code value, and the first matching row in the map's iteration
            // order wins.
            for (PowaPOSEnums.PowaCodePage key : (Set<PowaPOSEnums.PowaCodePage>) codePagesValues.getEncodes().keySet()) {
                char[][] codePage = (char[][]) codePagesValues.getEncodes().get(key);
                for (int i = 0; i < codePage.length; i++) {
                    if (Character.compare(codePage[i][0], unicode) == 0) {
                        result.bytes[0] = (byte) ((codePage[i][1] & 0xFF00) >> 8);
                        result.bytes[1] = (byte) (codePage[i][1] & 0xFF);
                        result.encode = key;
                        return result;
                    }
                }
            }
        }
        result.encode = PowaPOSEnums.PowaCodePage.CP_USA;
        // In the fallback, 'A' (0x41) gives the bytes 0x00 and 0x41.
        result.bytes[0] = (byte) ((unicode & 0xFF00) >> 8);
        result.bytes[1] = (byte) (unicode & 0xFF);
        return result;
    }

    public byte getBytesQR(char unicode, PowaPOSEnums.PowaCodePage encode) {
        GetBytesReturn result = new GetBytesReturn();

        if (unicode > 0x7F) {
            // Only the low byte of the matching row's value is returned. Characters not found in
            // the table fall back to their own low byte.
            char[][] codePage = (char[][]) codePagesValues.getEncodes().get(encode);
            for (int i = 0; i < codePage.length; i++) {
                if (Character.compare(codePage[i][0], unicode) == 0) {
                    result.bytes[0] = (byte) codePage[i][1];
                    result.encode = encode;
                    return result.bytes[0];
                }
            }
        }
        result.encode = PowaPOSEnums.PowaCodePage.CP_USA;
        result.bytes[0] = (byte) unicode;
        return result.bytes[0];
    }

    public class GetBytesReturn {
        public byte[] bytes;
        public PowaPOSEnums.PowaCodePage encode;

        public GetBytesReturn(){
            bytes = new byte[2];
            encode = null;
        }
    }
}
