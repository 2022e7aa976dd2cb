/*
 * Builds a Star printer job by turning text and images into raster byte arrays, keeping them in
 * order in a list, and sending their concatenation to the printer in one write. Text is drawn with
 * Android's StaticLayout onto a white bitmap as wide as the printable area. StarBitmap then
 * converts that bitmap to standard or graphics raster data, depending on the model's
 * RasterCommand. Callers start with IniciarDocumento, add content, close with TerminarDocumento
 * and then call Imprimir, because bytes go out in the order they were added. Paper width and
 * typeface are static fields shared by all instances.
 */
package com.priretra.Impresora;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.priretra.Impresora.RasterDocument.RasPageEndMode;
import com.priretra.Impresora.RasterDocument.RasSpeed;
import com.priretra.Impresora.RasterDocument.RasTopMargin;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.starioextension.ICommandBuilder;

import java.util.ArrayList;
import java.util.List;

public class DocumentoRaster extends DocumentoStar {
    /**
     * Ordered list of byte[] chunks; every add method appends here and Imprimir concatenates them
     * in insertion order. The list is a raw type, so a non-byte[] element only fails, with
     * ClassCastException, when the job is printed.
     */
    private ArrayList FoComandosRaster = null;
    /**
     * Chosen from the printer model in the constructor; it decides both the raster encoding and
     * whether begin and end document data are emitted.
     */
    private RasterCommand FenumRasterType = null;
    private RasterDocument FoRasterDoc = null;
    private int FnumLetraTamano = 0;
    /**
     * Static, so shared by every instance: each constructor resets it to 384, and
     * setFnumPapelTamano changes it for all documents, including ones already built.
     */
    private static int FnumPrintableArea = 0;
    /**
     * Static typeface read by createRasterCommand; each constructor resets it to sans-serif.
     */
    private static Typeface FtpfTipoletra;


    public DocumentoRaster(String PuertoNombre, int ModeloImpresora, Context Contexto, RasPageEndMode EotCutType) {
        FoComandosRaster = new ArrayList();
        setFstrPuertoNombre(PuertoNombre);
        setFstrPuertoConfig(ModelCapability.getPortSettingsRaster(ModeloImpresora));
        setFoContexto(Contexto);
        FenumRasterType = ModelCapability.getRasterCommand(ModeloImpresora);
        // Supplies the begin and end data used by IniciarDocumento and TerminarDocumento; only the
        // end-mode argument comes from the caller.
        FoRasterDoc = new RasterDocument(RasSpeed.Medium, RasPageEndMode.None, EotCutType, RasTopMargin.Standard, 0, 0, 0);
        // Default size 13, which createRasterCommand doubles to 26 px.
        setFnumLetraTamano(13);
        FtpfTipoletra = Typeface.SANS_SERIF;
        FnumPrintableArea = 384;
    }

    /**
     * Paper widths in printer dots; the chosen value becomes the wrap width for text layout and
     * the width passed to StarBitmap.
     */
    public enum Pulgada {
        DOS(384),
        TRES(576),
        CUATRO(832);

        private final int FnumPulgada;

        Pulgada(int Tamano) {
            this.FnumPulgada = Tamano;
        }

        public int getPulgada() {
            return FnumPulgada;
        }

    }

    /**
     * Standard wraps content in begin and end document data and uses the standard raster encoding;
     * Graphics uses the graphic encoding and adds no begin data.
     */
    public enum RasterCommand {
        Standard, Graphics;
    }


    @Override
    public void AgregarCodePage(ICommandBuilder.CodePageType CodigoPage) {

    }

    @Override
    public void AgregarCodigoQR(String CodigoQr) {
    }

    @Override
    public void AgregarCortarpapel() {
        FoComandosRaster.add(new byte[]{});
    }

    @Override
    public void AgregarEnfasis(String Texto) {
        FoComandosRaster.add(createRasterCommand(Texto, FnumLetraTamano, 1, FenumRasterType));
    }

