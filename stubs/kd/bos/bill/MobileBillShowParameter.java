/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
