/*
 * Turns an EFX container into decrypted bytes through three stream stages that a caller runs in
 * order. efxToZip scans for a marker and copies the single-entry ZIP that follows it.
 * zipToCtyptedRcx inflates that entry's data, and cryptedRcxToRcx decrypts the result with
 * AES-CBC. The decryption password comes from the ZIP entry name, which getUnzippedFilename reads,
 * passed through caesar and createPassword. The key and IV come from chained MD5 digests of that
 * password and a salt taken from the encrypted data's header. Failures are reported as false or an
 * empty string rather than as checked exceptions.
 */
package com.epson.epos2.printer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>[객체 개요]
 * 주어진 입력 값(InputStream Value) 으로부터, efx 로부터 zip 을, zip 으로부터 암호화된 rcx 와 파일 이름을 추출하는 작업을 한다.
 * 각각의 전체 작업의 순서는 다음과 같다 : efx -> zip -> rcx 로의 전환
 *
 */
public class EfxExtractor {
    ////////////////////////////////// constant values ///////////////////////////////////
    private static final int BUFFER_SIZE = 1048576;
    /**
     * Local file header offsets are counted from the first byte after the marker, which is the
     * header signature. Bytes 18..21 hold the compressed size, bytes 26..27 the name length, and
     * the 2-byte extra length follows at 28, giving a 30-byte fixed part.
     */
    private static final int LocalFile_filesizeOffset = 18;
    private static final int LocalFile_filesizeLength = 4;
    private static final int LocalFile_filenameLengthOffset = 26;
    private static final int LocalFile_filenameLengthLength = 2;
    private static final int LocalFile_expandedFieldLengthLength = 2;
    /**
     * Central directory header layout: name length at 28, extra length at 30, comment length at
     * 32, and the name begins after the 46-byte fixed part.
     */
    private static final int CentralDir_filenameLengthOffset = 28;
    private static final int CentralDir_filenameLengthLength = 2;
    private static final int CentralDir_expandedFieldLengthLength = 2;
    private static final int CentralDir_filecommentLengthOffset = 32;
    private static final int CentralDir_filecommentLengthLength = 2;
    private static final int CentralDir_filenameOffset = 46;
    /**
     * The end-of-central-directory record keeps its comment length at bytes 20..21, so its fixed
     * part is 22 bytes.
     */
    private static final int EndOfCentralDir_filecommentLengthOffset = 20;
    private static final int EndOfCentralDir_filecommentLengthLength = 2;
    /**
     * The marker is 18 bytes, ASCII letters each followed by a zero byte (UTF-16LE layout);
     * efxToZip's search stops right after its last byte.
     */
    private static final byte[] DSC_PDATA = new byte[]{'D', 0, 'S', 0, 'C', 0, '_', 0, 'P', 0, 'D', 0, 'A', 0, 'T', 0, 'A', 0, };


    /** 생성자 접근을 막기 위한 private constructor */
    private EfxExtractor() { }

    /**
     * 주어진 문자열을 1씩 밀어서 지정된 규칙에 따라 복호화된 문자열로 변환한다.
     * @param src Encrypted String.
     * @return Decrypted String.
     */
    private static String caesar(String src) {
        char[] srcArray = src.toCharArray();

        for (int i=0 ; i<srcArray.length ; i++) {
            // Each char moves down one code point, so 'b' becomes 'a'.
            srcArray[i]--;
            // 0x19 이하로 내려간 문자는 '~' 쪽으로 되감는다
            if (srcArray[i] <= 0x19) {
                // Wrap example: input 0x1A drops to 0x19 and becomes '~' - 0 = '~'; input 0x18
                // drops to 0x17 and becomes '~' - 2 = '|'.
                srcArray[i] = (char)('~' - (0x19 - srcArray[i]));
            }
        }

        return String.valueOf(srcArray);
    }