    @Override
    public void AgregarImagen(Bitmap ImagenLomo) {
        StarBitmap LogoStar;
        // Fixed width argument for images, independent of the paper width set with
        // setFnumPapelTamano.
        int PrintableArea = 146;

        LogoStar = new StarBitmap(ImagenLomo, false, PrintableArea);
        if (FenumRasterType == RasterCommand.Standard) {
            FoComandosRaster.add(LogoStar.getImageRasterDataForPrinting_Standard(true));
        } else {
            FoComandosRaster.add(LogoStar.getImageRasterDataForPrinting_graphic(true));
        }
    }

    @Override
    public void AgregarLineFeed(String Texto) {

    }

    @Override
    public void AgregarMultiple(String Texto, int Repeticion, int LongitudPermitida) {

    }

    @Override
    public void AgregarSubrallado(String Texto) {

    }

    @Override
    public void AgregarTexto(String Texto) {
        FoComandosRaster.add(createRasterCommand(Texto, FnumLetraTamano, 0, FenumRasterType));
    }

    @Override
    public void Cortarpapel() {

    }


    @Override
    public void Imprimir() throws StarIOPortException {
        byte[] TextoImpresion;
        // The list is not cleared, so calling Imprimir again sends everything accumulated so far
        // once more.
        TextoImpresion = convertFromListByteArrayTobyteArray(FoComandosRaster);
        EnviarComando(TextoImpresion);
    }

    @Override
    public void IniciarDocumento() {
        // Must run before any content is added, because bytes are sent in insertion order and
        // begin data has to come first.
        if (FenumRasterType == RasterCommand.Standard) {
            FoComandosRaster.add(FoRasterDoc.BeginDocumentCommandData());
        }
    }

    @Override
    public void TerminarDocumento() {
        // Nothing is appended when the raster document's end mode is None.
        if (FoRasterDoc.mEOTMode != RasPageEndMode.None) {
            if (FenumRasterType == RasterCommand.Standard) {
                FoComandosRaster.add(FoRasterDoc.EndDocumentCommandData());
                FoComandosRaster.add(new byte[]{});
            } else {
                FoComandosRaster.add(new byte[]{});
            }
        }
    }

    /**
     * GETTERS & SETTERS
     */

    public int getFnumLetraTamano() {
        return FnumLetraTamano;
    }

    public void setFnumLetraTamano(int fnumLetraTamano) {
        FnumLetraTamano = fnumLetraTamano;
    }

    public int getFnumPapelTamano() {
        return FnumPrintableArea;
    }

    /**
     *
     * @param fnumPapelTamano Pulgadas del papel de la impresora
     */
    public void setFnumPapelTamano(Pulgada fnumPapelTamano) {
        // Writes the static field, so the new width applies to later text rendering in every
        // instance.
        FnumPrintableArea =fnumPapelTamano.getPulgada();
    }

    public Typeface getFtpfTipoletra() {
        return FtpfTipoletra;
    }

