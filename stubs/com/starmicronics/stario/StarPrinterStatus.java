// Stand-in for the printer maker's port library, which no registry serves: the status flags that
// the services cache.
package com.starmicronics.stario;

/**
 * Holds fewer flags than the maker's class.
 */
public class StarPrinterStatus {
    public boolean compulsionSwitch;
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
    public boolean receiptPaperNearEmptyInner;

    public StarPrinterStatus() {
    }
}