    /**
     * Copies one central directory record to output unchanged while reading it, and decodes the
     * three length fields on the way to learn how long the variable tail is. Returns false at end
     * of stream partway through, by which point output may already hold part of the record.
     */
    private static boolean copyCentralDirectoryFileHeader(InputStream efxStream, OutputStream output) {
        try {
            int readByte = 0;

            for (int i=0 ; i<CentralDir_filenameLengthOffset ; i++) {
                readByte = efxStream.read();
                if (readByte == -1) {
                    return false;
                }

                output.write(readByte);

            }

            long filenameLength = 0;
            for (int i=0 ; i<CentralDir_filenameLengthLength ; i++) {
                readByte = efxStream.read();
                if (readByte == -1) {
                    return false;
                }

                // output 버퍼에 write
                output.write(readByte);
                // Little-endian, low byte first: length bytes 0x0C, 0x00 give 12.
                filenameLength += (readByte & 0xff) << i * 8;
            }

            long expandedFieldLength = 0;
            for (int i=0 ; i<CentralDir_expandedFieldLengthLength ; i++) {
                readByte = efxStream.read();
                if (readByte == -1) {
                    return false;
                }

                // output 버퍼에 write
                output.write(readByte);
                expandedFieldLength += (long)((readByte & 0xff) << i * 8);
            }

            long filecommentLength = 0;
            for (int i=0 ; i<CentralDir_filecommentLengthLength ; i++) {
                readByte = efxStream.read();
                if (readByte == -1) {
                    return false;
                }

                // output 버퍼에 write
                output.write(readByte);
                filecommentLength += (long)((readByte & 0xff) << i * 8);
            }

            // Copies bytes 34..45, the rest of the 46-byte fixed part after the comment length
            // field.
            for (long i=CentralDir_filecommentLengthOffset + CentralDir_filecommentLengthLength ;
                 i<CentralDir_filenameOffset ; i++) {
                readByte = efxStream.read();
                if (readByte == -1) {
                    return false;
                }

                // output 버퍼에 write
                output.write(readByte);
            }

            // Variable tail: name, extra field, then comment. Lengths 12, 0, 0 copy 12 more bytes,
            // a 58-byte record.
            for (long i=0 ; i<filenameLength + expandedFieldLength + filecommentLength ; i++) {
                readByte = efxStream.read();
                if (readByte == -1) {
                    return false;
                }

                // output 버퍼에 write
                output.write(readByte);
            }

            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the end-of-central-directory record: 20 bytes starting with its signature, the 2-byte
     * comment length, then the comment.
     */
    private static boolean copyEndOfCentralDirectory(InputStream efxStream, OutputStream output) {
        try {
            int readByte = 0;

            for (int i=0 ; i<EndOfCentralDir_filecommentLengthOffset ; i++) {
                readByte = efxStream.read();
                if (readByte == -1) {
                    return false;
                }

                // output 버퍼에 write
                output.write(readByte);
            }

            long filecommentLength = 0;
            for (int i=0 ; i<EndOfCentralDir_filecommentLengthLength ; i++) {
                readByte = efxStream.read();
                if (readByte == -1) {
                    return false;
                }

                // output 버퍼에 write
                output.write(readByte);
                filecommentLength += (readByte & 0xff) << i * 8;
            }

            // A zero comment length skips this loop, so the record is exactly 22 bytes.
            for (long i=0 ; i<filecommentLength ; i++) {
                readByte = efxStream.read();
                if (readByte == -1) {
                    return false;
                }

                // output 버퍼에 write
                output.write(readByte);
            }

            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Salt 값과 비밀번호를 통해 초기화에 사용할 IV 값을 생성한다.
     * @param password Password
     * @param salt Salt value
     * @return IV value
     */
    private static byte[] createIv(String password, byte[] salt) {
        try {
            byte[] passwordAtASCII = password.getBytes("US-ASCII");
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] b = null;

            byte[] temp = new byte[passwordAtASCII.length + salt.length];
            System.arraycopy(passwordAtASCII, 0, temp, 0, passwordAtASCII.length);
            System.arraycopy(salt, 0, temp, passwordAtASCII.length, salt.length);
            // D1 = MD5(password || salt), the same first digest createKey computes.
            b = messageDigest.digest(temp);

            temp = new byte[b.length + passwordAtASCII.length + salt.length];
            System.arraycopy(b, 0, temp, 0, b.length);
            System.arraycopy(passwordAtASCII, 0, temp, b.length, passwordAtASCII.length);
            System.arraycopy(salt, 0, temp, b.length + passwordAtASCII.length, salt.length);
            // D2 = MD5(D1 || password || salt), equal to createKey's second digest.
            b = messageDigest.digest(temp);

            temp = new byte[b.length + passwordAtASCII.length + salt.length];
            System.arraycopy(b, 0, temp, 0, b.length);
            System.arraycopy(passwordAtASCII, 0, temp, b.length, passwordAtASCII.length);
            System.arraycopy(salt, 0, temp, b.length + passwordAtASCII.length, salt.length);
            // D3 = MD5(D2 || password || salt). Since the key is D1 || D2, the IV is the next
            // 16-byte block of the same chain, exactly one AES block.
            b = messageDigest.digest(temp);

            return b;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // An empty array signals that MD5 or US-ASCII was unavailable.
        return new byte[0];
    }

    /**
     * Salt 값과 비밀번호를 통해 암호화에 사용할 암호키를 생성한다.
     * @param password Password
     * @param salt Salt value
     * @return Encryption key
     */
    private static byte[] createKey(String password, byte[] salt) {
        try {
            byte[] passwordAtASCII = password.getBytes("US-ASCII");
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] b1 = null;
            byte[] b2 = null;

            byte[] temp = new byte[passwordAtASCII.length + salt.length];
            System.arraycopy(passwordAtASCII, 0, temp, 0, passwordAtASCII.length);
            System.arraycopy(salt, 0, temp, passwordAtASCII.length, salt.length);
            // b1 = MD5(password || salt), 16 bytes.
            b1 = messageDigest.digest(temp);

            temp = new byte[b1.length + passwordAtASCII.length + salt.length];
            System.arraycopy(b1, 0, temp, 0, b1.length);
            System.arraycopy(passwordAtASCII, 0, temp, b1.length, passwordAtASCII.length);
            System.arraycopy(salt, 0, temp, b1.length + passwordAtASCII.length, salt.length);
            // b2 = MD5(b1 || password || salt).
            b2 = messageDigest.digest(temp);

            // The key is b1 || b2, 32 bytes, which SecretKeySpec uses as an AES-256 key.
            temp = new byte[b1.length + b2.length];
            System.arraycopy(b1, 0, temp, 0, b1.length);
            System.arraycopy(b2, 0, temp, b1.length, b2.length);

            return temp;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // An empty array signals that MD5 or US-ASCII was unavailable.
        return new byte[0];
    }

    /**
     * 주어진 비밀번호로부터 복호화에 필요한 비밀번호를 생성한다.
     */
    private static String createPassword(String password) {
        String shiftedPassword = caesar(password);

        // The constant is used unchanged as the other half of the interleaving.
        String shiftedSix = "GjsnxbsfVqebuf";
        String decryptedPassword = "";

        // At most 14 pairs: a 20-char password yields 28 chars, a 3-char password yields 6, and an
        // empty one yields "".
        int longerLength = Math.min(14, password.length());

        for (int i=0 ; i<longerLength ; i++) {
            // Each pair is one constant char followed by one shifted password char, in that order.
            decryptedPassword += "" + shiftedSix.charAt(i) + shiftedPassword.charAt(i);
        }

        return decryptedPassword;
    }

    /**
     * 암호화된 RCX 를 주어진 비밀번호로 복호화하여 RCX으로 변환한다.
     */
    public static boolean cryptedRcxToRcx(InputStream efxStream, OutputStream output, String password) {
        try {
            // The parameter is replaced, so the key and IV below use the derived password, not the
            // entry name.
            password = createPassword(password);
            // Must run before the stream is wrapped. It consumes the first 16 bytes (8 skipped, 8
            // salt), leaving the ciphertext starting at byte 16.
            byte[] salt = getSalt(efxStream);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    new SecretKeySpec(createKey(password, salt), "AES"),
                    new IvParameterSpec(createIv(password, salt), 0, cipher.getBlockSize())
            );

            // Decryption happens lazily as bytes are read, and the padding is removed when the
            // final block is reached.
            CipherInputStream in = new CipherInputStream(new BufferedInputStream(efxStream), cipher);

            // 1048576 bytes = 1 MiB per read.
            byte[] buf = new byte[BUFFER_SIZE];

            BufferedOutputStream out = new BufferedOutputStream(output);
            boolean result = false;
            try {
                int length = 0;
                while ((length = in.read(buf)) != -1) {
                    out.write(buf,0, length);
                }

                result = true;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in closes efxStream through the wrapper chain; closing out flushes its
                // buffer into output and closes output. A close failure turns result false even
                // after a complete copy.
                try {
                    in.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }

            return result;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // Reached when a cipher setup exception was caught; the streams are not closed on this
        // path.
        return false;
    }

    /**
     * EFX 로부터 ZIP 을 추출한다.
     */
    public static boolean efxToZip(InputStream efxStream, OutputStream output) {
        // Both wrappers are closed in the finally block, which also closes the caller's streams.
        BufferedInputStream efxInput = new BufferedInputStream(efxStream);
        BufferedOutputStream out = new BufferedOutputStream(output);

        try {
            // DSC_PDATA 찾기 (zip header를 찾는 작업)
            if (!findZipStart(efxInput)) {
                return false;
            }

            // local file header 만큼 copy 하면서 header 를 돌려받는다
            byte[] localFileHeader = getLocalFileHeaderWithCopying(efxInput, out);

            // An empty header means the stream ended inside the header or a read failed.
            if (localFileHeader.length == 0) {
                return false;
            }

            if (localFileHeader.length < LocalFile_filesizeOffset + LocalFile_filesizeLength) {
                return false;
            }

            // Bytes 18..21 of the header hold the compressed size of the entry's data.
            long filesize = 0;
            for (int i=0 ; i<LocalFile_filesizeLength ; i++) {
                // Little-endian: bytes 0x10, 0x27, 0x00, 0x00 give 0x2710 = 10000.
                filesize += (localFileHeader[LocalFile_filesizeOffset + i] & 0xff) << i * 8;
            }

            try {
                // filesize 만큼 읽으며 copy
                byte[] buffer = new byte[BUFFER_SIZE];
                int length = 0;
                // Copies exactly filesize bytes of entry data. A 2.5 MiB entry takes reads capped
                // at 1 MiB, 1 MiB and 0.5 MiB, and the loop advances by each read's actual length
                // because a read can return less.
                for (long readSize = 0 ; readSize < filesize ; readSize += length) {
                    // Capping the request at the remaining size keeps the read from running into
                    // the central directory bytes that follow.
                    length = efxInput.read(buffer, 0, Math.min(BUFFER_SIZE, (int) (filesize - readSize)));

                    if (length == -1) {
                        return false;
                    }

                    out.write(buffer, 0, length);
                }

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // The central directory record is read from the byte right after the entry data.
            if (!copyCentralDirectoryFileHeader(efxInput, out)) {
                return false;
            }

            // end of central directory
            if (!copyEndOfCentralDirectory(efxInput, out)) {
                return false;
            }

            return true;

        } finally {
            // A close failure here is only printed; the value already chosen for return stands.
            try {
                efxInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Length of the longest marker prefix ending with current after matched marker bytes. */
    private static int fallbackIndex(int matched, byte current) {
        // Tries the longest candidate first, so the first fit is the longest. Example: with 'D', 0
        // matched and current 'D', k=2 fails because the marker's byte 1 is 0, and k=1 fits, so
        // matching resumes at index 1.
        for (int k = matched; k > 0; k--) {
            boolean fits = DSC_PDATA[k - 1] == current;
            for (int j = 0; fits && j < k - 1; j++) {
                // Checks that the marker's first k-1 bytes equal the last k-1 matched bytes.
                fits = DSC_PDATA[j] == DSC_PDATA[matched - k + 1 + j];
            }
            if (fits) {
                return k;
            }
        }
        // No marker prefix ends with current, so matching restarts from index 0.
        return 0;
    }

    /**
     * Scans for the marker and leaves the stream positioned just past it. Returns false only on
     * IOException.
     */
    private static boolean findZipStart(InputStream efxStream) {
        try {
            // zip header를 찾는 작업
            int readByte = 0;
            // Scans byte by byte for DSC_PDATA and leaves the stream just past it. A mismatching
            // byte falls back to the longest marker prefix that still ends with it.
            int decodingIndex = 0;

            while ((readByte = efxStream.read())!= -1) {
                // The int read value is narrowed to a byte so it compares with the marker's byte
                // elements.
                if ((byte)(readByte & 0xff) == DSC_PDATA[decodingIndex]) {
                    decodingIndex++;

                    // Breaking at once ensures no byte past the marker is consumed.
                    if (decodingIndex >= DSC_PDATA.length) {
                        break;
                    }
                } else {
                    decodingIndex = fallbackIndex(decodingIndex, (byte)(readByte & 0xff));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // End of stream also exits with true; the caller's next header read then hits -1 and
        // returns an empty header.
        return true;
    }

    /**
     * Buffers the whole local header in memory and writes it to output only once it is complete,
     * so a truncated header leaves output untouched. The header is returned so the caller can read
     * its size field.
     */
    private static byte[] getLocalFileHeaderWithCopying(InputStream efxStream, OutputStream output) {
        ByteArrayOutputStream headerStream = new ByteArrayOutputStream();

        try {
            int readByte = 0;

            // The first 26 bytes run from the signature through the uncompressed size.
            for (int i=0 ; i<LocalFile_filenameLengthOffset ; i++) {
                if ((readByte = efxStream.read()) == -1) {
                    headerStream.close();
                    return new byte[0];
                }

                headerStream.write(readByte);
            }

            long filenameLength = 0;
            for (int i=0 ; i<LocalFile_filenameLengthLength ; i++) {
                if ((readByte = efxStream.read()) == -1) {
                    headerStream.close();
                    return new byte[0];
                }

                headerStream.write(readByte);
                filenameLength += (long) ((readByte & 0xff) << i * 8);
            }

            long expandedFieldLength = 0;
            for (int i=0 ; i<LocalFile_expandedFieldLengthLength ; i++) {
                if ((readByte = efxStream.read()) == -1) {
                    headerStream.close();
                    return new byte[0];
                }

                headerStream.write(readByte);
                expandedFieldLength += (long) ((readByte & 0xff) << i * 8);
            }

            // Name and extra field: lengths 12 and 4 add 16 bytes, making a 46-byte header.
            for (long i=0 ; i<filenameLength + expandedFieldLength ; i++) {
                if ((readByte = efxStream.read()) == -1) {
                    headerStream.close();
                    return new byte[0];
                }

                headerStream.write(readByte);
            }

            byte[] header = headerStream.toByteArray();
            headerStream.close();
            output.write(header);

            return header;

        } catch (IOException e) {
            e.printStackTrace();
            try {
                headerStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // An empty array signals a read failure after the header buffer has been closed.
        return new byte[0];
    }

    /**
     * enhanced encrypted rcx 의 특정 부분으로부터 salt 값을 추출한다.
     * @param ecrxStream enhanced encrypted rcx
     * @return Salt value
     */
    private static byte[] getSalt(InputStream ecrxStream) {
        byte[] ignore = new byte[8];
        byte[] salt = new byte[8];

        try {
            // Bytes 0..7 are skipped and bytes 8..15 are the salt. Any read that returns fewer
            // than 8 bytes yields an empty array.
            if (ecrxStream.read(ignore, 0, 8) != 8) {
                return new byte[0];
            }

            if (ecrxStream.read(salt, 0, 8) != 8) {
                return new byte[0];
            }

            return salt;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return new byte[0];
    }


    /**
     * 주어진 zip 의 파일이름을 얻어내기 위한 메소드
     */
    public static String getUnzippedFilename(InputStream zipStream) {
        // The empty string stays the result when there is no entry, a read fails or the close
        // fails.
        String filename = "";
        ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(zipStream));
        try {
            // getNextEntry returns null for a ZIP with no entries, and the resulting NPE is caught
            // below.
            filename = zipInput.getNextEntry().getName();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // zipStream 의 entry가 없을 경우, NPE가 발생함
        } finally {
            try {
                zipInput.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed close discards a name that was already read.
                filename = "";
            }
        }

        return filename;
    }

    /**
     * 주어진 zip 을 압축 해제하여 암호화된 rcx 로 변환한다.
     * @return Success of the extraction
     */
    public static boolean zipToCtyptedRcx(InputStream zipStream, OutputStream output) {
        // Only the first entry is read; ZipInputStream.read returns -1 at the end of the current
        // entry.
        ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(zipStream));
        BufferedOutputStream out = new BufferedOutputStream(output);
        boolean result = false;

        try {
            zipInput.getNextEntry();

            try {
                int length = 0;

                byte[] buffer = new byte[BUFFER_SIZE];
                while ((length = zipInput.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }

                // Set only after the copy loop finishes; a failing close below does not clear it.
                result = true;

            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IOException e1) {
            e1.printStackTrace();

        } finally {
            try {
                zipInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return result;
    }

}
