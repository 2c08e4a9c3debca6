/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
}
