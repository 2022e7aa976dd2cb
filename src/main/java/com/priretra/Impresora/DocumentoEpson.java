/*
 * Drives an Epson thermal printer through the ePOS2 Printer object built in the constructor. Text,
 * font, size and cut calls append commands to that object's buffer, while the QR, image, emphasis,
 * underline and standalone cut methods do nothing. Imprimir connects, checks the status text from
 * devuelveEstados, then sends the buffer inside a transaction. The printer's reply arrives in
 * onPtrReceive, which clears the buffer on code 0 and disconnects on a worker thread, so content
 * must be built before Imprimir.
 */
package com.priretra.Impresora;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

public class DocumentoEpson extends DocumentoImpresion implements ReceiveListener {
    /**
     * Set by IniciarDocumento and cleared by Imprimir or TerminarDocumento; TerminarDocumento
     * calls endTransaction only while it is true.
     */
    private Boolean FboolIniciarTransaccion =false;
    Printer oPrinter = null;
    private Activity FCordovaActividad=null;
    private int FnumModelo =-1;

    /**
     * Impresora thermal Epson
     * @param mPrinterTarget Nombre del puerto de conexion
     * @param ModeloImpresora modelo de impresora
     * @param PrinterContext Context donde funcionará
     * @param CordovaActividad Actividad donde se reciben los eventos de la impresora
     * @throws Epos2Exception
     * @throws Exception
     */
    public DocumentoEpson(String mPrinterTarget,
    		              int ModeloImpresora,
    		              Context PrinterContext,
                          Activity CordovaActividad
                          )  throws Epos2Exception ,Exception  {
        FCordovaActividad=CordovaActividad;
       setFoContexto(PrinterContext);
        setFstrPuertoNombre(mPrinterTarget);

        FnumModelo=ModeloImpresora;
        oPrinter = new Printer(FnumModelo,
        		               2,
        		               PrinterContext);
        // Registers this object so the printer's job results reach onPtrReceive, which disconnects
        // after each print.
        oPrinter.setReceiveEventListener(this);
    }

    private String devuelveEstados(PrinterStatusInfo paramPrinterStatusInfo){
        // Default when the printer reports no connection; also kept when it is connected but
        // offline and no later check matches.
        String strEstado="Desconectada";
         if ((paramPrinterStatusInfo.getConnection() == Printer.TRUE) && 
             (paramPrinterStatusInfo.getOnline() == Printer.TRUE)) 
         {
           strEstado="Conectada";
         } else if ((paramPrinterStatusInfo.getConnection() == Printer.TRUE) && 
                    (paramPrinterStatusInfo.getOnline() != Printer.TRUE)){
           // Checks run in this order and the first match wins: with the cover open and the paper
           // empty, the result is the cover message.
           if (paramPrinterStatusInfo.getCoverOpen() == Printer.TRUE) {
               strEstado="Contenedor de papel abierto";
           } else if (paramPrinterStatusInfo.getPaper() == Printer.PAPER_EMPTY) {
               strEstado="Sin papel";
           } else if (paramPrinterStatusInfo.getPaperFeed() == Printer.TRUE || 
                      paramPrinterStatusInfo.getPanelSwitch() == Printer.TRUE) {
               strEstado="Paper feed in progress";
           } else if (paramPrinterStatusInfo.getErrorStatus() == Printer.MECHANICAL_ERR || 
                      paramPrinterStatusInfo.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
               strEstado="Error en el dispositivo para cortar papel";
	      } else  if (paramPrinterStatusInfo.getErrorStatus() ==
	                  Printer.UNRECOVER_ERR) {
               strEstado="Unrecoverable error occurred";
	      } else  if (paramPrinterStatusInfo.getErrorStatus() ==
	            	      Printer.AUTORECOVER_ERR) {
               // An auto-recover error with a subtype not listed below leaves the default text.
               if (paramPrinterStatusInfo.getAutoRecoverError() ==
            	   Printer.HEAD_OVERHEAT) {
                   strEstado="Error por sobrecalentamiento";
               }
               else if (paramPrinterStatusInfo.getAutoRecoverError() ==
                  	      Printer.MOTOR_OVERHEAT) {
                   strEstado="Sobrecalentamiento del motor";
             
               }
               else if (paramPrinterStatusInfo.getAutoRecoverError() ==
                  	      Printer.BATTERY_OVERHEAT) {
                   strEstado="Sobrecalentamiento de la bateria";
               }
               else if (paramPrinterStatusInfo.getAutoRecoverError() ==
                   	      Printer.WRONG_PAPER) {
                   strEstado="Tipo de papel incorrecto";
                }
             } else if (paramPrinterStatusInfo.getBatteryLevel() <= 0) {
               strEstado="Nivel de bateria bajo";
             }
           }
         return strEstado;
       }

