// Stand-in for material's BottomSheetBehavior: the type alone, which a constructor of this app takes.
package com.google.android.material.bottomsheet;

public class BottomSheetBehavior {
}