    public void setFtpfTipoletra(Typeface ftpfTipoletra) {
        try {
            // Re-creates the typeface with NORMAL style; if that throws, the platform default
            // typeface is stored instead.
            FtpfTipoletra = Typeface.create(ftpfTipoletra, Typeface.NORMAL);
        }catch(Exception ex) {
            FtpfTipoletra = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }

    /**
     * Works in two passes: it first sums the lengths to size the result, then copies each chunk at
     * a running offset. For example, chunks of 3, 0 and 5 bytes give an 8-byte array, copied at
     * offsets 0, 3 and 3. An empty list yields a zero-length array.
     */
    private static byte[] convertFromListByteArrayTobyteArray(List ListaComandos)
    {
        int DataCount = 0;
        for (int i = 0; i < ListaComandos.size(); i++) {
            DataCount += ((byte[])ListaComandos.get(i)).length;
        }
        int Offset = 0;
        byte[] DatosPrinter = new byte[DataCount];
        for (int i = 0; i < ListaComandos.size(); i++) {
            System.arraycopy(ListaComandos.get(i), 0, DatosPrinter, Offset, ((byte[])ListaComandos.get(i)).length);
            Offset += ((byte[])ListaComandos.get(i)).length;
        }
        return DatosPrinter;
    }


/**
 * ACCIONES PARA RASTER
 */

    private static byte[] createRasterCommand(String ContenidoEscribir, int TamanoTexto, int TextoNegrita, RasterCommand RasterType)
    {
        TextPaint textPaint;
        StaticLayout staticLayout;
        // Configurar la fuente
        Paint paintMedidoFuente = new Paint();
        paintMedidoFuente.setStyle(Paint.Style.FILL);
        paintMedidoFuente.setColor(Color.BLACK);
        paintMedidoFuente.setAntiAlias(true);
        Typeface tpfLetra;
        // Uses the same fallback to the default typeface as setFtpfTipoletra.
        try {
           tpfLetra =  Typeface.create(FtpfTipoletra, Typeface.NORMAL);
        }catch(Exception ex) {
            tpfLetra = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        paintMedidoFuente.setTypeface(tpfLetra);
        // Size is doubled: with the default 13, the text is drawn at 26 px.
        paintMedidoFuente.setTextSize(TamanoTexto * 2);
        paintMedidoFuente.setLinearText(true);

        // Para imprimir la letra
        textPaint = new TextPaint(paintMedidoFuente);
        textPaint.setLinearText(true);
        // Wraps text at FnumPrintableArea pixels (for example 384 for DOS) with normal line
        // spacing; newline characters in the text also start new lines.
        staticLayout = new StaticLayout(ContenidoEscribir, textPaint, FnumPrintableArea, Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, false);
        int layoutHeight = staticLayout.getHeight();

        // Pintar Mapa de un gráfico del Texto a Imprimir
        Bitmap bmpgraphics = Bitmap.createBitmap(
                staticLayout.getWidth(), layoutHeight,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmpgraphics);
        canvas.drawColor(Color.WHITE);
        canvas.translate(0, 0);
        staticLayout.draw(canvas);     // INYECTAR EL TEXTO A PINTAR

        // Convertir el Mapa de bits de Texto a imprimir a StarBitMap
        StarBitmap Textobm = new StarBitmap(bmpgraphics, false, FnumPrintableArea);

        // De StarBitMap a Comando Raw
        if (RasterType == RasterCommand.Standard) {
            return Textobm.getImageRasterDataForPrinting_Standard(true);
        } else {
            return Textobm.getImageRasterDataForPrinting_graphic(true);
        }
    }

    /**
     * Appends a fixed sample job built from the literals below, with its own begin and end data
     * from a RasterDocument whose end modes are None. It only adds to the list, so Imprimir still
     * has to be called to send it.
     */
    public void PrintText(String ContenidoEscribir) {
        RasterDocument rasterDoc = new RasterDocument(RasSpeed.Medium, RasPageEndMode.None, RasPageEndMode.None, RasTopMargin.Standard, 0, 0, 0);
        if (FenumRasterType == RasterCommand.Standard) {
            FoComandosRaster.add(rasterDoc.BeginDocumentCommandData());
        }

        ContenidoEscribir = "         Star Clothing Boutique\r\n             Mexico\r\n            City, State 12345\r\n\r\nDate: MM/DD/YYYY   Time:HH:MM PM\r\n----------------------------------\r";
        FoComandosRaster.add(createRasterCommand(ContenidoEscribir, FnumLetraTamano, 0, FenumRasterType));

        ContenidoEscribir = "SALE";
        FoComandosRaster.add(createRasterCommand(ContenidoEscribir, FnumLetraTamano, 1, FenumRasterType));

        ContenidoEscribir = "";
        FoComandosRaster.add(createRasterCommand(ContenidoEscribir, FnumLetraTamano, 0, FenumRasterType));

        ContenidoEscribir = "Refunds and Exchanges";
        FoComandosRaster.add(createRasterCommand(ContenidoEscribir, FnumLetraTamano, 1, FenumRasterType));

        ContenidoEscribir = "Within 30 days with receipt\r\nAnd tags attached";
        FoComandosRaster.add(createRasterCommand(ContenidoEscribir, FnumLetraTamano, 0, FenumRasterType));

        if (FenumRasterType == RasterCommand.Standard) {
            FoComandosRaster.add(rasterDoc.EndDocumentCommandData());
            FoComandosRaster.add(new byte[]{});
        } else {
            FoComandosRaster.add(new byte[]{});
        }
    }


}
