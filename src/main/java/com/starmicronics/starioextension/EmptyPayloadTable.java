/*
 * Sparse map from a fixed set of integer keys to zero-length byte arrays, filled entirely in the
 * constructor. Lookups for listed keys return an empty payload; other keys get SparseArray's
 * normal miss result.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;

public final class EmptyPayloadTable extends SparseArray<byte[]> {

    public EmptyPayloadTable() {
        // Keys are appended in ascending order, which SparseArray.append handles by adding at the
        // end without a search.
        this.append(0, new byte[] {});
        this.append(1, new byte[] {});
        this.append(3, new byte[] {});
        this.append(7, new byte[] {});
        this.append(15, new byte[] {});
        this.append(16, new byte[] {});
        this.append(31, new byte[] {});
        this.append(49, new byte[] {});
        this.append(56, new byte[] {});
        this.append(63, new byte[] {});
        this.append(121, new byte[] {});
        this.append(127, new byte[] {});
        this.append(170, new byte[] {});
        this.append(238, new byte[] {});
        this.append(247, new byte[] {});
        this.append(251, new byte[] {});
        this.append(253, new byte[] {});
        this.append(254, new byte[] {});
        this.append(255, new byte[] {});
    }

}
