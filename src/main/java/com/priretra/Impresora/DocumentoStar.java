/*
 * Sends a finished byte job to a Star printer through StarIO and maps printer status flags to the
 * texts in EstadosImpresora. EnviarComando opens the port with the name, settings and context held
 * by the document. It checks status before writing, writes inside a checked block, inspects the
 * status returned afterwards, and releases the port in every case. Subclasses build the bytes and
 * implement the extra command hooks declared here.
 */
package com.priretra.Impresora;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.ICommandBuilder;

import lombok.SneakyThrows;

public abstract class DocumentoStar extends DocumentoImpresion {

    private String FstrPuertoConfig = "";

    public abstract void AgregarCodePage(ICommandBuilder.CodePageType CodigoPage);
    public abstract void AgregarLineFeed(String Texto);
    public abstract void AgregarMultiple(String Texto, int Repeticion, int LongitudPermitida);

    /**
     * Lombok's SneakyThrows lets the generic Exception thrown when the port cannot be opened
     * escape, even though only StarIOPortException is declared.
     */
    @SneakyThrows
    public void EnviarComando(byte[] TextoStar) throws StarIOPortException {
        StarIOPort port = null;
        try {
            try {
                // Waits up to 10000 ms to open the port; any failure is replaced by a generic
                // exception with a fixed message, and the original exception is not kept.
                port = StarIOPort.getPort(getFstrPuertoNombre(), getFstrPuertoConfig(), 10000, getFoContexto());
            } catch (Exception ex2) {
                throw new Exception("La impresora no está disponible o está apagada");
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
            StarPrinterStatus status = port.retreiveStatus();
            String Resultado = devuelveEstados(status);
            // Only the exact Conectada text lets printing continue; any other status text becomes
            // the exception message.
            if (!Resultado.equals(EstadosImpresora.Conectada)) {
                throw new StarIOPortException(Resultado);
            }
            port.beginCheckedBlock();
            port.writePort(TextoStar, 0, TextoStar.length);
            // endCheckedBlock waits up to 30000 ms for the printer to finish; its returned status
            // is then checked for cover, paper and offline, in that order.
            port.setEndCheckedBlockTimeoutMillis(30000);
            status = port.endCheckedBlock();
            if (status.coverOpen) {
                throw new StarIOPortException(EstadosImpresora.CajaAbierta);
            }
            if (status.receiptPaperEmpty) {
                throw new StarIOPortException(EstadosImpresora.SinPapel);
            }
            if (status.offline) {
                throw new StarIOPortException(EstadosImpresora.ImpresionNoDisponible);
            }
        } catch (StarIOPortException ex) {
            System.out.print("--------------------------" + ex.getMessage());
            throw ex;
        } catch (Exception ex1) {
            System.out.print("--------------------------" + ex1.getMessage());
            throw ex1;
        } finally {
            // Liberar el puerto en todos los casos
            if (port != null) {
                // Errors on release are ignored, so they cannot replace an exception already
                // thrown from the try block.
                try {
                    StarIOPort.releasePort(port);
                } catch (Exception ex3) {
                }
            }
        }
    }



    /**
     * Only the offline flag decides the outcome. An online printer is Conectada whatever its other
     * flags. An offline one reports the first flag set among cover, paper, cutter, thermistor,
     * temperature and voltage, and otherwise ImpresionNoDisponible.
     */
    public static String devuelveEstados(StarPrinterStatus status) {
        String Resultado = "";
        if (status.offline) {
            if (status.coverOpen) {
                Resultado = EstadosImpresora.CajaAbierta;
            } else if (status.receiptPaperEmpty) {
                Resultado = EstadosImpresora.SinPapel;
            } else if (status.cutterError) {
                Resultado = EstadosImpresora.CutterError;
            } else if (status.headThermistorError) {
                Resultado = EstadosImpresora.HeadThermistorError;
            } else if (status.overTemp) {
                Resultado = EstadosImpresora.OverTemp;
            } else if (status.voltageError) {
                Resultado = EstadosImpresora.ErrorVoltaje;
            } else if (status.offline) {
                Resultado = EstadosImpresora.ImpresionNoDisponible;
            } else {
                Resultado = EstadosImpresora.Desconectada;
            }
        } else {
            Resultado = EstadosImpresora.Conectada;
        }
        return Resultado;
    }

    public String getFstrPuertoConfig() {
        return FstrPuertoConfig;
    }

    public void setFstrPuertoConfig(String fstrPuertoConfig) {
        FstrPuertoConfig = fstrPuertoConfig;
    }

    @Override
    public void setFoContexto(Context foContexto) {
        FoContexto = foContexto;
    }

    @Override
    public String getFstrPuertoNombre() {
        return FstrPuertoNombre;
    }

    @Override
    public void setFstrPuertoNombre(String fstrPuertoNombre) {
        FstrPuertoNombre = fstrPuertoNombre;
    }

    @Override
    public Context getFoContexto() {
        return FoContexto;
    }
}
