// Stand-in: short name for com.google.android.material.bottomsheet.BottomSheetDialogFragment, handing on to it.
package com.google.android.material.bottomsheet;

public class b_2 extends BottomSheetDialogFragment {
}
