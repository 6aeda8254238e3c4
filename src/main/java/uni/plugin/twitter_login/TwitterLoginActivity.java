/*
 * Activity whose onCreate runs only the base setup and prints one trace line to standard output.
 */
package uni.plugin.twitter_login;

import android.app.Activity;
import android.os.Bundle;

public class TwitterLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("TwitterLoginActivity onCreate");
    }
}