    // Este metodo cierra la conexion con la impresora
    final void disconnectPrinter() {
      if (oPrinter == null) {
        return;
      }
      // Disconnect failures are printed and swallowed, so the background thread started by
      // onPtrReceive never ends with an exception.
      try{
    	oPrinter.disconnect();
        System.out.println("----------------------------desconecto");
      }
      catch(Exception err){
        System.out.println("----------------------------error al desconectar");   	  
      }
    }

    /**
     * Código QR (sin implementacion para Epson)
     * @param <contenido>
     */
    @Override
    public void AgregarCodigoQR(String contenido){
    }

    /**
     * Imagen contenida en un bitmap (sin implementacion para Epson)
     * @param <bmp>
     */
    @Override
    public void AgregarImagen(Bitmap bmp){
    }

    /**
     * Texto resaltado en negritas (sin implementacion para Epson)
     * @param <texto>
     */
    @Override
    public void AgregarEnfasis(String texto){
    }

    /**
     * Texto subrayado (sin implementacion para Epson)
     * @param <texto>
     */
    @Override
    public void AgregarSubrallado(String texto){
    }

    /**
     * Imprimir el contenido de un bufer
     *
     */
    @Override
    public void Imprimir() throws Exception {
        // Connects only when the printer reports neither a connection nor online; a connection
        // already open is treated as busy.
        PrinterStatusInfo oEstado=oPrinter.getStatus();
        if (oEstado.getConnection() != Printer.TRUE &&
            oEstado.getOnline()     != Printer.TRUE) {
            try {
                oPrinter.connect(FstrPuertoNombre,Printer.PARAM_DEFAULT);
            } catch (Exception ex) {
                // The original connect error is replaced by this message, so its details are lost
                // to the caller.
                throw new Exception("La impresora no est\u00e1 disponible o est\u00e1 apagada");
            }
            try {
                String strEstado=devuelveEstados(oPrinter.getStatus());
                // Any status other than fully connected and online is thrown with its text, which
                // the catch below also handles by disconnecting.
                if (!strEstado.equals("Conectada")){
                    throw new Exception(strEstado);
                }
                oPrinter.beginTransaction();
                oPrinter.sendData(Printer.PARAM_DEFAULT);
                // Cleared before endTransaction so a later TerminarDocumento does not end the
                // transaction a second time.
                FboolIniciarTransaccion=false;
                oPrinter.endTransaction();
            } catch (Exception e) {
                // Ante un error de la impresora se limpia el buffer y se cierra la conexion
                oPrinter.clearCommandBuffer();
                // Discarding the buffered commands and closing the link means the next Imprimir
                // sees no connection and connects again; the original exception is then rethrown.
                oPrinter.disconnect();
                throw e;
            }
        } else if  (oEstado.getConnection() == Printer.TRUE) {
            throw new Exception("Impresora ocupada");
        }
    }

    /**
     * Iniciar documento
     */
    @Override
    public void IniciarDocumento(){
         // Only raises the flag; the actual beginTransaction happens inside Imprimir.
         if (FboolIniciarTransaccion==false){
 		   FboolIniciarTransaccion=true;
         }
    }

