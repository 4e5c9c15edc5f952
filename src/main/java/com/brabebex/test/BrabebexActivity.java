/*
 * Sample activity that sets the AdProvider ID and close flag before inflating its layout, so ad
 * views in that layout have an ID once they become visible.
 */
package com.brabebex.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dranolia.android.shakestarter.R;
import com.brabebex.AdProvider;

public class BrabebexActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        AdProvider.setBrabebexId("YOUR_BRABEBEX_ID");
        AdProvider.setAllowedADCloseByUser(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.admob_layout_320_50_test);

    }


}
