/*
 * Drives Star printers through StarIO to find printers by port type, work out a printer's model,
 * check its status and print text. The model comes either from a given name or, when none is
 * given, from the printer's own firmware via DevuelveModelo. Imprimir then asks ModelCapability
 * for the command mode and builds a new line-mode DocumentoLine or raster DocumentoRaster for each
 * call. Each method that opens a StarIOPort releases it in a finally block before returning.
 */
package com.priretra.Impresora;

import android.content.Context;
import android.graphics.Typeface;

import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.starioextension.ICommandBuilder;

import java.util.List;
import java.util.Map;

public class RGStar extends Object {
    private Context oContexto = null;
    /**
     * These hold the latest raster and line documents; each Imprimir call replaces the one it
     * uses, so they only hold the most recent job.
     */
    private DocumentoRaster oDocumentoRaster = null;
    private DocumentoLine oDocumentoLine = null;
    public RGStar (android.content.Context  ocontexto) {
        oContexto = ocontexto;
    }
    /**
     * Matches the paper width name case-insensitively after trimming; any other value, for example
     * CINCO, falls back to DOS.
     */
    private DocumentoRaster.Pulgada getTamanioPapel(String TamanioLetra) {
        DocumentoRaster.Pulgada tamaño = DocumentoRaster.Pulgada.DOS;
        if (TamanioLetra.toUpperCase().trim().equals("DOS")) {
            tamaño = DocumentoRaster.Pulgada.DOS;
        } else if (TamanioLetra.toUpperCase().trim().equals("TRES")) {
            tamaño = DocumentoRaster.Pulgada.TRES;
        } else if (TamanioLetra.toUpperCase().trim().equals("CUATRO")) {
            tamaño = DocumentoRaster.Pulgada.CUATRO;
        }
        return tamaño;
    }
    /**
     * Only A selects font A; any other name gives B.
     */
    private ICommandBuilder.FontStyleType getTipoLetraLine(String tipoLetra) {
        ICommandBuilder.FontStyleType TipoLetra = ICommandBuilder.FontStyleType.B;
        if (tipoLetra.toUpperCase().trim().equals("A")) {
            TipoLetra = ICommandBuilder.FontStyleType.A;
        }
        else if (tipoLetra.toUpperCase().trim().equals("B")) {
            TipoLetra = ICommandBuilder.FontStyleType.B;
        }
        return TipoLetra;
    }
    /**
     * SANS_SERIF and SERIF pick those typefaces; every other name, including an unknown one, gives
     * MONOSPACE.
     */
    private Typeface getTipoLetraRaster(String tipoLetra) {
        Typeface TipoLetra = Typeface.MONOSPACE;
        if (tipoLetra.toUpperCase().trim().equals("SANS_SERIF")) {
            TipoLetra = Typeface.SANS_SERIF;
        }
        else if (tipoLetra.toUpperCase().trim().equals("SERIF")) {
            TipoLetra = Typeface.SERIF;
        }
        else if (tipoLetra.toUpperCase().trim().equals("MONOSPACE")) {
            TipoLetra = Typeface.MONOSPACE;
        }
        return TipoLetra;
    }
    public int DevuelveModelo(String strPuertoNombre) throws Exception {
        StarIOPort port = null;
        try
        {
            try
            {
                // Any failure while opening the port is replaced by a generic not-available
                // message, so the original cause is not passed on.
                port =  StarIOPort.getPort(strPuertoNombre, "", 10000, oContexto);
            }
            catch (Exception e) {
                throw new  Exception( "La impresora no está disponible o está apagada");
            }
            // Any status text other than Conectada is raised as the exception message, so the
            // printer must be reachable and ready before its model can be read.
            String strMensaje = DocumentoStar.devuelveEstados(port.retreiveStatus());
            if (!strMensaje.equals("Conectada")){
                throw new  Exception( strMensaje);
            }
            // The firmware's ModelName entry is mapped to a ModelCapability model ID.
            Map<String, String> Firmware = port.getFirmwareInformation();
            return ModelCapability.getModel(Firmware.get("ModelName"));
        }
        catch (StarIOPortException e)
        {
            e.printStackTrace();
            throw e;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // The port is released on every path, and release errors are only printed, so they
            // never replace the returned value or the earlier exception.
            if (port != null) {
                try
                {
                    StarIOPort.releasePort(port);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    public String DevuelveNombreModelo(String strPuertoNombre) throws Exception {
        // Goes through DevuelveModelo, so each call opens and releases the port and needs the
        // printer reachable and ready.
        int MiModulo = DevuelveModelo(strPuertoNombre);
        return ModelCapability.getModelTitle(MiModulo);
    }
    public String DevuelvePuertoConfiguracion(String strPuertoNombre) throws Exception {
        // Like DevuelveNombreModelo, this queries the printer on each call and then returns the
        // line port settings for the detected model.
        int MiModulo = DevuelveModelo(strPuertoNombre);
        return ModelCapability.getPortSettingsLine(MiModulo);
    }
    public String Imprimir(String strPuertoNombre,String strModelo,String strTexto,String strTipoLetra,int numTamLetra,String strPaperWith,String strCortar) throws Exception {
        int ModeloID = -1;
        // A blank or whitespace-only model name makes the printer report its own model, which
        // opens the port an extra time; otherwise the name is looked up in ModelCapability.
        if (strModelo == "" || strModelo.trim().length() == 0) {
            ModeloID = DevuelveModelo(strPuertoNombre);
        } else {
            ModeloID = ModelCapability.getModel(strModelo);
        }
        if (ModeloID <= ModelCapability.NONE) {
            throw new  Exception( "No se reconoce el modelo de la impresora");
        }
        // Same escaped-newline handling as the Epson path: literal backslash-n pairs become
        // newlines and one newline is appended.
        strTexto = (strTexto + "\\n").replace("\\n", "\n");
        // True selects the line-command path; false selects the raster path, where text is
        // rendered with a typeface and paper width.
        if (ModelCapability.getCommandMode(ModeloID)) {
            ICommandBuilder.FontStyleType tipoLetraLine =  getTipoLetraLine(strTipoLetra);
            oDocumentoLine =  new DocumentoLine(strPuertoNombre,ModeloID, oContexto);
            // Commands are added between IniciarDocumento and TerminarDocumento, with the UTF-8
            // code page and the font set before the text so they apply to it.
            oDocumentoLine.IniciarDocumento();
            oDocumentoLine.AgregarCodePage(ICommandBuilder.CodePageType.UTF8);
            oDocumentoLine.AgregarFontStyle(tipoLetraLine);
            oDocumentoLine.AgregarTexto(strTexto);
            // The cut is added only for TRUE in any letter case and after the text, so the paper
            // is cut below it.
            if (strCortar.toUpperCase().equals("TRUE")) {
                oDocumentoLine.AgregarCortarpapel();
            }
            oDocumentoLine.TerminarDocumento();
            oDocumentoLine.Imprimir();
        }else {
            // Font size and paper width are used only here; the line path ignores them.
            DocumentoRaster.Pulgada tamaño = getTamanioPapel(strPaperWith);
            Typeface TipoLetra = getTipoLetraRaster(strTipoLetra);
            // The raster cut is a page-end mode passed to the constructor, so it must be known
            // before the document is built; TRUE gives a partial cut, anything else gives no cut.
            RasterDocument.RasPageEndMode mode = RasterDocument.RasPageEndMode.None;
            if (strCortar.toUpperCase().equals("TRUE")){
                mode = RasterDocument.RasPageEndMode.PartialCut;
            }
            oDocumentoRaster =   new DocumentoRaster(strPuertoNombre,ModeloID,oContexto,mode);
            oDocumentoRaster.IniciarDocumento();
            oDocumentoRaster.setFtpfTipoletra(TipoLetra);
            oDocumentoRaster.setFnumLetraTamano(numTamLetra);
            oDocumentoRaster.setFnumPapelTamano(tamaño);
            oDocumentoRaster.AgregarTexto(strTexto);
            oDocumentoRaster.TerminarDocumento();
            oDocumentoRaster.Imprimir();
        }
        // Returned once the job is handed to Imprimir, not when it has printed.
        return "Impresión iniciada";
    }
    public List Listar(int numTipoPuerto) throws StarIOPortException
    {
        try {
            String strPortName = "";
            // Codes 1, 2 and 3 map to the TCP:, BT: and USB: port prefixes that StarIO searches.
            switch (numTipoPuerto) {
                case 1:
                    strPortName = "TCP:";
                    break;
                case 2:
                    strPortName = "BT:";
                    break;
                case 3:
                    strPortName = "USB:";
                    break;
            }
            List<PortInfo> arrPort = null;
            // For any other code no search runs and null is returned instead of a list.
            if (!strPortName.equals("")) {
                arrPort = StarIOPort.searchPrinter(strPortName, oContexto);
            }
            return arrPort;
        }catch (StarIOPortException e) {
            throw e;
        }
    }
    public String[][] Modelos(){
        return ModelCapability.ModelosBluethooth;
    }
    public String VerificaConexion(String strNombrePuerto,String strModelo) throws StarIOPortException, Exception {
        StarIOPort port = null;
        int numIDModelo = 0;
        if (strModelo == "" && strModelo.trim().length() == 0) {
            numIDModelo = ModelCapability.NONE;
        } else {
            numIDModelo = ModelCapability.getModel(strModelo);
        }
        // A model name that resolves to NONE or lower throws before any port is opened.
        if (numIDModelo <= ModelCapability.NONE) {
            throw new  Exception( "No se reconoce el modelo de la impresora");
        }
        try
        {
            // Opening failures become the same not-available message used by DevuelveModelo.
            try
            { port = StarIOPort.getPort(strNombrePuerto, "", 10000, oContexto);
            }
            catch (Exception e)
            {
                throw new  Exception( "La impresora no está disponible o está apagada");
            }
            // Returns the status text from DocumentoStar.devuelveEstados, such as Conectada for a
            // ready printer; the finally block releases the port before the caller receives it.
            return DocumentoStar.devuelveEstados(port.retreiveStatus());
        }
        catch (StarIOPortException e)
        {
            throw e;
        }
        finally
        {
            // Release errors are ignored here, while DevuelveModelo prints them.
            if (port != null) {
                try
                {
                    StarIOPort.releasePort(port);
                }
                catch (Exception ignored) {}
            }
        }
    }
}
