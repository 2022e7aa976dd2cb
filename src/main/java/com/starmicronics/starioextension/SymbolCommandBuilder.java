/*
 * Appends printer commands for 2D symbols to the caller's command list. addQrCodeBitmap draws the
 * QR code itself with ZXing, scales and dithers it, and passes it to BitmapCommandWriter. The
 * other add methods write escape sequences followed by the raw data bytes. Each of them clamps
 * cell to 2..8 and adds nothing when data is null, while addEmptyCode adds nothing at all.
 */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class SymbolCommandBuilder {
	public static void addQrCodeBitmap(List<byte[]> commands, byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell, int alignment) {
		if (data == null)
			return;

		QrErrorCorrectionMap qrErrorCorrectionMap = new QrErrorCorrectionMap();

		// cell sets how many pixels each module takes, so 1 becomes 2 and 12 becomes 8.
		if (cell < 2) cell = 2;
		if (8 < cell) cell = 8;

		String content = null;
		try {
			// The data is decoded as UTF-8 text, then encoded by ZXing using the level mapped
			// through QrErrorCorrectionMap and no hints.
			content = new String(data, "UTF-8");

			ByteMatrix matrix = Encoder.encode(content, qrErrorCorrectionMap.get(level), null).getMatrix();

			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);

			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					// Only matrix cells equal to 1 become black; every other value is drawn white.
					bitmap.setPixel(x, y, (matrix.get(x, y) == 1 ? Color.BLACK : Color.WHITE));
				}
			}
			// Scaling without filtering keeps module edges sharp. Each module becomes cell by cell
			// pixels, so a 21 by 21 matrix with cell 4 becomes 84 by 84.
			Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, matrix.getWidth() * cell, matrix.getHeight() * cell, false);
			DitheredBitmap ditheredBitmap = new DitheredBitmap(bitmap2, false, -1, true, ICommandBuilder.BitmapConverterRotation.Normal);

			// This is reached only after encoding succeeds. Nothing is added before it, so a
			// WriterException or UnsupportedEncodingException caught below leaves commands
			// unchanged.
			BitmapCommandWriter.appendBitmap(commands, ditheredBitmap, alignment, true);
		} catch (WriterException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}

	public static @SuppressWarnings("unchecked") void addQrCodeNative(List<byte[]> commands, byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell) {
		if (data == null)
			return;

		// Model and level are unboxed from these maps, so a value with no entry throws a
		// NullPointerException before any command is added.
		HashMap modelByteMap = new QrModelByteMap();

		HashMap levelDigitMap = new QrLevelDigitMap();

		if (cell < 2) cell = 2;
		if (8 < cell) cell = 8;

		// Model, error correction level and cell size
		commands.add(new byte[]{0x1d, 0x28, 0x6b, 4, 0, 0x31, 'A', ((Byte) modelByteMap.get(model)).byteValue(), 0,
				0x1d, 0x28, 0x6b, 3, 0, 0x31, 'E', ((Byte) levelDigitMap.get(level)).byteValue(),
				0x1d, 0x28, 0x6b, 3, 0, 0x31, 'C', (byte) cell});

		// Store data: the data size counts the 3 trailing header bytes
		commands.add(new byte[]{0x1d, 0x28, 0x6b, (byte) ((data.length + 3) % 256), (byte) ((data.length + 3) / 256), 0x31, 0x50, 0x30});
		// The header's length field is data.length + 3, sent as low byte then high byte: 300 bytes
		// gives 303, sent as 47 and 1. The data array itself goes into the list, not a copy.
		commands.add(data);

		// End
		commands.add(new byte[0]);
	}

	public static @SuppressWarnings("unchecked") void addPdf417Command(List<byte[]> commands, byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell) {
		if (data == null)
			return;

		HashMap levelLetterMap = new QrLevelLetterMap();

		if (cell < 2) cell = 2;
		if (8 < cell) cell = 8;

		commands.add(new byte[0]);

		// The length is split low byte first, so 300 bytes gives n1 = 44 and n2 = 1. Unlike the QR
		// header, no extra bytes are counted, and only lengths up to 65535 fit in the two bytes.
		int n1 = data.length % 256;
		int n2 = data.length / 256;

		// symbol model, error correction level, size and the barcode data size (n1 + n2)
		commands.add(new byte[]{0x1b, 'Z', 0x00, ((Byte) levelLetterMap.get(level)).byteValue(), (byte) cell, (byte) n1, (byte) n2});
		commands.add(data);

		// End
		commands.add(new byte[0]);
	}

	public static @SuppressWarnings("unchecked") void addMicroQrCommand(List<byte[]> commands, byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell) {
		if (data == null)
			return;

		// QrModelCodeMap and QrLevelCodeMap supply the bytes for the 'S' settings; a missing entry
		// throws on unboxing before any command is added.
		HashMap modelCodeMap = new QrModelCodeMap();

		HashMap levelCodeMap = new QrLevelCodeMap();

		if (cell < 2) cell = 2;
		if (8 < cell) cell = 8;

		// symbol model, error correction level and size
		commands.add(new byte[]{0x1b, 0x1d, 0x79, 'S', '0', ((Byte) modelCodeMap.get(model)).byteValue(),
				0x1b, 0x1d, 0x79, 'S', '1', ((Byte) levelCodeMap.get(level)).byteValue(),
				0x1b, 0x1d, 0x79, 'S', '2', (byte) cell});

		int n1 = data.length % 256;
		int n2 = data.length / 256;

		// the barcode data size (n1 + n2)
		commands.add(new byte[]{0x1b, 0x1d, 0x79, 'D', '1', 0, (byte) n1, (byte) n2});
		commands.add(data);

		// End
		commands.add(new byte[0]);
	}

	/**
	 * Takes the same parameters as the other add methods, but leaves commands untouched.
	 */
	public static void addEmptyCode(List<byte[]> commands, byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell) {
		return;
	}
}
