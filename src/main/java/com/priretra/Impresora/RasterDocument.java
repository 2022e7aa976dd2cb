package com.priretra.Impresora;

/**
 * A raster document: speed, page end, end of transmission, top margin, page length, left and
 * right margins. The raster mode commands that open and close such a document are not in the
 * project, so asking for them fails (README.md).
 */
public class RasterDocument {

    public enum RasSpeed { Medium }

    public enum RasPageEndMode { None, PartialCut }

    public enum RasTopMargin { Standard }

    /**
     * How the document ends (the third argument): DocumentoRaster adds the end commands unless None.
     */
    RasPageEndMode mEOTMode;

    public RasterDocument(RasSpeed speed, RasPageEndMode ffMode, RasPageEndMode eotMode, RasTopMargin topMargin,
                          int pageLength, int leftMargin, int rightMargin) {
        mEOTMode = eotMode;
    }

    public byte[] BeginDocumentCommandData() {
        throw new UnsupportedOperationException("Los comandos raster no están disponibles");
    }

    public byte[] EndDocumentCommandData() {
        throw new UnsupportedOperationException("Los comandos raster no están disponibles");
    }
}
