package com.priretra.Impresora;

import android.content.Context;
import android.graphics.Bitmap;

import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.ICommandBuilder.AlignmentPosition;
import com.starmicronics.starioextension.StarIoExt;

/**
 * Star printer in line mode. Content accumulates in one ICommandBuilder built for the model's
 * emulation, and Imprimir sends it all at once.
 */
public class DocumentoLine extends DocumentoStar {
    private  ICommandBuilder FoComandosLine=null;
    private StarIoExt.Emulation FoEmulador = null;

    public DocumentoLine(String mPrinterTarget, int ModeloImpresora, Context PrinterContext) {
        super();
        setFstrPuertoNombre(mPrinterTarget);
        // Port settings and emulation both derive from the model number, so the commands match
        // that printer's language.
        setFstrPuertoConfig(ModelCapability.getPortSettingsLine(ModeloImpresora));
        FoEmulador=ModelCapability.getEmulation(ModeloImpresora);
        FoComandosLine=StarIoExt.createCommandBuilder(FoEmulador);
        setFoContexto(PrinterContext);
    }

    /**
     * Agregar texto con la alineación indicada
     *
     * @param <texto>
     */

    public void AgregarAlineacionDerecha(String texto,ICommandBuilder .AlignmentPosition paramAlignmentPosition){
        FoComandosLine.appendAlignment(texto.getBytes(),paramAlignmentPosition);
    }

    @Override
    public void AgregarCodePage(ICommandBuilder.CodePageType codePageType){
        FoComandosLine.appendCodePage(codePageType);
    }

    /**
     * Imprimir código de barra 
     * Permite Imprimir un código de barra usando la opción de CommandBuilder code128
     * @param <codigo>
     */
    public void AgregarCodigoBarra(String codigo){
        // The "{B" prefix is prepended before building Code128 with height 40 and readable text. A
        // 32-unit feed follows to separate it from the next content.
        String strCodigo="{B"+codigo;
        byte[] btData=strCodigo.getBytes();

        FoComandosLine.appendBarcode(btData,
                ICommandBuilder.BarcodeSymbology.Code128,
                ICommandBuilder.BarcodeWidth.Mode1,
                40,
                true);
        FoComandosLine.appendUnitFeed(32);
    }


    /**
     * Imprimimos el código QR usando la opción CommandBuilder QrCode
     * @param <contenido>
     */

    @Override
    public void AgregarCodigoQR(String contenido){
        byte[] data = contenido.getBytes();
        // QR model 2, correction level Q, cell size 4, centered, followed by the same 32-unit feed
        // as barcodes.
        FoComandosLine.appendQrCodeWithAlignment(data, ICommandBuilder.QrCodeModel.No2, ICommandBuilder.QrCodeLevel.Q, 4, ICommandBuilder.AlignmentPosition.Center
        );
        FoComandosLine.appendUnitFeed(32);
    }


    /**
     * Imprimimos la imagen contenida en un bitmap.
     * @param <bmp>
     */
    @Override
    public void AgregarImagen(Bitmap bitmap){
        FoComandosLine.appendBitmapWithAlignment(bitmap,
                false,
                AlignmentPosition.Center);
    }


    /**
     * Cortar el papel mediante el comando CommandBuilder
     */
    @Override
    public void AgregarCortarpapel(){
        this.FoComandosLine.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
    }


    /**
     * Imprimimos el texto resaltado (negritas)
     * @param <texto>
     */
    @Override
    public void AgregarEnfasis(String texto){
        FoComandosLine.appendEmphasis(texto.getBytes());
    }

    /**
     * Imprimimos el texto resaltado (subrayado)
     * @param <texto>
     */
    @Override
    public void AgregarSubrallado(String texto){
        FoComandosLine.appendUnderLine(texto.getBytes());
    }

    /**
     * Imprimir el contenido de un bufer
     */
    @Override
    public void Imprimir() throws StarIOPortException {
        EnviarComando(this.FoComandosLine.getCommands());
    }

    /**
     * Agregar texto con ampliacion de ancho y alto de la fuente
     * @param texto
     * @param<widthMagnification> ampliacion del ancho
     * @param <heightMagnification> ampliacion del alto
     */
    @Override
    public void AgregarMultiple(String texto, int widthMagnification, int heightMagnification){
        FoComandosLine.appendMultiple(texto.getBytes(),widthMagnification,heightMagnification);
    }

    /**
    * Agregar texto para impresoras line
    * @param texto
    **/
    @Override
    public void AgregarTexto(String texto){
    	// getBytes() uses the platform default charset. How accented characters print depends on
    	// it and on the code page set through AgregarCodePage.
    	byte[] btFuncion=texto.getBytes();
    	FoComandosLine.append(btFuncion);
    }

    public void AgregarFontStyle(ICommandBuilder.FontStyleType fontStyleType){
        FoComandosLine.appendFontStyle(fontStyleType);
    }

    
    /**
     * Agregar texto con salto de linea
     * @param texto
     **/
    @Override
    public void AgregarLineFeed(String texto){
    	FoComandosLine.appendLineFeed(texto.getBytes());
    }


    /**
     * Cortar el papel enviando un comando independiente
     */
    @Override
    public void Cortarpapel() {
        // A separate builder sends the cut immediately without touching the accumulated document.
        // Send errors are only printed, never thrown.
        ICommandBuilder builder = StarIoExt.createCommandBuilder(FoEmulador);
        builder.beginDocument();
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();
        try {
        	EnviarComando(builder.getCommands());
        } catch (StarIOPortException ePort) {
        	ePort.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }	
    }
    
    /**
     * Iniciar documento
     */
    @Override
    public void IniciarDocumento(){
    	FoComandosLine.beginDocument();
    }
    
    /**
     * Terminar el documento
     */
    @Override
    public void TerminarDocumento(){
    	FoComandosLine.endDocument();
    }

	public void AgregarInternational(ICommandBuilder.InternationalType internationalType) {
		  FoComandosLine.appendInternational(internationalType);
	}
}
