package independenceday.voicecamera;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the help text, opened by the help button of the camera screen.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout carries the text view with id help_text, which the help test reads.
        setContentView(R.layout.activity_help);
    }
}