    /**
     * Terminar el documento
     */
    @Override
    public void TerminarDocumento(){
        // Ends a transaction only while the flag is raised, so calling this twice or after
        // Imprimir does nothing.
        if (FboolIniciarTransaccion==true){
 		   oPrinter.endTransaction();
 		   FboolIniciarTransaccion=false;
        }
    }

    /**
     * The same value scales width and height, so 2 prints characters twice as wide and twice as
     * tall.
     */
    public void AgregarTamanoFuente(int tamano) throws Epos2Exception{
        oPrinter.addTextSize(tamano,tamano);
    }

    @Override
    public void AgregarTexto(String texto){
        oPrinter.addText(texto);
    }
    
    /**
     * Matching ignores case, so "b" selects FONT_B; any other text falls back to FONT_E, and a
     * null argument throws NullPointerException.
     */
    public void AgregarTipoFuente(String strTipoLetra) {
    	int numTipoLetra = Printer.FONT_E;
    	
    	if (strTipoLetra.toUpperCase().equals("A")){
    	  numTipoLetra = Printer.FONT_A;
    	}
    	else if (strTipoLetra.toUpperCase().equals("B")){
      	  numTipoLetra = Printer.FONT_B;
        }
    	else if (strTipoLetra.toUpperCase().equals("C")){
      	  numTipoLetra = Printer.FONT_C;
        }
        else if (strTipoLetra.toUpperCase().equals("D")){
        	  numTipoLetra = Printer.FONT_D;
          }
        else if (strTipoLetra.toUpperCase().equals("E")){
        	  numTipoLetra = Printer.FONT_E;
          }
        
       oPrinter.addTextFont(numTipoLetra);
    }

     /**
      * Cortar papel si la impresora lo soporta
      */
     @Override
     public void AgregarCortarpapel(){
         oPrinter.addCut(Printer.CUT_FEED);
     }

     /**
      * Cortar papel (sin implementacion para Epson)
      */
     @Override
     public void Cortarpapel(){

     }

    /**
     * Obtener el estado de la impresora
     * @return
     */
	public PrinterStatusInfo getEstadoConexion() {
        return oPrinter.getStatus();
	}

    public int getNumModelo(){
        return FnumModelo;
    }

    /**
     * Returns the devuelveEstados text, opening a temporary connection when none exists.
     */
    public String VerificaConexion() throws Exception {
        // aqui verificamos la conexion
        boolean flConectar=false;
        try{
            PrinterStatusInfo oEstado=oPrinter.getStatus();
            if (oEstado.getConnection() != Printer.TRUE &&
                oEstado.getOnline()     != Printer.TRUE) {
                try {
                    oPrinter.connect(FstrPuertoNombre,Printer.PARAM_DEFAULT);
                    flConectar=true;
                } catch (Exception ex) {
                    throw new Exception("La impresora no est\u00e1 disponible o est\u00e1 apagada");
                }
            }
            // Status is read before the finally block runs, so the returned text reflects the open
            // connection.
            return devuelveEstados(oPrinter.getStatus());
        }finally {
            // A connection that existed before the call is left open; a failed connect leaves the
            // flag false and skips cleanup.
            if(oPrinter!=null && flConectar){
                oPrinter.clearCommandBuffer();
                oPrinter.disconnect();
            }
        }
    }

    @Override
    public void onPtrReceive(final Printer printer, final int code, final PrinterStatusInfo status, final String printJobId) {

        // The printer callback is handed to the activity's UI thread before touching the printer.
        FCordovaActividad.runOnUiThread(new Runnable(){
            @Override
            public synchronized void run() {
                try {
                    // The buffer is cleared only for result code 0; every other code skips this
                    // step but still disconnects.
                    if(code==0) {
                        oPrinter.clearCommandBuffer();
                    }

                    // Disconnect runs on a new thread so the UI thread does not wait on it.
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                          disconnectPrinter();
                        }}).start();
                } catch(Exception e){
                    // Errors are only printed; the callback never reports them to the caller.
                    e.printStackTrace();
                }
            }});
    }
}
