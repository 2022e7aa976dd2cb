/*
 * Runs the EfxExtractor stages over files in one directory to turn an EFX file into decrypted
 * bytes held in memory. extract writes each intermediate stage to a temp file next to the input
 * and reopens the ZIP a second time, because each extractor call closes the streams it is given.
 * It deletes the temp files whatever the outcome. Numeric error codes are mapped to callback
 * codes, and decrypted content can be wrapped in an RcxHeaderAnalyzer.
 */
package com.epson.epos2.printer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

public class FirmwareUpdate {
    /**
     * Codes with no case, 9 among them, map to 0xFF (255).
     */
    public static int convertEpos2exToEpos2CallbackCode(int epos2exCode) {
        int epos2CallbackCode;

        switch (epos2exCode) {
        case 1:
            epos2CallbackCode = 39;
            break;

        case 2:
            epos2CallbackCode = 35;
            break;

        case 3:
            epos2CallbackCode = 1;
            break;

        case 4:
            epos2CallbackCode = 37;
            break;

        case 5:
            epos2CallbackCode = 30;
            break;

        case 6:
            epos2CallbackCode = 38;
            break;

        case 7:
            epos2CallbackCode = 2;
            break;

        case 8:
            epos2CallbackCode = 34;
            break;

        case 10:
            epos2CallbackCode = 36;
            break;

        default:
            epos2CallbackCode = 0xFF;
            break;
        }

        return epos2CallbackCode;
    }

    @SneakyThrows
    public static byte[] extract(String dirPath, String filename) {
        // Paths are built by plain concatenation, so dirPath must end with a separator, e.g.
        // "/data/fw/" + "X_1.efx".
        String efxPath = dirPath + filename;
        // The temp file names are fixed constants inside dirPath.
        String zipPath = dirPath + "zwpfoityjuivuyegcuw";
        String encryptedRcxPath = dirPath + "cr19fm29fktnvysicl";
        String decryptedRcxPath = dirPath + "rcvuslvcneovuhbfgkcxp";

        byte[] rcxArray;

        try {
//            -------------------------------------------- EFX to ZIP ------------------------------------------------
            System.gc();
            new File(zipPath).createNewFile();
            boolean result;
            try (OutputStream zipOutput = new FileOutputStream(zipPath);
                 InputStream efxInput = new FileInputStream(efxPath)) {
                // efxToZip closes both streams itself; the later try-with-resources close of the
                // already closed file streams has no effect.
                result = EfxExtractor.efxToZip(efxInput, zipOutput);
            }
            if (!result) {
                // Code 43 marks a failed extraction stage, and 44 below marks an I/O error.
                throw new firmwareUpdateException(43);
            }


//            -------------------------------------------- ZIP to crypted-RCX ------------------------------------------
            System.gc();
            new File(encryptedRcxPath).createNewFile();
            try (OutputStream encryptedRcxOutput = new FileOutputStream(encryptedRcxPath);
                 InputStream zipInput = new FileInputStream(zipPath)) {
                result = EfxExtractor.zipToCtyptedRcx(zipInput, encryptedRcxOutput);
            }
            if (!result) {
                throw new firmwareUpdateException(43);
            }


//            -------------------------------------------- crypted-RCX to RCX ------------------------------------------
            System.gc();
            // crypted-RCX to RCX를 위한 password 얻어냄
            String password;
            // The ZIP is reopened because zipToCtyptedRcx closed it; its entry name is the input
            // for the password derivation.
            try (InputStream zipFileinput = new FileInputStream(zipPath)) {
                password = EfxExtractor.getUnzippedFilename(zipFileinput);
            }
            if (password == "") {
                throw new firmwareUpdateException(43);
            }

            System.gc();
            // The decrypted data stays in memory only and is never written to decryptedRcxPath.
            ByteArrayOutputStream rcxOutputStream = new ByteArrayOutputStream();
            try (InputStream encryptedRcxInput = new FileInputStream(encryptedRcxPath)) {
                result = EfxExtractor.cryptedRcxToRcx(encryptedRcxInput, rcxOutputStream, password);
            }
            if (!result) {
                rcxOutputStream.close();
                throw new firmwareUpdateException(43);
            }

            rcxArray = rcxOutputStream.toByteArray();
            rcxOutputStream.close();

        } catch (IOException ein) {
            // Any IOException from file creation, opening or closing becomes code 44.
            throw new firmwareUpdateException(44);

        } catch (firmwareUpdateException eex) {
            throw eex;

        } finally {
            // Cleanup runs on success and on failure, deleting each temp path that exists.
            File zipFile = new File(zipPath);
            File cryptedRcxFile = new File(encryptedRcxPath);
            File rcxFile = new File(decryptedRcxPath);

            if (zipFile.exists()) {
                zipFile.delete();
            }

            if (cryptedRcxFile.exists()) {
                cryptedRcxFile.delete();
            }

            if (rcxFile.exists()) {
                rcxFile.delete();
            }

        }

        return rcxArray;
    }

    /**
     * 주어진 RCX 파일 정보를 분석하여 RcxHeaderAnalyzer 를 반환하는 함수.
     * Invalid Header Data 가 주어진 경우 null 을 반환함.
     *
     * @param rcxContent RCX 파일 정보
     * @return RcxHeaderAnalyzer
     */
    public static RcxHeaderAnalyzer getRcxHeaderAnalyzer(byte[] rcxContent) {
        RcxHeaderAnalyzer ra = null;

        // input stream 으로 설정
        ByteArrayInputStream is = new ByteArrayInputStream(rcxContent);

        // Reads the header from the in-memory stream.
        ra = new RcxHeaderAnalyzer(is);

        // A header that fails valid() gives null to the caller instead of an analyzer.
        if (!ra.valid()) {
            ra = null;
        }

        return ra;
    }
}
