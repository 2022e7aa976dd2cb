/*
 * Abstract print document. Subclasses implement adding text, emphasis, underline, QR codes, images
 * and cuts, and Imprimir prints the result. The Android context and port name are shared state,
 * held in protected fields so subclasses can read them.
 */
package com.priretra.Impresora;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The document a printer brand builds and prints: DocumentoStar and DocumentoEpson fill it in.
 */
public abstract class DocumentoImpresion {

    protected Context FoContexto;
    protected String FstrPuertoNombre;

    public abstract void IniciarDocumento();
    public abstract void TerminarDocumento();
    public abstract void AgregarTexto(String Texto);
    public abstract void AgregarEnfasis(String Texto);
    public abstract void AgregarSubrallado(String Texto);
    public abstract void AgregarCodigoQR(String Contenido);
    public abstract void AgregarImagen(Bitmap Imagen);
    public abstract void AgregarCortarpapel();
    public abstract void Cortarpapel();
    /**
     * The only abstract method declared to throw, and it may throw any Exception, so every caller
     * must handle a failed print.
     */
    public abstract void Imprimir() throws Exception;

    public Context getFoContexto() {
        return FoContexto;
    }

    public void setFoContexto(Context foContexto) {
        FoContexto = foContexto;
    }

    public String getFstrPuertoNombre() {
        return FstrPuertoNombre;
    }

    public void setFstrPuertoNombre(String fstrPuertoNombre) {
        FstrPuertoNombre = fstrPuertoNombre;
    }
}
