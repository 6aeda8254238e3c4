/*
 * Activity whose onCreate performs only the base setup and prints one trace line.
 */
package uni.wx.io.uniplugin_adjust;

import android.app.Activity;
import android.os.Bundle;

public class AdjustActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("AdjustActivity onCreate");
    }
}
